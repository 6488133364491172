/*
 * Fills list items from a cursor with title, _id, fav and visit columns. newView inflates each
 * item from the given layout and bindView writes one row into it, using the two typefaces loaded
 * once in the constructor.
 */
package com.bririlix.dastan;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MyChannelSimpleCursorAdapter extends SimpleCursorAdapter {

private Context context;
private int layout;
Typeface face;
Typeface face2;


	public MyChannelSimpleCursorAdapter(Context context, int layout, Cursor c,
			String[] from, int[] to, int flags) {

		super(context, layout, c, from, to, flags);
		this.context = context;
		this.layout = layout;

		// The typefaces are fetched once here rather than per row, and every bound view shares
		// them.
		face =  Util.face(context,"");
		face2 =  Util.face(context,"PYekan");


	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The view is inflated without attaching it, because the list adds the returned view to
		// parent itself.
		View view = inflater.inflate(layout, parent, false);
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		
		String title = cursor.getString(cursor.getColumnIndex("title"));
		TextView tv_title = (TextView) view.findViewById(R.id.title);
		tv_title.setTypeface(face);
		tv_title.setText(title);
		
		String _id = cursor.getString(cursor.getColumnIndex("_id"));
		TextView channelID = (TextView) view.findViewById(R.id.cat_id);
		channelID.setText(_id);
		
		TextView tv_counter = (TextView) view.findViewById(R.id.tv_counter);
		// Shows a one-based row number, so cursor position 0 displays "1".
		tv_counter.setText((cursor.getPosition()+1)+"");
		tv_counter.setTypeface(face2);

		int fav = cursor.getInt(cursor.getColumnIndex("fav"));
		ImageView iv_fav = (ImageView) view.findViewById(R.id.Fav);
		// Only a fav of exactly 1 gets star1. Both branches set an image because recycled views
		// still hold the previous row's image.
		if (fav == 1) {
			iv_fav.setImageResource(R.drawable.star1);
		} else {
			iv_fav.setImageResource(R.drawable.star2);
		}
		
		int visit = cursor.getInt(cursor.getColumnIndex("visit"));
		TextView tv_count = (TextView) view.findViewById(R.id.tv_count);
		tv_count.setText(visit+"");
		tv_count.setTypeface(face2);
		

		// INVISIBLE keeps the box's space in the layout, so rows with zero visits stay aligned
		// with the others.
		if(visit > 0){
			((LinearLayout)view.findViewById(R.id.box_count)).setVisibility(View.VISIBLE);
		}
		else{
			((LinearLayout)view.findViewById(R.id.box_count)).setVisibility(View.INVISIBLE);
		}

	}

}
