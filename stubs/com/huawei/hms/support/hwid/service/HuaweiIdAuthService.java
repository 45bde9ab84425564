// Stand-in for HMS Core's com.huawei.hms.support.hwid.service.HuaweiIdAuthService.
package com.huawei.hms.support.hwid.service;

import android.app.Activity;

import com.huawei.hms.support.account.service.AccountAuthService;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;

public class HuaweiIdAuthService extends AccountAuthService {
    public HuaweiIdAuthService(Activity activity, HuaweiIdAuthParams params) {
        super(activity, params);
    }
}
