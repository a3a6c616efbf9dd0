/*
 * Hosts the Cocos2d-x game in an activity that loads the native "cocos2djs" library and ties
 * several SDKs to its lifecycle. onCreate logs the app's signing-key hashes, reads inbound and
 * deferred app links, initialises GameSocial, FCWebView and FCUtlJni, starts Umeng analytics once
 * and picks a download directory. onResume and onPause mirror each other: they log Facebook
 * events, toggle Unicorn notifications, switch the GameSocial unread listener and report to Umeng.
 * The static mInstance is set in onCreate, and the posted runnable, the exit dialog and
 * startMobclickAgent all read it, so they rely on onCreate having run first.
 */
package com.mitanor.luckyStar.vn;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

import bolts.AppLinks;

import com.mitanor.DreamFileDownloader.DreamFileDownloader;
import com.mitanor.DreamUtil;
import com.mitanor.goodlucky.FCUtlJni;
import com.mitanor.goodlucky.FCWebView;
import com.mitanor.goodlucky.GameSocial;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.Unicorn;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.cocos2dx.lib.Cocos2dxActivity;

public class GoodluckyActivity extends Cocos2dxActivity{
	 static {
	        System.loadLibrary("cocos2djs");
	    }
	
	/**
	 * The activity from the most recent onCreate; static callbacks and startMobclickAgent reach
	 * the activity through it.
	 */
	private static GoodluckyActivity mInstance = null;
	/**
	 * Process-wide flag that makes Umeng setup run once; onResume and onPause report to
	 * MobclickAgent only after it is set.
	 */
	public static boolean hasStartMobclickAgent = false;
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState){
    	super.onCreate(savedInstanceState);
    	 try {
             PackageInfo info = getPackageManager().getPackageInfo(
                     "com.mitanor.luckyStar.vn", 
                     PackageManager.GET_SIGNATURES);
             // Each signing certificate is hashed with SHA and logged in Base64 under "KeyHash:";
             // if the package or the algorithm is not found, nothing is logged and startup goes
             // on.
             for (Signature signature : info.signatures) {
                 MessageDigest md = MessageDigest.getInstance("SHA");
                 md.update(signature.toByteArray());
                 Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
             }
         } catch (PackageManager.NameNotFoundException e) {

         } catch (NoSuchAlgorithmException e) {

         }

        // Must be assigned before the runnable below and startMobclickAgent, because both read
        // mInstance.
        mInstance = this;
        Uri targeturl = AppLinks.getTargetUrlFromInboundIntent(mInstance, getIntent());
        if (targeturl != null) {
            Log.i("Activity", "App Link Target URL: " + targeturl.toString());
        }
        // The completion handler is empty, so deferred link data is fetched but not used here.
        AppLinkData.fetchDeferredAppLinkData(mInstance,
                new AppLinkData.CompletionHandler() {
                    @Override
                    public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                    }
                });

        // Called from onCreate on the main thread, runOnUiThread runs these three inits at once
        // rather than queueing them.
        runOnUiThread(new Runnable() {
			@Override
			public void run() {
		        GameSocial.init(mInstance);
		        FCWebView.init(mInstance);
		        FCUtlJni.init(mInstance);
			}
		});
		
		
		startMobclickAgent();
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        //获取缓存空间
        mCachePath = "/data/data/"+this.getPackageName();
        // Internal fallback directory "/data/data/<package>/"; the trailing slash lets file names
        // be appended directly.
        mCachePath += "/";
        
        String sdPath = DreamUtil.getSDPath();
        // A non-empty external path gets the game's own subfolder appended; a null or empty one
        // falls back to the internal cache path.
        if(sdPath != null && sdPath.length() > 0){
        	sdPath += "/com.mitanor/GoodLuckyGameCenter/";
        	 //初始化下载路径
            DreamFileDownloader.init(this, sdPath);
        }else{
        	//初始化下载路径
            DreamFileDownloader.init(this, mCachePath);
        	
        }
    
    }
    
    @Override
    public void onResume(){
        super.onResume();

		AppEventsLogger.newLogger(this).logEvent("用户上线");
		Unicorn.toggleNotification(false);

		GameSocial.addUnreadCountChangeListener(true);
		
        final Intent intent = getIntent();

        // Replacing the intent after opening the service screen removes the extra, so a later
        // onResume does not open it again.
        if (intent.hasExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT.UNICORN")){
            //如果是网易通知栏消息，可以在这里处理点击事件，比如打开七鱼会话界面
            ConsultSource source = new ConsultSource(null, "客服精灵", "街机电玩城");
            Unicorn.openServiceActivity(mInstance, "客服精灵", source);
            setIntent(new Intent());
        }
        // Umeng session tracking starts only after startMobclickAgent has set the flag.
        if (hasStartMobclickAgent == true) {
            MobclickAgent.onResume(this);
        }
    }
    
    @Override
    public void onPause(){
        super.onPause();
        AppEventsLogger.newLogger(this).logEvent("用户离开");
        Unicorn.toggleNotification(true);
		GameSocial.addUnreadCountChangeListener(false);
        
		if (hasStartMobclickAgent == true) {
            MobclickAgent.onPause(this);	
        }
    }
    
    @Override
    protected void onDestroy() {

    	super.onDestroy();
        Unicorn.toggleNotification(true);
        // The helper is disposed and the static reference cleared, so a later activity does not
        // reuse a disposed helper.
        if(GameSocial.mHelper != null){
        	GameSocial.mHelper.dispose();
        }
		GameSocial.mHelper = null;
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		
		// Each result is passed to callbackManager first and then to GameSocial.
		GameSocial.callbackManager.onActivityResult(requestCode, resultCode, data);
	
		GameSocial.notifyActivityResult(requestCode, resultCode, data);
	}
    
    
    /**
     * 将bitmap转换成字节数组
     * @param bitmap
     * @return
     */
    public byte[] getBitmapByte(Bitmap bitmap){
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Compresses as JPEG at quality 100; closing a ByteArrayOutputStream does not discard its
        // buffer, so toByteArray still returns the bytes.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        try {
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }

    /**
     * 仿webView监听键盘事件回调函数
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the explicit NO and YES states notify FCWebView; any other value is ignored.
        if(newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO){
            FCWebView.notifyKeyboardState(true);
        }else if(newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES){
            FCWebView.notifyKeyboardState(false);
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return _onKeyDown(keyCode, event);
    }

    /*
     * 按键监听
     */
    public boolean _onKeyDown(int pKeyCode, KeyEvent pKeyEvent) {
        // Every key reports as handled, so no key reaches the default handling; only BACK does
        // anything, opening the exit dialog.
        switch (pKeyCode) {
            case KeyEvent.KEYCODE_BACK:
                showExit();
                break;
        }
        return true;
    }

    public void showExit(){
        new AlertDialog.Builder(this).setTitle("确认退出吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Confirming finishes the activity and then kills the process; the
                        // negative button only dismisses the dialog.
                        mInstance.finish();
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }).setNegativeButton("返回", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog,int which) {
            }
        }).show();
    }
    
    private static Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    
    /**
     * 缓存目录路径
     */
    private static String mCachePath;
    
    public static void startMobclickAgent() {
        // The flag is set before the Umeng calls, so repeated calls from onCreate or elsewhere
        // skip setup.
        if (hasStartMobclickAgent == false) {

            hasStartMobclickAgent = true;
            //友盟测试模式
            MobclickAgent.updateOnlineConfig(mInstance);
            MobclickAgent.setDebugMode(true);	
        }
	}
	
}
