// Stand-in for the Facebook SDK's share result (see ../FacebookSdk.java).
package com.facebook.share;

public interface Sharer {
    class Result {
    }
}
