/*
 * Tests buying gold from a recharge link in a shop web page, through the billing service Host
 * installs. openShop launches the game and shows the page, and recharge hands an fcweb: link to
 * the page's WebViewClient. purchaseScreenAnswers then sends the game's IntentSender, builds the
 * purchase screen it starts and passes that screen's result to the game under a chosen request
 * code. PlayBillingService.allowPurchase decides whether the screen reports a paid purchase, and
 * own makes an item already owned. The results are read from service logs, the PlayBilling log and
 * the JavaScript the game loads back into the page.
 */
package com.mitanor.luckyStar.vn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.android.vending.billing.PlayBillingService;
import com.android.vending.util.MD5;
import com.mitanor.goodlucky.FCWebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/** Buying gold from a recharge link, through Google Play's billing service. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    /**
     * Both are set by openShop, which each test calls first.
     */
    private GoodluckyActivity game;
    private WebView page;

    private void openShop() throws Exception {
        game = Host.start().get();
        FCWebView.show("http://lobby.test/shop", 0, 0, "shop");
        page = FCWebView.getWebview("shop").getWebview();
        // Cleared so the logs hold only what the purchase causes.
        ShadowLog.clear();
    }

    private void recharge(String itemName, String userId, String menu) {
        // For example, ("gold_40000", "42", "order-9") gives
        // fcweb:{"id":"android_rechargeNew","data":{"itemName":"gold_40000","userId":"42","str":"order-9"}}.
        String link = "fcweb:{\"id\":\"android_rechargeNew\",\"data\":{\"itemName\":\"" + itemName
                + "\",\"userId\":\"" + userId + "\",\"str\":\"" + menu + "\"}}";
        // The client must take the link itself (return true) and not let the page navigate to it.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link));
    }

    /** Opens Google Play's purchase screen and carries its answer back to the game, as Android does. */
    private ShadowActivity.IntentSenderRequest purchaseScreenAnswers(int requestCode) throws Exception {
        // The game's purchase request, holding the request code it used.
        ShadowActivity.IntentSenderRequest request = shadowOf(game).getLastIntentSenderRequest();
        // Sending fires the buy intent, which starts the purchase screen from the application.
        request.send();
        Intent screen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The screen is only created, and its result code and intent are read right after that.
        Activity answer = Robolectric.buildActivity(PlayBillingService.PurchaseScreen.class, screen)
                .create().get();
        // The result is passed under the given request code, which may differ from the game's, so
        // a mismatch can be tested.
        shadowOf(game).callOnActivityResult(requestCode, shadowOf(answer).getResultCode(),
                shadowOf(answer).getResultIntent());
        // Idles so work posted back to the main thread, such as consumption, completes.
        Host.idle();
        return request;
    }

    @Test
    public void paidPurchaseAnswersThePageAndIsConsumed() throws Exception {
        openShop();
        PlayBillingService.allowPurchase("gold_40000");
        recharge("gold_40000", "42", "order-9");
        // The game used the user id 42 as its request code.
        assertEquals(42, purchaseScreenAnswers(42).requestCode);

        assertEquals("logPurchase 1.99 USD", Host.last("Facebook"));
        assertTrue(Host.last("AppsFlyer").startsWith("trackEvent af_purchase"));
        assertTrue(Host.last("AppsFlyer").contains("af_revenue=1.99"));
        String consumed = Host.last("PlayBilling");
        assertTrue(consumed, consumed.endsWith(" consumed"));
        // The consumption line's second word is the purchase token.
        String token = consumed.split(" ")[1];
        String answer = shadowOf(page).getLastLoadedUrl();
        // A paid purchase answers the page with status 5, the item, the payload as
        // developerPayload and a sign made by MD5.GetMD5Code from payload, item, user id and
        // token.
        assertTrue(answer, answer.startsWith("javascript:notifyPayResult(\"gold_40000\",5,\""));
        assertTrue(answer.contains("'itemId':'gold_40000'"));
        assertTrue(answer.contains("'developerPayload':'order-9'"));
        assertTrue(answer.contains("'sign':'" + MD5.GetMD5Code("order-9", "gold_40000", 42, token) + "'"));
    }

    @Test
    public void unpaidPurchaseChangesNothing() throws Exception {
        openShop();
        // Without allowPurchase the screen reports no payment; only the getBuyIntent line, with
        // item and payload, is logged.
        recharge("gold_20000", "7", "order-1");
        assertEquals("getBuyIntent gold_20000 order-1", Host.last("PlayBilling"));
        purchaseScreenAnswers(7);
        assertTrue(Host.logs("Facebook").isEmpty());
        assertEquals(1, Host.logs("PlayBilling").size());
        // The page gets no answer: its last URL is still the shop.
        assertEquals("http://lobby.test/shop", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void resultForAnotherRequestCodeAnswersFailure() throws Exception {
        openShop();
        PlayBillingService.allowPurchase("gold_100000");
        recharge("gold_100000", "42", "order-2");
        // A result under request code 43, not 42, answers the page with status 0 and no purchase
        // events.
        purchaseScreenAnswers(43);
        assertEquals("javascript:notifyPayResult(\"gold_100000\",0,\"購買失敗\")",
                shadowOf(page).getLastLoadedUrl());
        assertTrue(Host.logs("Facebook").isEmpty());
    }

    @Test
    public void unknownItemStartsNothing() throws Exception {
        openShop();
        // An item the billing service does not offer starts no request and calls no billing
        // method.
        recharge("gold_1", "42", "order-3");
        assertNull(shadowOf(game).getLastIntentSenderRequest());
        assertTrue(Host.logs("PlayBilling").isEmpty());
    }

    @Test
    public void ownedGoldIsConsumedAtSetup() throws Exception {
        // Made owned before start, so the inventory query during setup finds the item and consumes
        // it.
        PlayBillingService.own("com.mitanor.luckyStar.vn", "gold_60000", "");
        Host.start();
        assertTrue(Host.last("PlayBilling").endsWith(" consumed"));
        assertTrue(Host.last("GameSocial").startsWith("消耗操作完成"));
    }

    @Test
    public void withoutBillingServiceSetupFailsAndNothingCrashes() throws Exception {
        // Without the billing service, setup finishes without the success line, and the activity
        // keeps running.
        Host.install(false);
        GoodluckyActivity started = Robolectric.buildActivity(GoodluckyActivity.class).setup().get();
        Host.idle();
        assertTrue(Host.logs("GameSocial").contains("Setup finished."));
        assertFalse(Host.logs("GameSocial").contains("Setup successful. Querying inventory."));
        assertFalse(started.isFinishing());
    }
}
