/*
 * Checks the start page's side menu: each row either starts a page, wraps an intent in a chooser,
 * or shows a popup. It also checks the settings, statistics, help, app list and ads pages that the
 * menu opens. One StartPage per test is created on first use and then reused, so menu state such
 * as the expanded about section carries over from click to click.
 */
package com.bririlix.dastan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuPagesTest {

	/**
	 * Robolectric resets preferences between tests, so each test starts with none set.
	 */
	SharedPreferences settings = RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", 0);
	StartPage start;

	// clicks a side-menu row on the start page and returns what it started
	Intent fromMenu(int row) {
		// Created lazily, so a test can store preferences such as the new version before the page
		// reads them.
		if (start == null)
			start = Robolectric.buildActivity(StartPage.class).setup().get();
		start.menu.findViewById(row).performClick();
		// Consumes the started intent, so each call sees only what its own click started, or null
		// when it started nothing.
		return shadowOf(start).getNextStartedActivity();
	}

	<T extends Activity> T open(Class<T> page, int row) {
		Intent intent = fromMenu(row);
		// Fails early if the row leads elsewhere, then builds the page from the same intent so its
		// extras arrive.
		assertEquals(page.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(page, intent).setup().get();
	}

	String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	String popupTitle() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.popup_title)).getText().toString();
	}

	@Test
	public void sideMenuGoesWhereEachRowSays() {
		// Stored encrypted the way updateFetcher stores it, so the start page shows 2.0 as the new
		// version.
		settings.edit().putString(updateFetcher.encrypt("NewVersion"), updateFetcher.encrypt("2.0")).commit();
		assertEquals(CategoryActivity.class.getName(), fromMenu(R.id.rel_advSearch).getComponent().getClassName());
		assertEquals(ExitActivity.class.getName(), fromMenu(R.id.rel_exit).getComponent().getClassName());
		Intent fav = fromMenu(R.id.rel_Fav);
		// Favourites open the story list page with ShowFav "1" rather than a page of their own.
		assertEquals("1", fav.getStringExtra("ShowFav"));
		assertEquals(SettingActivity.class.getName(), fromMenu(R.id.rel_Settings).getComponent().getClassName());

		// The contact, referral and app-sharing rows each start a chooser, and the real intent
		// sits in its EXTRA_INTENT.
		Intent mail = fromMenu(R.id.rel_ContactUs).getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] { start.getString(R.string.app_email) }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		Intent refer = fromMenu(R.id.rel_Referred).getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(refer.getStringExtra(Intent.EXTRA_TEXT).contains("http://cafebazaar.ir/app/com.bririlix.dastan"));
		Intent apk = fromMenu(R.id.rel_share_app).getParcelableExtra(Intent.EXTRA_INTENT);
		// The app itself is shared as a file stream.
		assertTrue(apk.getParcelableExtra(Intent.EXTRA_STREAM).toString().startsWith("file://"));

		// Rows that only open a popup start nothing, so the dialog title is checked instead.
		fromMenu(R.id.rel_send_story);
		assertEquals("ارسال داستان", popupTitle());

		View about = start.menu.findViewById(R.id.menu_about);
		// The about row toggles its sub-rows: this click shows them and the second click, further
		// down, hides them.
		fromMenu(R.id.rel_about);
		assertEquals(View.VISIBLE, about.getVisibility());
		fromMenu(R.id.menu_about1);
		assertEquals("داستان شب", popupTitle());
		fromMenu(R.id.menu_about2);
		assertEquals("منابع", popupTitle());
		fromMenu(R.id.menu_about3);
		assertEquals("لیست تغییرات", popupTitle());
		fromMenu(R.id.menu_about4);
		assertEquals("شرایط استفاده", popupTitle());
		fromMenu(R.id.rel_about);
		assertEquals(View.GONE, about.getVisibility());

		assertEquals("2.0", text(start, R.id.tv_NewVer));
		fromMenu(R.id.rel_Update);
		assertEquals("نسخه جدید", popupTitle());

		assertNull(fromMenu(R.id.rel_Start));
		assertTrue(start.menu.isMenuShowing());
	}

	@Test
	public void settingsAreSaved() {
		SettingActivity a = open(SettingActivity.class, R.id.rel_Settings);
		// Each row flips its checkbox and its preference and shows a saved toast.
		a.findViewById(R.id.action_screen_on).performClick();
		assertTrue(((CheckBox) a.findViewById(R.id.screen_on_checkBox)).isChecked());
		assertEquals(1, settings.getInt("KeepScreenOn", 0));
		assertEquals("تنظیمات ذخیره شد", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.action_night_mode).performClick();
		assertEquals(1, settings.getInt("NightMode", 0));
		assertEquals("فعال", text(a, R.id.text_night_mode_desc));

		a.findViewById(R.id.action_article_font).performClick();
		// In the article font dialog LLbtn5 is PNazanin, and in the align dialog button2 is right;
		// each description updates at once.
		ShadowDialog.getLatestDialog().findViewById(R.id.LLbtn5).performClick();
		assertEquals("PNazanin", settings.getString("ArticleFont", ""));
		assertEquals("فونت نازنین", text(a, R.id.text_article_font_desc));

		a.findViewById(R.id.action_article_align).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
		assertEquals("right", settings.getString("TextAlign", ""));
		assertEquals("راست چین", text(a, R.id.text_article_align_desc));

		a.findViewById(R.id.action_font).performClick();
		Dialog fonts = ShadowDialog.getLatestDialog();
		// The current app font is shown checked, and choosing another saves it, finishes this page
		// and starts a new settings page.
		assertTrue(((CheckBox) fonts.findViewById(R.id.check1)).isChecked());
		fonts.findViewById(R.id.LLbtn2).performClick();
		assertEquals("PHoma", settings.getString("Font", ""));
		assertTrue(a.isFinishing());
		assertEquals(SettingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		a.onBackPressed();
		assertEquals(StartPage.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void statisticsShowTotals() {
		MyDatabase db = new MyDatabase(RuntimeEnvironment.getApplication());
		db.saveIncreaseVisit("1");
		db.saveFav("2", 1);
		db.saveIncreaseSend("3");
		db.saveReadTime("4", 150);
		StatActivity a = open(StatActivity.class, R.id.rel_stat);
		// 16 is the number of stories in the bundled database.
		assertEquals("تعداد داستان ها: 16", text(a, R.id.tv_stat1));
		assertEquals("تعداد بازدیدها: 1", text(a, R.id.tv_stat2));
		assertEquals("علاقه مندی ها: 1", text(a, R.id.tv_stat3));
		assertEquals("ارسال ها: 1", text(a, R.id.tv_stat4));
		// The 150 seconds saved above appear as 2 minutes.
		assertEquals("زمان مطالعه: 2 دقیقه", text(a, R.id.tv_stat5));
	}

	@Test
	public void helpShowsHelpText() {
		HelpActivity a = open(HelpActivity.class, R.id.rel_help);
		assertEquals(a.getString(R.string.help_text), text(a, R.id.tv_text));
	}

	@Test
	public void myAppsShowsAppsText() {
		MyAppActivity a = open(MyAppActivity.class, R.id.rel_myapp);
		assertEquals(a.getString(R.string.myapp_text), text(a, R.id.tv_text));
	}

	@Test
	public void adsPageSendsToPublisherWithBanner() {
		// Built with a controller so that its lifecycle can be driven at the end.
		ActivityController<AdsActivity> controller = Robolectric.buildActivity(AdsActivity.class, fromMenu(R.id.rel_ads)).setup();
		AdsActivity a = controller.get();
		a.findViewById(R.id.btnSend).performClick();
		Intent send = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, send.getAction());
		assertEquals("http://publisher.example/ads/", send.getDataString());

		AdWebView ad = (AdWebView) a.findViewById(R.id.adView);
		// This page uses banner placement 2, while the story page uses 1.
		assertEquals("http://localhost:8000/banner.html?placement=2", shadowOf(ad).getLastLoadedUrl());
		controller.pause().stop().destroy();
		assertTrue(shadowOf(ad).wasOnPauseCalled());
		assertTrue(shadowOf(ad).wasDestroyCalled());
	}
}
