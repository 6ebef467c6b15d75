package com.ellelix.zcgamesdk;

import android.app.Activity;
import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void startsLogin() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        ZCProxy.init(game, "1001", "testkey", null);
        ZCProxy.startLogin(game);
        Intent next = Shadows.shadowOf(game).getNextStartedActivity();
        assertEquals(ZCLoginActivity.class.getName(), next.getComponent().getClassName());
        ZCLoginActivity login = Robolectric.buildActivity(ZCLoginActivity.class, next).setup().get();
        assertNotNull(login.findViewById(com.ellelix.zcgamesdk.R.id.zc_login_btn));
    }
}
