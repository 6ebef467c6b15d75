/*
 * Drives the SDK the way a game would, inside a Robolectric activity. It calls init with a
 * receiver that records each callback as a string, then turns the main looper until the config has
 * arrived. It then starts the login and builds the activity the SDK asked for from its Intent.
 * Last, it reads back that screen's visible texts and pixels. The list of received callbacks is
 * the only state shared between the receiver and the printed report.
 */
package example;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellelix.zcgamesdk.SdkTestCase;
import com.ellelix.zcgamesdk.ZCProxy;
import com.ellelix.zcgamesdk.minterface.ZCSDKEventReceiver;
import com.ellelix.zcgamesdk.model.ConfigBean;
import com.ellelix.zcgamesdk.model.SubAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The game's part, with Robolectric as the host: an Activity calls ZCProxy.init against the backend
 * at `zcgamesdk.base_url` (the stand-in started by `mvn compile exec:java`; without the setting it
 * starts one itself), then ZCProxy.startLogin. It prints what the SDK showed and what the receiver
 * got, and saves the screen it reached as target/example-login.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameExampleTest {
    /**
     * Filled by the receiver's callbacks in arrival order, and printed once the login screen has
     * been built.
     */
    private final List<String> received = new ArrayList<>();

    @Test
    public void gameStartsTheLogin() throws Exception {
        System.setProperty("java.vm.name", "Dalvik"); // Retrofit then answers on the main looper
        if (System.getProperty("zcgamesdk.base_url") == null) {
            SdkTestCase.server();
        }
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        ZCProxy.init(game, "1001", "testkey", new ZCSDKEventReceiver() {
            public void onZCLogoutSuccess() { received.add("onZCLogoutSuccess"); }
            public void onZCLoginSuccess(SubAccount a) { received.add("onZCLoginSuccess " + a.getName()); }
            public void onZCLoginFailed(String msg) { received.add("onZCLoginFailed " + msg); }
            public void onZCLoginCancel(String msg) { received.add("onZCLoginCancel " + msg); }
            public void onZCPaySuccess() { received.add("onZCPaySuccess"); }
            public void onZCPayFailed(String msg) { received.add("onZCPayFailed " + msg); }
            public void onZCPayCancel() { received.add("onZCPayCancel"); }
        });
        // Polls at most 500 times, 20 ms apart (about 10 s plus looper work). Each turn drains the
        // main looper so the answer posted there can fill ConfigBean, and the loop ends early once
        // a service telephone is set. If it never arrives, the test still goes on to startLogin.
        for (int i = 0; i < 500 && ConfigBean.getInstance().getService_tel() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        ZCProxy.startLogin(game);

        // Robolectric does not launch activities by itself, so the Intent that startLogin issued
        // is taken from the application's shadow. The class it names is then built with that
        // Intent, and setup() runs it to resumed.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                .asSubclass(Activity.class), started).setup().get();
        StringBuilder shown = new StringBuilder();
        // Only visible texts are gathered, so the printout shows what a player would actually see.
        collectTexts(screen.getWindow().getDecorView(), shown);
        System.out.println("The SDK showed " + screen.getClass().getSimpleName() + ":" + shown);
        System.out.println("The receiver got: " + received);

        View root = screen.getWindow().getDecorView();
        // createBitmap throws when the decor view has zero width or height, so this relies on
        // setup() having laid the screen out.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The relative path resolves against the working directory, so a target folder must
        // already exist there or the stream cannot be opened.
        try (FileOutputStream out = new FileOutputStream("target/example-login.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The check comes after the report and the picture, so both are produced even when a
        // different screen appears.
        assertEquals("ZCLoginActivity", screen.getClass().getSimpleName());
    }

    /**
     * Walks the view tree depth-first, appending each non-empty TextView text on its own indented
     * line. A view that is not VISIBLE is skipped together with its whole subtree. Buttons and
     * edit fields count too, since they extend TextView.
     */
    private static void collectTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
