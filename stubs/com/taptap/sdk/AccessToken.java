// Stand-in for the TapTap login SDK's com.taptap.sdk.AccessToken.
package com.taptap.sdk;

public class AccessToken {
}
