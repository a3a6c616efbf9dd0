/*
 * Robolectric tests that start the game through Host and check what reaches the chat SDK, read as
 * log lines tagged Unicorn, and what reaches the engine, read through Host.engine(). They cover
 * the user setup and service screen, unread counts across pause and resume, and UILImageLoader on
 * real files.
 */
package com.mitanor.luckyStar.vn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.mitanor.goodlucky.GameSocial;
import com.mitanor.goodlucky.UILImageLoader;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.UnicornImageLoader;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The customer-service chat, its unread messages and its pictures. */
@RunWith(RobolectricTestRunner.class)
public class CustomerServiceTest {

    @Test
    public void customerServiceSetsTheUserAndOpensTheServiceScreen() throws Exception {
        Host.start();
        // Clearing the log makes the first Unicorn line the init this call makes.
        ShadowLog.clear();
        GameSocial.CustomerService("http://avatar.test/me.png", "Player \"One\"", "account-77");
        List<String> calls = Host.logs("Unicorn");
        // The left avatar is only checked to be https, while the right one must be the player's
        // own avatar.
        assertTrue(calls.get(0).startsWith("init YOUR_UNICORN_APP_KEY leftAvatar=https://"));
        assertTrue(calls.get(0).endsWith("rightAvatar=http://avatar.test/me.png imageLoader=UILImageLoader"));
        assertTrue(calls.get(1).startsWith("setUserInfo account-77 "));
        // The rest of the setUserInfo line is a JSON array: entry 0 holds the name with its quotes
        // intact, entry 3 the account with the avatar as its link.
        JSONArray data = new JSONArray(calls.get(1).substring("setUserInfo account-77 ".length()));
        assertEquals("Player \"One\"", data.getJSONObject(0).getString("value"));
        assertEquals("account-77", data.getJSONObject(3).getString("value"));
        assertEquals("http://avatar.test/me.png", data.getJSONObject(3).getString("href"));
        assertEquals("openServiceActivity 客服精灵 http://avatar.test/me.png 客服精灵 街机电玩城", calls.get(2));

        // Restarting clears the user, so the last call sets user info to null.
        GameSocial.reStartCustomer();
        assertEquals("setUserInfo null", Host.last("Unicorn"));
    }

    @Test
    public void unreadCountsReachTheEngineOnlyWhileResumed() throws Exception {
        ActivityController<GoodluckyActivity> game = Host.start();
        // The count sent while paused, 4, never reaches the engine; 3 and 5 do, at positions 2 and
        // 3 of its call list.
        Unicorn.notifyUnreadCount(3);
        game.pause();
        Unicorn.notifyUnreadCount(4);
        game.resume();
        Unicorn.notifyUnreadCount(5);
        assertEquals(Arrays.asList("getCustomerServiceMsg(3)", "getCustomerServiceMsg(5)"),
                Host.engine().subList(2, 4));
    }

    @Test
    public void imageLoaderLoadsPicturesByUri() throws Exception {
        Host.start();
        // A real 40 by 30 PNG in a temp file lets the file URI load without any network.
        File picture = File.createTempFile("avatar", ".png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", picture);
        UILImageLoader loader = new UILImageLoader();

        Bitmap now = loader.loadImageSync("file://" + picture.getPath(), 40, 30);
        assertEquals(40, now.getWidth());

        final List<Object> answers = new ArrayList<Object>();
        UnicornImageLoader.ImageLoaderListener listener = new UnicornImageLoader.ImageLoaderListener() {
            @Override
            public void onLoadComplete(Bitmap bitmap) {
                answers.add(bitmap);
            }

            @Override
            public void onLoadFailed(Throwable e) {
                answers.add(e);
            }
        };
        loader.loadImage("file://" + picture.getPath(), 40, 30, listener);
        loader.loadImage("file:///no/such/picture.png", 40, 30, listener);
        // Loading is asynchronous, so the host idles up to 40 times until both answers arrive; the
        // two loads may finish in either order, hence one bitmap and one error are checked without
        // order.
        for (int i = 0; i < 40 && answers.size() < 2; i++) {
            Host.idle();
        }
        assertEquals(2, answers.size());
        assertTrue(answers.get(0) instanceof Bitmap || answers.get(1) instanceof Bitmap);
        assertTrue(answers.get(0) instanceof Throwable || answers.get(1) instanceof Throwable);
    }
}
