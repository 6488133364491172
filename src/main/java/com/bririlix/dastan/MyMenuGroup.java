/*
 * Builds a right-side sliding menu for a reading activity and wires its controls for night mode,
 * screen orientation, brightness, text size and line spacing. Each control takes its starting
 * value from the "UserInfo" preferences and commits every change back through one shared editor.
 * Night mode, text size and line spacing also call back into the activity, so it must be an
 * ArticleActivity, while brightness is applied directly to the window. Call menu() before anything
 * else, since the controls are looked up by id in the menu layout it attaches.
 */
package com.bririlix.dastan;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class MyMenuGroup {

	Activity activity;
	Context context;
	/**
	 * Read only inside menu(): true lets a swipe anywhere on the content open the menu, false
	 * limits it to the margin; changing it later does not affect a menu already built.
	 */
	boolean touchMode_FullScrenn = true;
	int Radio_Tv = 1;
	String text = "";
	Spinner spinner_quality;
	Typeface face, face_bold;
	SharedPreferences settings;
	SharedPreferences.Editor editor;
	EditText editText;
	int light;


	public MyMenuGroup(Activity act, Context ctx) {
		activity = act;
		context = ctx;
		// Mode 0 is Context.MODE_PRIVATE; the single editor is shared by every listener below, and
		// each write is committed synchronously.
		settings = activity.getSharedPreferences("UserInfo", 0);
		editor = settings.edit();

	}

	public SlidingMenu menu() {
		SlidingMenu menu = new SlidingMenu(activity);
		menu.setMode(SlidingMenu.RIGHT);

		if (touchMode_FullScrenn) {
			menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		} else {
			menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		}

		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(R.drawable.shadowright);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		menu.setFadeDegree(0.35f);
		menu.attachToActivity(activity, SlidingMenu.SLIDING_CONTENT);
		// The layout is set after attaching so that setFace and setClicks, which search the
		// activity's views by id, can find the menu's views.
		menu.setMenu(R.layout.menu_group);
		menu.setSelectorDrawable(R.drawable.ic_drawer);

		menu.setSelectorEnabled(true);
		setFace();
		setClicks();
		
		menu.setSlidingEnabled(true);
		return menu;
	}

	private void setFace() {
		face = Util.face(activity, "");
		face_bold = Util.face(activity, "", Typeface.DEFAULT_BOLD);

		((TextView) activity.findViewById(R.id.textSeparator1)).setTypeface(face);
		((TextView) activity.findViewById(R.id.tv_Tv0)).setTypeface(face);
		((TextView) activity.findViewById(R.id.tv_Tv1)).setTypeface(face);
		((TextView) activity.findViewById(R.id.tv_Tv2)).setTypeface(face);
		((TextView) activity.findViewById(R.id.tv_Tv3)).setTypeface(face);
		((TextView) activity.findViewById(R.id.tv_Tv4)).setTypeface(face);

	}

	private void setClicks() {

		setupExtras();

		rel_night_mode();
		rel_rotate();

		LightControls();
		TextSizeControls();
		LineSpaceControls();

	}

	private void rel_night_mode() {
		final ToggleButton btn =  (ToggleButton) activity.findViewById(R.id.toggle_night_mode);
		// Only a stored 0 shows the toggle as off; any other value shows it as on.
		int night_mode = settings.getInt("NightMode", 0);
		if(night_mode==0){
			btn.setChecked(false);
		}else{
			btn.setChecked(true);
		}
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The toggle has already flipped when onClick runs, so isChecked gives the new
				// state, which is saved before the activity reapplies its theme.
				int night_mode = btn.isChecked() ? 1 : 0;
				if(night_mode==0){
					editor.putInt("NightMode", 0); editor.commit();
				}else{
					editor.putInt("NightMode", 1); editor.commit();
				}
				((ArticleActivity)activity).set_theme();
			}
		});
	}

	private void rel_rotate() {
		LinearLayout btn = (LinearLayout) activity.findViewById(R.id.rel_rotate);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only portrait and landscape are handled; any other orientation value leaves the
				// request unchanged, and once set the requested orientation stays fixed regardless
				// of how the device is held.
				switch (context.getResources().getConfiguration().orientation) {
					case Configuration.ORIENTATION_PORTRAIT:
						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						break;
					case Configuration.ORIENTATION_LANDSCAPE:
						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						break;
				}
			}
		});
	}


	void TextSizeControls() {

		try {

			SeekBar TextSizeSlider = (SeekBar) activity.findViewById(R.id.SeekBarTextSize);
			final TextView tv_TextSize = (TextView) activity.findViewById(R.id.tv_TextSize);
			int TextSize = settings.getInt("TextSize", 16);
			tv_TextSize.setText("" + TextSize);
			// The slider stores size minus 8, so the default 16 sits at progress 8.
			TextSizeSlider.setProgress(TextSize-8);

			TextSizeSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int size, boolean fromUser) {
					// slider progress is offset by the minimum text size
					size += 8;
					// For example, progress 10 becomes size 18; the clamp keeps the saved size
					// between 8 and 30 whatever the slider reports.
					if (size > 30) size = 30;
					else if (size < 8) size = 8;

					tv_TextSize.setText("" + size);

					editor.putInt("TextSize", size); editor.commit();

					((ArticleActivity)activity).set_TextSize(size);
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
			});

		} catch (Exception e) {
			// A missing or mistyped view throws, is only printed, and leaves this control without
			// a listener.
			e.printStackTrace();
		}
	}

	void LineSpaceControls() {

			try {

				SeekBar LineSpaceSlider = (SeekBar) activity.findViewById(R.id.SeekLineSpace);
				final TextView tv_LineSpace = (TextView) activity.findViewById(R.id.tv_LineSpace);
				int LineSpace = settings.getInt("LineSpace", 3);
				tv_LineSpace.setText("" + LineSpace);
				// Unlike text size there is no offset: progress equals the spacing, clamped to 0
				// to 10 below.
				LineSpaceSlider.setProgress(LineSpace);

				LineSpaceSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar, int space, boolean fromUser) {
						if (space > 10) space = 10;
						else if (space < 0) space = 0;

						tv_LineSpace.setText("" + space);

						editor.putInt("LineSpace", space); editor.commit();

						((ArticleActivity)activity).set_LineSpace(space);
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}
				});

			} catch (Exception e) {
				e.printStackTrace();
			}
		}


	void LightControls() {

		try {

			SeekBar lightSlider = (SeekBar) activity.findViewById(R.id.seekBarLight);
			final TextView tv_Status = (TextView) activity.findViewById(R.id.tv_LightStatus);

			// Throws if the system setting is absent; the catch at the end then skips the rest of
			// the brightness setup, including the listener.
			float default_light = Settings.System.getInt(activity.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS);
			float Brightness = settings.getFloat("Brightness", default_light);

			// Brightness is kept on a 0 to 255 scale; for example 128 gives 12800/255, truncated
			// to 50, so the window brightness becomes 0.5.
			int percent = (int) ((Brightness * 100) / 255);
			WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
			lp.screenBrightness = (percent / 100f);
			activity.getWindow().setAttributes(lp);

			tv_Status.setText("" + percent);
			// The slider holds the raw 0 to 255 value, not the percentage shown in the label.
			lightSlider.setProgress((int) Brightness);

			lightSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int light, boolean fromUser) {
					// The lower bound of 1 keeps the window brightness above zero: light 1 gives
					// about 0.39 percent, shown as 0, with a screenBrightness of about 0.0039.
					if (light > 255) light = 255;
					else if (light < 1) light = 1;

					float light_percent = (light * 100f / 255f);
					tv_Status.setText("" + (int) light_percent);

					android.view.WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
					lp.screenBrightness = (light_percent / 100f);
					activity.getWindow().setAttributes(lp);

					// The raw value is saved as a float to match the getFloat read during setup.
					editor.putFloat("Brightness", light); editor.commit();

				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setupExtras() {

	}

}
