/*
 * A screen whose one action is a button that opens an external web page through an ACTION_VIEW
 * intent. It builds the shared sliding side menu with this screen's entry highlighted, and puts a
 * custom-font title view in the action bar. A Flurry session is tied to onStart and onStop. The
 * static Util created in onCreate drives the ad banner: it starts it on resume, stops it on pause
 * and removes it on destroy.
 */
package com.bririlix.dastan;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class AdsActivity extends SherlockActivity {

	Typeface face, face_bold;
	SlidingMenu menu;
	/**
	 * The field is static, so each onCreate replaces the Util for all instances; onResume and
	 * onPause use it without a null check and rely on onCreate having run first.
	 */
	static Util util;
	SharedPreferences settings;

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Starting the banner on each resume and stopping it in onPause keeps ads active only
		// while the screen is in the foreground.
		util.ads(2);
	}

	@Override
	public void onPause() {
		super.onPause();
		util.stopAD();
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (util != null)
			util.removeAdServeBanner();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ads_activity);
		// Mode 0 is private mode; the "UserInfo" file is the preferences store that the article
		// screen also uses.
		settings = getSharedPreferences("UserInfo", 0);
		util = new Util(this, getBaseContext());
		// The view with id rel_ads in the side menu gets the selected background, marking this
		// screen as the current entry.
		menu = new MyMenu(this, getBaseContext()).menu();
		menu.findViewById(R.id.rel_ads).setBackgroundResource(
				R.drawable.menu_backg_isselected);
		
		face = Util.face(getBaseContext(),"");
		face_bold = Util.face(getBaseContext(),"", Typeface.DEFAULT_BOLD);
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setIcon(R.drawable.ic_launcher);
		actionBar.setDisplayShowTitleEnabled(false);
		// Inflate a custom title view for the action bar.
		LayoutInflater inflater = LayoutInflater.from(AdsActivity.this);
		View customView = inflater.inflate(R.layout.action_custom_title, null);
		TextView titleTV = (TextView) customView.findViewById(R.id.action_custom_title);
		titleTV.setTypeface(face);
		titleTV.setText("سفارش تبلیغات");
		actionBar.setCustomView(customView);
		actionBar.setDisplayShowCustomEnabled(true);
		
		TextView tv_ads1 = (TextView) findViewById(R.id.tv_ads1);
		tv_ads1.setTypeface(face);
		
		TextView tv_send = (TextView) findViewById(R.id.tv_send);
		tv_send.setTypeface(face);
		
		LinearLayout btnSend = (LinearLayout) findViewById(R.id.btnSend);
		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Whichever installed app handles ACTION_VIEW for the address opens it.
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse("http://publisher.example/ads/"));
				startActivity(i);
			}
		});

		// flurry
		FlurryAgent.logEvent("Ads_Activity", true);
	}

	/**
	 * Builds an email to the app_email address, with the app name and version in the subject. The
	 * message/rfc822 type limits the chooser to mail apps, and if no app can take the intent the
	 * exception is swallowed and nothing happens.
	 */
	void sendEmail() {
		String subject = "تبلیغات در برنامه " + getString(R.string.app_name)
				+ " - " + getString(R.string.app_ver);
		String message = "سلام، ";

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		intent.putExtra(android.content.Intent.EXTRA_EMAIL,
				new String[] { getString(R.string.app_email) });
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(android.content.Intent.EXTRA_TEXT, message);

		Intent mailer = Intent.createChooser(intent, "ارسال ایمیل با");
		try {
			startActivity(mailer);
		} catch (ActivityNotFoundException ex) {
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open side menu; only when the menu is closed does it finish the
		// screen.
		if (menu.isMenuShowing()) {
			menu.toggle();
		} else {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		switch (keyCode) {
		// The hardware menu key toggles the side menu and consumes the event by returning true;
		// every other key goes to the superclass.
		case KeyEvent.KEYCODE_MENU:
			menu.toggle();
			break;
		default:
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		switch (item.getItemId()) {
		// Home toggles the side menu, and the result still comes from the superclass.
		case android.R.id.home:
			menu.toggle();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
