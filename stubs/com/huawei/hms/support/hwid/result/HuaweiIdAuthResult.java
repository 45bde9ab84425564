// Stand-in for HMS Core's com.huawei.hms.support.hwid.result.HuaweiIdAuthResult (parsed from the
// "HUAWEIID_SIGNIN_RESULT" json the sign-in returns).
package com.huawei.hms.support.hwid.result;

import com.huawei.hms.support.api.client.Status;

import org.json.JSONException;
import org.json.JSONObject;

public class HuaweiIdAuthResult {
    private Status status;
    private AuthHuaweiId huaweiId;

    public HuaweiIdAuthResult fromJson(String jsonString) throws JSONException {
        JSONObject json = new JSONObject(jsonString);
        JSONObject status = json.getJSONObject("status");
        this.status = new Status(status.getInt("statusCode"), status.optString("statusMessage"));
        // Empty account here; HMS Core fills it from the returned account data.
        this.huaweiId = json.has("huaweiId") ? new AuthHuaweiId() : null;
        return this;
    }

    public Status getStatus() {
        return status;
    }

    public AuthHuaweiId getHuaweiId() {
        return huaweiId;
    }
}
