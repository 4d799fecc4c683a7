package unnamed;

import android.content.Context;
import android.net.wifi.WifiManager;

/** Keeps the Wi-Fi awake while an item plays from the network rather than from a download. */
public class StreamingHelper {
    private final WifiManager.WifiLock wifiLock;

    public StreamingHelper(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "teflylife:audio");
        wifiLock.setReferenceCounted(false);
    }

    public void setDownloaded(boolean streaming) {
        if (streaming) {
            wifiLock.acquire();
        } else {
            reset();
        }
    }

    public void reset() {
        if (wifiLock.isHeld()) {
            wifiLock.release();
        }
    }
}
