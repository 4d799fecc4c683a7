// Stand-in for OneSignal's NotificationExtenderService (see OneSignal.java): the service OneSignal
// hands each notification to before showing it. Nothing delivers notifications here.
package com.onesignal;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class NotificationExtenderService extends Service {
    /**
     * OneSignal shows no notification when this returns true, but nothing in this stub calls it or
     * reads the result.
     */
    protected abstract boolean onNotificationProcessing(OSNotificationReceivedResult notification);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
