/*
 * Statistics page that reuses HelpActivity's setup with its own layout, row and title and
 * overrides fill. It reads five counters from one cursor and writes each, as a label plus number,
 * into its own text view.
 */
package com.bririlix.dastan;

import android.database.Cursor;
import android.widget.TextView;

public class StatActivity extends HelpActivity {

	{
		layout = R.layout.stat_activity;
		menuRow = R.id.rel_stat;
		title = "آمار";
	}

	@Override
	void fill() {
		// This page opens its own database and closes it, along with the cursor, once the five
		// values are written.
		MyDatabase db = new MyDatabase(this);
		Cursor c = db.getCatCount();
		setStat(R.id.tv_stat1, "تعداد داستان ها: " + c.getInt(c.getColumnIndex("total_story")));
		setStat(R.id.tv_stat2, "تعداد بازدیدها: " + c.getInt(c.getColumnIndex("total_visit")));
		setStat(R.id.tv_stat3, "علاقه مندی ها: " + c.getInt(c.getColumnIndex("total_fav")));
		setStat(R.id.tv_stat4, "ارسال ها: " + c.getInt(c.getColumnIndex("total_send")));
		// Integer division by 60 drops the remainder, so 150 becomes 2.
		setStat(R.id.tv_stat5, "زمان مطالعه: " + c.getInt(c.getColumnIndex("read_time")) / 60 + " دقیقه");
		c.close();
		db.close();
	}

	void setStat(int id, String text) {
		TextView tv = (TextView) findViewById(id);
		tv.setTypeface(face);
		tv.setText(text);
	}
}
