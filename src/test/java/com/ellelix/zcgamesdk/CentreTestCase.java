/*
 * Opens the user centre the way a player reaches it, and provides view helpers for the centre
 * tests. openCentre logs in, enters with the first sub-account, taps the first floater, then
 * builds UserCenterActivity from the intent that tap starts. It keeps the activity and its
 * controller in fields that comeBack, page and the tests use later, so openCentre must run first.
 * The view helpers find views by the text they show and climb to a clickable ancestor, and they
 * run the main looper after a tap so posted work finishes before the next check.
 */
package com.ellelix.zcgamesdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellelix.zcgamesdk.module.center.UserCenterActivity;
import com.ellelix.zcgamesdk.util.DateCompat;
import com.ellelix.zcgamesdk.util.SPUtil;
import com.ellelix.zcgamesdk.util.Util;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


/** Opens the user centre as a player does: login, pick the sub-account, tap the floating button. */
public abstract class CentreTestCase extends SdkTestCase {
    /**
     * Set by openCentre; null until it runs.
     */
    protected UserCenterActivity centre;
    protected ActivityController<UserCenterActivity> controller;

    protected UserCenterActivity openCentre(String user) {
        // Without this, the day's announcement would open first, and nextIntent below would not be
        // the centre.
        SPUtil.setAnnounceTime(game, DateCompat.getTime()); // today's notice already seen
        click(loginAs(user), "zc_adapter_switch_subaccout_layout");
        waitUntil("login", () -> events.contains("loginSuccess:小号1"));
        View floater = floaters().get(0);
        long t = SystemClock.uptimeMillis();
        // Down and up at one time and at one point make a tap, not a drag.
        floater.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        floater.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        Intent it = nextIntent();
        assertEquals(UserCenterActivity.class.getName(), it.getComponent().getClassName());
        // setup() drives the activity through create, start and resume, as a real launch would.
        controller = Robolectric.buildActivity(UserCenterActivity.class, it).setup();
        return centre = controller.get();
    }

    /** The player comes back to the centre from another app or screen. */
    protected void comeBack() {
        // A pause then resume replays a return to the centre; CentreRechargeTest relies on this to
        // make the recharge page check its order.
        controller.pause().resume();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page the centre shows now. */
    protected Fragment page() {
        // Running posted work and pending transactions first makes a just-requested page switch
        // visible here.
        idle();
        centre.getSupportFragmentManager().executePendingTransactions();
        return centre.getSupportFragmentManager()
                .findFragmentById(Util.getIdByName(centre, "id", "zc_center_container"));
    }

    protected void assertPage(Class<?> type) {
        assertEquals(type, page().getClass());
    }

    /** A view of the latest dialog. */
    protected static <T extends View> T dialogView(String id) {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        return d.findViewById(Util.getIdByName(d.getContext(), "id", id));
    }

    protected String clip() {
        ClipboardManager cm = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** The first view under root showing this text, or null. */
    protected static TextView withText(View root, String text) {
        // Searches depth-first and checks a view before its children, so the first match in child
        // order wins; a null result means no match.
        if (root instanceof TextView && text.equals(textOf(root))) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the row or button showing this text under the view with this id. */
    protected void tap(String id, String text) {
        tap(view(centre, id), text);
    }

    protected static void tap(View root, String text) {
        View v = withText(root, text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        idle();
    }

    /** The list's row showing this text. */
    protected static View row(View list, String text) {
        View v = withText(list, text);
        while (v.getParent() != list) v = (View) v.getParent();
        return v;
    }

    protected static <T extends View> T in(View root, String id) {
        return root.findViewById(Util.getIdByName(root.getContext(), "id", id));
    }

    protected static String textOf(View v) {
        return ((TextView) v).getText().toString();
    }
}
