/*
 * Stand-in for the dynamic-load framework's log helper: writes to android.util.Log.
 */
package com.ryg.utils;

import android.util.Log;

public class LOG {
    public static void i(String tag, String message) {
        Log.i(tag, message);
    }
}
