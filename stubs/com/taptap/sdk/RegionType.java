// Stand-in for the TapTap login SDK's com.taptap.sdk.RegionType.
package com.taptap.sdk;

public enum RegionType {
    IO
}
