// Stand-in for HMS Core game service's com.huawei.hms.jos.JosAppsClient.
package com.huawei.hms.jos;

public class JosAppsClient {
    public void init() {
        // the stand-in game service needs no set-up
    }
}
