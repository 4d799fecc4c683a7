// Stand-in for a Facebook Graph API response (see FacebookSdk.java).
package com.facebook;

public class GraphResponse {
}
