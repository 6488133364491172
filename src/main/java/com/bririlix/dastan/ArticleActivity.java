/*
 * Shows one story loaded from MyDatabase by the article_id intent extra, using the user's stored
 * font, alignment, text size, line spacing and night mode. The body comes from the row's text
 * column or from an asset file named in asset_link, after a fixed digit-to-letter substitution.
 * Visits, reading seconds, shares and the favourite flag are saved per article in the database,
 * then re-read and mirrored into SharedPreferences through Util. The cursor opened in onCreate
 * stays open while the screen lives; fillData and onCreateOptionsMenu read it, onClickFav replaces
 * it, and onDestroy closes it.
 */
package com.bririlix.dastan;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Layout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.flurry.android.FlurryAgent;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class ArticleActivity extends SherlockActivity {

	SharedPreferences settings;
	SharedPreferences.Editor editor;
	Typeface face, face2;
	TextView main_title, main_text, main_source;
	/**
	 * If the intent has no article_id extra, article_id stays "" and is still passed to the
	 * database.
	 */
	String article_id = "", title, source, asset_link, Align;
	/**
	 * fillData fills share_Text and share_Title in onCreate; getDefaultShareIntent reads them when
	 * the options menu is built.
	 */
	String articleCatID = "0", fontUrl = "", Font, share_Text = "",
			share_Title = "";
	private Cursor cursor;
	private MyDatabase db;
	Util util;
	TextView titleTV;
	/**
	 * Set on each resume; onPause uses it to measure how long the story was on screen.
	 */
	long timeStart;
	String ShowFav = "0";
	/**
	 * Static, so each onCreate replaces the menu shared by every instance; onBackPressed and item
	 * 0 toggle it.
	 */
	static SlidingMenu menuGroup;
	MyMenuGroup myMenuGroup;

	@Override
	public void onResume() {
		super.onResume();
		Log.d("AAA", "onResume list");
		util.ads(); // set AD State
		timeStart = System.currentTimeMillis();
	}

	@Override
	public void onPause() {
		super.onPause();
		util.stopAD();
		long tEnd = System.currentTimeMillis();
		// Whole seconds on screen, truncated. Example: 2.9 s gives 2 and nothing is saved; 125.7 s
		// gives 125, which is saved. Only values from 4 to 3599 are recorded.
		long tDelta = tEnd - timeStart;
		double elapsedSeconds = tDelta / 1000.0;
		int x = (int) elapsedSeconds;
		if (x > 3 && x < 3600)
			saveReadTime(x);
	}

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
		setContentView(R.layout.article);

		settings = getSharedPreferences("UserInfo", 0);
		editor = settings.edit();
		util = new Util(this, getBaseContext()); // Initial
		face = Util.face(getBaseContext(),"");

		Font = settings.getString("ArticleFont", "");

		face2 = Util.face(getBaseContext(), Font);
		Align = settings.getString("TextAlign", "");

		myMenuGroup = new MyMenuGroup(this, getBaseContext());
		myMenuGroup.touchMode_FullScrenn = false;
		menuGroup = myMenuGroup.menu();

		// ActionBar
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setIcon(R.drawable.ic_launcher);
		actionBar.setDisplayShowTitleEnabled(false);
		LayoutInflater inflater = LayoutInflater.from(ArticleActivity.this);
		View customView = inflater.inflate(R.layout.action_custom_title, null);
		titleTV = (TextView) customView.findViewById(R.id.action_custom_title);
		titleTV.setTypeface(face);
		titleTV.setText("داستان");
		actionBar.setCustomView(customView);
		actionBar.setDisplayShowCustomEnabled(true);

		main_source = (TextView) findViewById(R.id.source);

		main_title = (TextView) findViewById(R.id.main_title);

		main_text = (TextView) findViewById(R.id.main_text);
		main_text.setTypeface(face2);
		// The stored value "right" right-aligns the text. Any other value justifies it between
		// words on API 26 and later, and keeps the default gravity on older versions.
		if (Align.equals("right"))
			main_text.setGravity(Gravity.RIGHT);
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			main_text.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);

		Intent intent = this.getIntent();
		String cat_title;
		if (intent.hasExtra("article_id"))
			article_id = intent.getStringExtra("article_id");
		if (intent.hasExtra("cat_title")) {
			cat_title = intent.getStringExtra("cat_title");
			titleTV.setText(cat_title);
		}
		// A missing or null extra both become "0".
		if (intent.hasExtra("ShowFav")) {
			ShowFav = intent.getStringExtra("ShowFav");
			if (ShowFav == null)
				ShowFav = "0";
		} else
			ShowFav = "0";

		// The stored int 1 keeps the screen on while the story is shown; any other value leaves
		// the window flags unchanged.
		int KeepScreenON = settings.getInt("KeepScreenOn", 0);
		if (KeepScreenON == 1)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Runs after the three text views are found, because it colours them.
		set_theme();
		db = new MyDatabase(this);
		// The columns are read at once without a move, so getArticle is expected to return the
		// cursor already on the article's row.
		cursor = db.getArticle(article_id);
		articleCatID = cursor.getString(cursor.getColumnIndex("cat"));
		title = cursor.getString(cursor.getColumnIndex("title"));
		source = cursor.getString(cursor.getColumnIndex("source"));
		fillData();
		// Counted once per onCreate, so re-creating the screen counts another visit.
		saveIncreaseVisit();
	}

	/**
	 * Increments the visit count in the database, reads the stored total back, and mirrors it into
	 * the "ReadList" preferences entry for this article.
	 */
	void saveIncreaseVisit() {
		db.saveIncreaseVisit(article_id);
		Cursor c = db.getArticleCount(article_id);
		int visit = c.getInt(c.getColumnIndex("visit"));
		util.save_In_Shared_Prefs2("ReadList", article_id, visit);
		c.close();
	}

	void saveReadTime(int x) {
		// The database receives the seconds, and the stored read_time value is then mirrored into
		// "ReadTimeList".
		db.saveReadTime(article_id, x);
		Cursor c = db.getArticleCount(article_id);
		int read_time = c.getInt(c.getColumnIndex("read_time"));
		util.save_In_Shared_Prefs2("ReadTimeList", article_id,
				read_time);
		c.close();
	}

	void set_theme() {
		// NightMode 0 selects the light colours; any other value selects dark.
		int night_mode = settings.getInt("NightMode", 0);
		LinearLayout layout_linear = (LinearLayout) findViewById(R.id.layout_linear);
		LinearLayout title_box = (LinearLayout) findViewById(R.id.title_box);
		if (night_mode == 0) {
			layout_linear.setBackgroundColor(getResources().getColor(
					R.color.white1));
			title_box.setBackgroundResource(R.drawable.bg_article_title_light);
			main_title.setTextColor(getResources().getColor(R.color.gray1));
			main_text.setTextColor(getResources().getColor(R.color.gray1));
			main_source.setTextColor(getResources().getColor(R.color.gray1));
		} else {
			layout_linear.setBackgroundColor(getResources().getColor(
					R.color.gray0));
			title_box.setBackgroundResource(R.drawable.bg_article_title_dark);
			main_title.setTextColor(getResources().getColor(R.color.white1));
			main_text.setTextColor(getResources().getColor(R.color.white1));
			main_source.setTextColor(getResources().getColor(R.color.white1));
		}
	}

	@SuppressLint("NewApi")
	private Intent getDefaultShareIntent() {
		// The shared text is the story body followed by a fixed source line; the title becomes the
		// subject.
		String link="\nمنبع: برنامه اندروید داستان شب\n"+"http://cafebazaar.ir/app/com.bririlix.dastan";
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_SUBJECT, share_Title);
		intent.putExtra(Intent.EXTRA_TEXT, share_Text + link);
		intent.setType("text/plain");
		return intent;
	}

	void saveIncreaseSend() {
		db.saveIncreaseSend(article_id);
		Cursor c = db.getArticleCount(article_id);
		int send = c.getInt(c.getColumnIndex("send"));
		util.save_In_Shared_Prefs2("SendList", article_id, send);
		c.close();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu is kept for the item helpers below, which fail if this method has not run yet.
		this.menu = menu;
		getSupportMenuInflater().inflate(R.menu.share_menu, menu);
		MenuItem actionItem = menu.findItem(R.id.share_action_provider);
		ShareActionProvider actionProvider = (ShareActionProvider) actionItem
				.getActionProvider();
		actionProvider.setShareIntent(getDefaultShareIntent());
		
		// add(title) gives the item id 0, which onOptionsItemSelected maps to toggling the group
		// menu. The favourite item has id 1, and its star comes from the cursor's fav column: 1
		// shows star1, anything else shows star2.
		menu.add("Reading_Setting").setIcon(R.drawable.abs__ic_menu_moreoverflow_holo_dark).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(0, 1, 0, "Fav").setIcon(cursor.getInt(cursor.getColumnIndex("fav")) == 1 ? R.drawable.star1 : R.drawable.star2).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		
		actionProvider
				.setOnShareTargetSelectedListener(new ShareActionProvider.OnShareTargetSelectedListener() {
					@Override
					public boolean onShareTargetSelected(
							ShareActionProvider source, Intent intent) {
						String shareTarget = intent.getComponent()
								.getPackageName();
						Map<String, String> articleParams = new HashMap<String, String>();
						articleParams.put("article_cat", articleCatID);
						articleParams.put("article_id", article_id);
						articleParams.put("shareTarget", shareTarget);

						// flurry
						FlurryAgent.logEvent("ArticleShare", articleParams);
						// saveIncreaseSend Database
						saveIncreaseSend();
						return false;
					}
				});
		return true;
	}

	private Menu menu;

	private void hideOption(int id) {
		MenuItem item = menu.findItem(id);
		item.setVisible(false);
	}

	private void showOption(int id) {
		MenuItem item = menu.findItem(id);
		item.setVisible(true);
	}

	private void setOptionTitle(int id, String title) {
		MenuItem item = menu.findItem(id);
		item.setTitle(title);
	}

	/**
	 * onClickFav uses this with id 1 to switch the favourite star.
	 */
	private void setOptionIcon(int id, int iconRes) {
		MenuItem item = menu.findItem(id);
		item.setIcon(iconRes);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (util != null)
			util.removeAdServeBanner();
		// The cursor field holds the latest query, possibly the one from onClickFav, so this
		// closes whichever cursor is current.
		if (cursor != null)
			cursor.close();
		if (db != null)
			db.close();
	}

	@SuppressLint("NewApi")
	private void fillData() {
		// The defaults are 16 sp text and line-space step 3, which is a 1.3 line multiplier.
		int TextSize = settings.getInt("TextSize", 16);
		set_TextSize(TextSize);
		int LineSpace = settings.getInt("LineSpace", 3);
		set_LineSpace(LineSpace);

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int widthDp = (int) (displaymetrics.widthPixels / displaymetrics.density);

		// flurry
		Map<String, String> articleParams = new HashMap<String, String>();
		articleParams.put("article_cat", articleCatID);
		articleParams.put("article_id", article_id);
		articleParams.put("article_title", title);
		FlurryAgent.logEvent("Article", articleParams);

		main_title.setTypeface(face2);
		main_title.setText(title);
		main_source.setText(source);
		share_Title = title;

		// text
		asset_link = cursor.getString(cursor.getColumnIndex("asset_link"))
				.trim();
		// After trimming, the value "no" means the body is stored in the text column; any other
		// value is an asset path.
		if (asset_link.equals("no")) {
			String text = cursor.getString(cursor.getColumnIndex("text"));
			share_Text = decrypt(text);
			main_text.setText(trimHtml(share_Text));
		} else {
			try {
				InputStream in_s = getBaseContext().getAssets().open(
						asset_link);
				try {
					// The whole asset goes into one buffer sized by available() and is decoded
					// with the platform default charset.
					byte[] buffer = new byte[in_s.available()];
					in_s.read(buffer);
					share_Text = decrypt(new String(buffer));
					main_text.setText(trimHtml(share_Text));
				} finally {
					in_s.close();
				}

			} catch (Exception e) {
				// Any failure opening or reading the asset shows a fixed error message in place of
				// the body.
				e.printStackTrace();
				main_text.setText("Error: can't show content.");
			}
		}
	}

	/**
	 * Replaces four fixed digit sequences, each with a single letter; all other text passes
	 * through unchanged.
	 */
	String decrypt(String text) {
		return text.replace("328950", "ب") 
				.replace("15098", "ر")
				.replace("6703", "د") 
				.replace("1287", "ش");
	}

	/**
	 * No HTML is parsed; only trailing newline characters are removed.
	 */
	CharSequence trimHtml(String text) {
		return noTrailingwhiteLines(text);
	}

	private CharSequence noTrailingwhiteLines(CharSequence text) {
		// Example: "abc\n\n" becomes "abc". Trailing spaces or "\r" stop the loop, and an empty
		// string is returned as is.
		while (text.length() > 0 && text.charAt(text.length() - 1) == '\n') {
			text = text.subSequence(0, text.length() - 1);
		}
		return text;
	}

	public void onClickFav() {
		// The article cursor is closed and the field now holds the favourite query, which
		// onDestroy later closes.
		cursor.close();
		cursor = db.getFav(article_id);
		
		// If the query finds no row, the database and preferences are left as they are and an
		// error toast is shown.
		if (cursor.moveToFirst()) {
			String fav = cursor.getString(cursor.getColumnIndex("fav"));
			// already a favorite: remove it, otherwise add it
			if (fav != null && fav.equals("1")) {
				db.saveFav(article_id, 0);
				util.save_In_Shared_Prefs("FavList", article_id, 0);
				setOptionIcon(1, R.drawable.star2);
				// toast
				util.toast("از لیست علاقه مندیها حذف شد", Toast.LENGTH_SHORT);
			} else {
				db.saveFav(article_id, 1);
				util.save_In_Shared_Prefs("FavList", article_id, 1);
				setOptionIcon(1, R.drawable.star1);
				// toast
				util.toast("به لیست علاقه مندیها افزوده شد", Toast.LENGTH_SHORT);
			}
		} else {
			util.toast("بروز اشکال در ذخیره سازی...", Toast.LENGTH_SHORT);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		int itemId = item.getItemId();
		Log.d("AAA", "itemId=" + itemId);

		// Id 0 is the reading-settings item, 1 is the favourite item, and home acts as back. The
		// share item and other ids go only to the superclass.
		switch (itemId) {
		case 0:
			menuGroup.toggle();
			break;
		case 1:
			onClickFav();
			break;
		case android.R.id.home:
			onBackPressed();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		if (menuGroup.isMenuShowing()) {
			menuGroup.toggle();
		} else {

			finish();
		}
	}

	void showDialog() {
		final Dialog dialog = new Dialog(this);
		// A title-less, cancelable dialog with a transparent window background, showing the
		// alignment help text in the UI font.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_article_align);
		dialog.getWindow()
				.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

		TextView txtView = (TextView) dialog.findViewById(R.id.text_info);
		txtView.setTypeface(face);
		txtView.setText(R.string.align_desc);
	}

	@SuppressLint("NewApi")
	void saveMarker() {
		// This local article_id, read again from the intent, hides the field of the same name. The
		// values are stored under keys with the id appended; for id "12" the key is
		// "scrollPercent12".
		String article_id = getIntent().getStringExtra("article_id");
		float scrollZoomScale=10;
		float scrollPercent=10;
		editor.putFloat("scrollZoomScale" + article_id, scrollZoomScale);
		editor.putFloat("scrollPercent" + article_id, scrollPercent);
		editor.commit();
	}

	public void set_TextSize(int size) {
		// The single-argument setTextSize uses sp units, so the size scales with the user's
		// font-size setting.
		main_text.setTextSize(size);
	}

	public void set_LineSpace(int space) {
		// The multiplier is 1 + space/10: 3 gives 1.3 and 0 gives single spacing, with no extra
		// added spacing.
		main_text.setLineSpacing(0f, 1f + (float) space / 10);
	}
}
