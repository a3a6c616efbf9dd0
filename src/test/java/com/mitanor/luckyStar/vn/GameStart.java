package com.mitanor.luckyStar.vn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The start: launches the game under Robolectric and prints what it logged and shows. */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

    @Test
    public void start() throws Exception {
        ActivityController<GoodluckyActivity> game = Host.start();
        System.out.println("== logged ==");
        Host.printLog();
        System.out.println("== GoodluckyActivity resumed: " + game.get().isResumed() + "; on screen ==");
        Host.printViews(game.get().getWindow().getDecorView(), "");
    }
}
