/*
 * Lists the stories of one category, the favorites or all stories, filters the list live from a
 * search box, and opens ArticleActivity for a tapped row. Intent extras choose the mode in
 * onCreate, and cat_id, search and ShowFav are then the only inputs to db.getArticleList, which
 * refresh calls on every resume and every keystroke. The side menu comes from MyMenu with the
 * current mode's row highlighted, and Back closes that menu before returning to StartPage.
 */
package com.bririlix.dastan;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class CategoryActivity extends SherlockActivity {

	SlidingMenu menu;
	Typeface face;
	private MyDatabase db;
	MyChannelSimpleCursorAdapter adapter;
	/**
	 * cat_id and ShowFav keep "0" when the intent lacks those extras; search starts empty so the
	 * first query is unfiltered.
	 */
	String cat_id = "0", ShowFav = "0", cat_title, search = "";

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume also follows onCreate, so this gives the list its first cursor and reloads it
		// whenever the user comes back from an article.
		refresh();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category_activity);

		Intent intent = getIntent();
		if (intent.hasExtra("cat_id"))
			cat_id = intent.getStringExtra("cat_id");
		if (intent.hasExtra("ShowFav"))
			ShowFav = intent.getStringExtra("ShowFav");

		MyMenu myMenu = new MyMenu(this, getBaseContext());
		myMenu.setShowFav(ShowFav);
		menu = myMenu.menu();

		face = Util.face(getBaseContext(), "");
		db = new MyDatabase(this);

		int menuRow = R.id.rel_Start;
		// The favorites check comes first, so an intent with ShowFav "1" and AdvSearch true is
		// treated as favorites; a plain category keeps rel_Start as its highlighted row.
		if (ShowFav.equals("1")) {
			cat_title = "علاقه مندی ها";
			menuRow = R.id.rel_Fav;
		} else if (intent.getBooleanExtra("AdvSearch", false)) {
			cat_title = "جستجو در همه داستان ها";
			menuRow = R.id.rel_advSearch;
		} else {
			// Only a plain category reads its title from the database; the other two modes use
			// fixed titles.
			Cursor c = db.getCatTitle(cat_id);
			cat_title = c.getString(c.getColumnIndex("title"));
			c.close();
		}
		menu.findViewById(menuRow).setBackgroundResource(R.drawable.menu_backg_isselected);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setIcon(R.drawable.ic_launcher);
		actionBar.setDisplayShowTitleEnabled(false);
		// The default title is hidden and a custom view is used so the chosen typeface can be
		// applied to the title text.
		View customView = LayoutInflater.from(this).inflate(R.layout.action_custom_title, null);
		TextView titleTV = (TextView) customView.findViewById(R.id.action_custom_title);
		titleTV.setTypeface(face);
		titleTV.setText(cat_title);
		actionBar.setCustomView(customView);
		actionBar.setDisplayShowCustomEnabled(true);

		ListView list = (ListView) findViewById(R.id.list);
		// The adapter starts with no cursor; the refresh from onResume supplies one.
		adapter = new MyChannelSimpleCursorAdapter(this, R.layout.list_item, null,
				new String[] { "title" }, new int[] { R.id.title }, 0);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent(CategoryActivity.this, ArticleActivity.class);
				// id is the row id the adapter reports for the tapped item, sent as text, so row
				// id 42 becomes "42".
				i.putExtra("article_id", "" + id);
				i.putExtra("cat_title", cat_title);
				i.putExtra("ShowFav", ShowFav);
				startActivity(i);
			}
		});

		EditText et_search = (EditText) findViewById(R.id.et_search);
		et_search.setTypeface(face);
		et_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each change to the text runs a new query with the whole current text, not just
				// the typed characters.
				search = s.toString();
				refresh();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	void refresh() {
		adapter.changeCursor(db.getArticleList(cat_id, search, ShowFav));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The adapter is detached from its cursor before the database that produced it is closed.
		adapter.changeCursor(null);
		db.close();
	}

	@Override
	public void onBackPressed() {
		// Back first hides an open side menu; only a second Back leaves the page.
		if (menu.isMenuShowing()) {
			menu.toggle();
		} else {
			finish();
			overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
			Intent startMain = new Intent(this, StartPage.class);
			// CLEAR_TOP removes the activities above an existing StartPage in the task instead of
			// stacking a new copy on them.
			startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(startMain);
		}
	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent e) {
		switch (keycode) {
		case KeyEvent.KEYCODE_MENU:
			menu.toggle();
			// Returning true consumes the hardware menu key so the default options menu does not
			// open.
			return true;
		}
		return super.onKeyDown(keycode, e);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The home icon toggles the side menu instead of navigating up, and the method still
		// returns the superclass result.
		case android.R.id.home:
			menu.toggle();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
