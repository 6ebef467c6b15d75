package com.ellelix.zcgamesdk.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Short toasts of the SDK, shown with the application context; a null context or an empty text
 * shows nothing.
 */
public class ToastView {

    /** Errors and hints. */
    public static void makeText(Context context, String text) {
        // Shows the same toast as toastInfo; the two names only mark the kind of message.
        show(context, text);
    }

    /** Information and success messages. */
    public static void toastInfo(Context context, String text) {
        show(context, text);
    }

    private static void show(Context context, final String text) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        // The application context keeps the toast from holding on to an activity.
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A toast needs a looper thread, so calls from other threads are posted to the main
        // looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(app, text, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(app, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
