/*
 * Builds the body for each member request type, sends it through ApiClient.call and shapes the
 * reply. Every method catches all exceptions, prints them and returns null, so null means the
 * request failed, and ApiClient's error fields give the reason when call or post recorded one.
 * Work done before the try, such as deviceInfo.toJSONObject or the imgIds loop, is not covered, so
 * a null there throws to the caller.
 */
package com.zx.android.api.impl.client;

import com.zx.android.api.data.internel.DeviceInfo;

import evbevik.framework.util.JsonUtils;
import evbevik.io.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class MemberApi {
    private ApiClient client;

    public MemberApi(ApiClient client) {
        this.client = client;
    }

    /**
     * Returns null when the call fails or when InitResult.parse finds the reply lacking its
     * required keys.
     */
    public InitResult init(String uid, String mobileNo, DeviceInfo deviceInfo) {
        InitResult result;
        JSONObject body = new JSONObject();
        JsonUtils.putSafe(body, "mobileNo", mobileNo);
        JsonUtils.putSafe(body, "device", deviceInfo.toJSONObject());

        try {
            result = InitResult.parse(client.call("INIT", uid, body));
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }

    /**
     * Yields true when the server accepted the change and null otherwise; it never returns false.
     */
    public Boolean updateMobileNo(String uid, String mobileNo) {
        Boolean result = null;
        JSONObject body = new JSONObject();
        JsonUtils.putSafe(body, "mobileNo", mobileNo);
        try {
            JSONObject ret = client.call("MEMBER_MOBILENO_UPD", uid, body);
            if (null != ret) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public Boolean unbindUid(String uid, String reasonCode, String reasonRemark) {
        Boolean result = null;
        JSONObject body = new JSONObject();
        // An empty reason code defaults to "99" and a null remark to an empty string, so both keys
        // get a value.
        if (StringUtils.isEmpty(reasonCode))
            reasonCode = "99";
        if (null == reasonRemark)
            reasonRemark = "";
        JsonUtils.putSafe(body, "reasonCode", reasonCode);
        JsonUtils.putSafe(body, "reasonRemark", reasonRemark);
        try {
            JSONObject ret = client.call("UNBIND_UID", uid, body);
            if (null != ret) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public JSONObject verifyIdcard(String uid) {
        JSONObject result;
        JSONObject body = new JSONObject();
        try {
            result = client.call("IDCARD_VERIFICATION", uid, body);
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * Returns the reply's result object, with the reply's imgId added as _imgId and its
     * verification object as ext_verification, so callers get the image id alongside the detection
     * result.
     */
    public JSONObject detectFace(String uid, String type, String img, String verificationImgId) {
        JSONObject result;
        JSONObject body = new JSONObject();
        JsonUtils.putSafe(body, "type", type);
        JsonUtils.putSafe(body, "img", img);

        // verificationImgId is added only when it is not empty.
        if (!StringUtils.isEmpty(verificationImgId))
            JsonUtils.putSafe(body, "verificationImgId", verificationImgId);

        try {
            JSONObject data = client.call("FACE_DETECTION", uid, body);
            result = JsonUtils.getJSONObject(data, "result");
            JsonUtils.putSafe(result, "_imgId", JsonUtils.getString(data, "imgId"));
            JsonUtils.putSafe(result, "ext_verification", JsonUtils.getJSONObject(data, "verification"));
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    public JSONObject registerMember(String uid, String memberName, String mobileNo, String idcard, String sex, String[] imgIds, String idcardFaceImg, DeviceInfo device, boolean hasModifyMemberName, boolean hasModifyACardNo, boolean hasModifySex) {
        JSONObject result;
        JSONObject body = new JSONObject();

        JsonUtils.putSafe(body, "memberName", memberName);
        JsonUtils.putSafe(body, "mobileNo", mobileNo);
        JsonUtils.putSafe(body, "idcard", idcard);
        JsonUtils.putSafe(body, "sex", sex);
        JsonUtils.putSafe(body, "device", device.toJSONObject());
        JSONArray imgIdArray = new JSONArray();
        // imgIds must not be null, since this loop runs before the try.
        for (String imgId : imgIds) {
            imgIdArray.put(imgId);
        }
        JsonUtils.putSafe(body, "imgIds", imgIdArray);
        JsonUtils.putSafe(body, "idcardFaceImg", idcardFaceImg);
        // modified is true when any of the three flags is set; with the name and sex changed it is
        // true and modifiedPropertySet is [memberName, sex]. hasModifyACardNo maps to the idcard
        // entry.
        JsonUtils.putSafe(body, "modified", hasModifyMemberName || hasModifyACardNo || hasModifySex);

        JSONArray modifiedPropertySet = new JSONArray();
        if (hasModifyMemberName)
            modifiedPropertySet.put("memberName");
        if (hasModifyACardNo)
            modifiedPropertySet.put("idcard");
        if (hasModifySex)
            modifiedPropertySet.put("sex");

        JsonUtils.putSafe(body, "modifiedPropertySet", modifiedPropertySet);

        try {
            result = client.call("MEMBER_REGISTER", uid, body);
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    public JSONObject ocrIdcard(String uid, boolean isFront, String img) {
        JSONObject result;
        JSONObject body = new JSONObject();
        // The front of the card is sent as type IF and the back as IB.
        JsonUtils.putSafe(body, "type", isFront ? "IF" : "IB");
        JsonUtils.putSafe(body, "img", img);

        try {
            // Unlike detectFace this uses the throwing JSONObject getters, so a failed call, a
            // missing result or a missing imgId all end in the catch and return null.
            JSONObject data = client.call("IDCARD_OCR", uid, body);
            result = data.getJSONObject("result");
            result.put("_imgId", data.getString("imgId"));
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    public JSONObject getMemberDetail(String uid) {
        JSONObject result;
        JSONObject body = new JSONObject();
        try {
            result = client.call("MEMBER_DETAIL", uid, body);
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    public JSONObject detectIdcard(String uid, String img) {
        JSONObject result;
        JSONObject body = new JSONObject();
        JsonUtils.putSafe(body, "img", img);
        JsonUtils.putSafe(body, "ignoreFaceDetection", true);
        try {
            result = client.call("IDCARD_DETECTION", uid, body);
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    public JSONObject loginByFace(String img, String uid, DeviceInfo deviceInfo) {
        JSONObject result;
        JSONObject body = new JSONObject();
        JsonUtils.putSafe(body, "img", img);
        JsonUtils.putSafe(body, "device", deviceInfo.toJSONObject());
        try {
            result = client.call("LOGIN_BY_FACE", uid, body);
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    public JSONObject getMemberByIdcard(String idcard) {
        JSONObject result;
        JSONObject body = new JSONObject();
        JsonUtils.putSafe(body, "idcard", idcard);

        try {
            // The lookup key travels in the body, so an empty uid is passed and the envelope
            // carries no uid field.
            result = client.call("MEMBER_DETAIL_BY_IDCARD", "", body);
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }

    public JSONObject getMemberByMobileNo(String mobileNo) {
        JSONObject result;
        JSONObject body = new JSONObject();
        JsonUtils.putSafe(body, "mobileNo", mobileNo);

        try {
            // As in getMemberByIdcard, the key is in the body and no uid is sent.
            result = client.call("MEMBER_DETAIL_BY_MOBILENO", "", body);
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }

    public Boolean mobileNoExists(String mobileNo) {
        Boolean result;
        JSONObject body = new JSONObject();
        JsonUtils.putSafe(body, "mobileNo", mobileNo);
        try {
            JSONObject data = client.callWithoutUid("MOBILENO_EXIST", body);
            // true only when the reply's exist value reads as the string "true"; any other value
            // gives false, and a thrown exception gives null.
            result = "true".equals(JsonUtils.getString(data, "exist"));
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    public Boolean uidExists(String uid) {
        Boolean result;
        JSONObject body = new JSONObject();
        try {
            // Same check as mobileNoExists, but keyed by uid, which travels in the envelope
            // instead of the body.
            JSONObject data = client.call("UID_EXIST", uid, body);
            result = "true".equals(JsonUtils.getString(data, "exist"));
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }
}
