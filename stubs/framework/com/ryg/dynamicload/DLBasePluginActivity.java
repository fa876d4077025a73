/*
 * Stand-in for the dynamic-load framework's plug-in activity, which the host app provides when it
 * loads this plug-in. Run standalone, the plug-in activity is itself an Activity and `that` is the
 * activity itself; only the members this plug-in calls are here.
 */
package com.ryg.dynamicload;

import android.app.Activity;
import android.content.Intent;

import com.ryg.dynamicload.internal.DLIntent;

public class DLBasePluginActivity extends Activity {
    public Activity that = this;

    public int startPluginActivity(DLIntent intent) {
        startActivity(intent);
        // Always 0 here, while the framework returns its plug-in manager's start result.
        return 0;
    }

    public int startPluginActivityForResult(DLIntent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
        return 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
