// Stand-in for a OneSignal notification's payload (see OneSignal.java): its launch URL and the
// sender's additional data.
package com.onesignal;

import org.json.JSONException;
import org.json.JSONObject;

public class OSNotificationPayload {
    public String launchURL;
    public JSONObject additionalData;

    /**
     * Only the launch URL and additional data go into the JSON here, unlike OneSignal's payload,
     * which also writes its notification id, title, body and other fields.
     */
    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("launchURL", launchURL);
            json.put("additionalData", additionalData);
        } catch (JSONException ignored) {
        }
        return json;
    }
}
