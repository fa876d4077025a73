/*
 * Runnable that calls toString on the JSON object it holds and discards the string.
 */
package com.zx.android.api.impl;

import org.json.JSONObject;

class JsonLogRunnable implements Runnable {
    
    private final JSONObject json;
    
    JsonLogRunnable(JSONObject json) {
        this.json = json;
    }
    
    @Override
    public void run() {
        json.toString();
    }
}
