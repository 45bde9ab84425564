// Stand-in for the TapTap login SDK's com.taptap.sdk.AccessToken.
package com.taptap.sdk;

public class AccessToken {
    public final String kid;
    public final String accessToken;

    AccessToken(String kid, String accessToken) {
        this.kid = kid;
        this.accessToken = accessToken;
    }
}
