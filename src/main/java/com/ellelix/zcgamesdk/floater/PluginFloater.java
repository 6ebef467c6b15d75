/*
 * Lazily created single instance that owns the floating ball and its drop-target view for one
 * activity's window manager. show records the display size used for edge snapping, builds both
 * views but attaches only the ball, and listens to the accelerometer. hide detaches both views and
 * drops them along with the window manager, so toggle treats a non-null ball as "shown".
 * FloaterView calls the package-private helpers to show, highlight and remove the target while the
 * ball is dragged, and flipping the phone face down then face up toggles the floater.
 */
package com.ellelix.zcgamesdk.floater;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.support.annotation.NonNull;
import android.view.WindowManager;

import com.ellelix.zcgamesdk.ZCProxy;

/**
 * SDK 提供的Floater实现
 */
public class PluginFloater implements ZCFloater {

    private static PluginFloater pluginFloater;

    /**
     * Display size in pixels, measured again on each show; FloaterView reads the width to choose
     * and reach an edge.
     */
    int mScreenWidth;
    int mScreenHeight;

    private WindowManager wm;

    private FloaterView mFloaterView;
    private FloaterHiddenView mFloaterHiddenView;

    private SensorManager mSensorManager;
    private Sensor mSensor;

    /**
     * Set by a face-down reading and consumed by the next face-up reading.
     */
    private boolean mFlipPhone = false;

    public static PluginFloater getInstance() {
        if (pluginFloater == null)
            pluginFloater = new PluginFloater();
        return pluginFloater;
    }

    private static final String TAG = "PluginFloater";

    @Override
    public void show(@NonNull Activity activity) {
        // The window manager must be stored before measuring the screen and attaching the ball,
        // since both use it.
        wm = activity.getWindowManager();
        computeScreenSize();
        mFloaterView = new FloaterView(activity, this);
        mFloaterView.attachToWindow(wm);
        mFloaterHiddenView = new FloaterHiddenView(activity, this);
        mSensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        if (mSensorManager != null) {
            mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            mSensorManager.registerListener(sensorEventListener, mSensor, SensorManager.SENSOR_DELAY_UI);
        }

    }

    @Override
    public void onResume() {
        // removed sets the manager to null, so after that a resume does not register the listener
        // again.
        if (mSensorManager != null)
            mSensorManager.registerListener(sensorEventListener, mSensor, SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    public void onPause() {
        if (mSensorManager != null)
            mSensorManager.unregisterListener(sensorEventListener);
    }

    @Override
    public void toggle() {
        // The ball view's presence is the shown flag; showing again uses the activity held by
        // ZCProxy.
        if (mFloaterView != null)
            hide();
        else
            show(ZCProxy.activity);
    }

    @Override
    public void removed() {
        hide();
        if (mSensorManager != null)
            mSensorManager.unregisterListener(sensorEventListener);
        // Nulling the manager keeps onResume from registering the listener again later.
        mSensorManager = null;
    }


    @Override
    public void hide() {
        // Each view is detached only while a window manager is known; the references are then
        // cleared regardless.
        if (mFloaterView != null && wm != null) mFloaterView.detachFromWindow(wm);
        if (mFloaterHiddenView != null && wm != null) mFloaterHiddenView.detachFromWindow(wm);
        mFloaterView = null;
        mFloaterHiddenView = null;
        wm = null;
    }

    /**
     * This helper and the ones below use the drop-target view directly, so they expect to be
     * called between show and hide.
     */
    Rect getHiddenImageLocation() {
        return mFloaterHiddenView.getLocationRect();
    }

    void showHidden() {
        mFloaterHiddenView.attachToWindow(wm);
    }

    void hideHidden() {
        mFloaterHiddenView.detachFromWindow(wm);
    }

    void activeHidden() {
        mFloaterHiddenView.active();
    }

    void inactiveHidden() {
        mFloaterHiddenView.inactive();
    }

    private void computeScreenSize() {
        Point point = new Point();
        wm.getDefaultDisplay().getSize(point);
        mScreenWidth = point.x;
        mScreenHeight = point.y;
    }

    // 手机翻转（屏幕朝下后再朝上）时切换悬浮球
    private final SensorEventListener sensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // Third accelerometer axis: about +g lying face up and about -g face down.
            float z = event.values[2];
            // Example: a reading of -9.9 sets the flag, and a later 9.9 toggles once and clears
            // it, so one flip gives exactly one toggle.
            if (z > SensorManager.GRAVITY_EARTH) {
                if (PluginFloater.this.mFlipPhone) {
                    PluginFloater.this.mFlipPhone = false;
                    PluginFloater.this.toggle();
                }
            } else if (z < -SensorManager.GRAVITY_EARTH) {
                PluginFloater.this.mFlipPhone = true;
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

}
