// Stand-in for HMS Core account kit's com.huawei.hms.support.account.request.AccountAuthParamsHelper.
package com.huawei.hms.support.account.request;

import java.util.HashSet;
import java.util.Set;

public class AccountAuthParamsHelper {
    private final Set<String> requested;

    public AccountAuthParamsHelper(AccountAuthParams params) {
        requested = new HashSet<>(params.getRequested());
    }

    public AccountAuthParamsHelper setProfile() {
        requested.add("profile");
        return this;
    }

    public AccountAuthParamsHelper setAuthorizationCode() {
        requested.add("authorizationCode");
        return this;
    }

    public AccountAuthParamsHelper setIdToken() {
        requested.add("idToken");
        return this;
    }

    public AccountAuthParamsHelper setAccessToken() {
        requested.add("accessToken");
        return this;
    }

    public AccountAuthParams createParams() {
        return new AccountAuthParams(requested);
    }
}
