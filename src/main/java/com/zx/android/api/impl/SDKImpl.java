/*
 * Holds a constant DEBUG flag set to false, independent of BuildConfig.DEBUG.
 */
package com.zx.android.api.impl;

public class SDKImpl {

	public final static boolean DEBUG = false;

}
