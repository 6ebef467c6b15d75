package com.ellelix.zcgamesdk.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * dp to pixel conversion.
 */
public class DensityUtil {

    /** Uses the system display density, so it works before any context is set. */
    public static int dip2px(float dpValue) {
        // Adding 0.5 rounds to nearest: 3 dp at density 1.5 gives 4.5 + 0.5, so 5 px.
        return (int) (dpValue * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(Context context, float dpValue) {
        // A null context falls back to the system density.
        if (context == null) {
            return dip2px(dpValue);
        }
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
