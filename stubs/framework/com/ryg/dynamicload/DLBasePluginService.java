/*
 * Stand-in for the dynamic-load framework's plug-in service, which the host app provides when it
 * loads this plug-in. Run standalone, the plug-in service is itself a Service and `that` is the
 * service itself.
 */
package com.ryg.dynamicload;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class DLBasePluginService extends Service {
    public Service that = this;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
