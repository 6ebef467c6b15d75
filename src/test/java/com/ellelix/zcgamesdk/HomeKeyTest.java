/*
 * Checks that a close-system-dialogs broadcast finishes an open login screen only for the home key
 * and lock reasons, not for the recent apps reason.
 */
package com.ellelix.zcgamesdk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The home key or the lock closes an open SDK screen. */
public class HomeKeyTest extends SdkTestCase {

    private static void closeSystemDialogs(String reason) {
        // Sent through the application, with the reason as an extra; the looper run delivers it
        // before the caller checks.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", reason));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void homeKeyOrLockFinishesAnOpenScreenAndOtherReasonsDoNot() {
        for (String reason : new String[] {"homekey", "lock"}) {
            ZCProxy.startLogin(game);
            ZCLoginActivity login = next(ZCLoginActivity.class);
            // The recent apps reason must leave the screen open, which checks the reason filter
            // before the real one is sent.
            closeSystemDialogs("recentapps");
            assertFalse(login.isFinishing());
            closeSystemDialogs(reason);
            assertTrue(reason, login.isFinishing());
        }
    }
}
