// Stand-in for the Facebook SDK's LoginManager (see ../FacebookSdk.java). Facebook's sign-in
// screen can't run here, so logInWithReadPermissions asks for the result of a screen that is not
// installed (ACTION_LOGIN, request code LOGIN_REQUEST_CODE) and reports an error if nothing takes
// it. A test can answer that request: RESULT_OK with the extras "access_token" and "user_id" signs
// in, RESULT_CANCELED cancels.
package com.facebook.login;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

public class LoginManager {
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final int LOGIN_REQUEST_CODE = 0xface;

    private static final LoginManager instance = new LoginManager();

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
        callbackManager.registerCallback(LOGIN_REQUEST_CODE, (resultCode, data) -> onResult(resultCode, data));
    }

    /**
     * The permissions are ignored here, whereas the SDK asks the user for them during its sign-in
     * flow.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        try {
            activity.startActivityForResult(new Intent(ACTION_LOGIN), LOGIN_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            if (callback != null) callback.onError(new FacebookException("Facebook sign-in is not available"));
        }
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private void onResult(int resultCode, Intent data) {
        if (callback == null) return;
        String token = data == null ? null : data.getStringExtra("access_token");
        if (resultCode == Activity.RESULT_OK && token != null) {
            AccessToken accessToken = new AccessToken(token, data.getStringExtra("user_id"));
            AccessToken.setCurrentAccessToken(accessToken);
            callback.onSuccess(new LoginResult(accessToken));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else {
            callback.onError(new FacebookException("Facebook sign-in failed"));
        }
    }
}
