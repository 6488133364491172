/*
 * Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib),
 * which no registry serves: a small working side menu written from the app's
 * calls. It holds the activity's content and a menu layout shown over it from
 * the left or the right; there is no sliding animation or touch dragging.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int SLIDING_CONTENT = 1;

	private Activity activity;
	private View menuView;
	private int mode = LEFT;
	private int behindOffset;
	int touchModeAbove, shadowWidth, shadowDrawable, selectorDrawable;
	float fadeDegree;
	boolean selectorEnabled, slidingEnabled = true;

	public SlidingMenu(Activity activity) {
		super(activity);
		this.activity = activity;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
	}

	/* moves the activity's content view into this menu and puts it in the content frame */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup frame = (ViewGroup) activity.findViewById(android.R.id.content);
		while (frame.getChildCount() > 0) {
			View content = frame.getChildAt(0);
			frame.removeViewAt(0);
			addView(content);
		}
		frame.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutRes) {
		menuView = activity.getLayoutInflater().inflate(layoutRes, this, false);
		int width = getResources().getDisplayMetrics().widthPixels - behindOffset;
		addView(menuView, new LayoutParams(width, LayoutParams.MATCH_PARENT,
				mode == RIGHT ? Gravity.RIGHT : Gravity.LEFT));
		menuView.setVisibility(View.GONE);
	}

	public boolean isMenuShowing() {
		return menuView != null && menuView.getVisibility() == View.VISIBLE;
	}

	public void showMenu() {
		menuView.setVisibility(View.VISIBLE);
		menuView.bringToFront();
	}

	public void toggle() {
		if (isMenuShowing())
			menuView.setVisibility(View.GONE);
		else
			showMenu();
	}

	public void setTouchModeAbove(int mode) {
		touchModeAbove = mode;
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = resId;
	}

	public void setShadowDrawable(int resId) {
		shadowDrawable = resId;
	}

	public void setFadeDegree(float degree) {
		fadeDegree = degree;
	}

	public void setSelectorDrawable(int resId) {
		selectorDrawable = resId;
	}

	public void setSelectorEnabled(boolean enabled) {
		selectorEnabled = enabled;
	}

	public void setSlidingEnabled(boolean enabled) {
		slidingEnabled = enabled;
	}
}
