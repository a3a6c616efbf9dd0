/*
 * Stand-in for the Facebook SDK's login manager. A login starts the login screen for result; its
 * answer (ok with "user_id" and "token", ok with "error", or cancelled) becomes the callback.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {

    public static final String LOGIN_ACTION = "com.facebook.LOGIN";
    public static final int REQUEST_CODE = 64206;

    private static LoginManager instance;

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager,
            final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode != Activity.RESULT_OK) {
                    callback.onCancel();
                } else if (data == null || data.hasExtra("error")) {
                    callback.onError(new FacebookException(
                            data == null ? "no login data" : data.getStringExtra("error")));
                } else {
                    // Unlike the Facebook SDK, a success here does not also make this token the
                    // current access token.
                    callback.onSuccess(new LoginResult(new AccessToken(
                            data.getStringExtra("token"), data.getStringExtra("user_id"))));
                }
            }
        });
    }

    /**
     * Any permission passes here, whereas the Facebook SDK throws a FacebookException for a
     * publish permission.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Log.i("Facebook", "logInWithReadPermissions " + permissions);
        Intent intent = new Intent(LOGIN_ACTION);
        intent.putStringArrayListExtra("permissions", new ArrayList<String>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
