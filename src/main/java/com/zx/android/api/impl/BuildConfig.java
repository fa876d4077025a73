package com.zx.android.api.impl;

/**
 * 
 * 编译开关
 * 
 */

public final class BuildConfig {

	public static final boolean DEBUG = true;

}
