/*
 * Submits the member registration in the background and reports the outcome through AuthHelper.
 * runInBackground sends the uid, name, mobile number, ID number, sex, four image ids, the card
 * face image, device info and the three modified flags, and parses a non-null response into a
 * MemberDetail. onComplete sends success with that member, or otherwise the lenient mapping of the
 * client's error, and closes the ID card screen on both paths.
 */
package com.zx.android.api.impl;

import evbevik.framework.android.ui.progress.TaskCallback;

import com.zx.android.api.APIInternelResult;
import com.zx.android.api.data.MemberDetail;
import com.zx.android.api.data.internel.DeviceInfo;
import com.zx.android.api.data.internel.FACE_DETECTION_DATA;
import com.zx.android.api.data.internel.IDCARD_DATA;
import com.zx.android.api.impl.client.ApiClient;

import org.json.JSONObject;

class RegisterTask implements TaskCallback {
    final Register03_IDCARD_Activity activity;
    private final String memberName;
    private final String idcard;
    private final String sex;
    private final FACE_DETECTION_DATA[] faceDatas;
    private final IDCARD_DATA frontCard;
    private final IDCARD_DATA backCard;
    private final String idcardFaceImg;
    private final boolean hasModifyMemberName;
    private final boolean hasModifyACardNo;
    private final boolean hasModifySex;

    RegisterTask(Register03_IDCARD_Activity activity,
                  String memberName,
                  String idcard,
                  String sex,
                  FACE_DETECTION_DATA[] faceDatas,
                  IDCARD_DATA frontCard, IDCARD_DATA backCard,
                 String idcardFaceImg,
                 boolean hasModifyMemberName,
                 boolean hasModifyACardNo,
                 boolean hasModifySex){
        this.activity = activity;

        this.memberName = memberName;
        this.idcard = idcard;
        this.sex = sex;
        this.faceDatas = faceDatas;
        this.frontCard = frontCard;
        this.backCard = backCard;
        this.idcardFaceImg = idcardFaceImg;
        this.hasModifyMemberName = hasModifyMemberName;
        this.hasModifyACardNo = hasModifyACardNo;
        this.hasModifySex = hasModifySex;

        this.member = null;
        this.apiClient = AuthHelper.getInstance().getClient();
    }

    MemberDetail member;
    ApiClient apiClient;

    @Override
    public void runInBackground() {
        JSONObject jo = apiClient.registerMember(AuthHelper.getInstance().getUid(),
                memberName,
                AuthHelper.getInstance().getMobile(),
                idcard,
                sex,
                new String[]{
                        faceDatas[0]._imgId,
                        faceDatas[1]._imgId,
                        frontCard._imgId,
                        backCard._imgId
                }, idcardFaceImg, DeviceInfo.parse(activity.that),
                hasModifyMemberName,
                hasModifyACardNo,
                hasModifySex);
        // A null response leaves member null, which onComplete treats as a failure.
        if (jo != null) {
            member = MemberDetail.parse(AuthHelper.getInstance().getUid(), jo);
        }
    }
    @Override
    public void onComplete() {
        if (member != null) {
            AuthHelper.getInstance().sendResult(ApiResultFactory.success(member));
        } else {
            // The lenient mapping returns a non-null result for every code, with unknown codes
            // becoming -5, so getCode can be called directly.
            APIInternelResult result = ApiResultFactory.fromApiCall(apiClient);
            if(result.getCode() == -3)
            {
                // 逻辑错误时改用原始的错误信息
                result.setMessage(idcard);
            }
            AuthHelper.getInstance().sendResult(result);
        }
        // Runs after both success and failure, so the registration screen closes after any
        // outcome.
        activity.finish();
    }
}
