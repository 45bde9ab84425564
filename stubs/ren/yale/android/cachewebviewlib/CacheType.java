// Stand-in for the CacheWebView library's ren.yale.android.cachewebviewlib.CacheType: NORMAL keeps what
// the server allows to be cached (no "no-store"/"no-cache").
package ren.yale.android.cachewebviewlib;

public enum CacheType {
    NORMAL
}
