/*
 * Drives the story page through Robolectric: it opens stories by id and checks how saved reading
 * settings shape the text and window. It also checks the counters kept in the database and in the
 * UserInfo preferences for visits, read time, shares and favourites. optionsMenu fills a menu the
 * way the framework would, so items can be chosen by id.
 */
package com.bririlix.dastan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.internal.view.menu.MenuBuilder;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ArticleTest {

	SharedPreferences settings = RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", 0);
	static final String STORY1 = "روباهی گرسنه در کنار ده کوزه‌ای پر از عسل پیدا کرد.";

	/**
	 * setup runs create, start and resume, so the returned page has already read the preferences
	 * and counted the visit.
	 */
	ActivityController<ArticleActivity> open(String id) {
		return Robolectric.buildActivity(ArticleActivity.class, new Intent().putExtra("article_id", id).putExtra("cat_title", "حکایت")).setup();
	}

	String text(ArticleActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	Cursor count(ArticleActivity a) {
		return new MyDatabase(a).getArticleCount(a.article_id);
	}

	MenuBuilder optionsMenu(ArticleActivity a) {
		MenuBuilder menu = new MenuBuilder(a);
		// Item id 0 opens the reading settings panel and id 1 toggles the favourite, as the tests
		// use them.
		a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		return menu;
	}

	@Test
	public void readsStoryWithSettingsAndCountsTheVisit() {
		// Written before the page opens, because the page applies them while it is created.
		settings.edit().putInt("TextSize", 20).putInt("NightMode", 1).putInt("KeepScreenOn", 1).putString("TextAlign", "right").putString("ArticleFont", "PNazanin").commit();
		ArticleActivity a = open("1").get();
		assertEquals("روباه و کوزهٔ عسل", text(a, R.id.main_title));
		assertEquals("برنامه داستان شب", text(a, R.id.source));
		assertTrue(text(a, R.id.main_text).startsWith(STORY1));
		TextView main = (TextView) a.findViewById(R.id.main_text);
		// The size is in sp, so 20 becomes 20 × scaledDensity pixels; at a scaled density of 1.5
		// that is 30.
		assertEquals(20 * a.getResources().getDisplayMetrics().scaledDensity, main.getTextSize(), 0.01);
		assertEquals(Gravity.RIGHT, main.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
		assertEquals(a.getResources().getColor(R.color.gray0), ((ColorDrawable) a.findViewById(R.id.layout_linear).getBackground()).getColor());
		assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

		Cursor c = count(a);
		assertEquals(1, c.getInt(c.getColumnIndex("visit")));
		assertEquals("1", settings.getString("ReadList", ""));
		// Column 2 of getCatViews also reflects this one visit.
		assertEquals(1, new MyDatabase(a).getCatViews().getInt(2));
	}

	@Test
	public void storyFromAssetFileAndJustifiedByDefault() {
		ArticleActivity a = open("2").get();
		assertTrue(text(a, R.id.main_text).startsWith("درویش"));
		// No TextAlign is stored here, so the default is inter-word justification.
		assertEquals(android.text.Layout.JUSTIFICATION_MODE_INTER_WORD, ((TextView) a.findViewById(R.id.main_text)).getJustificationMode());
	}

	@Test
	public void decryptReadsTheCodedLetters() {
		// This is the page's own decrypt, separate from updateFetcher's.
		assertEquals("برد شد", open("1").get().decrypt("328950150986703 12876703"));
	}

	@Test
	public void readTimeKeptOnlyBetweenThreeSecondsAndAnHour() {
		ActivityController<ArticleActivity> controller = open("1");
		// Each pause closes one reading span: 10 s counts, 2 s is under three seconds and 7200 s
		// is over an hour, so both are dropped and the total stays 10.
		int[] seconds = { 10, 2, 7200 };
		for (int s : seconds) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(s));
			controller.pause().resume();
		}
		Cursor c = count(controller.get());
		assertEquals(10, c.getInt(c.getColumnIndex("read_time")));
		assertEquals(10, settings.getInt("ReadTimeList1", 0));
	}

	@Test
	public void readingSettingsMenuAppliesAtOnce() {
		Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
		ArticleActivity a = open("1").get();
		// Item 0 shows the settings panel held in the static menuGroup.
		a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, optionsMenu(a).findItem(0));
		assertTrue(ArticleActivity.menuGroup.isMenuShowing());

		a.findViewById(R.id.toggle_night_mode).performClick();
		assertTrue(((ToggleButton) a.findViewById(R.id.toggle_night_mode)).isChecked());
		assertEquals(1, settings.getInt("NightMode", 0));
		assertEquals(a.getResources().getColor(R.color.gray0), ((ColorDrawable) a.findViewById(R.id.layout_linear).getBackground()).getColor());

		a.findViewById(R.id.rel_rotate).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());

		((SeekBar) a.findViewById(R.id.seekBarLight)).setProgress(51);
		// 51 / 255 = 0.2 for the window brightness, while the raw 51 is what gets saved.
		assertEquals(0.2f, a.getWindow().getAttributes().screenBrightness, 0.001);
		assertEquals(51f, settings.getFloat("Brightness", 0), 0);

		((SeekBar) a.findViewById(R.id.SeekBarTextSize)).setProgress(22);
		// Progress 22 maps to size 30, an offset of 8, and the text is resized without reopening
		// the page.
		assertEquals(30, settings.getInt("TextSize", 0));
		assertEquals(30 * a.getResources().getDisplayMetrics().scaledDensity, ((TextView) a.findViewById(R.id.main_text)).getTextSize(), 0.01);

		((SeekBar) a.findViewById(R.id.SeekLineSpace)).setProgress(5);
		assertEquals(5, settings.getInt("LineSpace", 0));
		// Progress 5 gives a multiplier of 1.5, matching 1 + progress / 10.
		assertEquals(1.5f, ((TextView) a.findViewById(R.id.main_text)).getLineSpacingMultiplier(), 0.001);

		// With the panel open, back closes it instead of leaving the page.
		a.onBackPressed();
		assertFalse(ArticleActivity.menuGroup.isMenuShowing());
		assertFalse(a.isFinishing());
	}

	@Test
	public void shareTargetCountsTheSend() throws Exception {
		ComponentName target = new ComponentName("com.example.chat", "com.example.chat.Share");
		// Registers one app that accepts plain-text ACTION_SEND, so the share chooser has a single
		// target at index 0.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(target);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addDataType("text/plain");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(target, filter);

		ArticleActivity a = open("1").get();
		optionsMenu(a);
		// the share provider's chooser model picks the first target, as a tap in its list does
		Class<?> model = Class.forName("com.actionbarsherlock.widget.ActivityChooserModel");
		java.lang.reflect.Method get = model.getDeclaredMethod("get", android.content.Context.class, String.class);
		java.lang.reflect.Method choose = model.getDeclaredMethod("chooseActivity", int.class);
		get.setAccessible(true);
		choose.setAccessible(true);
		// The static get returns the chooser model for that history file; chooseActivity(0)
		// returns the intent that the first target would receive.
		Intent shared = (Intent) choose.invoke(get.invoke(null, a, "share_history.xml"), 0);
		assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).startsWith(STORY1));
		assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://cafebazaar.ir/app/com.bririlix.dastan"));
		assertEquals("روباه و کوزهٔ عسل", shared.getStringExtra(Intent.EXTRA_SUBJECT));

		Cursor c = count(a);
		// Choosing a target counts the send both in the database and in SendList.
		assertEquals(1, c.getInt(c.getColumnIndex("send")));
		assertEquals("1", settings.getString("SendList", ""));
	}

	@Test
	public void starTogglesFavourite() {
		// Story 3 starts out of favourites, so the first selection adds it and the second removes
		// it.
		ArticleActivity a = open("3").get();
		MenuBuilder menu = optionsMenu(a);
		a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(1));
		assertEquals("به لیست علاقه مندیها افزوده شد", ShadowToast.getTextOfLatestToast());
		assertEquals("3", settings.getString("FavList", ""));
		// The arguments are category, search text and favourites flag; category "0" means all, and
		// flag "1" keeps only starred stories.
		assertEquals(1, new MyDatabase(a).getArticleList("0", "", "1").getCount());

		a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(1));
		assertEquals("از لیست علاقه مندیها حذف شد", ShadowToast.getTextOfLatestToast());
		assertEquals("", settings.getString("FavList", ""));
		assertEquals(0, new MyDatabase(a).getArticleList("0", "", "1").getCount());
	}

	@Test
	public void bannerLoadsPausesAndIsDestroyed() {
		ActivityController<ArticleActivity> controller = open("1");
		AdWebView ad = (AdWebView) controller.get().findViewById(R.id.adView);
		// The story page asks the local ad server for banner placement 1.
		assertEquals("http://localhost:8000/banner.html?placement=1", shadowOf(ad).getLastLoadedUrl());
		controller.pause();
		assertTrue(shadowOf(ad).wasOnPauseCalled());
		// Pause and destroy of the page are passed on to the ad view.
		controller.stop().destroy();
		assertTrue(shadowOf(ad).wasDestroyCalled());
	}
}
