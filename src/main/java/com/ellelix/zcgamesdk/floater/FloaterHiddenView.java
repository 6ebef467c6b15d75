/*
 * A full-width strip at the bottom of the window holding a single image, whose screen bounds
 * PluginFloater can query and whose active or inactive picture it can switch. PluginFloater adds
 * and removes the strip through the WindowManager it passes in, and the attached flag turns
 * repeated attach or detach calls into no-ops.
 */
package com.ellelix.zcgamesdk.floater;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ellelix.zcgamesdk.util.DensityUtil;
import com.ellelix.zcgamesdk.util.Util;

public class FloaterHiddenView extends LinearLayout {
	private PluginFloater floater;
	private ImageView mHiddenImageView;
	/**
	 * Used as the image's width and height in getLocationRect instead of its measured size.
	 */
	private int mHiddenImageSize = DensityUtil.dip2px(44);
	private WindowManager windowManager;
	private WindowManager.LayoutParams mLayoutParams;
	private boolean attached = false;
	FloaterHiddenView(@NonNull Context context, PluginFloater floater) {
		super(context);
		this.floater = floater;
		// Layout params are built once, so the strip width stays the floater's screen width at
		// construction.
		mLayoutParams = FloaterUtil.createHiddenLayoutParams(floater);
		View view = createFloaterView(context);
		mHiddenImageView = view.findViewById(Util.getIdByName("id", "hiddenImageView"));
	}

	@SuppressLint("InflateParams")
	private View createFloaterView(Context context) {
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		// With attachToRoot true, inflate returns this view, so the constructor's lookup searches
		// its children.
		return layoutInflater.inflate(Util.getIdByName("layout", "zc_floater_hidden"), this, true);
	}

	void attachToWindow(WindowManager windowManager) {
		if (!attached) {
			this.windowManager = windowManager;
			windowManager.addView(this, mLayoutParams);
			attached = true;
		}
	}

	/**
	 * Removes through the WindowManager passed in, not the stored one.
	 */
	void detachFromWindow(WindowManager windowManager) {
		if (attached) {
			this.windowManager = null;
			windowManager.removeView(this);
			attached = false;
		}
	}

	/**
	 * Example: an image drawn at (100, 2000) on screen with a 132 px size gives Rect(100, 2000,
	 * 232, 2132).
	 */
	Rect getLocationRect() {
		int[] point = new int[2];
		mHiddenImageView.getLocationOnScreen(point);
		return new Rect(point[0], point[1],
				point[0] + mHiddenImageSize,
				point[1] + mHiddenImageSize);
	}

	void active() {
		mHiddenImageView.setImageResource(Util.getIdByName("drawable", "sdk_hide_2"));
	}

	void inactive() {
		mHiddenImageView.setImageResource(Util.getIdByName("drawable", "sdk_hide_1"));
	}
}
