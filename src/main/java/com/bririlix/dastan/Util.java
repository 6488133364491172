/*
 * Shared helpers that activities create with themselves and a context: typeface lookup, toasts, id
 * lists kept in the "UserInfo" preferences, connectivity and version checks, popup dialogs and the
 * ad banner view. popup builds the one dialog layout that the message, about and update popups all
 * reuse. The ad methods and popups need the activity passed in, because they find views in it or
 * attach dialogs to it.
 */
package com.bririlix.dastan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

public class Util {

	Activity activity;
	Context context;
	SharedPreferences settings;
	SharedPreferences.Editor editor;

	public Util(Activity act, Context ctx) {
		activity = act;
		context = ctx;
		// Mode 0 is private preferences; the same "UserInfo" file holds the Font setting read by
		// face.
		settings = context.getSharedPreferences("UserInfo", 0);
		editor = settings.edit();
	}

	public static Typeface face(Context context, String font) {
		return face(context, font, Typeface.DEFAULT);
	}

	// font "" is the UI font chosen in the settings
	public static Typeface face(Context context, String font, Typeface fallback) {
		if (font.equals(""))
			font = context.getSharedPreferences("UserInfo", 0).getString("Font", "");
		// An unset font or "DEFAULT" gives the fallback; any other name X loads
		// assets/fonts/X.ttf, and a new Typeface is created on each call.
		if (font.equals("") || font.equals("DEFAULT"))
			return fallback;
		return Typeface.createFromAsset(context.getAssets(), "fonts/" + font + ".ttf");
	}

	public void toast(String text, int duration) {
		toast(context, text, duration);
	}

	public static void toast(Context context, String text, int duration) {
		Toast.makeText(context, text, duration).show();
	}

	public int getRand(int min, int max) {
		// Both ends are inclusive: min 1 and max 6 gives nextInt(6), 0 to 5, plus 1, so 1 to 6.
		return new Random().nextInt(max - min + 1) + min;
	}

	// list is a comma separated list of ids; state 1 adds the id, 0 removes it
	public void save_In_Shared_Prefs(String list, String id, int state) {
		ArrayList<String> ids = new ArrayList<String>(Arrays.asList(settings.getString(list, "").split(",")));
		// Splitting an empty stored string yields one empty entry, which is removed here.
		ids.remove("");
		// Removing the id before the add keeps it from appearing twice and moves it to the end, so
		// "3,7" with id 3 and state 1 becomes "7,3"; any state other than 1 leaves it removed.
		ids.remove(id);
		if (state == 1)
			ids.add(id);
		editor.putString(list, TextUtils.join(",", ids));
		editor.commit();
	}

	public void save_In_Shared_Prefs2(String list, String id, int value) {
		save_In_Shared_Prefs(list, id, 1);
		// The value is stored under the list name followed by the id, so list "fav" and id "5"
		// give key "fav5".
		editor.putInt(list + id, value);
		editor.commit();
	}

	public int checkOnlineState() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null && info.isConnected())
			return 1;
		return 0;
	}

	// one day between update checks
	public long getUpdateTime() {
		// 24 × 60 × 60 × 1000 = 86,400,000 milliseconds.
		return 24 * 60 * 60 * 1000L;
	}

	PackageInfo packageInfo() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (NameNotFoundException e) {
			// The app always asks for its own package name, and the checked exception is rethrown
			// unchecked.
			throw new RuntimeException(e);
		}
	}

	public int appVersionCode() {
		return packageInfo().versionCode;
	}

	public double thisAppVersion() {
		// versionName must be a plain decimal such as "1.5"; a name like "1.2.3" makes parseDouble
		// throw NumberFormatException.
		return Double.parseDouble(packageInfo().versionName);
	}

	public double newAppVersion() {
		// Both the key and its stored value go through updateFetcher, so the value is decoded
		// before it is parsed.
		return Double.parseDouble(updateFetcher.decrypt(settings.getString(updateFetcher.encrypt("NewVersion"), updateFetcher.encrypt("0"))));
	}

	/**
	 * The dialog is shown before it is returned, so callers change buttons, listeners or
	 * cancelability on a visible dialog.
	 */
	Dialog popup(String title, String text, int iconRes) {
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.popup);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		Typeface face = face(context, "");
		((ImageView) dialog.findViewById(R.id.popup_icon)).setImageResource(iconRes);
		TextView tv_title = (TextView) dialog.findViewById(R.id.popup_title);
		tv_title.setTypeface(face);
		tv_title.setText(title);
		TextView tv_text = (TextView) dialog.findViewById(R.id.popup_text);
		tv_text.setTypeface(face);
		tv_text.setText(text);
		dialog.findViewById(R.id.popup_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
		return dialog;
	}

	// the new message is shown once
	public Dialog showMassagePopup(String massage, String title) {
		Dialog dialog = popup(title, massage, R.drawable.ic_launcher);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				// The stored new-message value is copied as stored, still encoded, under the
				// last-shown key, so a later comparison sees the same form.
				editor.putString(updateFetcher.encrypt("LastShownMassageNumber"), settings.getString(updateFetcher.encrypt("NewMassageNumber"), updateFetcher.encrypt("0")));
				editor.commit();
			}
		});
		return dialog;
	}

	public void showPopup(String title, String text, int iconRes, boolean cancelable) {
		popup(title, text, iconRes).setCancelable(cancelable);
	}

	public void showPopupAbout() {
		popup(context.getString(R.string.app_name), "نسخه " + context.getString(R.string.app_ver) + "\n" + context.getString(R.string.app_email), R.drawable.ic_launcher);
	}

	public void showMarketUpdatePopup() {
		final Dialog dialog = popup("نسخه جدید", "نسخه " + newAppVersion() + " برنامه منتشر شده است.", R.drawable.ic_launcher);
		TextView btn = (TextView) dialog.findViewById(R.id.popup_close);
		btn.setText("دریافت از بازار");
		// The new listener replaces the close button's default one, so this button must dismiss
		// the dialog itself before opening the market page.
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://cafebazaar.ir/app/com.bririlix.dastan")));
			}
		});
	}

	public static void expand(View v) {
		v.setVisibility(View.VISIBLE);
	}

	public static void collapse(View v) {
		// GONE also frees the view's space in the layout, unlike INVISIBLE.
		v.setVisibility(View.GONE);
	}

	public void ads() {
		ads(1);
	}

	// banner of the current activity, from the banner address setting
	public void ads(int placement) {
		AdWebView adView = (AdWebView) activity.findViewById(R.id.adView);
		adView.onResume();
		// Placement is added as a query parameter, so ads() requests the banner URL followed by
		// "?placement=1".
		adView.loadUrl(context.getString(R.string.banner_url) + "?placement=" + placement);
	}

	/**
	 * Pauses the banner view that ads resumed; removeAdServeBanner destroys it outright.
	 */
	public void stopAD() {
		((AdWebView) activity.findViewById(R.id.adView)).onPause();
	}

	public void removeAdServeBanner() {
		((AdWebView) activity.findViewById(R.id.adView)).destroy();
	}
}
