package com.bririlix.dastan;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * Settings screen. Every change is written to the "UserInfo" preferences as soon as it is made,
 * and its description line is updated right away.
 */
public class SettingActivity extends SherlockActivity {
	SlidingMenu menu;
	Dialog dialog;
	LinearLayout action_night_mode, action_font, action_article_font, action_article_align, action_screen_on;
	int firstRun;
	String Font;
	SharedPreferences settings;
	SharedPreferences.Editor editor;
	Typeface face;
	static final String Homa         = "PHoma";
	static final String Nazanin      = "PNazanin";
	static final String Yekan        = "PYekan";
	static final String Tahoma       = "PTahoma";
	static final String Mitra        = "PMitra";
	static final String KoodakBold   = "PKoodakBold";
	@Override
 	protected void onStart() {
		super.onStart();
		// This session start is paired with onEndSession in onStop, so each visible period of this
		// screen is one session.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	public void onResume() {

		super.onResume();

	}
	@Override
	public void onPause() {	
		
		super.onPause();

	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		menu = new MyMenu(this, getBaseContext()).menu();

		// Highlights the settings entry in the sliding menu as the current screen.
		menu.findViewById(R.id.rel_Settings).setBackgroundResource(R.drawable.menu_backg_isselected);
		
		face = Util.face(getBaseContext(), "");
		
		ActionBar actionBar = getSupportActionBar();		
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		
		actionBar.setIcon(R.drawable.ic_launcher);
		actionBar.setDisplayShowTitleEnabled(false);

		View customView = LayoutInflater.from(this).inflate(R.layout.action_custom_title, null);
		TextView titleTV = (TextView) customView.findViewById(R.id.action_custom_title);
		titleTV.setTypeface(face);
		titleTV.setText("تنظیمات");
		actionBar.setCustomView(customView);
		actionBar.setDisplayShowCustomEnabled(true);
		
		// Passing true makes this a timed event, measured until the session ends in onStop.
		FlurryAgent.logEvent("Setting_Activity", true);
		// Mode 0 is MODE_PRIVATE. The same "UserInfo" file holds every setting on this screen.
		settings = getSharedPreferences( "UserInfo", 0);
		editor = settings.edit();

		firstRun = settings.getInt("firstRun3", 0);

		action_night_mode = (LinearLayout)findViewById(R.id.action_night_mode);
		action_font = (LinearLayout)findViewById(R.id.action_font);
		action_article_font = (LinearLayout)findViewById(R.id.action_article_font);
		action_article_align = (LinearLayout)findViewById(R.id.action_article_align);
		action_screen_on = (LinearLayout)findViewById(R.id.action_screen_on);
		((TextView)findViewById(R.id.BoxTitle1)).setTypeface(face);
		
		((TextView)findViewById(R.id.text_screen_on)).setTypeface(face);
		((TextView)findViewById(R.id.text_screen_on_desc)).setTypeface(face);

		((TextView)findViewById(R.id.text_night_mode)).setTypeface(face);
		((TextView)findViewById(R.id.text_night_mode_desc)).setTypeface(face);
		
		((TextView)findViewById(R.id.text_select_font)).setTypeface(face);
		((TextView)findViewById(R.id.text_select_font_desc)).setTypeface(face);

		((TextView)findViewById(R.id.text_article_font)).setTypeface(face);
		((TextView)findViewById(R.id.text_article_font_desc)).setTypeface(face);

		((TextView)findViewById(R.id.text_article_align)).setTypeface(face);
		((TextView)findViewById(R.id.text_article_align_desc)).setTypeface(face);

		// These run after the preferences are loaded, because each one reads settings.
		font_desc(1);
		font_desc(2);
		align_desc();
		night_mode_desc();
		screen_on_desc();

		// The checkbox starts from the stored value so it agrees with the toggle logic below.
		if (settings.getInt("KeepScreenOn", 0) == 1){
			((CheckBox)findViewById(R.id.screen_on_checkBox)).setChecked(true);
		}else{
			((CheckBox)findViewById(R.id.screen_on_checkBox)).setChecked(false);
		}
		
		action_screen_on.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The toggle reads the stored value, not the checkbox, and then forces the
				// checkbox to match. A stored value other than 1 counts as off, so the next click
				// writes 1.
				if (settings.getInt("KeepScreenOn", 0) == 1){
					((CheckBox)findViewById(R.id.screen_on_checkBox)).setChecked(false);
					editor.putInt("KeepScreenOn", 0);
				}else{
					((CheckBox)findViewById(R.id.screen_on_checkBox)).setChecked(true);
					editor.putInt("KeepScreenOn", 1);
				}
				// commit() writes synchronously, so the description refreshed next already sees
				// the new value.
				editor.commit();
				Util.toast(getBaseContext(), "تنظیمات ذخیره شد", Toast.LENGTH_SHORT);
				screen_on_desc();

			}
		});

		if (settings.getInt("NightMode", 0) == 1){
			((CheckBox)findViewById(R.id.night_mode_checkBox)).setChecked(true);
		}else{
			((CheckBox)findViewById(R.id.night_mode_checkBox)).setChecked(false);
		}
		
		action_night_mode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same rule as KeepScreenOn: only 1 means on, and anything else flips to 1.
				if (settings.getInt("NightMode", 0) == 1){
					((CheckBox)findViewById(R.id.night_mode_checkBox)).setChecked(false);
					editor.putInt("NightMode", 0);
				}else{
					((CheckBox)findViewById(R.id.night_mode_checkBox)).setChecked(true);
					editor.putInt("NightMode", 1);
				}
				editor.commit();
				Util.toast(getBaseContext(), "تنظیمات ذخیره شد", Toast.LENGTH_SHORT);
				night_mode_desc();
			}
		});

		action_article_align.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAlignDialog();
			}
		});

		action_font.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fontDialog(1);
			}
		});

		action_article_font.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fontDialog(2);
			}
		});
	}

	/**
	 * This local final dialog shadows the field so the anonymous listeners can capture it. Only
	 * "justify" and "right" are ever written under TextAlign.
	 */
	void showAlignDialog(){
		final Dialog dialog;
		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_article_align);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		
		String txt = "نمایش متون در برخی از نسخه های قدیمی اندروید با مشکل همراه است. همچون اشکال در راست چین کردن متون، فاصله انداختن بین کلمات، روی هم افتادن حروف و مشکلاتی دیگر. برای اصلاح آن شیوه نمایش را تغییر دهید.";
		TextView txtView = (TextView)dialog.findViewById(R.id.text_info);
		txtView.setTypeface(face);
		txtView.setText(txt);
		((TextView)dialog.findViewById(R.id.tv_title)).setTypeface(face);

		FrameLayout button1 = (FrameLayout) dialog.findViewById(R.id.button1);
		FrameLayout button2 = (FrameLayout) dialog.findViewById(R.id.button2);
		((TextView)dialog.findViewById(R.id.tv_button1)).setTypeface(face);
		((TextView)dialog.findViewById(R.id.tv_button2)).setTypeface(face);

		button1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				editor.putString("TextAlign", "justify");
				editor.commit();
				Util.toast(getBaseContext(), "تغییر به چینش منظم", Toast.LENGTH_SHORT);
				align_desc();
				dialog.cancel();
			}
		});

		button2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				editor.putString("TextAlign", "right");
				editor.commit();
				Util.toast(getBaseContext(), "تغییر به راست چین", Toast.LENGTH_SHORT);
				align_desc();
				dialog.cancel();
			}
		});
	}

	/**
	 * Mode 1 describes the general font and any other mode the article font. The label is drawn in
	 * the font it names. An empty or unknown stored value shows the default-font label.
	 */
	void font_desc(int mode){
		String Font;
		TextView text_font_desc;
		Typeface face;
		if(mode == 1 ){
			Font = settings.getString("Font", "");
			text_font_desc = (TextView)findViewById(R.id.text_select_font_desc);
			face = Util.face(getBaseContext(), Font);
		}else{
			Font = settings.getString("ArticleFont", "");
			text_font_desc = (TextView)findViewById(R.id.text_article_font_desc);
			face = Util.face(getBaseContext(), Font);
		}
		text_font_desc.setTypeface(face);
		
		if(Font.equals(Homa)){
			text_font_desc.setText("فونت هما");
		}else if(Font.equals(Yekan)){
			text_font_desc.setText("فونت یکان");	
		}else if(Font.equals(Tahoma)){
			text_font_desc.setText("فونت تاهما");
		}else if(Font.equals(Nazanin)){
			text_font_desc.setText("فونت نازنین");
		}else if(Font.equals(KoodakBold)){
			text_font_desc.setText("فونت کودک");
		}else if(Font.equals(Mitra)){
			text_font_desc.setText("فونت میترا");
		}else{
			text_font_desc.setText("فونت پیشفرض موبایل");
		}
	}

	/**
	 * Assigns the shared dialog field rather than a local, because saveFont closes it through that
	 * field. Opening a second font dialog replaces the reference to the first.
	 */
	void fontDialog(final int mode){
		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.set_as_font);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

		LinearLayout button1 = (LinearLayout) dialog.findViewById(R.id.LLbtn1);
		LinearLayout button2 = (LinearLayout) dialog.findViewById(R.id.LLbtn2);
		LinearLayout button3 = (LinearLayout) dialog.findViewById(R.id.LLbtn3);
		LinearLayout button4 = (LinearLayout) dialog.findViewById(R.id.LLbtn4);
		LinearLayout button5 = (LinearLayout) dialog.findViewById(R.id.LLbtn5);
		LinearLayout button6 = (LinearLayout) dialog.findViewById(R.id.LLbtn6);
		LinearLayout button7 = (LinearLayout) dialog.findViewById(R.id.LLbtn7);

		TextView txtView1 = (TextView)dialog.findViewById(R.id.Font1);
		TextView txtView2 = (TextView)dialog.findViewById(R.id.Font2);
		TextView txtView3 = (TextView)dialog.findViewById(R.id.Font3);
		TextView txtView4 = (TextView)dialog.findViewById(R.id.Font4);
		TextView txtView5 = (TextView)dialog.findViewById(R.id.Font5);
		TextView txtView6 = (TextView)dialog.findViewById(R.id.Font6);
		TextView txtView7 = (TextView)dialog.findViewById(R.id.Font7);

		// The first row is previewed with "DEFAULT", but choosing it saves "" (see button1). Both
		// fall through to the default branch when read back.
		txtView1.setTypeface(Util.face(getBaseContext(), "DEFAULT"));
		txtView2.setTypeface(Util.face(getBaseContext(), Homa));
		txtView3.setTypeface(Util.face(getBaseContext(), Yekan));
		txtView4.setTypeface(Util.face(getBaseContext(), Tahoma));
		txtView5.setTypeface(Util.face(getBaseContext(), Nazanin));
		txtView6.setTypeface(Util.face(getBaseContext(), KoodakBold));
		txtView7.setTypeface(Util.face(getBaseContext(), Mitra));

		txtView1.setText("فونت پیش فرض موبایل");
		txtView2.setText("انتخاب فونت هما");
		txtView3.setText("انتخاب فونت یکان");
		txtView4.setText("انتخاب فونت تاهما");
		txtView5.setText("انتخاب فونت نازنین");
		txtView6.setText("انتخاب فونت کودک");
		txtView7.setText("انتخاب فونت میترا");

		// This writes the class field Font, not the local one used in font_desc. Any stored value
		// that is not one of the six constants checks the first row.
		if (mode == 1) 
			Font = settings.getString("Font", "");
		else
			Font = settings.getString("ArticleFont", "");

		if(Font.equals(Homa)){
			((CheckBox)dialog.findViewById(R.id.check2)).setChecked(true);
		}else if(Font.equals(Yekan)){
			((CheckBox)dialog.findViewById(R.id.check3)).setChecked(true);
		}else if(Font.equals(Tahoma)){
			((CheckBox)dialog.findViewById(R.id.check4)).setChecked(true);
		}else if(Font.equals(Nazanin)){
			((CheckBox)dialog.findViewById(R.id.check5)).setChecked(true);
		}else if(Font.equals(KoodakBold)){
			((CheckBox)dialog.findViewById(R.id.check6)).setChecked(true);
		}else if(Font.equals(Mitra)){
			((CheckBox)dialog.findViewById(R.id.check7)).setChecked(true);
		}else{
			((CheckBox)dialog.findViewById(R.id.check1)).setChecked(true);
		}

		button1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				saveFont("", "فونت پیش فرض انتخاب شد", mode);
			}
		});

		button2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				saveFont(Homa, "فونت هما انتخاب شد", mode);
			}
		});

		button3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				saveFont(Yekan, "فونت یکان انتخاب شد", mode);
			}
		});

		button4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				saveFont(Tahoma, "فونت تاهما انتخاب شد", mode);
			}
		});

		button5.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				saveFont(Nazanin, "فونت نازنین انتخاب شد", mode);
			}
		});

		button6.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				saveFont(KoodakBold, "فونت کودک انتخاب شد", mode);
			}
		});

		button7.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				saveFont(Mitra, "فونت میترا انتخاب شد", mode);
			}
		});
	}

	/**
	 * Stores the chosen font under "Font" when mode is 1, and under "ArticleFont" for any other
	 * mode. An empty string stands for the device default. This relies on the dialog field that
	 * fontDialog assigned, so it must only be reached from that dialog's buttons.
	 */
	void saveFont(String font, String toast, int mode){
		if (mode == 1) 
			editor.putString("Font", font);
		else
			editor.putString("ArticleFont", font);
		editor.commit();
		Util.toast(getBaseContext(), toast, Toast.LENGTH_SHORT);
		// The description is refreshed before the dialog closes. For mode 1 the activity is
		// restarted as well, so only the general font forces a rebuild.
		font_desc(mode);
		dialog.cancel();
		if (mode == 1) 
			refresh();
	}

	void alert(String title, String txt){
		AlertDialog.Builder infoBuilder = new AlertDialog.Builder(this);
		infoBuilder.setCancelable(true);
		TextView Mytitle = new TextView(this);
		Mytitle.setText(title);
		Mytitle.setTextSize(20);
		Mytitle.setPadding(15, 15, 15, 15);
		Mytitle.setGravity(Gravity.CENTER);
		Mytitle.setTypeface(face);
		infoBuilder.setCustomTitle(Mytitle);
		TextView text = new TextView(this);
		text.setText(txt); 
		text.setTextSize(18);
		text.setPadding(15, 10, 15, 10);	
		text.setLineSpacing(0.0f, 1.3f);
		text.setGravity(Gravity.RIGHT);
		text.setTypeface(face);
		LinearLayout dialogLayout = new LinearLayout(this);
		dialogLayout.addView(text);
		dialogLayout.setOrientation(LinearLayout.VERTICAL);
		ScrollView scroll = new ScrollView(getBaseContext());
		scroll.setBackgroundColor(Color.TRANSPARENT);
		scroll.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		scroll.addView(dialogLayout);			
		infoBuilder.setView(scroll);
		infoBuilder.setNeutralButton("تایید",  null);
		AlertDialog alert = infoBuilder.create();
		alert.show();
		// The neutral button has the id android.R.id.button3. It exists only after show(), so this
		// lookup must stay below it.
		Button b = (Button) alert.findViewById(android.R.id.button3);
		b.setTypeface(face);
	}

	void screen_on_desc(){
		if (settings.getInt("KeepScreenOn", 0) == 1){
			((TextView) findViewById(R.id.text_screen_on_desc)).setText("روشن نگه داشتن صفحه هنگام مطالعه مقاله ها");
		}else{
			((TextView) findViewById(R.id.text_screen_on_desc)).setText("غیرفعال");
		}
	}

	void night_mode_desc(){
		if (settings.getInt("NightMode", 0) == 1){
			((TextView) findViewById(R.id.text_night_mode_desc)).setText("فعال");
		}else{
			((TextView) findViewById(R.id.text_night_mode_desc)).setText("غیرفعال");
		}
	}

	

	/**
	 * A missing TextAlign counts as "justify". Any other stored string is shown as right-aligned.
	 */
	void align_desc(){
		if (settings.getString("TextAlign", "justify").equals("justify")){
			((TextView) findViewById(R.id.text_article_align_desc)).setText("چینش منظم");
		}else{
			((TextView) findViewById(R.id.text_article_align_desc)).setText("راست چین");
		}
	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent e) {
		switch(keycode) {
		// The hardware menu key opens or closes the sliding menu and is consumed here, so super
		// never sees it.
		case KeyEvent.KEYCODE_MENU:     
			menu.toggle();
			return true;
		}

		return super.onKeyDown(keycode, e);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Home toggles the sliding menu, and the item is still passed on to super afterwards.
		case android.R.id.home:
			menu.toggle();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onBackPressed()
	{	
		// The exit transition has to follow finish() to take effect.
		finish();
		overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
		Intent startMain = new Intent(this, StartPage.class);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // With CLEAR_TOP, an existing StartPage in the task is reused and any activities above it
        // are removed.
        startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(startMain);
	}
	
	/**
	 * Restarts this screen by relaunching the same intent it was started with. Zero transitions
	 * before and after startActivity, plus FLAG_ACTIVITY_NO_ANIMATION, keep the swap from showing
	 * a slide or fade. After this runs, onCreate rebuilds every view from the stored preferences.
	 */
	void refresh(){
		final Intent intent = getIntent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		finish();
		overridePendingTransition(0, 0);
		startActivity(intent);
		overridePendingTransition(0, 0);
	}
}
