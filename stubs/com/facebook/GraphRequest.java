// Stand-in for the Facebook SDK's Graph API request callback (see FacebookSdk.java).
package com.facebook;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }
}
