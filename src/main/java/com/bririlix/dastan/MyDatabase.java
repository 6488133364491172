/*
 * Serves a read-mostly SQLite database that SQLiteAssetHelper copies from the app's assets, with
 * Category and Article tables. Read methods open the readable database, run one query, move to the
 * first row and return the cursor still open, so the caller must close it. Write methods update
 * per-article columns (fav, read, visit, send, read_time) that the aggregate queries later sum.
 */
package com.bririlix.dastan;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class MyDatabase extends SQLiteAssetHelper {

	private static final String DATABASE_NAME = "mysqlite.db";
	private static final int DATABASE_VERSION = 1;

	public MyDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		// With SQLiteAssetHelper, this makes any upgrade from version 1 or lower replace the
		// database with a fresh copy of the asset rather than run upgrade scripts.
		setForcedUpgradeVersion(1);
	}

	/**
	 * The search text is wrapped in wildcards, so "ab" becomes "%ab%" and an empty string matches
	 * every title in the category.
	 */
	public Cursor getCategory(String cat_id , String search) {

		SQLiteDatabase db = getReadableDatabase();

		Cursor c = db
				.rawQuery(
						"SELECT Category._id,Category.title ,Category.subset  ,Category.icon  FROM Category  "
								+ "WHERE Category.cat ="
								+ cat_id
								+ " AND  Category.title LIKE ? "
								+ "ORDER BY Category.sort ASC", new String[] { "%" + search + "%" });

		c.moveToFirst();

		return c;

	}
	
	/**
	 * The LEFT JOIN keeps categories with no articles: their total_story is 0 and their sums are
	 * NULL rather than 0.
	 */
	public Cursor getCatViews() {

		SQLiteDatabase db = getReadableDatabase();

		Cursor c = db
				.rawQuery(
						"SELECT c._id,c.title, sum(a.read) AS read, count(a._id) AS total_story, sum(a.read_time) AS read_time FROM Category AS c LEFT JOIN Article AS a ON a.cat = c._id GROUP BY c._id", null);

		c.moveToFirst();

		return c;

	}
	
	/**
	 * With no GROUP BY, this returns one totals row over all articles, even when the table is
	 * empty.
	 */
	public Cursor getCatCount() {

		SQLiteDatabase db = getReadableDatabase();

		Cursor c = db
				.rawQuery(
						"SELECT a._id, Sum(a.visit) AS total_visit, Count(a._id) AS total_story, sum(a.fav) AS total_fav, sum(a.send) AS total_send, Sum(a.read_time) AS read_time FROM Article as a", null);

		c.moveToFirst();

		return c;

	}
	

	public Cursor getCatTitle(String cat_id) {

		SQLiteDatabase db = getReadableDatabase();

		Cursor c = db.rawQuery("SELECT Category._id,Category.title ,Category.cat ,Category.subset "
								+ "FROM Category "
								+ "WHERE Category._id ="
								+ cat_id
								+ " ", null);

		c.moveToFirst();

		return c;

	}

	public Cursor getArticleList(String catid,String search,String fav) {

		SQLiteDatabase db = getReadableDatabase();

		String Qfav;
		// When fav is "0", a catid of "0" drops the category filter. Any other fav lists
		// favourites from all categories and ignores catid. Each non-empty prefix ends in " AND "
		// so the LIKE clause can follow it.
		if(fav.equals("0")){
			Qfav = catid.equals("0") ? "" : "Article.cat = "+catid+" AND ";
		}
		else{
			Qfav = "Article.fav=1 AND ";
		 
		}

		Cursor c = db.rawQuery("SELECT Article._id, Article.title , Article.visit , Article.fav "
								+ "FROM Article WHERE " + Qfav + "Article.title LIKE ? "+ "ORDER BY Article.sort ASC",
								new String[] { "%" + search + "%" });

		c.moveToFirst();

		return c;

	}

	public Cursor getArticle(String article_id) {

		SQLiteDatabase db = getReadableDatabase();

		Cursor c = db.rawQuery(
				"SELECT Article._id, Article.title, Article.cat, Article.text, "
						+ "Article.source, Article.read_time, Article.asset_link, Article.fav "
						+ "FROM Article WHERE Article._id = "
						+ article_id + " ", null);

		c.moveToFirst();

		return c;
	}
	
	public Cursor getArticleCount(String article_id) {

		SQLiteDatabase db = getReadableDatabase();

		Cursor c = db.rawQuery(
				"SELECT Article.visit,Article.read_time,Article.send FROM Article WHERE Article._id = "	+ article_id + " ", null);

		c.moveToFirst();

		return c;
	}
	
	public Cursor getFav(String article_id) {

		SQLiteDatabase db = getReadableDatabase();

		Cursor c = db.rawQuery(
				"SELECT a._id, a.fav FROM Article AS a WHERE a._id = " + article_id + "  ",
				null);

		c.moveToFirst();

		return c;
	}
	
	/**
	 * toggle is stored as-is in fav, which getFav and getArticleList read back.
	 */
	public void saveFav(String article_id,int toggle) {

		SQLiteDatabase db = getReadableDatabase();

		Cursor c = db.rawQuery(
				"UPDATE Article SET fav="+ toggle +" WHERE _id = " + article_id + "  ",
				null);

		// rawQuery does not run the UPDATE until the cursor is stepped, so this call is what
		// applies the change. close then releases the cursor.
		c.moveToFirst();
		c.close();

	}
	
	public void saveRead(String article_id,int toggle) {

		SQLiteDatabase db = getReadableDatabase();

		Cursor c = db.rawQuery(
				"UPDATE Article SET read="+ toggle +" WHERE _id = " + article_id + "  ",
				null);

		c.moveToFirst();
		c.close();

	}
	
	public void saveIncreaseVisit(String article_id) {

		SQLiteDatabase db = getReadableDatabase();

		// Opening an article both counts a visit and marks it as read.
		Cursor c = db.rawQuery(
				"UPDATE Article SET visit=visit+1 , read=1 WHERE _id = " + article_id + "  ",
				null);

		c.moveToFirst();
		c.close();

	}
	
	public void saveIncreaseSend(String article_id) {

		SQLiteDatabase db = getReadableDatabase();

		Cursor c = db.rawQuery(
				"UPDATE Article SET send=send+1 WHERE _id = " + article_id + "  ",
				null);

		c.moveToFirst();
		c.close();

	}
	
	public void saveReadTime(String article_id , int elapsedSeconds) {

		SQLiteDatabase db = getReadableDatabase();

		// read_time adds up seconds across calls, so three calls with 30 each add 90.
		Cursor c = db.rawQuery(
				"UPDATE Article SET read_time=read_time+"+ elapsedSeconds +" WHERE _id = " + article_id + "  ",
				null);

		c.moveToFirst();
		c.close();

	}

}
