// Stand-in for the TapTap login SDK's com.taptap.sdk.Profile (the signed-in player).
package com.taptap.sdk;

public class Profile {
}
