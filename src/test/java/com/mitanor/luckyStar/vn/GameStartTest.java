/*
 * Checks the game activity's start, lifecycle, notification extra and back key. The services the
 * game calls are observed only through what they log under their own tags (Facebook, Unicorn,
 * Umeng, AppsFlyer, GameSocial), read with Host.logs, Host.last and Host.count. Most tests launch
 * through Host.start. The notification test calls Host.install and builds the activity itself,
 * because it needs a custom starting intent.
 */
package com.mitanor.luckyStar.vn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

/** The start, the lifecycle, the notification extra and the back key. */
@RunWith(RobolectricTestRunner.class)
public class GameStartTest {

    @Test
    public void startRunsEveryServiceAndMakesTheDownloadFolder() throws Exception {
        Host.start();
        // Exactly one line is logged under KeyHash: during start.
        assertEquals(1, Host.logs("KeyHash:").size());
        assertTrue(Host.logs("Facebook").contains("fetchDeferredAppLinkData"));
        assertTrue(Host.logs("GameSocial").contains("Setup successful. Querying inventory."));
        assertTrue(Host.logs("GameSocial").contains("查询成功！"));
        assertTrue(Host.logs("AppsFlyer").contains("startTracking YOUR_APPSFLYER_DEV_KEY"));
        assertEquals(2, Host.engine().size()); // the activation report's verification code
        assertTrue(GoodluckyActivity.hasStartMobclickAgent);
        // The download folder is created on external storage, which Host.install marks as mounted.
        assertTrue(new File(Environment.getExternalStorageDirectory(),
                "com.mitanor/GoodLuckyGameCenter").isDirectory());
    }

    @Test
    public void resumePauseAndDestroyTellTheServices() throws Exception {
        ActivityController<GoodluckyActivity> game = Host.start();
        // Resuming logs a Facebook event, turns Unicorn notifications off and resumes Umeng;
        // pausing reverses all three.
        assertEquals("logEvent 用户上线", Host.last("Facebook"));
        assertEquals("toggleNotification false", Host.last("Unicorn"));
        assertEquals("onResume", Host.last("Umeng"));
        game.pause();
        assertEquals("logEvent 用户离开", Host.last("Facebook"));
        assertEquals("toggleNotification true", Host.last("Unicorn"));
        assertEquals("onPause", Host.last("Umeng"));
        // Cleared so the next Unicorn line can only come from stop and destroy.
        ShadowLog.clear();
        game.stop().destroy();
        assertEquals("toggleNotification true", Host.last("Unicorn"));
        // Destroy sets the billing helper to null and unbinds one service connection.
        assertEquals(null, com.mitanor.goodlucky.GameSocial.mHelper);
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }

    @Test
    public void notificationExtraOpensTheServiceScreenOnce() throws Exception {
        Host.install(true);
        Intent intent = new Intent().putExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT.UNICORN", "x");
        // setup takes the activity through create, start and resume with the notification extra in
        // its intent.
        ActivityController<GoodluckyActivity> game =
                org.robolectric.Robolectric.buildActivity(GoodluckyActivity.class, intent).setup();
        assertEquals("openServiceActivity 客服精灵 null 客服精灵 街机电玩城", Host.last("Unicorn"));
        // After pause and resume the service screen has still opened only once, so the extra is
        // acted on a single time.
        game.pause();
        game.resume();
        assertEquals(1, Host.count("Unicorn", "openServiceActivity"));
    }

    @Test
    public void backKeyAsksBeforeLeaving() throws Exception {
        GoodluckyActivity game = Host.start().get();
        // The back key does not finish the game; it shows an alert dialog first.
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认退出吗？", shadowOf(dialog).getTitle().toString());
        assertEquals("返回", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // The negative button closes the dialog and leaves the game running.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idle();
        assertFalse(dialog.isShowing());
        assertFalse(game.isFinishing());

        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The positive button finishes the activity and kills the process; Robolectric records the
        // kill rather than ending the test.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertTrue(game.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
