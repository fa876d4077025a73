/*
 * Turns a member service reply into a serialisable member record that can travel inside an
 * APIInternelResult; toString lists every field for printing.
 */
package com.zx.android.api.data;

import evbevik.framework.util.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A member as the member service describes it, bound to the host app's user uid.
 */
public class MemberDetail implements Serializable {
    private static final long serialVersionUID = 1L;

    public String uid;
    public String memberName;
    public String sex;
    public String idcard;
    public String mobileNo;

    /**
     * Gives null for a null object. The uid is the one asked for when the reply has none.
     */
    public static MemberDetail parse(String uid, JSONObject json) {
        if (json == null) {
            return null;
        }
        MemberDetail detail = new MemberDetail();
        // A reply that has a uid key keeps its own value even when it differs from the uid asked
        // for; a reply without one gets the uid passed in.
        detail.uid = json.has("uid") ? JsonUtils.getString(json, "uid") : uid;
        detail.memberName = JsonUtils.getString(json, "memberName");
        detail.sex = JsonUtils.getString(json, "sex");
        detail.idcard = JsonUtils.getString(json, "idcard");
        detail.mobileNo = JsonUtils.getString(json, "mobileNo");
        return detail;
    }

    @Override
    public String toString() {
        return "MemberDetail{uid=" + uid + ", memberName=" + memberName + ", sex=" + sex
                + ", idcard=" + idcard + ", mobileNo=" + mobileNo + "}";
    }
}
