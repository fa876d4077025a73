/*
 * Parses one side of an ID card from the member service's JSON and judges it: isValid checks the
 * fields that side must carry, and isExpired reads the end of the time limit against today.
 */
package com.zx.android.api.data.internel;

import evbevik.framework.util.JsonUtils;
import evbevik.io.StringUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * What the member service read off one side of an ID card. The JSON is IDCARD_OCR's "result", or
 * IDCARD_DETECTION's "ocr": {"side": "front"|"back", "name", "sex", "number", "timelimit",
 * "validity": {"name", "number"}}, plus "_imgId". timelimit is "yyyy.MM.dd-yyyy.MM.dd", or ends in
 * "长期" for a card that does not expire.
 */
public class IDCARD_DATA implements Serializable {
    private static final long serialVersionUID = 1L;

    public boolean front;
    public String name;
    public String sex;
    public String number;
    public String timelimit;
    public boolean validity_nameMatched;
    public boolean validity_numberMatched;
    public String _imgId;

    public static IDCARD_DATA parse(JSONObject json) {
        // side is the only required key; its value decides front or back.
        if (json == null || !json.has("side")) {
            return null;
        }
        IDCARD_DATA data = new IDCARD_DATA();
        // Any side value other than front counts as a back.
        data.front = "front".equals(JsonUtils.getString(json, "side"));
        data.name = JsonUtils.getString(json, "name");
        data.sex = JsonUtils.getString(json, "sex");
        data.number = JsonUtils.getString(json, "number");
        data.timelimit = JsonUtils.getString(json, "timelimit");
        JSONObject validity = JsonUtils.getJSONObject(json, "validity");
        if (validity != null) {
            data.validity_nameMatched = JsonUtils.getBoolean(validity, "name");
            data.validity_numberMatched = JsonUtils.getBoolean(validity, "number");
        }
        data._imgId = json.optString("_imgId", null);
        return data;
    }

    /**
     * A front needs its name, sex and number; a back needs its time limit.
     */
    public boolean isValid() {
        if (front) {
            return StringUtils.isNotEmpty(name) && StringUtils.isNotEmpty(sex) && StringUtils.isNotEmpty(number);
        }
        return StringUtils.isNotEmpty(timelimit);
    }

    /**
     * True when the time limit's end date is before today. A long-term card ("长期") never expires;
     * an end date that cannot be read counts as expired.
     */
    public boolean isExpired() {
        // Takes the text after the first hyphen, or the whole string when there is none; a null
        // time limit becomes empty, which later counts as expired.
        String end = timelimit == null ? "" : timelimit.substring(timelimit.indexOf('-') + 1).trim();
        if (end.contains("长期")) {
            return false;
        }
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        end = end.replaceAll("[^0-9]", "");
        // Only digits are kept and compared as yyyyMMdd strings, where text order matches date
        // order: 2015.06.01-2035.06.01 gives 20350601, expired only once today is later; an end
        // date equal to today still passes.
        return end.length() != 8 || end.compareTo(today) < 0;
    }
}
