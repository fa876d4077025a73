/*
 * Stops and clears the shared log fetcher if one is held, so repeated calls do nothing further.
 */
package com.zx.android.api.impl;

import com.zx.android.api.impl.media.LogFetcher;

public class ResourceReleaser {
    private static LogFetcher logFetcher = null;
    
    public static void release() {
        if (logFetcher != null) {
            logFetcher.stop();
            logFetcher = null;
        }
    }
}
