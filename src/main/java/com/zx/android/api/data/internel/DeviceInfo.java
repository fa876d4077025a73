/*
 * Collects the device's maker, model, OS release and app package name, and writes them out as a
 * four-key JSON object for requests.
 */
package com.zx.android.api.data.internel;

import android.content.Context;
import android.os.Build;

import evbevik.framework.util.JsonUtils;

import org.json.JSONObject;

/**
 * The device facts sent with INIT, MEMBER_REGISTER and LOGIN_BY_FACE.
 */
public class DeviceInfo {
    public String manufacturer;
    public String model;
    public String osVersion;
    public String packageName;

    /**
     * The Build fields are read at call time; only the package name needs the context, which must
     * not be null.
     */
    public static DeviceInfo parse(Context context) {
        DeviceInfo info = new DeviceInfo();
        info.manufacturer = Build.MANUFACTURER;
        info.model = Build.MODEL;
        info.osVersion = Build.VERSION.RELEASE;
        info.packageName = context.getPackageName();
        return info;
    }

    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        JsonUtils.putSafe(json, "manufacturer", manufacturer);
        JsonUtils.putSafe(json, "model", model);
        JsonUtils.putSafe(json, "osVersion", osVersion);
        JsonUtils.putSafe(json, "packageName", packageName);
        return json;
    }
}
