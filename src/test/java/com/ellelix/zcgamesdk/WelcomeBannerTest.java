package com.ellelix.zcgamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.ellelix.zcgamesdk.util.DensityUtil;
import com.ellelix.zcgamesdk.util.Util;

import org.junit.Test;

/** The welcome banner that slides over the game after login. */
public class WelcomeBannerTest extends SdkTestCase {
    private int hintId;

    /** Runs the main looper a task at a time until the banner's window is shown: it may be brief. */
    private View shown() {
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; ) {
            for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
                // Matched by the hint view, since the window list also holds other windows.
                if (v.findViewById(hintId) != null) return v;
            }
            // One task per pass, so a banner that is shown and removed within a single idle() is
            // still seen.
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        fail("no banner");
        // Never reached, as fail always throws; the compiler still needs a return.
        return null;
    }

    @Test
    public void afterLoginItSlidesAcrossTheGameWithTheAccountAndRemovesItself() throws Exception {
        hintId = Util.getIdByName("id", "youxun_account_hint_tv");
        String account = newUser();
        FloaterTest.pick(loginAs(account));
        View banner = shown();
        assertEquals(account + "，欢迎进入游戏！", ((TextView) banner.findViewById(hintId)).getText().toString());
        WindowManager.LayoutParams at = (WindowManager.LayoutParams) banner.getLayoutParams();
        assertSame(game.getWindow().getDecorView().getWindowToken(), at.token);
        // It crosses on its own timer; the looper stands still meanwhile, so no layout pass on it
        // can carry the removal that the banner's own thread asks for.
        int left = -DensityUtil.dip2px(game, 220);
        // The loop only works if at is the live params object that the banner's thread moves,
        // because the looper does not run meanwhile.
        for (long end = System.currentTimeMillis() + 15000; at.x != left && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
        }
        assertEquals(left, at.x);
        Thread.sleep(50);
        waitUntil("banner removed", () -> !WindowManagerGlobal.getInstance().getWindowViews().contains(banner));
    }
}
