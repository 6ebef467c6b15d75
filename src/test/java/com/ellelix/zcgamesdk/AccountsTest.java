/*
 * Robolectric tests that log in through the SDK screens and then read the saved-account SQLite
 * file directly, to check what was stored and how the login screen lists it. Each test creates
 * fresh users with userWithMobile. enterTwice spaces two logins a second apart so their stored
 * times differ and the newest-first order is fixed. saved() returns an empty list while the file
 * is absent, so the waitUntil checks can poll it even before the first write.
 */
package com.ellelix.zcgamesdk;

import static com.ellelix.zcgamesdk.LoginTest.enter;
import static com.ellelix.zcgamesdk.LoginTest.row;
import static com.ellelix.zcgamesdk.LoginTest.userWithMobile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.ellelix.zcgamesdk.util.ApiCrypter;
import com.ellelix.zcgamesdk.util.UserInfo;
import com.ellelix.zcgamesdk.util.Util;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/** Saved accounts: the account database in the app's own files, the list under the arrow, auto-login. */
public class AccountsTest extends SdkTestCase {

    @Test
    public void loginsAreSavedListedAndPickable() throws Exception {
        String first = userWithMobile(), second = userWithMobile();
        enterTwice(first, second);
        assertFalse("nothing on shared storage", new File(Environment.getExternalStorageDirectory(), "ZCSDK").exists());
        String[] older = saved().get(1);
        // Row index 1 is the older login. Its stored password must differ from the plain text, yet
        // decrypt back to it with ApiCrypter.decryptPwd.
        assertNotEquals(PASSWORD, older[1]);
        assertEquals(PASSWORD, ApiCrypter.decryptPwd(older[1]));

        ZCProxy.startLogin(game);
        ZCLoginActivity login = next(ZCLoginActivity.class);
        waitUntil("newest filled in", () -> text(login, "zc_login_account").equals(second));
        assertEquals(PASSWORD, text(login, "zc_login_pwd"));
        click(login, "zc_login_arrow");
        View row = row(login, "zc_login_account_recycler", 1);
        assertEquals(first, ((TextView) row.findViewById(id("zc_adapter_account"))).getText().toString());
        // addtime holds seconds, so it is multiplied by 1000 before formatting. The expected label
        // uses SimpleDateFormat in the default time zone.
        assertEquals("最后登录： " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Long.parseLong(older[2]) * 1000),
                ((TextView) row.findViewById(id("zc_adapter_account_time"))).getText().toString());
        row.performClick();
        assertEquals("欢迎你，" + first, text(next(ZCSwitchSubaccountActivity.class), "zc_switch_subaccount_nickname"));
    }

    @Test
    public void deleteAfterConfirmAndAutoLoginOnFirstStart() throws Exception {
        String first = userWithMobile(), second = userWithMobile();
        enterTwice(first, second);

        ZCProxy.startLogin(game);
        ZCLoginActivity login = next(ZCLoginActivity.class);
        waitUntil("filled in", () -> text(login, "zc_login_account").equals(second));
        click(login, "zc_login_arrow");
        // Row 0 is the newest account, the one already filled in, and its delete button is GONE.
        // Older rows do show one.
        assertEquals(View.GONE, row(login, "zc_login_account_recycler", 0).findViewById(id("zc_adapter_account_close")).getVisibility());
        View close = row(login, "zc_login_account_recycler", 1).findViewById(id("zc_adapter_account_close"));
        close.performClick();
        // The left dialog button cancels and both rows stay. The right one confirms, leaving only
        // the newest account.
        clickInDialog("zc_dialog_delete_btnl");
        assertEquals(2, saved().size());
        close.performClick();
        clickInDialog("zc_dialog_delete_btnr");
        assertEquals(1, saved().size());
        assertEquals(second, saved().get(0)[0]);

        // With the first-start flag set again, startLogin signs the remaining account in by itself
        // and lands on the sub-account screen without any input.
        UserInfo.getInstance().setFirst(true);   // the game starts anew
        ZCProxy.startLogin(game);
        next(ZCLoginActivity.class);
        assertEquals("欢迎你，" + second, text(next(ZCSwitchSubaccountActivity.class), "zc_switch_subaccount_nickname"));
    }

    @Test
    public void theLastAccountComesBackFromPreferencesWithoutTheDatabase() throws Exception {
        String user = userWithMobile();
        enter(loginAs(user));
        waitUntil("saved", () -> saved().size() == 1);
        // With the database file gone, the account field can only be filled from somewhere other
        // than this file.
        assertTrue(database().delete());
        ZCProxy.startLogin(game);
        ZCLoginActivity login = next(ZCLoginActivity.class);
        waitUntil("filled in", () -> text(login, "zc_login_account").equals(user));
    }

    private static File database() {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "ZCSDK/zcsdk.bin");
    }

    /** Logs in and enters with each user, a second apart (last-login times count seconds). */
    private void enterTwice(String first, String second) throws InterruptedException {
        enter(loginAs(first));
        waitUntil("first saved", () -> saved().size() == 1);
        Thread.sleep(1000);
        enter(loginAs(second));
        waitUntil("second saved", () -> saved().size() == 2);
    }

    private static int id(String name) {
        return Util.getIdByName("id", name);
    }

    private static void clickInDialog(String name) {
        Dialog d = ShadowDialog.getLatestDialog();
        // The buttons belong to the latest dialog's window, not to the activity, so they are
        // looked up there. Waiting for the dialog to close keeps the following assertions from
        // running before the click has finished its work.
        d.getWindow().findViewById(id(name)).performClick();
        waitUntil("dialog closed", () -> !d.isShowing());
    }

    /** (account, stored password, last login) of each row of the account database, newest first. */
    private static List<String[]> saved() {
        List<String[]> rows = new ArrayList<>();
        File file = database();
        if (!file.exists()) {
            return rows;
        }
        // The file is opened read-only and closed after each call, so every poll sees the file as
        // it is at that moment.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // Sorting by addtime gives newest first, which is why the tests need a gap of at least a
        // second between logins.
        try (Cursor c = db.rawQuery("SELECT account, password, addtime FROM logged_user ORDER BY addtime DESC", null)) {
            while (c.moveToNext()) {
                rows.add(new String[]{c.getString(0), c.getString(1), c.getString(2)});
            }
        } finally {
            db.close();
        }
        return rows;
    }
}
