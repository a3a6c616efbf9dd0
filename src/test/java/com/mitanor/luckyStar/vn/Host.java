package com.mitanor.luckyStar.vn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;

import com.android.vending.billing.PlayBillingService;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The host's part that Android gives an installed app, and the game's start under Robolectric. */
public final class Host {

    public static final String BILLING_BIND = "com.android.vending.billing.InAppBillingService.BIND";

    /** Signs the package, grants its permissions, mounts storage and installs Google Play billing. */
    public static void install(boolean withBilling) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        try (InputStream cert = Host.class.getResourceAsStream("/cert.der")) {
            shadowOf(pm).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                    new Signature[] {new Signature(cert.readAllBytes())};
        }
        shadowOf(app).grantPermissions(pm.getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        if (withBilling) {
            ComponentName play = new ComponentName("com.android.vending",
                    "com.android.vending.billing.InAppBillingService");
            shadowOf(pm).addServiceIfNotPresent(play);
            shadowOf(pm).addIntentFilterForService(play, new IntentFilter(BILLING_BIND));
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                    new Intent(BILLING_BIND).setPackage("com.android.vending"), play,
                    new PlayBillingService(app));
        }
    }

    /** Installs the host's part and launches the game through create, start and resume. */
    public static ActivityController<GoodluckyActivity> start() throws Exception {
        install(true);
        ActivityController<GoodluckyActivity> game =
                Robolectric.buildActivity(GoodluckyActivity.class).setup();
        idle();
        return game;
    }

    /** Runs the main looper until background work has answered on it. */
    public static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What was logged under a tag, as "message" lines. */
    public static List<String> logs(String tag) {
        List<String> lines = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.add(item.msg);
        }
        return lines;
    }

    /** The last line logged under a tag. */
    public static String last(String tag) {
        List<String> lines = logs(tag);
        return lines.get(lines.size() - 1);
    }

    /** How many lines logged under a tag begin with the prefix. */
    public static int count(String tag, String prefix) {
        int n = 0;
        for (String line : logs(tag)) {
            n += line.startsWith(prefix) ? 1 : 0;
        }
        return n;
    }

    /** The engine stand-in's log. */
    public static List<String> engine() {
        return logs("cocos2djs");
    }

    private Host() {
    }
}
