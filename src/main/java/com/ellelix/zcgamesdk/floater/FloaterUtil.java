/*
 * Builds WindowManager.LayoutParams for two floater windows: a 44 dp square button at the left
 * edge near mid-height, and an 80 dp strip across the bottom. Both are non-focusable application
 * windows in RGBA_8888, and both pass through hookParams.
 */
package com.ellelix.zcgamesdk.floater;

import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;

import com.ellelix.zcgamesdk.util.DensityUtil;

import java.lang.reflect.Field;

public class FloaterUtil {

	static WindowManager.LayoutParams createFloaterLayoutParams(PluginFloater floater) {
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		layoutParams.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
				|WindowManager.LayoutParams.FLAG_FULLSCREEN
				|WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		layoutParams.format = PixelFormat.RGBA_8888;
		layoutParams.x = 0;
		// Centres the button vertically with a 4.5 dp shift: 44/2 is integer 22, so the offset is
		// dip2px(26.5f), subtracted from half the screen height.
		layoutParams.y = (floater.mScreenHeight / 2) - DensityUtil.dip2px(44/2+4.5f);
		// LEFT|TOP gravity makes x and y offsets from the top-left corner.
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		layoutParams.width = DensityUtil.dip2px(44);
		layoutParams.height = DensityUtil.dip2px(44);
		hookParams(layoutParams);
		return layoutParams;
	}

	static WindowManager.LayoutParams createHiddenLayoutParams(PluginFloater floater) {
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		layoutParams.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
				|WindowManager.LayoutParams.FLAG_FULLSCREEN
				|WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		layoutParams.format = PixelFormat.RGBA_8888;
		layoutParams.x = 0;
		layoutParams.y = 0;
		// Only bottom gravity is set; a width equal to the screen width makes the strip cover the
		// whole bottom edge.
		layoutParams.gravity = Gravity.BOTTOM;
		layoutParams.width = floater.mScreenWidth;
		layoutParams.height = DensityUtil.dip2px(80);
		hookParams(layoutParams);
		return layoutParams;
	}
	// Sets the hidden PRIVATE_FLAG_NO_MOVE_ANIMATION flag via reflection so window moves are not animated
	private static void hookParams(WindowManager.LayoutParams layoutParams) {
		// getField finds public fields only; if either field is missing or unreadable, the trace
		// is printed and the params are returned without the flag.
		try {
			Class layoutParamsClass = Class.forName("android.view.WindowManager$LayoutParams");
			Field privateFlagsField = layoutParamsClass.getField("privateFlags");
			Field noMoveAnimation = layoutParamsClass.getField("PRIVATE_FLAG_NO_MOVE_ANIMATION");
			int flags = privateFlagsField.getInt(layoutParams);
			int noMoveAnimationFlags = noMoveAnimation.getInt(layoutParams);
			// OR keeps any private flags already set.
			flags |= noMoveAnimationFlags;
			privateFlagsField.setInt(layoutParams, flags);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
