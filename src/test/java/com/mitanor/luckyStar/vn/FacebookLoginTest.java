/*
 * Tests Facebook login as the engine starts it through GameSocial.doLogin. logIn checks the
 * permissions the login screen is asked for, then feeds a chosen result back to the game activity
 * and idles the main looper so work posted there runs. Each test then reads the latest toast, the
 * GameSocial log and the engine's calls.
 */
package com.mitanor.luckyStar.vn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.mitanor.goodlucky.GameSocial;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Facebook login, asked for by the engine, answered by the login screen. */
@RunWith(RobolectricTestRunner.class)
public class FacebookLoginTest {

    /** Logs in and delivers the login screen's answer to the game, as Android does. */
    private static void logIn(int resultCode, Intent answer) throws Exception {
        GoodluckyActivity game = Host.start().get();
        // Cleared after start so the engine log holds only what the login answer causes.
        ShadowLog.clear();
        GameSocial.doLogin(1);
        ShadowActivity.IntentForResult screen = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(Arrays.asList("public_profile", "user_friends"),
                screen.intent.getStringArrayListExtra("permissions"));
        // The result goes back with the same intent that started the screen, as Android pairs
        // them.
        shadowOf(game).receiveResult(screen.intent, resultCode, answer);
        Host.idle();
    }

    @Test
    public void successGivesTheEngineTheAccount() throws Exception {
        // The user name the engine gets is "fb" plus the first seven characters of the token:
        // "EAAGm0PX4ZCpsBA" gives "fbEAAGm0P".
        logIn(Activity.RESULT_OK, new Intent().putExtra("user_id", "10001")
                .putExtra("token", "EAAGm0PX4ZCpsBA"));
        assertEquals("Đăng nhập thành công", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("nativeBeginInsertAccountData()",
                "nativeInsertAccountData(usid, 10001)", "nativeInsertAccountData(userName, fbEAAGm0P)",
                "nativeInsertAccountData(responseCode, 200)", "nativeEndInsertAccountData()"),
                Host.engine());
    }

    @Test
    public void cancelOnlyLogs() throws Exception {
        // A cancelled login is only logged under GameSocial: no toast, and the engine gets
        // nothing.
        logIn(Activity.RESULT_CANCELED, new Intent());
        assertTrue(Host.logs("GameSocial").contains("登陆取消"));
        assertNull(ShadowToast.getLatestToast());
        assertTrue(Host.engine().isEmpty());
    }

    @Test
    public void errorShowsAToast() throws Exception {
        // An OK result carrying an "error" extra shows a toast and gives the engine no account
        // data.
        logIn(Activity.RESULT_OK, new Intent().putExtra("error", "unconfirmed account"));
        assertEquals("Thất bại, hãy dùng tk đã xác nhận để login", ShadowToast.getTextOfLatestToast());
        assertTrue(Host.engine().isEmpty());
    }
}
