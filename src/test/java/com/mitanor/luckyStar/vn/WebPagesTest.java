/*
 * Tests FCWebView's pages over the game, calling its static and instance methods as the engine
 * does. Each test starts the game, closes every page and clears the log, so Host.engine() holds
 * only the test's own calls. Pages are looked up by id through FCWebView.getWebview. Page events
 * are fired by calling the page's WebViewClient, or the key listener found by reflection in
 * pressBack, directly. focusRequests wraps the page's provider so focus requests can be counted.
 * buttons collects every Button in the window.
 */
package com.mitanor.luckyStar.vn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.mitanor.goodlucky.DreamWebView;
import com.mitanor.goodlucky.FCWebView;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** Web pages over the game, called as the engine calls them. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    private GoodluckyActivity game;

    @Before
    public void startGame() throws Exception {
        game = Host.start().get();
        // Pages left from the start are closed before the log is cleared, so their close calls do
        // not show up in the tests.
        FCWebView.closeAllView();
        ShadowLog.clear();
    }

    /**
     * Returns the WebView registered under the id.
     */
    private static WebView page(String id) {
        return FCWebView.getWebview(id).getWebview();
    }

    private static WebViewClient client(String id) {
        return shadowOf(page(id)).getWebViewClient();
    }

    @Test
    public void showLoadsThePageAndItsBackButtonClosesIt() throws Exception {
        // show loads the URL at once and makes the page visible.
        FCWebView.show("http://lobby.test/news", 0, 0, "news");
        assertEquals("http://lobby.test/news", shadowOf(page("news")).getLastLoadedUrl());
        assertEquals(View.VISIBLE, page("news").getVisibility());
        // The back button is the first Button found in the window.
        Button back = buttons(game.getWindow().getDecorView()).get(0);
        assertEquals(View.VISIBLE, back.getVisibility());
        // Clicking it hides the button and tells the engine the page and then the layer were
        // closed, in that order.
        back.performClick();
        assertEquals(View.GONE, back.getVisibility());
        assertEquals(Arrays.asList("nativeCloseWebview(news)", "nativeCloseLayer()"), Host.engine());
    }

    @Test
    public void eachPageKeepsItsOwnViewIdAndBackButton() throws Exception {
        FCWebView.show("http://lobby.test/first", 0, 0, "first");
        client("first").onPageFinished(page("first"), "http://lobby.test/first");
        // Loading a new URL after a finished load shows the back button again, and the next finish
        // hides it; one page has one button.
        FCWebView.loadUrl("http://lobby.test/first?tab=2", "first");
        List<Button> back = buttons(game.getWindow().getDecorView());
        assertEquals(1, back.size());
        assertEquals(View.VISIBLE, back.get(0).getVisibility());
        client("first").onPageFinished(page("first"), "http://lobby.test/first?tab=2");
        assertEquals(View.GONE, back.get(0).getVisibility());

        FCWebView.show("http://lobby.test/second", 0, 0, "second");
        WebView first = page("first");
        WebView second = page("second");
        // Showing a second page leaves the first page's last URL as it was.
        assertEquals("http://lobby.test/first?tab=2", shadowOf(first).getLastLoadedUrl());
        ShadowLog.clear();
        // The back key on the first page closes only that page.
        pressBack(first);
        assertEquals(Arrays.asList("nativeCloseWebview(first)"), Host.engine());
        FCWebView.removeWebview("first");
        // Removing the first page detaches it, while the second page stays in its own layout.
        assertNull(first.getParent());
        assertEquals(FCWebView.getWebview("second").getlayout(), second.getParent());
    }

    @Test
    public void pageLoadedWithoutAnAddressFinishesLikeTheOthers() {
        // No show is made for "quiet"; after setHide and loadHtmlString, a finished load is still
        // reported to the engine.
        FCWebView.setHide("quiet", false);
        new FCWebView().loadHtmlString("http://lobby.test/", "<p>hi</p>", "quiet");
        client("quiet").onPageFinished(page("quiet"), "http://lobby.test/");
        assertEquals(Arrays.asList("nativeDidFinishLoad(quiet)"), Host.engine());
    }

    @Test
    public void showWithEdgeSizesThePageFromTheEdges() {
        FCWebView.showWithEdge("http://lobby.test/rank", 0.1f, 0.25f, "rank");
        DisplayMetrics dm = game.getResources().getDisplayMetrics();
        ViewGroup.LayoutParams size = page("rank").getLayoutParams();
        // The edges are fractions of the screen taken off each side, so width is widthPixels times
        // (1 - 2 × 0.1) and height is heightPixels times (1 - 2 × 0.25); a 1000-pixel width gives
        // 800.
        assertEquals((int) (dm.widthPixels * (1 - 0.1f * 2)), size.width);
        assertEquals((int) (dm.heightPixels * (1 - 0.25f * 2)), size.height);
    }

    @Test
    public void assetPagesAreReadFromTheAppsAssetsAndOthersAreLoaded() {
        // A path starting with "/" is read from the app's assets and loaded as data with the asset
        // base URL, not through loadUrl.
        FCWebView.loadUrl("/page.html", "help");
        assertEquals("file:///android_asset/", shadowOf(page("help")).getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(shadowOf(page("help")).getLastLoadDataWithBaseURL().data.contains("asset page"));
        assertNull(shadowOf(page("help")).getLastLoadedUrl());

        // An asset that does not exist loads nothing at all.
        FCWebView.loadUrl("/missing.html", "gone");
        assertNull(shadowOf(page("gone")).getLastLoadDataWithBaseURL());

        FCWebView.loadUrl("https://lobby.test/help", "web");
        assertEquals("https://lobby.test/help", shadowOf(page("web")).getLastLoadedUrl());
    }

    @Test
    public void hideJavascriptAndTheInstanceCallsReachThePage() {
        FCWebView.show("http://lobby.test/a", 0, 0, "p");
        // setHide true makes the page GONE.
        FCWebView.setHide("p", true);
        assertEquals(View.GONE, page("p").getVisibility());
        FCWebView.sendJavascript("refresh()", "p");
        // sendJavascript loads the code with a "javascript:" prefix.
        assertEquals("javascript:refresh()", shadowOf(page("p")).getLastLoadedUrl());

        FCWebView instance = new FCWebView();
        // loadLocalUrl, unlike the static loadUrl, loads the asset path as a file URL.
        instance.loadLocalUrl("/page.html", "p");
        assertEquals("file:///android_asset/page.html", shadowOf(page("p")).getLastLoadedUrl());
        instance.loadHtmlString("http://lobby.test/", "<p>hi</p>", "p");
        assertEquals("<p>hi</p>", shadowOf(page("p")).getLastLoadDataWithBaseURL().data);
        instance.reload("p");
        // stopLoading does not add to the reload count.
        instance.stopLoading("p");
        assertEquals(1, shadowOf(page("p")).getReloadInvocations());

        assertFalse(instance.canGoBack("p"));
        // Two history entries let the page go back; after going back it can go forward.
        shadowOf(page("p")).pushEntryToHistory("http://lobby.test/a");
        shadowOf(page("p")).pushEntryToHistory("http://lobby.test/b");
        assertTrue(instance.canGoBack("p"));
        assertFalse(instance.canGoForward("p"));
        instance.goBack("p");
        assertEquals(1, shadowOf(page("p")).getGoBackInvocations());
        assertTrue(instance.canGoForward("p"));
        instance.goForward("p");
        assertEquals(1, shadowOf(page("p")).getGoForwardInvocations());
        // An id with no page answers false rather than throwing.
        assertFalse(instance.canGoBack("none"));
    }

    @Test
    public void removeAndCloseAllTellTheEngine() throws Exception {
        FCWebView.show("http://lobby.test/1", 0, 0, "one");
        FCWebView.show("http://lobby.test/2", 0, 0, "two");
        // removeWebview returns true even for an id never opened, and neither it nor
        // removeFromParent tells the engine.
        assertTrue(FCWebView.removeWebview("one"));
        assertNull(FCWebView.getWebview("one"));
        assertTrue(FCWebView.removeWebview("never-opened"));
        FCWebView.removeFromParent("two");
        assertNull(FCWebView.getWebview("two"));
        assertTrue(Host.engine().isEmpty());

        FCWebView.show("http://lobby.test/3", 0, 0, "three");
        FCWebView.show("http://lobby.test/4", 0, 0, "four");
        ShadowLog.clear();
        // closeAllView sends the engine one close call per open page.
        FCWebView.closeAllView();
        assertNull(FCWebView.getWebview("three"));
        assertEquals(2, Host.engine().size());
        assertTrue(Host.engine().contains("nativeCloseWebview(four)"));
    }

    @Test
    public void linksAreRefusedWhenAnOpenPageOverlapsElseTheEngineDecides() {
        FCWebView.show("http://lobby.test/shop", 0, 0, "shop");
        WebViewClient client = client("shop");
        // A link to the shown page with a query is taken by the client without asking the engine;
        // any other link is handed to the engine and the client returns false.
        assertTrue(client.shouldOverrideUrlLoading(page("shop"), "http://lobby.test/shop?tab=2"));
        assertTrue(Host.engine().isEmpty());
        assertFalse(client.shouldOverrideUrlLoading(page("shop"), "http://other.test/"));
        assertEquals(Arrays.asList("nativeShouldStartLoadWithUrl(shop, http://other.test/)"),
                Host.engine());
    }

    @Test
    public void rechargeLinkWithoutItemStartsNothing() {
        FCWebView.show("http://lobby.test/pay", 0, 0, "pay");
        String link = "fcweb:{\"id\":\"android_rechargeNew\",\"data\":"
                + "{\"itemName\":\"\",\"userId\":\"7\",\"str\":\"menu\"}}";
        // A recharge link with an empty item is taken but starts no activity and tells the engine
        // nothing.
        assertTrue(client("pay").shouldOverrideUrlLoading(page("pay"), link));
        assertNull(shadowOf(game).getNextStartedActivityForResult());
        assertTrue(Host.engine().isEmpty());
    }

    @Test
    public void pageEventsReachTheEngine() throws Exception {
        FCWebView.show("http://lobby.test/event", 0, 0, "event");
        WebView page = page("event");
        client("event").onPageFinished(page, "http://lobby.test/event");
        pressBack(page);
        // After the back key closes the page, hiding it and touching it reports a second close.
        FCWebView.setHide("event", true);
        long now = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(Arrays.asList("nativeDidFinishLoad(event)", "nativeCloseWebview(event)",
                "nativeCloseWebview(event)"), Host.engine());
        // A load error removes the page.
        client("event").onReceivedError(page, -2, "offline", "http://lobby.test/event");
        assertNull(FCWebView.getWebview("event"));

        FCWebView.show("http://lobby.test/layer", 0, 0, "layer");
        ShadowLog.clear();
        // The back key on the page's layout also closes and removes the page.
        pressBack(FCWebView.getWebview("layer").getlayout());
        assertEquals(Arrays.asList("nativeCloseWebview(layer)"), Host.engine());
        assertNull(FCWebView.getWebview("layer"));
    }

    @Test
    public void hiddenHardKeyboardGivesThePagesTheFocusAgain() {
        FCWebView.show("http://lobby.test/chat", 0, 0, "chat");
        List<Integer> focusRequests = focusRequests(page("chat"));
        Configuration config = new Configuration(game.getResources().getConfiguration());
        config.hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_NO;
        // A hard keyboard being shown requests no focus; hiding it requests focus once on the
        // page.
        game.onConfigurationChanged(config);
        assertTrue(focusRequests.isEmpty());
        config.hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_YES;
        game.onConfigurationChanged(config);
        assertEquals(1, focusRequests.size());
    }

    /**
     * Robolectric's WebView has no size and no focus: the focus requests are counted where they
     * reach its provider, and a key goes to the page's key listener.
     */
    private static List<Integer> focusRequests(WebView page) {
        final List<Integer> requests = new ArrayList<Integer>();
        // The proxies wrap the provider and its view delegate, and calls other than requestFocus
        // go through unchanged.
        final Object provider = ReflectionHelpers.getField(page, "mProvider");
        final Object views = ReflectionHelpers.callInstanceMethod(provider, "getViewDelegate");
        final Object counting = Proxy.newProxyInstance(views.getClass().getClassLoader(),
                views.getClass().getInterfaces(), (proxy, method, args) -> {
                    if (method.getName().equals("requestFocus")) {
                        requests.add(1);
                    }
                    // Every call, counted or not, is forwarded to the real delegate, so the page
                    // behaves as before.
                    return method.invoke(views, args);
                });
        // The replacement implements only the interfaces of the provider's class, which is enough
        // for the provider field.
        ReflectionHelpers.setField(page, "mProvider", Proxy.newProxyInstance(
                provider.getClass().getClassLoader(), provider.getClass().getInterfaces(),
                (proxy, method, args) -> method.getName().equals("getViewDelegate")
                        ? counting : method.invoke(provider, args)));
        return requests;
    }

    private static void pressBack(View view) {
        // getListenerInfo is hidden API, reached by reflection to read the key listener the page
        // or layout registered.
        Object listeners = ReflectionHelpers.callInstanceMethod(view, "getListenerInfo");
        View.OnKeyListener onKey = ReflectionHelpers.getField(listeners, "mOnKeyListener");
        // The listener must consume the back key, which means returning true.
        assertTrue(onKey.onKey(view, KeyEvent.KEYCODE_BACK,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    }

    /**
     * Walks the tree depth first, in child order, and does not look inside a Button.
     */
    private static List<Button> buttons(View view) {
        List<Button> found = new ArrayList<Button>();
        if (view instanceof Button) {
            found.add((Button) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(buttons(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }
}
