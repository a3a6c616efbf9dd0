/* Stand-in for the Facebook SDK's app event logger: it logs each event that it is sent. */
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger {

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        Log.i("Facebook", "logEvent " + eventName);
    }

    public void logPurchase(BigDecimal amount, Currency currency) {
        Log.i("Facebook", "logPurchase " + amount + " " + currency);
    }
}
