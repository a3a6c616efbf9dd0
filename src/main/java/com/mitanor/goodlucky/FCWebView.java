/*
 * Bridges native code to a set of DreamWebView instances, each keyed by a string identification
 * and kept in one static map shared by all static and instance methods. init must run first: it
 * stores the Activity that every later UI-thread post, system-service lookup and view construction
 * uses, then posts a one-off activation request that sends the channel, the Wi-Fi MAC address and
 * a natively computed code to the lobby server. Most display calls hop onto the UI thread and get
 * or create a view by identification, while the navigation helpers act only on views that already
 * exist. Load decisions and lifecycle events are passed back to native code through the native
 * methods.
 */
package com.mitanor.goodlucky;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class FCWebView {
    
    /**
     * Assigned only by initClient.
     */
    protected WebViewClient client;
    protected LinearLayout root;
    protected WebView webView;
    protected String identification;
    /**
     * Holds at most one view per identification, and every static and instance method reads or
     * writes this single map.
     */
    protected static HashMap<String,DreamWebView> instanceMap = new HashMap<String,DreamWebView>();
  
    /**
     * Stays null until init runs, so any method that dereferences it before then throws.
     */
    private static Activity mContext = null;
    
    /**
     * The posted runnable runs on the thread whose Looper the static handler was bound to when the
     * class was loaded.
     */
    public static void init(Activity context){
        mContext = context;
        handler.post(runnable);
       }
    
    private static Handler handler=new Handler();
    
    // Reports the device MAC address and its native verification code to the activation endpoint
    static Runnable runnable=new Runnable(){

        @Override
        public void run() {
            // Asks native code for the verification value for channel "3" and this MAC, then
            // passes that value to LoadUrl as idt.
            WifiManager wifi = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
            WifiInfo winfo = wifi.getConnectionInfo();
            nativeSetVerification("3",winfo.getMacAddress());
            LoadUrl("3",winfo.getMacAddress(),nativeSetVerification("3",winfo.getMacAddress()));
        }
        
    };
    
    /**
     * Sends a single GET and ignores the response; any failure, including a missing lobby_url or
     * meta-data bundle, is caught and only printed.
     */
    public static void LoadUrl(String ch,String mac,String idt){
        try {
            String strURL = lobbyUrl() + "/lobby/adsdk/activate.android?ch="+ch+"&mac="+mac+"&idt="+idt;
            // Drops any still-pending post of the activation runnable from the handler queue.
            handler.removeCallbacks(runnable);
            
            HttpGet httpRequest = new HttpGet(strURL);
            HttpClient httpclient = new DefaultHttpClient();
            httpclient.execute(httpRequest);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    // The lobby's address, from the manifest's meta-data "lobby_url"
    private static String lobbyUrl() throws PackageManager.NameNotFoundException {
        return mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(),
                PackageManager.GET_META_DATA).metaData.getString("lobby_url");
    }

    /**
     * Gets or creates the view; a repeated identification returns the existing instance rather
     * than a new one.
     */
    public static DreamWebView newWebview(String idi){
        DreamWebView view  = instanceMap.get(idi);
        if (null == view) {
            view  = new DreamWebView(mContext,idi);
            Log.i("webview", "DreamWebView newview: " + idi);
            instanceMap.put(idi, view);
        }
        return view;
    }
    
    /**
     * Removal happens later on the UI thread, so the return is true even when no view is
     * registered under idi.
     */
    public static boolean removeWebview(final String idi){
    	   mContext.runOnUiThread(new Runnable() {

		      @Override
		      public void run() {
		    	  DreamWebView view  = instanceMap.get(idi);
		          if (null != view) {
		              view.close();
		              Log.w("webview", "close view: " + idi);
		              instanceMap.remove(idi);
		          }
		      }
    	  });
        return true;
    }
    
    public static DreamWebView getWebview(String idi){
        return   instanceMap.get(idi);
    }
    
    
    /**
     * Margins are fractions: leftAndRight 0.1 and topAndBottom 0.05 pass 0.1, 0.05, 0.8 and 0.9 to
     * setRect, the last two being 1 minus twice each margin.
     */
    public static void showWithEdge(final String url, final float leftAndRight,final float topAndBottom,final  String identification){
        System.out.println( "url = " + url + " leftAndRight = "+leftAndRight+" topAndBottom = " + topAndBottom + " identification = "+identification );
        mContext.runOnUiThread(new Runnable() {

            @Override
            public void run() {
            	Log.i("dream", "newWebview showWithEdge: " + identification);
                DreamWebView view = newWebview(identification);
                view.setRect(leftAndRight, topAndBottom, 1-leftAndRight*2, 1-topAndBottom*2);
                view.webcallUrl(url);
            }
        });
    }    
  
    
    /**
     * Creates or reuses the view and loads url, without setting a rect.
     */
    public static void show(final String url, final int width,final int height,final  String identification){
        mContext.runOnUiThread(new Runnable() {

            @Override
            public void run() {
            	Log.i("dream", "newWebview show: " + identification);
                DreamWebView view = newWebview(identification);
                view.webcallUrl(url);
            }
        });
    }
    

    
    /**
     * Uses newWebview, so calling this with an unknown identification first creates a view for it.
     */
    public static void setHide(final String identification, final boolean hide){
        mContext.runOnUiThread(new Runnable() {

            @Override
            public void run() {
            	Log.i("dream", "newWebview setHide: " + identification);
                DreamWebView view = newWebview(identification);
                view.setWebViewVisible(!hide);
            }
        });
    }
    public static void removeFromParent(final String identification){
    	removeWebview(identification);
    }
    
    /**
     * Any URL not containing "tel:" is loaded into the same WebView; returning true means the
     * WebView never handles a link itself, so tel: links do nothing.
     */
    protected void initClient(){
         client = new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
            	if (url.indexOf("tel:") < 0)
            	{
            		view.loadUrl(url);
            	}
                return true;
            }
        };
    }
    
    public static void setEdgeInserts(int left,int top, int right ,int bottom ,final String identification){
        
    }
    public void setEdgeInserts(int left,int top, int right ,int bottom ){
        
    }
    
    /**
     * Unlike show, this runs on the caller's thread rather than being posted to the UI thread.
     */
    public static void loadUrl(final String url,final String identification){
    	Log.i("dream", "newWebview loadUrl: " + identification);
        DreamWebView view = newWebview(identification);
        view.webcallUrl(url);
    }
    public void loadUrl(String url){

    }
    /**
     * These instance helpers do nothing when no view is registered under the identification.
     */
    public void loadLocalUrl(String htmlName,String identification){
        DreamWebView view = getWebview(identification);
        if (null != view) {
            view.loadLocalUrl(htmlName);
        }
    }
 
    public void loadHtmlString(String baseUrl,String data,String identification){
        DreamWebView view = getWebview(identification);
        if (null != view) {
            view.loadHtmlString(baseUrl, data);
        }
    }
    public void reload(String identification){
        DreamWebView view = getWebview(identification);
        if (null != view) {
            view.reload();
        }
    }
    public void stopLoading(String identification){
        DreamWebView view = getWebview(identification);
        if (null != view) {
            view.stopLoading();
        }
    }
    public void goBack(String identification){
        DreamWebView view = getWebview(identification);
        if (null != view) {
            view.goBack();
        }
    }
    public void goForward(String identification){
        DreamWebView view = getWebview(identification);
        if (null != view) {
            view.goForward();
        }      
    }
    
    /**
     * An unknown identification gives false rather than null.
     */
    public Boolean canGoBack(String identification){
        DreamWebView view = getWebview(identification);
        if (null != view) {
            return view.canGoBack();
        }
        return false;
    }
    public Boolean canGoForward(String identification){
        DreamWebView view = getWebview(identification);
        if (null != view) {
            return view.canGoForward();
        }
        return false;
    }
    public static void sendJavascript(String code,String identification){
        DreamWebView view = getWebview(identification);
        if (null != view) {
            view.sendJavascript(code);
        }
    }    
    public void setScalesPageToFit(Boolean yesOrNo){
        
    }
    
    
 
    
    /**
     * Implemented in native code loaded elsewhere.
     */
    public static native void nativeDidFailLoad(String idi);
    public static native void nativeDidFinishLoad(String idi);
    public static native void nativeCloseWebview(String idi);
    public static native String nativeSetVerification(String ch,String mac);
    private static native boolean  nativeShouldStartLoadWithUrl(String idi,String url);
    /**
     * When the keyboard hides, each registered view's WebView requests focus, and the last view in
     * iteration order ends up holding it.
     */
    public static void notifyKeyboardState(boolean bShow){
        if (!bShow) {
            Iterator<String> iter = instanceMap.keySet().iterator();       
            while (iter.hasNext())  
            {     
                DreamWebView v = instanceMap.get(iter.next());
                if (null != v) {
                    v.getWebview().requestFocus();
                }
            }
        }
    }
    public static boolean shouldStartLoadWithUrl(final String identification,final String url){
        Iterator<String> iter = instanceMap.keySet().iterator();       
        while (iter.hasNext())  
        {     
            DreamWebView v = instanceMap.get(iter.next());
            if (null != v ) {
            	if((v.getUrl().contains(url) || url.contains(v.getUrl()))) {
            		return false; 
            	}
            }
        } 
        
        return nativeShouldStartLoadWithUrl(identification, url);
    }
    /**
     * Tells native code about each identification before clearing the map, but close is not called
     * on the views here.
     */
    public static void closeAllView(){
        Iterator<String> iter = instanceMap.keySet().iterator();       
        while (iter.hasNext())  
        {     
            String identification = iter.next();
            nativeCloseWebview(identification);
        }  
        instanceMap.clear();
    }
}
