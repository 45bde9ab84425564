// Stand-in for the TapTap login SDK's com.taptap.sdk.Profile (the signed-in player).
package com.taptap.sdk;

public class Profile {
    private final String openid;
    private final String name;

    Profile(String openid, String name) {
        this.openid = openid;
        this.name = name;
    }

    public String getOpenid() {
        return openid;
    }

    public String getName() {
        return name;
    }
}
