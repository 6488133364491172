/*
 * Downloads a small text file from the update_url address in the background, then on the main
 * thread parses it and saves the version, message number, message and check time to the UserInfo
 * preferences. Keys and values both pass through encrypt, a repeating-key XOR followed by Base64,
 * and decrypt reverses it.
 */
package com.bririlix.dastan;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/*
 * Reads the update file: the new version, the number of the news message,
 * then the message on the following lines.
 */
public class updateFetcher extends AsyncTask<String, Void, String> {

	private static final String KEY = "dastan";
	Context context;

	// mode 1, the start page's silent check, is the only one
	public updateFetcher(Context ctx, Activity act, View view, int mode) {
		context = ctx;
	}

	@Override
	protected String doInBackground(String... params) {
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(context.getString(R.string.update_url)).openConnection();
			con.setConnectTimeout(10000);
			con.setReadTimeout(10000);
			// Any answer but 200 returns null, which onPostExecute ignores.
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream in = con.getInputStream();
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int n;
				while ((n = in.read(buffer)) > 0)
					out.write(buffer, 0, n);
				return out.toString("UTF-8");
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.e("AAA", "update check failed", e);
			return null;
		} finally {
			if (con != null)
				con.disconnect();
		}
	}

	@Override
	protected void onPostExecute(String result) {
		if (result == null)
			return;
		// The limit of 3 keeps newlines inside the message, so "2.0\n5\nNew stories" splits into
		// "2.0", "5" and "New stories".
		String[] lines = result.trim().split("\n", 3);
		// A non-numeric first line, a non-integer second line or a one-line file throws here and
		// is caught below before anything is written.
		try {
			double version = Double.parseDouble(lines[0].trim());
			int massageNumber = Integer.parseInt(lines[1].trim());
			String massage = lines.length > 2 ? lines[2].trim() : "";
			SharedPreferences.Editor editor = context.getSharedPreferences("UserInfo", 0).edit();
			editor.putString(encrypt("NewVersion"), encrypt("" + version));
			editor.putString(encrypt("NewMassageNumber"), encrypt("" + massageNumber));
			editor.putString(encrypt("Massage"), encrypt(massage));
			// Written in the same commit as the rest, so it exists only after a good parse.
			editor.putString(encrypt("UpdateCheckTime"), encrypt("" + System.currentTimeMillis()));
			editor.commit();
		} catch (RuntimeException e) {
			Log.e("AAA", "bad update file", e);
		}
	}

	/**
	 * XOR is its own inverse, so a second pass restores the bytes; the array is changed in place
	 * and returned.
	 */
	static byte[] xor(byte[] data) {
		for (int i = 0; i < data.length; i++)
			data[i] ^= KEY.charAt(i % KEY.length());
		return data;
	}

	public static String encrypt(String text) {
		try {
			// The same text always gives the same result, so an encrypted name can serve as a
			// preference key.
			return Base64.encodeToString(xor(text.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static String decrypt(String text) {
		try {
			return new String(xor(Base64.decode(text, Base64.NO_WRAP)), "UTF-8");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
