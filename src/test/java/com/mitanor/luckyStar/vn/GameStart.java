/*
 * Launches the game with Host.start and prints to standard output instead of asserting. It prints
 * the log lines at INFO or above, plus any line under the KeyHash:, DreamIabHelper or GameSocial
 * tags, then whether the activity is resumed, then the view tree under the decor view.
 */
package com.mitanor.luckyStar.vn;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The start: launches the game under Robolectric and prints what it logged and shows. */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

    @Test
    public void start() throws Exception {
        ActivityController<GoodluckyActivity> game = Host.start();
        System.out.println("== logged ==");
        printLog();
        System.out.println("== GoodluckyActivity resumed: " + game.get().isResumed() + "; on screen ==");
        printViews(game.get().getWindow().getDecorView(), "");
    }

    /**
     * Walks the tree depth first, indenting two more spaces per level, and marks any view that is
     * INVISIBLE or GONE as hidden.
     */
    private static void printViews(View view, String indent) {
        System.out.println(indent + view.getClass().getSimpleName()
                + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printViews(group.getChildAt(i), indent + "  ");
            }
        }
    }

    private static void printLog() {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // item.type is the log priority, so Log.INFO keeps INFO, WARN, ERROR and ASSERT lines;
            // the three tags are printed at any priority.
            if (item.type >= Log.INFO || item.tag.equals("KeyHash:") || item.tag.equals("DreamIabHelper")
                    || item.tag.equals("GameSocial")) {
                System.out.println(item.tag + ": " + item.msg);
            }
        }
    }
}
