/*
 * Stand-in for the dynamic-load framework's plug-in intent. The (package, class) constructor names
 * the plug-in class to start; run standalone, that is an ordinary explicit intent.
 */
package com.ryg.dynamicload.internal;

import android.content.Intent;

public class DLIntent extends Intent {
    public DLIntent() {
        super();
    }

    public DLIntent(String pluginPackage, Class<?> pluginClass) {
        super();
        setClassName(pluginPackage, pluginClass.getName());
    }
}
