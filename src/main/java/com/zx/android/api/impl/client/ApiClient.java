/*
 * Sends each member request to one HTTPS endpoint as a JSON envelope and unwraps the reply.
 * MemberApi builds each request body and calls back into call, which adds type, credentials, sdk
 * version, OS and an optional uid, and then post does the network exchange. The public methods
 * here just create a fresh MemberApi over this client, so all requests share the errorCode and
 * errorMessage fields: each post clears them and a failure sets them. They therefore describe only
 * the latest request and have to be read right after it.
 */
package com.zx.android.api.impl.client;

import android.os.Build;

import com.zx.android.api.data.ServerInfo;
import com.zx.android.api.data.internel.DeviceInfo;

import evbevik.framework.util.JsonUtils;
import evbevik.io.StreamUtils;
import evbevik.io.StringUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {
    // Fallback messages for error codes the server returns without a message
    private static Map errorMessages = new HashMap();
    static {
        // These are fallback texts for server error codes, looked up by call only when a reply
        // carries a code but no msg; the last two codes match the ones post sets itself on network
        // and parse failures.
        errorMessages.put("MSG-0001", "缺少参数");
        errorMessages.put("MSG-0002", "参数错误");
        errorMessages.put("MSG-0003", "需要登录");
        errorMessages.put("MSG-0004", "权限不足");
        errorMessages.put("MSG-0005", "登录失败");
        errorMessages.put("MSG-0006", "不存在的请求类型");
        errorMessages.put("MSG-0007", "iccard(身份证号)已经存在");
        errorMessages.put("MSG-0008", "未找到会员");
        errorMessages.put("MSG-0009", "会员已经是您的朋友，不需要添加");
        errorMessages.put("MSG-0010", "消息不存在");
        errorMessages.put("MSG-0011", "获取短信验证码失败");
        errorMessages.put("MSG-0012", "json格式错误");
        errorMessages.put("MSG-0013", "人脸图片尚未检测");
        errorMessages.put("MSG-0014", "未找到登记的人脸图片");
        errorMessages.put("MSG-0015", "调用人脸接口失败");
        errorMessages.put("MSG-0016", "更新失败：未找到记录");
        errorMessages.put("MSG-0017", "不正确的短信验证码");
        errorMessages.put("MSG-0018", "错误的KEY");
        errorMessages.put("MSG-0019", "错误的TOKEN");
        errorMessages.put("MSG-0020", "非法访问");
        errorMessages.put("MSG-0021", "电话号码已存在");
        errorMessages.put("MSG-0022", "人脸匹配失败");
        errorMessages.put("MSG-0023", "appSecret为空或错误");
        errorMessages.put("MSG-0024", "APP被禁用");
        errorMessages.put("MSG-0025", "渠道未绑定");
        errorMessages.put("MSG-0026", "余额不足");
        errorMessages.put("MSG-0027", "appId为空或错误");
        errorMessages.put("MSG-0028", "uid为空或错误");
        errorMessages.put("MSG-0030", "HACK检测未通过");
        errorMessages.put("MSG-9999", "其它错误");
        errorMessages.put("MSG-999999", "数据错误");
        errorMessages.put("MSG-9999999", "网络访问错误");

        // Because it sits in the static initializer, ServerInfo.server is set as soon as ApiClient
        // is first loaded, before any instance exists.
        ServerInfo.server = "https://v1-sdk.service.example:9527";
    }

    private String appId;
    private String appSecret;
    /**
     * errorCode and errorMessage hold the outcome of the most recent request; empty strings mean
     * no error was recorded.
     */
    private String errorCode;
    private String errorMessage;


    public ApiClient(String appId, String appSecret) {
        this.appId = appId;
        this.appSecret = appSecret;
    }

    /**
     * Writes the envelope, reads the whole reply and parses it as one JSON object. A network
     * failure records code MSG-9999999 with the exception text and rethrows, while a reply that is
     * not valid JSON records MSG-999999 and returns null instead of throwing.
     */
    private JSONObject post(JSONObject json) throws IOException {
        InputStream is = null;
        OutputStream os = null;
        // Clearing first keeps an earlier request's error from surviving into a later successful
        // one.
        this.setErrorCode("");
        this.setErrorMessage("");
        URL url = new URL("https://v1-sdk.service.example:9527/zxsdk/call");

        HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
        conn.setDoOutput(true);
        conn.setDoInput(true);
        conn.setRequestMethod("POST");
        conn.setUseCaches(false);
        conn.setInstanceFollowRedirects(true);
        conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");

        try {
            os = conn.getOutputStream();
            DataOutputStream stream = new DataOutputStream(os);
            stream.write(json.toString().getBytes());
            stream.flush();

            is = conn.getInputStream();

            InputStreamReader reader = new InputStreamReader(is);
            BufferedReader buf = new BufferedReader(reader);
            String tmp;
            StringBuffer buffer = new StringBuffer();
            // readLine drops line breaks, which does no harm because the text is parsed as JSON,
            // where they are only whitespace.
            while (null != (tmp = buf.readLine())) {
                buffer.append(tmp);
            }
            buf.close();

            String rs = buffer.toString();
            return new JSONObject(rs);
        } catch (IOException e) {
            this.setErrorCode("MSG-9999999");
            this.setErrorMessage(e.getMessage());
            throw e;
        } catch (JSONException e) {
            this.setErrorCode("MSG-999999");
            this.setErrorMessage(e.getMessage());
            e.printStackTrace();
            return null;
        } finally {
            // Both streams are closed on every path, including the rethrow of an IOException.
            StreamUtils.closeQuietly(is);
            StreamUtils.closeQuietly(os);
        }
    }

    /**
     * Each facade method builds a new MemberApi over this client; MemberApi keeps no state but the
     * client, so results and errors all land on this object.
     */
    public InitResult init(String uid, String mobileNo, DeviceInfo deviceInfo) {
        return new MemberApi(this).init(uid, mobileNo, deviceInfo);
    }

    public Boolean updateMobileNo(String uid, String mobileNo) {
        return new MemberApi(this).updateMobileNo(uid, mobileNo);
    }

    public Boolean unbindUid(String uid, String reasonCode, String reasonRemark) {
        return new MemberApi(this).unbindUid(uid, reasonCode, reasonRemark);
    }

    public String getErrorCode() {
        return errorCode;
    }

    public JSONObject detectFace(String uid, String type, String img, String verificationImgId) {
        return new MemberApi(this).detectFace(uid, type, img, verificationImgId);
    }

    public JSONObject registerMember(String uid, String memberName, String mobileNo, String idcard, String sex, String[] imgIds, String idcardImgId, DeviceInfo deviceInfo, boolean hasModifyMemberName, boolean hasModifyACardNo, boolean hasModifySex) {
        return new MemberApi(this).registerMember(uid, memberName, mobileNo, idcard, sex, imgIds, idcardImgId, deviceInfo, hasModifyMemberName, hasModifyACardNo, hasModifySex);
    }

    /**
     * An empty uid makes call leave the uid field out of the envelope.
     */
    JSONObject callWithoutUid(String type, JSONObject body) throws IOException {
        return call(type, "", body);
    }

    public JSONObject ocrIdcard(String uid, boolean isFront, String img) {
        return new MemberApi(this).ocrIdcard(uid, isFront, img);
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public JSONObject detectIdcard(String uid, String img) {
        return new MemberApi(this).detectIdcard(uid, img);
    }

    public JSONObject loginByFace(String img, String uid, DeviceInfo deviceInfo) {
        return new MemberApi(this).loginByFace(img, uid, deviceInfo);
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public Boolean uidExists(String uid) {
        return new MemberApi(this).uidExists(uid);
    }

    public JSONObject verifyIdcard(String uid) {
        return new MemberApi(this).verifyIdcard(uid);
    }

    public JSONObject getMemberByIdcard(String idcard) {
        return new MemberApi(this).getMemberByIdcard(idcard);
    }

    public JSONObject getMemberByMobileNo(String mobileNo) {
        return new MemberApi(this).getMemberByMobileNo(mobileNo);
    }

    public JSONObject getMemberByUid(String uid) {
        return new MemberApi(this).getMemberDetail(uid);
    }

    public Boolean mobileNoExists(String mobileNo) {
        return new MemberApi(this).mobileNoExists(mobileNo);
    }

    /**
     * Wraps body in the request envelope and returns the reply's body object on success, or null
     * when the reply has an error code, with errorCode and errorMessage set. An IOException from
     * post propagates to the caller.
     */
    JSONObject call(String type, String uid, JSONObject body) throws IOException {
        JSONObject result;
        JSONObject json = new JSONObject();
        JsonUtils.putSafe(json, "type", type);
        JsonUtils.putSafe(json, "body", body);
        JsonUtils.putSafe(json, "appId", appId);
        JsonUtils.putSafe(json, "appSecret", appSecret);
        JsonUtils.putSafe(json, "sdkversion", 4);
        JsonUtils.putSafe(json, "os", "Android-" + Build.VERSION.RELEASE);
        // uid is optional, so an empty uid means the field is not sent at all.
        if (!StringUtils.isEmpty(uid)) {
            JsonUtils.putSafe(json, "uid", uid);
        }

        JSONObject rs = post(json);
        // Only the code "0" counts as success; any other code, including a missing one, takes the
        // error branch.
        if ("0".equals(JsonUtils.getString(rs, "code"))) {
            result = JsonUtils.getJSONObject(rs, "body");
            // A success with no body still yields an empty object, so callers can treat null
            // strictly as failure.
            if (null == result) result = new JSONObject();
        } else {
            String code = JsonUtils.getString(rs, "code");
            String msg = JsonUtils.getString(rs, "msg");
            this.setErrorCode(code);
            this.setErrorMessage(msg);
            // When the server sends no msg, the text comes from errorMessages or else a generic
            // one: code MSG-0008 with no msg gets that table entry, while an unlisted code X
            // becomes 错误代码:X.
            if (StringUtils.isEmpty(msg)) {
                String errMsg = (String) errorMessages.get(code);
                if (StringUtils.isEmpty(errMsg)) {
                    errMsg = "错误代码:" + code;
                }
                this.setErrorMessage(errMsg);
            }
            result = null;
        }
        return result;
    }
}
