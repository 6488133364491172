/*
 * Shows a static text page inside the side menu with a typefaced custom title in the action bar.
 * Four fields decide the layout, the highlighted menu row, the string resource and the title, and
 * fill() puts the content on screen. Subclasses change those fields in instance initializers and
 * may override fill. onCreate runs layout, menu, typeface, action bar, fill and then a timed
 * analytics event, in that order.
 */
package com.bririlix.dastan;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/*
 * A page of the side menu: its layout, its row in the menu, its title and its text.
 * MyAppActivity and StatActivity are pages of the same kind.
 */
public class HelpActivity extends SherlockActivity {

	SlidingMenu menu;
	Typeface face;
	/**
	 * These initializers run in HelpActivity's constructor, before a subclass's instance
	 * initializer, so a subclass's values replace them before the framework calls onCreate.
	 */
	int layout = R.layout.text_page;
	int menuRow = R.id.rel_help;
	int text = R.string.help_text;
	String title = "راهنما";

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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout);
		menu = new MyMenu(this, getBaseContext()).menu();
		menu.findViewById(menuRow).setBackgroundResource(R.drawable.menu_backg_isselected);

		face = Util.face(getBaseContext(), "");

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setIcon(R.drawable.ic_launcher);
		actionBar.setDisplayShowTitleEnabled(false);
		View customView = LayoutInflater.from(this).inflate(R.layout.action_custom_title, null);
		TextView titleTV = (TextView) customView.findViewById(R.id.action_custom_title);
		titleTV.setTypeface(face);
		titleTV.setText(title);
		actionBar.setCustomView(customView);
		actionBar.setDisplayShowCustomEnabled(true);

		// fill runs after face is set, so an override can apply the typeface to its own views.
		fill();
		// The event is named after the runtime class, so StatActivity logs "StatActivity" here.
		FlurryAgent.logEvent(getClass().getSimpleName(), true);
	}

	void fill() {
		TextView tv_text = (TextView) findViewById(R.id.tv_text);
		tv_text.setTypeface(face);
		tv_text.setText(text);
	}

	@Override
	public void onBackPressed() {
		if (menu.isMenuShowing()) {
			menu.toggle();
		} else {
			// Unlike the category list, this page only finishes and does not start StartPage
			// again.
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent e) {
		switch (keycode) {
		case KeyEvent.KEYCODE_MENU:
			menu.toggle();
			return true;
		}
		return super.onKeyDown(keycode, e);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			menu.toggle();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
