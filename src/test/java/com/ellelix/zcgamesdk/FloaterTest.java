/*
 * Tests the floating button as windows in Robolectric's window list, driven by synthetic touches,
 * shadow accelerometer events and ZCProxy calls. Most tests log in a fresh user so the floater is
 * added, then act and look for the FloaterView or FloaterHiddenView window after running the main
 * looper. The @Before step clears any floater registered earlier and adds a shadow accelerometer,
 * which flip then sends events to.
 */
package com.ellelix.zcgamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;

import com.ellelix.zcgamesdk.floater.FloaterHiddenView;
import com.ellelix.zcgamesdk.floater.FloaterView;
import com.ellelix.zcgamesdk.floater.PluginFloater;
import com.ellelix.zcgamesdk.module.center.UserCenterActivity;
import com.ellelix.zcgamesdk.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;

/** The floating button over the game: shown at login, dragged, hidden, flipped, tapped, removed. */
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the hide target's icon gets its real offset only there
public class FloaterTest extends SdkTestCase {
    private SensorManager sensors;
    private Sensor accelerometer;

    @Before
    public void addAccelerometer() {
        ZCProxy.registerFloaterImpl(null); // a floater left by an earlier test
        sensors = (SensorManager) game.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
    }

    /** Enters the game with the first sub-account listed. */
    static void pick(ZCSwitchSubaccountActivity accounts) {
        RecyclerView list = view(accounts, "zc_switch_subaccount_recycler");
        // Assumes the list is already laid out, unlike LoginTest.row, which waits for it.
        list.getChildAt(0).performClick();
    }

    /** Logs a new user in with its sub-account and returns the floater it shows. */
    private FloaterView login() {
        pick(loginAs(newUser()));
        return window(FloaterView.class);
    }

    /** The SDK window of this type shown now, or null. */
    private static <T extends View> T window(Class<T> type) {
        shadowOf(Looper.getMainLooper()).idle(); // a removed window goes when the looper runs
        for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (type.isInstance(v)) return type.cast(v);
        }
        return null;
    }

    private static void touch(View v, int action, int x, int y) {
        // Coordinates are relative to the view, and each event is followed by a looper run so that
        // posted work finishes.
        v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(View v) {
        touch(v, MotionEvent.ACTION_DOWN, 5, 5);
        // Up at the same point as down, so the floater treats it as a tap, not a drag.
        touch(v, MotionEvent.ACTION_UP, 5, 5);
    }

    private static WindowManager.LayoutParams at(View v) {
        return (WindowManager.LayoutParams) v.getLayoutParams();
    }

    @Test
    public void tapOpensTheCentreWhoseSwitchTogglesItAndLogoutRemovesIt() {
        FloaterView floater = login();
        // The floater belongs to the game activity's context.
        assertSame(game, floater.getContext());
        tap(floater);
        Activity centre = next(UserCenterActivity.class);
        click(centre, "floater_switch");
        // floater_switch removes the window, and a second click adds it back.
        assertNull(window(FloaterView.class));
        click(centre, "floater_switch");
        assertNotNull(window(FloaterView.class));

        click(centre, "switchAccount");
        ShadowDialog.getLatestDialog().findViewById(Util.getIdByName("id", "zc_dialog_btn2")).performClick();
        // The logout confirmed in the dialog completes only after some delayed work, so the clock
        // is advanced 100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(events.contains("logout"));
        assertNull(window(FloaterView.class));
        // After logout, a toggle does not bring the floater back.
        ZCProxy.floaterToggle();
        assertNull(window(FloaterView.class));
    }

    @Test
    public void floaterToggleShowsAndHidesItAndATapWhenLoggedOutOpensLogin() {
        // Registers the floater with no login, so a tap can only lead to the login screen.
        ZCProxy.registerFloaterImpl(PluginFloater.getInstance());
        ZCProxy.floaterToggle();
        tap(window(FloaterView.class));
        next(ZCLoginActivity.class);
        ZCProxy.floaterToggle();
        assertNull(window(FloaterView.class));
    }

    @Test
    public void dragMovesItAndReleaseSnapsToTheNearerEdge() {
        FloaterView floater = login();
        int y = at(floater).y;
        int rightEdge = game.getResources().getDisplayMetrics().widthPixels - floater.getWidth();
        touch(floater, MotionEvent.ACTION_DOWN, 10, 100);
        touch(floater, MotionEvent.ACTION_MOVE, 200, 150);
        // The window moves with the finger: from down at 10 to move at 200 is +190 on x, and this
        // absolute 190 means the floater starts at x 0; likewise y grows by 150 - 100.
        assertEquals(190, at(floater).x);
        assertEquals(y + 50, at(floater).y);
        touch(floater, MotionEvent.ACTION_UP, 200, 150);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Released at x 190, it animates to the right edge within 300 ms, so 190 is nearer the
        // right edge on this screen.
        assertEquals(rightEdge, at(floater).x);

        touch(floater, MotionEvent.ACTION_DOWN, 300, 100);
        touch(floater, MotionEvent.ACTION_MOVE, 100, 100);
        touch(floater, MotionEvent.ACTION_UP, 100, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Moved 200 left from the right edge, it is nearer the left edge and snaps to x 0.
        assertEquals(0, at(floater).x);
    }

    @Test
    public void droppingItOnTheHideTargetAndConfirmingHidesIt() throws Exception {
        FloaterView floater = login();
        int x = at(floater).x, y = at(floater).y;
        touch(floater, MotionEvent.ACTION_DOWN, 0, 0);
        Thread.sleep(1000); // the target shows only after a second's hold
        // The first move after the hold adds the hide-target window.
        touch(floater, MotionEvent.ACTION_MOVE, 0, 10);
        ImageView target = window(FloaterHiddenView.class).findViewById(Util.getIdByName("id", "hiddenImageView"));
        int[] t = new int[2];
        target.getLocationOnScreen(t);
        for (int i = 0; i < 2; i++) { // a move hit-tests where the floater was before it
            // With the finger down at (0, 0), a finger at (t0 - x, t1 - y) puts the window at the
            // target's screen position (t0, t1).
            touch(floater, MotionEvent.ACTION_MOVE, t[0] - x, t[1] - y + i);
        }
        // Over the target, the target's icon switches to sdk_hide_2.
        assertEquals(Util.getIdByName("drawable", "sdk_hide_2"),
                shadowOf(target.getDrawable()).getCreatedFromResId());
        // Release removes the target but keeps the floater until the dialog is confirmed.
        touch(floater, MotionEvent.ACTION_UP, t[0] - x, t[1] - y + 1);
        assertNull(window(FloaterHiddenView.class));
        assertNotNull(window(FloaterView.class));
        ShadowDialog.getLatestDialog().findViewById(Util.getIdByName("id", "zc_dialog_floater_btnr")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(window(FloaterView.class));
    }

    @Test
    public void flippingThePhoneDownAndUpTogglesItWhileTheGameIsResumed() {
        login();
        flip();
        assertNull(window(FloaterView.class));
        ZCProxy.onPause();
        // The second flip happens while paused; the floater stays hidden, so the flip was ignored
        // rather than toggled.
        flip();
        assertNull(window(FloaterView.class));
        ZCProxy.onResume();
        // Resumed again, a flip toggles the floater back on.
        flip();
        assertNotNull(window(FloaterView.class));
    }

    private void flip() {
        // Face down (z -10) then face up (z +10) make one flip.
        for (float z : new float[] {-10, 10}) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[] {0, 0, z}).build());
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
