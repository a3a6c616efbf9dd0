/*
 * Hosts WebViews inside one shared full-screen RelativeLayout laid over the activity's content,
 * each instance keyed by an id string that it hands to FCWebView callbacks. The first constructor
 * call builds the layout, reads the display metrics and starts a 500 ms timer whose messages
 * redraw the layout; later instances reuse these through static fields. Each instance configures
 * its WebView and starts hidden until webcallUrl shows it, loads an asset page or remote URL and
 * adds a back button. Clicked links are decoded and either routed to an in-app payment call or
 * vetted by FCWebView.shouldStartLoadWithUrl.
 */
package com.mitanor.goodlucky;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mitanor.luckyStar.vn.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JavaScript is turned on in the constructor, so the lint warning for it is suppressed for the
 * whole class.
 */
@SuppressLint("SetJavaScriptEnabled")
public class DreamWebView {
    private WebView webview = null;
    /**
     * Shared by every instance and only assigned while still null, so every later instance adds
     * its WebView to this same layout.
     */
    private static RelativeLayout mLayout = null;
    private boolean mVisible = false;
    /**
     * Overwritten by each constructor call, so static helpers such as CloseWebview use the
     * activity passed most recently.
     */
    private static Activity context;
    private String mIdi;
    // The newest view, which CloseWebview closes
    private static DreamWebView current;
    /**
     * Last URL, script or base URL handed to this view; shouldOverrideUrlLoading skips its checks
     * when a clicked link decodes to exactly this string.
     */
    private String mUrl;
    private static LinearLayout.LayoutParams ButtonParams;
    /**
     * Screen size in pixels, read once together with the layout; setRect scales its fractions by
     * it.
     */
    private static DisplayMetrics mDm = null;
    public  DreamWebView(Activity mcontext, String idi) {

        context = mcontext;
        mIdi = idi;
        current = this;
        mUrl = "";
        // Only the first instance builds the layout, its key listener and the redraw timer, so the
        // timer task is scheduled once.
        if (mLayout == null) {
            mDm = new DisplayMetrics();
            mcontext.getWindowManager().getDefaultDisplay().getMetrics(mDm);

            mLayout = new RelativeLayout(mcontext);
            ViewGroup.LayoutParams flayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT);
            mLayout.setLayoutParams(flayoutParams);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT);
            context.addContentView(mLayout, layoutParams);
            // Back pressed on the shared layout closes every view through FCWebView.closeAllView
            // and consumes the key; other keys are left unhandled.
            mLayout.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v,
                                     int keyCode, KeyEvent event) {
                    boolean ret = false;
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            FCWebView.closeAllView();
                            ret = true;
                            break;
                    }
                    return ret;
                }
            });
            // First run after 1 ms, then every 500 ms; each run posts message 1000 to mHandler.
            timer.scheduleAtFixedRate(new MyTask(), 1, 500);
        }

        // WebViewImp drops a second tap that comes within the double-tap timeout.
        webview = new WebViewImp(mcontext);
        ViewGroup.LayoutParams flayoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        webview.setLayoutParams(flayoutParams);
        WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);
        settings.setUseWideViewPort(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        // Web SQL databases and the app cache are kept in the app's private 'database' and 'cache'
        // directories.
        String dbPath = context.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        settings.setDatabasePath(dbPath);
        settings.setAppCacheEnabled(true);
        // 8 * 1024 * 1024 = 8,388,608 bytes of app cache.
        settings.setAppCacheMaxSize(8 * 1024 * 1024);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        String appCacheDir = context.getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
        settings.setAppCachePath(appCacheDir);

        settings.setAllowFileAccess(true);
        settings.setLoadWithOverviewMode(true);
        webview.setScrollContainer(true);
        webview.requestFocus(View.FOCUS_DOWN);
        webview.setVerticalScrollBarEnabled(false);
        webview.setHorizontalScrollBarEnabled(false);
        // Only an animation already set on the view gets the listener, which redraws the shared
        // layout when it ends.
        if (webview.getAnimation() != null) {
            webview.getAnimation().setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    mLayout.invalidate();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
        }

        webview.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // A tap on a hidden view closes it through the native callback and
                        // consumes the event instead of focusing it.
                        if (webview.getVisibility() == View.GONE) {
                            FCWebView.nativeCloseWebview(mIdi);
                            return true;
                        }
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                    }
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP: {
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                    }
                }
                // Returning false lets the WebView still handle every touch itself after the focus
                // work above.
                return false;
            }
        });
        webview.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v,
                                 int keyCode, KeyEvent event) {
                boolean ret = false;
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK: {
                        // Back on the WebView closes only this view by its id, unlike the layout
                        // listener, which closes all views.
                        FCWebView.nativeCloseWebview(mIdi);
                        ret = true;
                    }
                    break;
                }
                return ret;
            }
        });

        webview.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String url_ = url;
                try {
                    // Turns %xx escapes back into characters and '+' into spaces, so the JSON
                    // payload below can be parsed.
                    url_ = URLDecoder.decode(url);
                } catch (IllegalArgumentException e) {
                    // a stray '%' leaves the link as it came
                }
                // A link equal to the last loaded URL skips both checks below and goes straight to
                // default handling.
                if (!mUrl.equals(url_)) {
                    Log.i("dream", "FCWebView.nativeShouldStartLoadWithUrl " + url_);

                    // The JSON object runs from the first '{' to the end, e.g.
                    // fcweb:x{"id":"android_rechargeNew","data":{...}} gives link = {"id":...}.
                    if (url_.indexOf("fcweb:") == 0) {
                        int index = url_.indexOf("{");

                        if (index >= 0 && index < url_.length()) {
                            String link = url_.substring(index, url_.length());

                            try {
                                JSONObject jsonObj = new JSONObject(link);

                                String id = jsonObj.getString("id");
                                // Only this id is handled here: its three data fields go to
                                // GameSocial.payItem and the load is cancelled; a missing key
                                // makes getString throw, which is logged, and the link then falls
                                // through to shouldStartLoadWithUrl.
                                if (id != null && id.equalsIgnoreCase("android_rechargeNew")) {
                                    JSONObject dataJsonObj = jsonObj.getJSONObject("data");

                                    if (dataJsonObj != null) {
                                        String itemName = dataJsonObj.getString("itemName");
                                        String userId = dataJsonObj.getString("userId");
                                        String str = dataJsonObj.getString("str");

                                        GameSocial gameSocial = new GameSocial();
                                        gameSocial.payItem(view, itemName, userId, str);
                                    }

                                    return true;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // FCWebView decides every other link; a false answer cancels the load by
                    // returning true.
                    if (!FCWebView.shouldStartLoadWithUrl(mIdi, url_)) {
                        return true;
                    }
                }
                // The default handling gets the original, undecoded URL.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Focuses the loaded page, hides the back button and reports the finished load
                // under this view's id.
                webview.setFocusable(true);
                webview.requestFocus();
                if (buttonOK != null) {
                    buttonOK.setVisibility(View.GONE);
                }
                FCWebView.nativeDidFinishLoad(mIdi);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any load error removes the view through FCWebView by id.
                FCWebView.removeFromParent(mIdi);
            }
        });
        webview.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
            }
        });

        // New views start hidden until webcallUrl shows them; the layout is made visible again in
        // case close had hidden it.
        setWebViewVisible(false);
        mLayout.addView(webview);
        mLayout.setVisibility(View.VISIBLE);

        Log.i("dream", "new webview: " + mIdi);
    }

    /**
     * Creates a missing directory one level deep with mkdir and reports whether it then exists; an
     * existing plain file also gives true.
     */
    private static boolean isExist(String path) {
        File file = new File(path);
        if (!file.exists()) {
            file.mkdir();
            return file.exists();
        }
        return true;
    }

    public WebView getWebview() {
        return webview;
    }

    public RelativeLayout getlayout() {
        return mLayout;
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * Works on the most recently constructed instance, not necessarily the one on screen, and
     * posts to the UI thread because it touches views; after hiding the button it reports the
     * close to FCWebView and then to the native layer.
     */
    public static void CloseWebview() {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (current.webview != null) {
                    current.webview.setFocusable(false);
                    current.webview.requestFocus();
                }
                if (current.buttonOK != null) {
                    current.buttonOK.setVisibility(View.GONE);
                }
                FCWebView.nativeCloseWebview(current.mIdi);
                nativeCloseLayer();
            }
        });
    }

    /**
     * Only toggles the WebView; the shared layout's visibility is left as it is.
     */
    public void setWebViewVisible(boolean visible) {
        mVisible = visible;
        webview.setVisibility(mVisible ? View.VISIBLE : View.GONE);
    }

    public void setviewPosition(int x, int y, int w, int h) {
    }

    /**
     * Arguments are fractions of the screen: on 1080x1920, setRect(0.1f, 0.2f, 0.5f, 0.5f) gives a
     * 540x960 view at x=108, y=384; sizes are truncated by the int cast.
     */
    public void setRect(float x, float y, float w, float h) {
        ViewGroup.LayoutParams flayoutParams = webview.getLayoutParams();
        flayoutParams.width = (int) (mDm.widthPixels * w);
        flayoutParams.height = (int) (mDm.heightPixels * h);
        webview.setLayoutParams(flayoutParams);
        webview.setX(mDm.widthPixels * x);
        webview.setY(mDm.heightPixels * y);
    }

    /**
     * Runs on the Timer's own thread, so it only posts a message and leaves the view work to
     * mHandler.
     */
    private class MyTask extends TimerTask {
        public void run() {
            Message message = new Message();
            message.what = 1000;
            mHandler.sendMessage(message);
        }
    }

    /**
     * Created by the first webcallUrl call on this instance and reused afterwards; hidden when a
     * page finishes loading or the view is closed.
     */
    private Button buttonOK;

    /**
     * Reads one byte at a time until -1 and decodes with the platform default charset; an
     * IOException yields an empty string, and the caller closes the stream.
     */
    private String readStream(InputStream inputStream) {
        String ret;
        try {
            ByteArrayOutputStream oStream = new ByteArrayOutputStream();
            while (true) {
                int value = inputStream.read();
                if (value == -1) {
                    break;
                }
                oStream.write(value);
            }
            ret = oStream.toString();
        } catch (IOException e) {
            ret = "";
            Log.e("wenview", e.getMessage());
        }
        return ret;
    }

    public void webcallUrl(String urlstr) {
        mUrl = urlstr;
        setWebViewVisible(true);
        Log.i("dream", "webcallUrl = :" + mUrl);
        mVisible = true;
        if (mUrl.charAt(0) == '/') {
            AssetManager asset = context.getAssets();
            String path = mUrl.substring(1);
            InputStream stream = null;
            try {
                stream = asset.open(path);
            } catch (IOException e) {
                Log.e("wenview", e.getMessage());
            }
            if (stream != null) {
                String htmlContext = readStream(stream);
                try {
                    webview.loadDataWithBaseURL("file:///android_asset/", htmlContext, "text/html", "UTF-8", null);
                    stream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            webview.loadUrl(mUrl);
            webview.setBackgroundColor(Color.TRANSPARENT);
            webview.getSettings().setLoadsImagesAutomatically(true);
        }
        // Later calls only show the existing button; the first call creates it and adds it over
        // the activity content, 31 dp square.
        if (buttonOK != null) {
            buttonOK.setVisibility(View.VISIBLE);
            return;
        }
        buttonOK = new Button(context);
        buttonOK.setBackgroundResource(R.drawable.back);
        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Same close sequence as CloseWebview, but for this instance's id.
                buttonOK.setVisibility(View.GONE);
                FCWebView.nativeCloseWebview(mIdi);
                nativeCloseLayer();
            }
        });
        ButtonParams = new LinearLayout.LayoutParams(dip2px(context, 31), dip2px(context, 31));
        context.getWindow().addContentView(buttonOK, ButtonParams);
    }

    /**
     * Adding 0.5 before truncation rounds to nearest: 31 dp at density 1.5 is 46.5 + 0.5 = 47 px,
     * at 2.75 it is 85.25 + 0.5 = 85 px.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    // Periodically redraws the layout while it is visible
    private static Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1000) {
                // Redraw is skipped while the layout is absent or not VISIBLE.
                if (mLayout != null && mLayout.getVisibility() == View.VISIBLE) {
                    mLayout.invalidate();
                    mLayout.refreshDrawableState();
                }
            }
            super.handleMessage(msg);
        }
    };
    /**
     * One Timer for the class; the constructor schedules on it only while mLayout is still null.
     */
    private static Timer timer = new Timer();

    private class WebViewImp extends WebView {
        private long preTouchTime = 0;

        public WebViewImp(Context context) {
            super(context);
        }

        // Swallows the second tap of a double tap
        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                long currentTouchTime = System.currentTimeMillis();
                // An UP within the double-tap timeout of the previous UP is consumed without
                // dispatch; the time is still updated, so a third quick tap is dropped as well.
                // With preTouchTime starting at 0 the first tap always passes.
                if (currentTouchTime - preTouchTime <= ViewConfiguration.getDoubleTapTimeout()) {
                    preTouchTime = currentTouchTime;
                    return true;
                }
                preTouchTime = currentTouchTime;
            }
            return super.dispatchTouchEvent(ev);
        }
    }

    //call javascript function
    public void sendJavascript(String script) {
        // The script is also stored as mUrl, so a clicked link equal to it skips the URL checks.
        mUrl = script;
        webview.loadUrl("javascript:" + script);
    }

    public void loadLocalUrl(String url) {
        mUrl = url;
        webview.loadUrl("file:///android_asset" + url);
    }

    public void loadHtmlString(String baseUrl, String data) {
        mUrl = baseUrl;
        // Null MIME type and encoding leave the choice to the WebView's defaults.
        webview.loadDataWithBaseURL(baseUrl, data, null, null, null);
    }

    public void reload() {
        webview.reload();
    }

    public void stopLoading() {
        webview.stopLoading();
    }

    public void goBack() {
        webview.goBack();
    }

    public void goForward() {
        webview.goForward();
    }

    public Boolean canGoBack() {
        return webview.canGoBack();
    }

    public Boolean canGoForward() {
        return webview.canGoForward();
    }

    /**
     * Clears this view's history and cache, detaches and destroys it, so the instance cannot load
     * again; clearCache(true) also removes disk files shared by every WebView in the app. The
     * layout is hidden only once it has no children left.
     */
    public void close() {
        webview.destroyDrawingCache();
        webview.clearHistory();
        webview.clearCache(true);
        mLayout.removeView(webview);
        webview.removeAllViews();
        webview.destroy();
        if (mLayout.getChildCount() == 0) {
            mLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Implemented in native code; called right after the FCWebView close callback.
     */
    public static native void nativeCloseLayer();
}
