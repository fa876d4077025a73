/*
 * Parses one face result from the member service's JSON into flat public fields that can be
 * serialised along with the rest of an answer.
 */
package com.zx.android.api.data.internel;

import evbevik.framework.util.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One detected face: its box in image pixels, its smile score (0-100) and the member service's id
 * of the image it was found in. The JSON is FACE_DETECTION's "result", or IDCARD_DETECTION's "fd":
 * {"rect": {"left", "top", "right", "bottom"}, "attributes": {"smile"}}, plus "_imgId".
 */
public class FACE_DETECTION_DATA implements Serializable {
    private static final long serialVersionUID = 1L;

    public int rect_left;
    public int rect_top;
    public int rect_right;
    public int rect_bottom;
    public int attributes_smile;
    public String _imgId;

    /**
     * Gives null for a null object or one without a face box.
     */
    public static FACE_DETECTION_DATA parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        // Without a rect there is no face, so the whole parse gives null rather than a zero box.
        JSONObject rect = JsonUtils.getJSONObject(json, "rect");
        if (rect == null) {
            return null;
        }
        FACE_DETECTION_DATA data = new FACE_DETECTION_DATA();
        data.rect_left = JsonUtils.getInt(rect, "left");
        data.rect_top = JsonUtils.getInt(rect, "top");
        data.rect_right = JsonUtils.getInt(rect, "right");
        data.rect_bottom = JsonUtils.getInt(rect, "bottom");
        // attributes is optional; without it the smile score stays 0.
        JSONObject attributes = JsonUtils.getJSONObject(json, "attributes");
        if (attributes != null) {
            data.attributes_smile = JsonUtils.getInt(attributes, "smile");
        }
        // optString with a null default leaves _imgId null when the key is absent.
        data._imgId = json.optString("_imgId", null);
        return data;
    }
}
