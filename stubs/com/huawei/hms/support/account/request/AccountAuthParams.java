// Stand-in for HMS Core account kit's com.huawei.hms.support.account.request.AccountAuthParams: the
// items a sign-in asks for.
package com.huawei.hms.support.account.request;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class AccountAuthParams {
    public static final AccountAuthParams DEFAULT_AUTH_REQUEST_PARAM = new AccountAuthParams(Collections.singleton("openid"));
    private final Set<String> requested;

    protected AccountAuthParams(Set<String> requested) {
        this.requested = Collections.unmodifiableSet(new HashSet<>(requested));
    }

    public Set<String> getRequested() {
        return requested;
    }
}
