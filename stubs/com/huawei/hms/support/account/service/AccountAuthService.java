// Stand-in for HMS Core account kit's com.huawei.hms.support.account.service.AccountAuthService: the
// sign-in intent already holds the result (extra "HUAWEIID_SIGNIN_RESULT", decided by
// AccountAuthManager.nextStatusCode) for the one local account.
package com.huawei.hms.support.account.service;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.request.AccountAuthParams;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountAuthService {
    /**
     * Both arguments are ignored here; in HMS Core the params set which account data sign-in
     * requests.
     */
    public AccountAuthService(Activity activity, AccountAuthParams params) {
    }

    public Intent getSignInIntent() {
        int code = AccountAuthManager.nextStatusCode;
        JSONObject result = new JSONObject();
        try {
            result.put("status", new JSONObject().put("statusCode", code).put("statusMessage", code == 0 ? "success" : "sign in failed"));
            if (code == 0) {
                result.put("huaweiId", new JSONObject());
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return new Intent("com.huawei.hms.account.SIGN_IN").putExtra("HUAWEIID_SIGNIN_RESULT", result.toString());
    }

    public Task<Void> signOut() {
        return Task.fromResult(null);
    }
}
