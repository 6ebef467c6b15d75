package com.ellelix.zcgamesdk.util;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Counts the seconds of the current play session, from the moment a sub-account is chosen.
 * duration is refreshed every second on the main looper.
 */
public class DownTimer {
    /** Seconds since the last start(); 0 before any start. */
    public static int duration = 0;

    private static long startTime;
    private static Handler handler;

    private static final Runnable TICK = new Runnable() {
        @Override
        public void run() {
            // elapsedRealtime keeps counting in deep sleep and ignores wall-clock changes. Started
            // at 5000 ms, now 12300 ms: duration 7.
            duration = (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
            // Reposts itself; no method here removes it once start() has run.
            handler.postDelayed(this, 1000);
        }
    };

    /** Starts counting from 0; a running count is restarted. */
    public static synchronized void start() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        // Removing the pending tick first keeps a restart from running two tick chains.
        handler.removeCallbacks(TICK);
        startTime = SystemClock.elapsedRealtime();
        duration = 0;
        handler.postDelayed(TICK, 1000);
    }
}
