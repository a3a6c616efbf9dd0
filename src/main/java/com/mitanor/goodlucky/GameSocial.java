/*
 * Connects a Cocos2d-x game to Facebook login, an in-app billing helper, AppsFlyer and Facebook
 * event tracking, and the Unicorn customer-service chat, through static entry points and an
 * overridden payItem. init must run first: it stores the Activity, registers the Facebook login
 * callback once, fills the item table, and starts billing setup and AppsFlyer tracking. A purchase
 * starts in payItem, which looks up the item's gold amount and price and launches the billing flow
 * for the matching SKU. It then reaches the purchase listener, which logs revenue and consumes the
 * SKU, and notifyActivityResult, which builds a signed result string for the game. These steps
 * share static state (price, menu, mUserId, mItemId) set by the most recent payItem call, while
 * land passes login results to native code on the GL thread.
 */
package com.mitanor.goodlucky;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import com.android.vending.util.AppsFlyerInfo;
import com.android.vending.util.DreamIabHelper;
import com.android.vending.util.IabResult;
import com.android.vending.util.Inventory;
import com.android.vending.util.MD5;
import com.android.vending.util.Purchase;
import com.appsflyer.AppsFlyerLib;
import com.mitanor.InAppPay;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.StatusBarNotificationConfig;
import com.qiyukf.unicorn.api.UICustomization;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.UnreadCountChangeListener;
import com.qiyukf.unicorn.api.YSFOptions;
import com.qiyukf.unicorn.api.YSFUserInfo;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class GameSocial extends InAppPay {
	
	private static final String TAG = "GameSocial";
	/**
	 * Billing helper created by initGooglePlay on each init call; the purchase, inventory and
	 * consume listeners and notifyActivityResult all use it, so init must have run before payItem.
	 */
	public static DreamIabHelper mHelper;
	/**
	 * Activity handed to init; UI-thread hops, toasts, billing setup and tracking calls all go
	 * through it, so it must be set before any other entry point is used.
	 */
	private static Activity mContext = null;
	/**
	 * Key of the item most recently passed to payItem; notifyActivityResult reports the billing
	 * outcome under this key.
	 */
	public static String mItemId = null;
	public static String userId=null;
	/**
	 * gold holds the amount that payItem parses from the item table, and it selects the SKU; menu
	 * holds the caller's menuInfo, which goes with the billing request and into the result
	 * signature.
	 */
	private static String gold=null,menu=null;
	/**
	 * Price of the last item started by payItem, read afterwards for Facebook, AppsFlyer and
	 * purchase-validation revenue in USD; it is 0 until payItem parses a price.
	 */
	private static double price=0;
	/**
	 * Non-null once init has run, so the Facebook login callback is registered only on the first
	 * init call.
	 */
	private static GameSocial mGameSocial = null; 
	/**
	 * Maps an item key to a JSON string with gold and price fields; init fills it and payItem
	 * reads it.
	 */
	private static HashMap<String, String> mItemList = new HashMap<String,String>();
	public static CallbackManager callbackManager = null;
	/**
	 * userId from payItem parsed to an int; it is used for the billing request and again in the
	 * result signature.
	 */
	private static int mUserId=0;
	
	
	/**
	 * SKU chosen by the last payItem from the parsed gold amount.
	 */
	public static String SKU_gold="";
	/**
	 * The nine consumable SKUs: payItem maps a gold amount onto one of them, and the purchase and
	 * inventory listeners consume only these.
	 */
	public static String gold_1 = "gold_20000";
	public static String gold_2 = "gold_40000";
	public static String gold_3 = "gold_60000";
	public static String gold_4 = "gold_100000";
	public static String gold_5 = "gold_230000";
	public static String gold_6 = "gold_430000";
	public static String gold_7 = "gold_660000";
	public static String gold_8 = "gold_1100000";
	public static String gold_9 = "gold_2160000";
	
	
	public static void openLog(boolean open) {
		
	}
	public static void setAppKey(String appKey) {
		
	}
	public static void setWXAppId(String appId, String appSecret) {
		
	}
	
	public static void setSupportQzoneSSO(boolean open) {
		
	}
	
	public static void setQQAppId(String appId, String appKey) {
		
	}
	
	public static void setSupportSinaSSO(boolean open) {
		
	}
	
	public static boolean isOauthWithPlatform(int pPlatformType) { 
		return false;
	}
	
	public static void doLogin(int pPlatformType)
	{
		// Facebook login has to start on the UI thread; the outcome arrives in the callback
		// registered by init, so init must have run first.
		mContext.runOnUiThread(new Runnable() {
			public void run() {
				Log.d(TAG,"调用登陆");
				LoginManager.getInstance().logInWithReadPermissions(mContext, Arrays.asList("public_profile", "user_friends"));  
			}
		});    	
	}
    /**
     * Hands login data to native code on the Cocos2d-x GL thread, wrapping the inserted fields in
     * the begin and end calls that bracket one batch of account data.
     */
    private static void land(final String openid, final String nickname){  
        Cocos2dxHelper.runOnGLThread(new Runnable() {  
            @Override  
            public void run() {  
                nativeBeginInsertAccountData();  
                nativeInsertAccountData("usid", openid);
                // substring(0, 7) needs at least seven characters in nickname, otherwise it throws
                // StringIndexOutOfBoundsException; e.g. "abcdefghi" becomes "fbabcdefg".
                nativeInsertAccountData("userName", "fb"+nickname.substring(0, 7));
                nativeInsertAccountData("responseCode", "200");
                nativeEndInsertAccountData();  
            }  
        });  
    }
	@Override
	public void payItem(WebView webview, final String itemId,final String userId,final String menuInfo)
	{
		// The parent class handles the request first; the SKU selection and billing launch below
		// then run on the UI thread.
		super.payItem(webview,itemId,userId,menuInfo);  
		mContext.runOnUiThread(new Runnable() {
			@SuppressLint("ShowToast")
			public void run() {
				//itemId为当前的充值档位，需要写个一一对应的方法，将档位和充值商品的SKU一一对应上。
				//支付开始。
				mItemId = itemId;
                // org.json's getString turns the numeric gold value 20000 into the string "20000",
                // which is the form the comparisons below expect.
                String itemInfo = mItemList.get(mItemId);
                if (itemInfo != null) {
                	try {
                		JSONObject jsonObj = new JSONObject(itemInfo);
                		if (jsonObj != null) {
                			gold=jsonObj.getString("gold");
                			price=jsonObj.getDouble("price");
                		}
                	} catch (Exception e) {
                		
                	}
                }   	
				// Billing starts only when itemId is non-empty and found in the table. Example:
				// "gold_20000" yields gold "20000" and price 0.99, so SKU_gold becomes gold_20000.
				if(!"".equals(itemId) && itemInfo != null)
				{
	                if(gold.equals("20000")){
	                	SKU_gold = gold_1;
	                }else if(gold.equals("40000")){
	                	SKU_gold = gold_2;
	                }else if(gold.equals("60000")){
	                	SKU_gold = gold_3;
	                }else if (gold.equals("100000")){
	                	SKU_gold = gold_4;
	                }else if(gold.equals("230000")){
	                	SKU_gold = gold_5;
	                }else if (gold.equals("430000")){
	      			SKU_gold = gold_6;
	                }else if (gold.equals("660000")){
	      			SKU_gold = gold_7;
	                }else if (gold.equals("1100000")){
	      			SKU_gold = gold_8;
	                }else if (gold.equals("2160000")){
	      			SKU_gold = gold_9;
	                }
	                menu = menuInfo;
					// userId must be a decimal integer string; Integer.parseInt throws
					// NumberFormatException otherwise, before the purchase flow is launched.
					mUserId = Integer.parseInt(userId);
					// The result returns through mPurchaseFinishedListener and, via the Activity
					// result, through notifyActivityResult; menu travels with the request.
					mHelper.launchPurchaseFlow(mContext, SKU_gold, mUserId,mPurchaseFinishedListener,menu);						
				}
			}
		});	
	}

	public static void init(Activity context) {
		mContext = context;
		// Only the first call creates the instance, the CallbackManager and the login callback;
		// later calls just replace mContext and redo the steps after this block.
		if (mGameSocial == null) {
			mGameSocial = new GameSocial();
			callbackManager = CallbackManager.Factory.create();
			
			LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override  
                public void onSuccess(LoginResult loginResult) {  
                    AccessToken accessToken = loginResult.getAccessToken();  
                    Toast.makeText(mContext, "Đăng nhập thành công", Toast.LENGTH_LONG).show();
                    // Passes the Facebook user id and the access token string to land, which
                    // forwards them to native code.
                    land(accessToken.getUserId(),accessToken.getToken());
                    Log.d(TAG, "登陆成功" + "uid = "+accessToken.getUserId());
                }  
  
                @Override  
                public void onCancel() {  
                    Log.d(TAG, "登陆取消");  
                }  
  
                @Override  
                public void onError(FacebookException error) {  
                    Log.d(TAG, "登陆错误");  
                    Toast.makeText(mContext, "Thất bại, hãy dùng tk đã xác nhận để login", Toast.LENGTH_LONG).show();
                    
                }  
            });
	            
	       
		}
		// 商品 key -> 金币数量和价格
		mItemList.put("gold_20000", "{ \"gold\": 20000, \"price\": 0.99 }");
		mItemList.put("gold_40000", "{ \"gold\": 40000, \"price\": 1.99 }");
		mItemList.put("gold_60000", "{ \"gold\": 60000, \"price\":  2.99}");
		mItemList.put("gold_100000", "{ \"gold\": 100000, \"price\":  4.99}");		
		mItemList.put("gold_230000", "{ \"gold\": 230000, \"price\":  9.99 }");
		mItemList.put("gold_430000", "{ \"gold\": 430000, \"price\":  19.99 }");
		mItemList.put("gold_660000", "{ \"gold\": 660000, \"price\":  29.99 }");
		mItemList.put("gold_1100000", "{ \"gold\": 1100000, \"price\":  49.99  }");
		mItemList.put("gold_2160000", "{ \"gold\": 2160000, \"price\":  99.99  }");
		
		// put replaces any earlier value stored under the same key, so the last entry listed for a
		// key is the one payItem reads.
		mItemList.put("gold_6000", "{ \"gold\": 6000, \"price\": 6 }");
		mItemList.put("gold_12000", "{ \"gold\": 12000, \"price\": 12 }");
		mItemList.put("gold_18000", "{ \"gold\": 18000, \"price\": 18 }");
		mItemList.put("gold_30000", "{ \"gold\": 30000, \"price\": 30 }");
		mItemList.put("gold_60000", "{ \"gold\": 60000, \"price\": 60  }");
		mItemList.put("gold_120000", "{ \"gold\": 120000, \"price\": 120 }");
		mItemList.put("gold_180000", "{ \"gold\": 180000, \"price\": 180  }");
		mItemList.put("gold_300000", "{ \"gold\": 300000, \"price\": 300   }");
		mItemList.put("gold_600000", "{ \"gold\": 600000, \"price\": 600  }");
		
		mItemList.put("gold_1000", "{ \"gold\": 3000, \"price\": 1  }");
		mItemList.put("gold_50000", "{ \"gold\": 50000, \"price\": 30 }");
		mItemList.put("gold_100000", "{ \"gold\": 100000, \"price\": 60  }");
		mItemList.put("gold_200000", "{ \"gold\": 200000, \"price\": 120  }");
		mItemList.put("gold_280000", "{ \"gold\": 280000, \"price\": 180 }");
		mItemList.put("gold_480000", "{ \"gold\": 480000, \"price\": 300 }");
		mItemList.put("gold_960000", "{ \"gold\": 960000, \"price\": 600 }");
		
		// Billing setup and AppsFlyer start run on every init call, after mContext is set, because
		// both read it.
		initGooglePlay();
		
		initAppsFlyer();
	}

	public static void initGooglePlay(){
		
		 // Setup is asynchronous: inventory is queried only after setup reports success, and the
		 // helper object must exist before payItem launches a flow.
		 mHelper = new DreamIabHelper(mContext, MD5.base64Encodedpublickey);  		
		mHelper.enableDebugLogging(true);
		Log.e(TAG, "Starting setup");
		mHelper.startSetup(new DreamIabHelper.OnDreamSetupFinishedListener() {
			@Override
			public void onDreamSetupFinished(IabResult result) {
				Log.d(TAG, "Setup finished."); 
				if (!result.isSuccess()) {
					return;
				}
				if (mHelper == null) return;
				Log.d(TAG, "Setup successful. Querying inventory."); 
				// Querying right after setup lets mQueryFinishedListener consume owned SKUs that
				// were never consumed.
				mHelper.queryInventoryAsync(mQueryFinishedListener);
			}
		});
	}

	/**
	 * Instance listener passed by payItem; on success it logs revenue using the static price from
	 * that payItem call, then consumes the SKU so it can be bought again.
	 */
	DreamIabHelper.OnDreamPurchaseFinishedListener mPurchaseFinishedListener =
			new DreamIabHelper.OnDreamPurchaseFinishedListener(){
		@Override
		public void onDreamPurchaseFinished(IabResult result,
				Purchase purchase) 
		{ 
			Log.d(TAG, "购买操作完成:" + result + 
					", 购买的产品: " + purchase);
			if (mHelper == null) return;
			if (result.isFailure()) 
			{
				return;
			}

			//购买事件

			AppEventsLogger logger = AppEventsLogger.newLogger(mContext);
			// Revenue comes from the item table, e.g. 0.99 for gold_20000, and is always reported
			// in USD.
			logger.logPurchase(BigDecimal.valueOf(price), Currency.getInstance("USD"));
			payAppsFlyer();
			
			
			// Only purchases of the nine gold_1 to gold_9 SKUs are consumed; a purchase of any
			// other SKU is left unconsumed.
			if (purchase.getSku().equals(gold_1)) {				
				mHelper.consumeAsync(purchase, 
						mConsumeFinishedListener);				
			}else if (purchase.getSku().equals(gold_2)) {				
				mHelper.consumeAsync(purchase, 
						mConsumeFinishedListener);				
			}else if (purchase.getSku().equals(gold_3)) {				
				mHelper.consumeAsync(purchase, 
						mConsumeFinishedListener);				
			}else if (purchase.getSku().equals(gold_4)) {				
				mHelper.consumeAsync(purchase, 
						mConsumeFinishedListener);				
			}else if (purchase.getSku().equals(gold_5)) {				
				mHelper.consumeAsync(purchase, 
						mConsumeFinishedListener);				
			}else if (purchase.getSku().equals(gold_6)) {				
				mHelper.consumeAsync(purchase, 
						mConsumeFinishedListener);				
			}else if (purchase.getSku().equals(gold_7)) {				
				mHelper.consumeAsync(purchase, 
						mConsumeFinishedListener);				
			}else if (purchase.getSku().equals(gold_8)) {				
				mHelper.consumeAsync(purchase, 
						mConsumeFinishedListener);				
			}else if (purchase.getSku().equals(gold_9)) {				
				mHelper.consumeAsync(purchase, 
						mConsumeFinishedListener);				
			}
		}
	};

	/**
	 * Runs after billing setup and looks up an owned purchase for each of the nine SKUs.
	 */
	public static DreamIabHelper.QueryInventoryFinishedListener mQueryFinishedListener
	= new DreamIabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) 
		{
			if (mHelper == null) return;
			if (result.isFailure()) {
				return;
			}				
			Log.d(TAG, "查询成功！");		
			Purchase gold_1Purchase = inventory.getPurchase(gold_1);
			Purchase gold_2Purchase = inventory.getPurchase(gold_2);
			Purchase gold_3Purchase = inventory.getPurchase(gold_3);
			Purchase gold_4Purchase = inventory.getPurchase(gold_4);
			Purchase gold_5Purchase = inventory.getPurchase(gold_5);
			Purchase gold_6Purchase = inventory.getPurchase(gold_6);
			Purchase gold_7Purchase = inventory.getPurchase(gold_7);
			Purchase gold_8Purchase = inventory.getPurchase(gold_8);
			Purchase gold_9Purchase = inventory.getPurchase(gold_9);
			// The else-if chain consumes at most one purchase per query, the first owned one in
			// gold_1 to gold_9 order; any others stay owned until a later query.
			if (gold_1Purchase != null 
					&& verifyDeveloperPayload(gold_1Purchase)) {					
				mHelper.consumeAsync(gold_1Purchase, 
						mConsumeFinishedListener);
			}else if (gold_2Purchase != null 
					&& verifyDeveloperPayload(gold_2Purchase)) {					
				mHelper.consumeAsync(gold_2Purchase, 
						mConsumeFinishedListener);
			}else if (gold_3Purchase != null 
					&& verifyDeveloperPayload(gold_3Purchase)) {					
				mHelper.consumeAsync(gold_3Purchase, 
						mConsumeFinishedListener);
			}else if (gold_4Purchase != null 
					&& verifyDeveloperPayload(gold_4Purchase)) {					
				mHelper.consumeAsync(gold_4Purchase, 
						mConsumeFinishedListener);	
			}else if (gold_5Purchase != null 
					&& verifyDeveloperPayload(gold_5Purchase)) {					
				mHelper.consumeAsync(gold_5Purchase, 
						mConsumeFinishedListener);	
			}else if (gold_6Purchase != null 
					&& verifyDeveloperPayload(gold_6Purchase)) {					
				mHelper.consumeAsync(gold_6Purchase, 
						mConsumeFinishedListener);	
			}else if (gold_7Purchase != null 
					&& verifyDeveloperPayload(gold_7Purchase)) {					
				mHelper.consumeAsync(gold_7Purchase, 
						mConsumeFinishedListener);	
			}else if (gold_8Purchase != null 
					&& verifyDeveloperPayload(gold_8Purchase)) {					
				mHelper.consumeAsync(gold_8Purchase, 
						mConsumeFinishedListener);	
			}else if (gold_9Purchase != null 
					&& verifyDeveloperPayload(gold_9Purchase)) {					
				mHelper.consumeAsync(gold_9Purchase, 
						mConsumeFinishedListener);	
			}	
			

		}
	};

	/**
	 * Completion callback for every consumeAsync call in this class; it only logs the purchase and
	 * the result.
	 */
	public static DreamIabHelper.OnConsumeFinishedListener mConsumeFinishedListener = 
			new DreamIabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, 
				IabResult result) 
		{
			Log.d(TAG, "消耗操作完成.产品为:" + purchase + ", 结果: " + result); 
			if (mHelper == null) return;
			if (result.isSuccess()) {
			} else {
			}
		}
	};

	/**
	 * Forwards the chat's unread count to native code; addUnreadCountChangeListener attaches it to
	 * the SDK.
	 */
	private static UnreadCountChangeListener listener = new UnreadCountChangeListener() {
		@Override
		public void onUnreadCountChange(int count) {
			Log.d(TAG,"监听调用，getCustomerServiceMsg方法调用:count = "+count);
			getCustomerServiceMsg(count);
		}
	};
	
	
	public static void initAppsFlyer(){
		// getDeviceId requires the phone-state permission and throws SecurityException without it.
		final TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Activity.TELEPHONY_SERVICE);
		final String imei= tm.getDeviceId();
		final String androidId=Settings.System.getString(mContext.getContentResolver(), Settings.System.ANDROID_ID); 
		Log.e(TAG, "IMEI:" + imei +"=========ANDROID_ID:" +androidId);
		// The IMEI and Android ID go to AppsFlyer only when neither is the empty string; tracking
		// starts with the dev key either way.
		if(!"".equals(imei)&&!"".equals(androidId)){
			AppsFlyerLib.getInstance().setImeiData(imei);
			AppsFlyerLib.getInstance().setAndroidIdData(androidId);
				
		}
		AppsFlyerLib.getInstance().startTracking(mContext.getApplication(), AppsFlyerInfo.Dev_Key);
		Log.e(TAG, "=================初始化================");
	}
	
	
	/**
	 * Sends an af_purchase event with the static price from the last payItem call, e.g. af_revenue
	 * 0.99 and af_currency USD for gold_20000.
	 */
	public static void payAppsFlyer(){
		Map<String, Object> eventValue = new HashMap<String, Object>();	
		eventValue.put("af_revenue",price); //此处用户实际购买的金额
		eventValue.put("af_currency","USD");
		AppsFlyerLib.getInstance().trackEvent(mContext.getApplicationContext(), "af_purchase",eventValue);
	}
	
	/**
	 * Starts the chat SDK with options built from custom, registers the user, then opens the chat
	 * screen only if the service reports itself available.
	 */
	public static void CustomerService(String custom, String title, String accountId) {

		Unicorn.init(mContext,"YOUR_UNICORN_APP_KEY",options(custom),new UILImageLoader());//对接客服的appkey

		YSFUserInfo userinfo = new YSFUserInfo(); 
		userinfo.userId = accountId; //用户账号ID，必填
		// JSONObject.quote escapes title, accountId and custom and wraps each in double quotes, so
		// quotes or backslashes in them keep the array valid JSON; custom also becomes the account
		// field's link.
		userinfo.data = "[{\"key\":\"real_name\", \"value\":"+JSONObject.quote(title)+"},\n"
				+"{\"key\":\"mobile_phone\", \"hidden\":true},\n"
				+"{\"key\":\"email\", \"value\":\"null\"},\n"
				+"{\"index\":0, \"key\":\"account\", \"label\":\"账号\", \"value\":"+JSONObject.quote(accountId)+" , \"href\":"+JSONObject.quote(custom)+"}]";   //应用内用户的数据，可以当做参数传递到客服端页面展示，可选

		Unicorn.setUserInfo(userinfo);//调用SDK的设置用户信息方法

		// custom is reused once more as the consult source, beside fixed titles and a fixed robot
		// name.
		String source =custom;
		String sourceTitle="客服精灵";
		String robotName="街机电玩城";
		String title2 = "客服精灵";	
		if(Unicorn.isServiceAvailable()){
			ConsultSource source2 = new ConsultSource(source,sourceTitle,robotName);
			Unicorn.openServiceActivity(mContext, title2, source2);

		}	
	}

	public static void reStartCustomer() {
		// Passes null in place of the user info that CustomerService set.
		Unicorn.setUserInfo(null);
	}

	/**
	 * Builds the chat UI options: a default status bar notification config, avatar shape 0, a
	 * fixed image for the left avatar, custom for the right avatar, and title bar style 0.
	 */
	public static YSFOptions options(String custom) {
		YSFOptions options = new YSFOptions();
		options.statusBarNotificationConfig = new StatusBarNotificationConfig();
		UICustomization icustomization = new UICustomization();
		icustomization.avatarShape = 0;
		icustomization.leftAvatar =  "https://ss0.bdstatic.com/94oJfD_bAAcT8t7mm9GUKT-xh_/timg?image&quality=100&size=b4000_4000&sec=1461640522&di=3b3f0087010f47b6cbf2b1831d24701d&src=http://www.iconpng.com/png/glossy_ecommerce/customer_service.png";  //设置左侧头像
		icustomization.rightAvatar = custom; //设置右侧头像
		icustomization.titleBarStyle = 0 ;   //会话窗口操作栏的样式，选择少的那种

		options.uiCustomization = icustomization;

		return options;
	}
	
	public static void doPay()
	{ 
	}
	
	public static boolean verifyDeveloperPayload(Purchase p) {
		boolean out = true;
		String payload = p.getDeveloperPayload();
		return out;
	}

	public static void share(int pShareType, String pTitle, String pContent) {
		
	}
	public static boolean openUrl(String pUrl) {
		return false;
	}
	
	/**
	 * data must be non-null, since its extras are read first; nothing is reported when it has no
	 * INAPP_PURCHASE_DATA extra.
	 */
	public static void notifyActivityResult(final int requestCode, final int resultCode, final Intent data) {
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		String sign = data.getStringExtra("INAPP_DATA_SIGNATURE");
		final String purchaseDatas;
		String sign2,productId=null,purchaseToken=null,developerPayload=null;
		
		if(purchaseData != null)
		{
			try {
				// AppsFlyer receives the signature, the raw purchase data and the static price as
				// a string, e.g. "0.99", in USD.
				AppsFlyerLib.getInstance().validateAndTrackInAppPurchase(mContext, MD5.base64Encodedpublickey,sign,purchaseData,String.valueOf(price),"USD",null);
				// If parsing throws, the fields after the failing one stay null and the code goes
				// on with them.
				JSONObject js = new JSONObject(purchaseData);
				productId = js.getString("productId");
				
				purchaseToken = js.getString("purchaseToken");
				developerPayload = js.getString("developerPayload");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// sign2 combines menu, the product id, mUserId and the purchase token, so it mixes
			// this result with state from the last payItem call.
			sign2 = MD5.GetMD5Code(menu,productId,mUserId,purchaseToken);
			// The string uses single-quoted keys and values and puts menu under orderId.
			purchaseDatas = "{'itemId':'"+productId+"','purchaseToken':'"+purchaseToken+"','developerPayload':'"+developerPayload+"','sign':'"+sign2+"','orderId':'"+menu+"'}";
			//上传到服务器验证，此处为购买成功
			if (mHelper == null) {notifyPayResult(mItemId, 0, "購買失敗");}
			// The helper decides whether this Activity result is its own: status 0 with a failure
			// message is reported when it is not, and status 5 with purchaseDatas when it is.
			if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
				notifyPayResult(mItemId, 0, "購買失敗");
			}
			else {	 	
				notifyPayResult(mItemId, 5, purchaseDatas);
				Log.d(TAG, "onActivityResult handled by IABUtil.");
			}
		}

	}
	/**
	 * Implemented in native code; land calls the three account methods in begin, insert, end order
	 * on the GL thread.
	 */
	public native static void nativeBeginInsertAccountData();  
    public native static void nativeInsertAccountData(String key, String value);  
    public native static void nativeEndInsertAccountData();  
    public native static String nativeGetAppSecretData();
    
 
	/**
	 * Passes the open flag and the shared listener straight to the SDK; the log line records which
	 * value was given.
	 */
	public static void addUnreadCountChangeListener(boolean open) {
		Unicorn.addUnreadCountChangeListener(listener, open);
		if (open) {
			Log.d(TAG, "addUnreadCountChangeLinster已调用，监听开启 boolean = "+open);
		} else {
			Log.d(TAG, "addUnreadCountChangeLinster已调用，监听关闭 boolean = "+open);
		}
	}
	
	/**
	 * Native receiver of the unread count that listener forwards.
	 */
	public static native void getCustomerServiceMsg(int count);
}
