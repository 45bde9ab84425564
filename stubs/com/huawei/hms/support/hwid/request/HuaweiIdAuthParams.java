// Stand-in for HMS Core's com.huawei.hms.support.hwid.request.HuaweiIdAuthParams.
package com.huawei.hms.support.hwid.request;

import com.huawei.hms.support.account.request.AccountAuthParams;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class HuaweiIdAuthParams extends AccountAuthParams {
    public static final HuaweiIdAuthParams DEFAULT_AUTH_REQUEST_PARAM_GAME =
            new HuaweiIdAuthParams(new HashSet<>(Arrays.asList("openid", "profile", "game")));

    HuaweiIdAuthParams(Set<String> requested) {
        super(requested);
    }
}
