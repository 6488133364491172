/*
 * Tests the start page: category counters and theme colour, the side menu, double back to exit,
 * the exit round trip, the update check and the one-time popups after an upgrade. An HttpServer on
 * port 8000 answers the update check and counts requests. waitForUpdate lets the background fetch
 * and its main-thread result finish before the asserts run.
 */
package com.bririlix.dastan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartPageTest {

	SharedPreferences settings = RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", 0);
	HttpServer server;
	/**
	 * Written by the server thread and read by the test; serve changes status and body for later
	 * answers.
	 */
	int requests, status;
	String body;

	@After
	public void stopServer() {
		// Frees port 8000 for the next test.
		if (server != null)
			server.stop(0);
	}

	StartPage start() {
		return Robolectric.buildActivity(StartPage.class).setup().get();
	}

	String pref(String key) {
		// A missing key falls back to an encrypted empty string, so it reads back as "".
		return updateFetcher.decrypt(settings.getString(updateFetcher.encrypt(key), updateFetcher.encrypt("")));
	}

	// the update server: the setting's address on this machine
	void serve(int status, String body) throws Exception {
		this.status = status;
		this.body = body;
		// The server is started once per test, and later calls only change what it answers.
		if (server != null)
			return;
		server = HttpServer.create(new InetSocketAddress("localhost", 8000), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				requests++;
				byte[] b = body.getBytes("UTF-8");
				ex.sendResponseHeaders(status, b.length);
				ex.getResponseBody().write(b);
				ex.close();
			}
		});
		server.start();
	}

	// runs the update check until its result is stored, or 5 s
	void waitForUpdate() throws Exception {
		// Up to 50 rounds of 100 ms, 5 s in all. The loop stops early once the check time is
		// stored, which only a good parse does, so failing checks take the full 5 s. Idling the
		// main looper lets onPostExecute run.
		for (int i = 0; i < 50 && settings.getString(updateFetcher.encrypt("UpdateCheckTime"), null) == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void startPageShowsCategoriesMenuAndExit() {
		StartPage a = start();
		for (int i = 1; i <= 8; i++) {
			int id = a.getResources().getIdentifier("TV_count" + i, "id", a.getPackageName());
			// Counts read as read/total: each category holds 2 stories, and none of them has been
			// read.
			assertEquals("0/2", ((TextView) a.findViewById(id)).getText().toString());
		}
		assertEquals("حکایت", ((TextView) ((android.view.ViewGroup) a.findViewById(R.id.FrameLayout1)).getChildAt(0)).getText().toString());
		int color = ((ColorDrawable) a.findViewById(R.id.FrameLayout3).getBackground()).getColor();
		boolean fromTheme = false;
		// The page picks one of nine colour themes, so the test accepts element 2 of any of them.
		for (int t = 1; t <= 9; t++) {
			TypedArray colors = a.getResources().obtainTypedArray(a.getResources().getIdentifier("color_theme" + t, "array", a.getPackageName()));
			fromTheme |= colors.getColor(2, 0) == color;
			colors.recycle();
		}
		assertTrue(fromTheme);

		a.findViewById(R.id.title_menu).performClick();
		assertTrue(a.menu.isMenuShowing());
		// The menu key toggles the menu, so here it closes it.
		a.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertFalse(a.menu.isMenuShowing());

		a.onBackPressed();
		// The first back only warns; the second, within the time window, starts ExitActivity and
		// finishes the page.
		assertEquals("برای خروج دوباره کلید بازگشت را بزنید", ShadowToast.getTextOfLatestToast());
		a.onBackPressed();
		assertEquals(ExitActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void categoriesWithoutStoriesEachShowZero() {
		// Categories left with no stories show 0/0.
		new MyDatabase(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL("DELETE FROM Article WHERE cat IN (7, 8)");
		StartPage a = start();
		assertEquals("0/0", ((TextView) a.findViewById(R.id.TV_count7)).getText().toString());
		assertEquals("0/0", ((TextView) a.findViewById(R.id.TV_count8)).getText().toString());
		assertEquals("0/2", ((TextView) a.findViewById(R.id.TV_count1)).getText().toString());
	}

	@Test
	public void backTwiceExitsOnlyWithinTwoSeconds() {
		StartPage a = start();
		a.onBackPressed();
		// 2100 ms is past the two-second window, so the second press counts as a first one again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		a.onBackPressed();
		assertFalse(a.isFinishing());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void exitActivityClosesStartPage() {
		StartPage a = start();
		a.menu.findViewById(R.id.rel_exit).performClick();
		Intent exit = shadowOf(a).getNextStartedActivity();
		ExitActivity e = Robolectric.buildActivity(ExitActivity.class, exit).setup().get();
		Intent back = shadowOf(e).getNextStartedActivity();
		assertTrue(e.isFinishing());
		// Only create is run, and the Exit extra makes the page finish at once.
		StartPage again = Robolectric.buildActivity(StartPage.class, back).create().get();
		assertTrue(again.isFinishing());
	}

	@Test
	public void updateCheckStoresNewsShownOnceThenUpdatePopupOnce() throws Exception {
		serve(200, "2.0\n5\nنسخه تازه با داستان های بیشتر");
		start();
		waitForUpdate();
		assertEquals(1, requests);
		assertEquals("2.0", pref("NewVersion"));
		assertEquals("5", pref("NewMassageNumber"));

		// a later start shows the new message, once
		start();
		// The dialog shows the third part of the served file.
		Dialog news = ShadowDialog.getLatestDialog();
		assertEquals("نسخه تازه با داستان های بیشتر", ((TextView) news.findViewById(R.id.popup_text)).getText().toString());
		news.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		// Dismissing the popup records its number so the same message is not shown again.
		assertEquals("5", pref("LastShownMassageNumber"));
		assertEquals(1, requests); // checked less than a day ago

		StartPage a = start();
		// The update popup is posted with a delay, and 1100 ms covers it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		Dialog update = ShadowDialog.getLatestDialog();
		assertNotSame(news, update);
		assertEquals("دریافت از بازار", ((TextView) update.findViewById(R.id.popup_close)).getText().toString());
		update.findViewById(R.id.popup_close).performClick();
		// The popup's button opens the app's store page.
		assertEquals("http://cafebazaar.ir/app/com.bririlix.dastan", shadowOf(a).getNextStartedActivity().getDataString());

		start();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		// The fourth start brings no new dialog, so the update popup is shown only once.
		assertSame(update, ShadowDialog.getLatestDialog());
	}

	@Test
	public void updateCheckStoresNothingOnBadAnswerOrOffline() throws Exception {
		// The body has no numeric first line, so the parse fails and nothing is stored.
		serve(200, "no version here");
		start();
		waitForUpdate();
		serve(404, "2.0\n5\nپیام");
		// With no check time stored, this start checks again, and the 404 yields null.
		start();
		waitForUpdate();
		assertEquals(2, requests);
		assertNull(settings.getString(updateFetcher.encrypt("NewVersion"), null));
		assertNull(settings.getString(updateFetcher.encrypt("UpdateCheckTime"), null));

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// With no active network the start page sends no request; the short sleep gives a
		// background task time to send one.
		shadowOf(cm).setActiveNetworkInfo(null);
		start();
		Thread.sleep(300);
		assertEquals(2, requests);
	}

	@Test
	public void newVersionRecoversListsAndShowsChangesOnce() {
		settings.edit().putInt("VersionCode", 1).putString("FavList", "3,5").putString("ReadList", "1").commit();
		// The stored version code 1 is below the package's 2, which runs the upgrade path.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.bririlix.dastan").versionCode = 2;
		StartPage a = start();
		// The upgrade copies ReadList and FavList into the database: category 1 shows one read
		// story and two stories are favourites.
		assertEquals("1/2", ((TextView) a.findViewById(R.id.TV_count1)).getText().toString());
		assertEquals(2, new MyDatabase(a).getArticleList("0", "", "1").getCount());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		Dialog changes = ShadowDialog.getLatestDialog();
		assertEquals("لیست تغییرات", ((TextView) changes.findViewById(R.id.popup_title)).getText().toString());

		start();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		// The change-list popup appears only on the first start after the upgrade.
		assertSame(changes, ShadowDialog.getLatestDialog());
	}
}
