/*
 * Help-style text page with its own menu row, text and title.
 */
package com.bririlix.dastan;

public class MyAppActivity extends HelpActivity {

	{
		menuRow = R.id.rel_myapp;
		text = R.string.myapp_text;
		title = "برنامه های ما";
	}
}
