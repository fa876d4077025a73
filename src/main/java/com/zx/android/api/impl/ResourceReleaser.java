package com.zx.android.api.impl;

import com.zx.android.api.impl.media.LogFetcher;

public class ResourceReleaser {
    private static LogFetcher sessionHandle = null;
    
    public static void release() {
        if (sessionHandle != null) {
            sessionHandle.stop();
            sessionHandle = null;
        }
    }
}
