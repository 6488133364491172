package com.bririlix.dastan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/* brings StartPage to the top with "Exit", which finishes it */
public class ExitActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(this, StartPage.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("Exit", true);
		startActivity(intent);
		finish();
	}
}
