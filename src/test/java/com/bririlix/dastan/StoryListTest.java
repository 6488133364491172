/*
 * Tests the story list page: listing by category, by favourites and across all categories,
 * searching, and opening a story and seeing its visit count refresh. It also tests MyDatabase
 * queries, the comma-separated id lists in the preferences and the encrypt round trip. Each test
 * gets a fresh StartPage through the field below.
 */
package com.bririlix.dastan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StoryListTest {

	SharedPreferences settings = RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", 0);
	/**
	 * JUnit makes a new instance for each test, so every test gets its own page.
	 */
	StartPage start = Robolectric.buildActivity(StartPage.class).setup().get();

	ActivityController<CategoryActivity> list(Intent intent) {
		return Robolectric.buildActivity(CategoryActivity.class, intent).setup();
	}

	ListView rows(CategoryActivity a) {
		return (ListView) a.findViewById(R.id.list);
	}

	String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	void search(CategoryActivity a, String text) {
		((EditText) a.findViewById(R.id.et_search)).setText(text);
	}

	@Test
	public void categoryListsSearchesAndOpensStories() {
		start.findViewById(R.id.FrameLayout1).performClick();
		// Tapping a category finishes the start page and opens the list.
		assertTrue(start.isFinishing());
		ActivityController<CategoryActivity> controller = list(shadowOf(start).getNextStartedActivity());
		CategoryActivity a = controller.get();
		assertEquals("حکایت", text(a.getSupportActionBar().getCustomView(), R.id.action_custom_title));
		ListView list = rows(a);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("روباه و کوزهٔ عسل", text(row, R.id.title));
		assertEquals("1", text(row, R.id.tv_counter));
		// The visit box stays hidden until the story has been read.
		assertEquals(View.INVISIBLE, row.findViewById(R.id.box_count).getVisibility());

		search(a, "درویش");
		assertEquals(1, list.getAdapter().getCount());
		// The search leaves only story 2, so position 0 now opens it rather than story 1.
		list.performItemClick(row, 0, list.getAdapter().getItemId(0));
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals("2", open.getStringExtra("article_id"));
		assertEquals("حکایت", open.getStringExtra("cat_title"));
		assertEquals("0", open.getStringExtra("ShowFav"));

		Robolectric.buildActivity(ArticleActivity.class, open).setup();
		// Opening the story counts the visit; pausing and resuming the list reloads its rows so
		// the count shows.
		controller.pause().resume();
		row = list.getAdapter().getView(0, null, list);
		assertEquals("1", text(row, R.id.tv_count));
		assertEquals(View.VISIBLE, row.findViewById(R.id.box_count).getVisibility());

		a.onBackPressed();
		assertEquals(StartPage.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void favouritesListShowsStarredStories() {
		new MyDatabase(start).saveFav("4", 1);
		start.menu.findViewById(R.id.rel_Fav).performClick();
		CategoryActivity a = list(shadowOf(start).getNextStartedActivity()).get();
		assertEquals(1, rows(a).getAdapter().getCount());
		View row = rows(a).getAdapter().getView(0, null, rows(a));
		assertEquals("بادبادک قرمز", text(row, R.id.title));
		// Choosing favourites while already on the favourites list stays on the page and leaves
		// the menu open.
		a.menu.findViewById(R.id.rel_Fav).performClick();
		assertTrue(a.menu.isMenuShowing());
	}

	@Test
	public void searchAllStoriesAcrossCategories() {
		start.menu.findViewById(R.id.rel_advSearch).performClick();
		CategoryActivity a = list(shadowOf(start).getNextStartedActivity()).get();
		assertEquals(16, rows(a).getAdapter().getCount());
		search(a, "مسافر");
		assertEquals(1, rows(a).getAdapter().getCount());
		assertEquals("مسافر نیمه‌شب", text(rows(a).getAdapter().getView(0, null, rows(a)), R.id.title));
	}

	@Test
	public void articleListFiltersByCategoryFavouritesOrNone() {
		MyDatabase db = new MyDatabase(start);
		db.saveFav("1", 1);
		db.saveFav("16", 1);
		// Both starred stories come back although category 5 is passed, so with the favourites
		// flag set the category does not narrow the list.
		assertEquals(2, db.getArticleList("5", "", "1").getCount());
		android.database.Cursor c = db.getArticleList("8", "", "0");
		assertEquals(2, c.getCount());
		assertEquals(15, c.getInt(0));
		assertEquals(16, db.getArticleList("0", "", "0").getCount());
		// Search text and category combine, and no story in category 2 matches.
		assertEquals(0, db.getArticleList("2", "روباه", "0").getCount());
	}

	@Test
	public void commaListsKeepEachIdOnce() {
		Util util = new Util(start, start);
		util.save_In_Shared_Prefs("FavList", "3", 1);
		util.save_In_Shared_Prefs("FavList", "3", 1);
		util.save_In_Shared_Prefs("FavList", "7", 1);
		// Adding an id that is already present changes nothing, and each new id is appended after
		// a comma.
		assertEquals("3,7", settings.getString("FavList", ""));
		util.save_In_Shared_Prefs("FavList", "3", 0);
		// Flag 0 removes the id along with its comma.
		assertEquals("7", settings.getString("FavList", ""));
		util.save_In_Shared_Prefs2("ReadList", "7", 4);
		util.save_In_Shared_Prefs2("ReadList", "7", 5);
		assertEquals("7", settings.getString("ReadList", ""));
		// The second variant lists the id once and stores its number under the key plus the id,
		// with the latest value replacing the earlier one.
		assertEquals(5, settings.getInt("ReadList7", 0));
	}

	@Test
	public void encryptIsReversedByDecrypt() {
		String s = "پیام تازه 12";
		// The same input always gives the same output, which lets an encrypted name be looked up
		// as a preference key.
		assertEquals(updateFetcher.encrypt(s), updateFetcher.encrypt(s));
		assertNotEquals(s, updateFetcher.encrypt(s));
		assertEquals(s, updateFetcher.decrypt(updateFetcher.encrypt(s)));
	}
}
