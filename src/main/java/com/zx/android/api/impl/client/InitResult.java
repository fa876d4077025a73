/*
 * Turns the INIT reply body into flags the caller uses to pick its flow. parse yields null unless
 * both mobileNoExist and uidExist are present, so a failed call and a reply missing either key
 * look the same to callers.
 */
package com.zx.android.api.impl.client;

import evbevik.framework.util.JsonUtils;

import org.json.JSONObject;

public class InitResult {
    public boolean mobileNoExist;
    public boolean uidExist;
    /**
     * configMap starts as an empty object and the two feature flags start false, so a reply
     * without configMap, or a configMap without one of the flag keys, leaves those defaults.
     */
    public JSONObject configMap = new JSONObject();
    public boolean useDuplicateOcrEngine = false;
    public boolean useCheckSamePerson = false;

    public static InitResult parse(JSONObject json) {
        InitResult result = null;
        if (null != json && json.has("mobileNoExist") && json.has("uidExist")) {
            result = new InitResult();
            result.mobileNoExist = JsonUtils.getBoolean(json, "mobileNoExist");
            result.uidExist = JsonUtils.getBoolean(json, "uidExist");
            if (json.has("configMap")) {
                result.configMap = JsonUtils.getJSONObject(json, "configMap");
                // The null check guards the flag reads, since configMap is replaced by whatever
                // getJSONObject returned.
                if (null != result.configMap) {
                    if (result.configMap.has("USE_DUPLICAT_OCR_ENGINE")) {
                        result.useDuplicateOcrEngine = JsonUtils.getBoolean(result.configMap, "USE_DUPLICAT_OCR_ENGINE");
                    }
                    if (result.configMap.has("USE_CHECKSAMEPERSON")) {
                        result.useCheckSamePerson = JsonUtils.getBoolean(result.configMap, "USE_CHECKSAMEPERSON");
                    }
                }
            }
        }

        return result;
    }
}
