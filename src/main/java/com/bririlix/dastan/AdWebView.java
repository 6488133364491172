/*
 * A WebView set up as a transparent, non-interactive banner that sizes itself in onMeasure instead
 * of following its layout. Each constructor calls init, except in a layout editor's edit mode, and
 * init applies the WebView settings once. On every measure pass, onMeasure rewrites the layout
 * params to a 320x48 dp banner, or to a smaller banner with the same proportions.
 */
package com.bririlix.dastan;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class AdWebView extends WebView {
	private String text;

	public AdWebView(Context context) {
		super(context);
		// The settings work runs only at run time, not when a layout editor renders the view in
		// edit mode.
		if (!isInEditMode()) {
			init(context, null);
		}
	}

	public AdWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			init(context, attrs);
		}
	}

	public AdWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (!isInEditMode()) {
			init(context, attrs);
		}
	}

	/*
	 * Sizes the view as a 320x48 dp banner, or scales it down to the parent's
	 * width while keeping the banner's aspect ratio.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// The parent's width is used as the available space.
		View parent = (View) this.getParent();
		// The width comes from the parent's last laid-out bounds. Before the parent has been laid
		// out it can be 0, which sends the else branch to a 0x0 banner.
		int parentWidth = parent.getRight() - parent.getLeft();	
		
		float dpi = getContext().getResources().getDisplayMetrics().density;
		int bannerWidth = (int)(320*dpi);
		int bannerHeight = (int)(48*dpi);
		
		ViewGroup.LayoutParams lp = getLayoutParams();
		if(bannerWidth <= parentWidth) {
			// space is sufficient; use 320x48
			lp.width = bannerWidth;
			lp.height = bannerHeight;
			// The size is recorded for this pass and also kept in the layout params, so later
			// layouts use the same banner size.
			setMeasuredDimension(lp.width, lp.height);
			setLayoutParams(lp);
		} else {
			// space is insufficient; maintain the banner's aspect ratio
			bannerHeight = (int)((float) parentWidth / bannerWidth * bannerHeight + 0.5f);
			bannerWidth = parentWidth;
			lp.width = bannerWidth;
			lp.height = bannerHeight;
			setMeasuredDimension(lp.width, lp.height);
			setLayoutParams(lp);
		}
	}

	/*
	 * Sets a fixed default size once the view is attached.
	 */
	@Override
	protected void onAttachedToWindow() {
		try {
			super.onAttachedToWindow();
			ViewGroup.LayoutParams lp = getLayoutParams();
			// These are raw pixels, not dp; both branches of onMeasure overwrite them on the next
			// measure pass. If no layout params exist yet, the exception is only logged.
			lp.width = 220;
			lp.height = 34;
		} catch (Exception e) {
			Log.e("AAA", "Error in onAttachedToWindow()", e);
		}

	}

	private void init(Context context, AttributeSet attrs) {
		try {
			setBackgroundColor(Color.TRANSPARENT);
			WebSettings ws = this.getSettings();
			this.getSettings().setDatabaseEnabled(false);
			this.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

			ws.setSupportMultipleWindows(false);
			ws.setSupportZoom(false);
			ws.setBuiltInZoomControls(false);
			ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
			this.setVerticalScrollBarEnabled(false);
			this.setHorizontalScrollBarEnabled(false);
			ws.setJavaScriptEnabled(true);
			this.setLongClickable(false);
			this.setFocusable(false);
			this.setFocusableInTouchMode(false);
			setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			// With overview mode and wide viewport off, the page lays out at the view's own width
			// instead of being zoomed out to fit.
			this.getSettings().setLoadWithOverviewMode(false);
			this.getSettings().setUseWideViewPort(false);

		} catch (Exception e) {
			// A failure part way through is only logged, so the settings applied before it stay in
			// effect.
			Log.e("AAA", "Error in initializing", e);
		}
	}
}
