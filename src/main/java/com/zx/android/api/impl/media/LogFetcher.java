/*
 * Ends the held child process and reports the outcome by toast unless quiet is set; because the
 * reference is cleared after destroying, a second stop call reports that no process was found.
 */
package com.zx.android.api.impl.media;

import android.content.Context;

import evbevik.framework.util.ToastUtils;

import java.text.SimpleDateFormat;

/**
 * 获取设备产生的sys log，注意要在程序结束时调用stop方法，以结束产生的进程
 */
public class LogFetcher {

    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

    /**
     * When true, stop shows no toasts in either branch.
     */
    private boolean quiet;

    private Process process;

    private Context context;

    public void stop() {
        if (process != null) {
            process.destroy();
            process = null;
            if (!quiet) {
                ToastUtils.showToast(context, "stoped...");
            }
        } else {
            if (!quiet) {
                ToastUtils.showToast(context, "not found any process for fetch sys log");
            }
        }
    }
}
