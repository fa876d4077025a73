/*
 * Holds the member service's base address in one static field shared across the plug-in.
 */
package com.zx.android.api.data;

/**
 * The member service's base address. Loading ApiClient sets it; ClientVerifyRunnable reads it.
 */
public class ServerInfo {
    public static String server;
}
