/*
 * Runs one face check. In the background it base64-encodes the small image and sends it to the
 * detect-face API with the uid, the expected expression and, when the same-person check is on, the
 * reference image id. It then parses the detected face and the same-person verdict, and maps the
 * client error strictly. onComplete combines these into a pass flag and hands everything to the
 * FaceCheckCallback. The same-person setting is read once in the constructor and decides both
 * whether the reference id is sent and whether the verdict is read.
 */
package com.zx.android.api.impl;

import android.app.Activity;

import evbevik.io.StringUtils;
import evbevik.framework.android.ui.progress.TaskCallback;
import evbevik.framework.util.BitmapUtils;
import evbevik.framework.util.JsonUtils;

import com.zx.android.api.APIInternelResult;
import com.zx.android.api.data.internel.FACE_DETECTION_DATA;
import com.zx.android.api.impl.client.ApiClient;

import java.io.File;

import org.json.JSONObject;

class FaceCheckTask implements TaskCallback {
    private final String smallImagePath;
    private final String expression;
    private final String referenceImgId;
    private final Activity activity;
    private final FaceCheckCallback callback;
    private final String fullImagePath;
    private final FACE_DETECTION_DATA referenceData;
    JSONObject response;
    FACE_DETECTION_DATA detectedFace;
    boolean verified;
    float confidence;
    ApiClient apiClient;
    boolean checkSamePerson;
    APIInternelResult result;

    FaceCheckTask(String smallImagePath, String expression, String referenceImgId,
                  Activity activity,
                  String fullImagePath,
                  FACE_DETECTION_DATA referenceData,
                  FaceCheckCallback callback) {
        this.smallImagePath = smallImagePath;
        this.expression = expression;
        this.referenceImgId = referenceImgId;
        this.activity = activity;
        this.fullImagePath = fullImagePath;
        this.referenceData = referenceData;
        this.callback = callback;

        // 初始化内部变量
        response = null;
        detectedFace = null;
        verified = false;
        confidence = 0;
        // The client and the same-person setting are captured at construction, so a later change
        // to AuthHelper's verify state does not affect a task that is already built.
        apiClient = AuthHelper.getInstance().getClient();
        checkSamePerson = AuthHelper.getInstance().getVerifyState().useCheckSamePerson;
    }

    @Override
    public void runInBackground() {
        String base64Image = BitmapUtils.readFileAsBase64(new File(smallImagePath));
        response = apiClient.detectFace(AuthHelper.getInstance().getUid(),
                expression == null ? "" : expression,
                base64Image,
                sentReferenceImgId());

        // 从response解析数据
        detectedFace = FACE_DETECTION_DATA.parse(response);
        // With the same-person check off, verification counts as passed and confidence is NaN, so
        // NaN means the confidence was not measured.
        if(!checkSamePerson){
            verified = true;
            confidence = Float.NaN;
        } else{
            JSONObject ext_verification = response == null ? null : JsonUtils.getJSONObject(response, "ext_verification");
            // If the response is null or lacks ext_verification, verified stays false and
            // confidence stays 0, which fails the check in onComplete whenever an expression or a
            // reference id was given.
            if(ext_verification != null){
                verified = JsonUtils.getBoolean(ext_verification, "same_person");
                confidence = JsonUtils.getFloat(ext_verification, "confidence");
            }
        }
        // Strict mapping: result stays null unless the client's error code is one of the
        // recognised ones, and a non-null result makes FaceResultHandler end the whole flow.
        result = ApiResultFactory.fromApiCallStrict(apiClient);
    }

    /**
     * The reference image id is sent only when the same-person check is enabled. Otherwise an empty
     * string is sent.
     */
    private String sentReferenceImgId(){
        if(referenceImgId == null){
            return "";
        }
        return checkSamePerson ? referenceImgId : "";
    }

    @Override
    public void onComplete() {
        // When no face was detected, the check fails while isGoodExpression stays true, so the
        // handler picks its message from verified alone.
        boolean checkSuccessed = false;
        boolean isGoodExpression = true;
        if(detectedFace != null){
            // With no expression and no reference image id, any detected face passes. Identity and
            // expression are not checked.
            if(StringUtils.isEmpty(expression) && StringUtils.isEmpty(referenceImgId)){
                checkSuccessed = true;
            } else{
                 if(verified){
                     // expression is the expected expression code ("FM" or "FS"). Any
                     // other value with a positive smile score throws IllegalArgumentException.
                     isGoodExpression = SmileChecker.isExpressionValid(activity, expression, detectedFace.attributes_smile, referenceData);
                     if(!isGoodExpression){
                         // 表情不对
                         checkSuccessed = false;
                     } else{
                         // 成功了
                         checkSuccessed = true;
                     }
                } else{
                    // 不是同一个人
                    checkSuccessed = false;
                }
            }
        }
        callback.onFaceCheckResult(fullImagePath, smallImagePath, detectedFace,
                checkSuccessed,
                verified,
                confidence,
                isGoodExpression,
                result);
    }
}
