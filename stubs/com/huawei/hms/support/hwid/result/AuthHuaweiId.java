// Stand-in for HMS Core's com.huawei.hms.support.hwid.result.AuthHuaweiId (the signed-in account).
package com.huawei.hms.support.hwid.result;

import org.json.JSONObject;

public class AuthHuaweiId {
    private final JSONObject json;

    AuthHuaweiId(JSONObject json) {
        this.json = json;
    }

    public String getOpenId() {
        return json.optString("openId", null);
    }

    public String getDisplayName() {
        return json.optString("displayName", null);
    }

    public String getAccessToken() {
        return json.optString("accessToken", null);
    }

    public String getIdToken() {
        return json.optString("idToken", null);
    }

    public String getAuthorizationCode() {
        return json.optString("authorizationCode", null);
    }
}
