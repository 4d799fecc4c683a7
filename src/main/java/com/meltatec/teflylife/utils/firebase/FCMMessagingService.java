/*
 * Receives Firebase Cloud Messaging token refreshes and forwards each non-empty token to Adjust.
 * It also sends the token to the app's device-registration API along with the Android ID and a
 * time zone offset. The API call runs on an I/O thread, and its failures are only printed.
 */
package com.meltatec.teflylife.utils.firebase;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.meltatec.teflylife.App;
import com.meltatec.teflylife.base.UiExtensionsKt;
import com.meltatec.teflylife.data.model.BaseResult;

import java.util.TimeZone;

import retrofit2.Response;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class FCMMessagingService extends FirebaseMessagingService {

    @SuppressLint("CheckResult")
    private void registerDeviceToken(String androidId, String token) {
        try {
            String msg = "注册设备:" + androidId;
            // The offset is the raw UTC offset in whole hours, truncated and without daylight
            // saving, so UTC+5:30 gives 19800000 ms / 1000 / 3600 = 5.
            App.getAppComponent().getApi().registerDevice(token, androidId, TimeZone.getDefault().getRawOffset() / 1000 / 3600)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Response<BaseResult>>() {
                        // A successful response needs no handling, so it is ignored.
                        @Override
                        public void accept(Response<BaseResult> result) throws Exception {
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // Empty tokens are skipped, so neither Adjust nor the backend receives one.
        if (!TextUtils.isEmpty(token)) {
            Adjust.setPushToken(token, App.INSTANCE);
            registerDeviceToken(UiExtensionsKt.getAndroidId(App.INSTANCE), token);
        }
    }
}
