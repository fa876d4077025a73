/*
 * Checks a captured ID card photo for a portrait, then sends the small image to the server for
 * face detection and OCR in one request. It hands the parsed card data and both file paths to
 * Register03_IDCARD_Activity. runInBackground does the work; onComplete shows a retake toast if no
 * portrait was found, and otherwise reports the outcome, always as the front side.
 */
package com.zx.android.api.impl;

import evbevik.framework.android.ui.progress.TaskCallback;
import evbevik.framework.util.BitmapUtils;
import evbevik.framework.util.JsonUtils;
import evbevik.framework.util.ToastUtils;

import com.zx.android.api.data.internel.FACE_DETECTION_DATA;
import com.zx.android.api.data.internel.IDCARD_DATA;

import java.io.File;

import org.json.JSONObject;

class IdCardFaceFetchTask implements TaskCallback {
    
    private final String filePath;
    private final String smallFilePath;
    final Register03_IDCARD_Activity activity;
    
    boolean fetchFailed;
    IDCARD_DATA idcardData;
    
    IdCardFaceFetchTask(Register03_IDCARD_Activity activity, String smallFilePath, String filePath) {
        this.activity = activity;
        this.smallFilePath = smallFilePath;
        this.filePath = filePath;
        this.fetchFailed = false;
    }
    
    @Override
    public void runInBackground() {
        // A first local check on the small image alone, with no detection data, fails fast before
        // any network call.
        if (Register03_IDCARD_Activity.tryGetFaceData(activity.that, smallFilePath, smallFilePath, null) == null) {
            fetchFailed = true;
            return;
        }
        
        String imageBase64 = BitmapUtils.readFileAsBase64(new File(smallFilePath));
        JSONObject rs = AuthHelper.getInstance().getClient().detectIdcard(AuthHelper.getInstance().getUid(), imageBase64);
        // A null response is not counted as a fetch failure, so onComplete still calls
        // afterIDCardFetched, with null card data.
        if (rs == null) {
            return;
        }
        JSONObject faceJSON = JsonUtils.getJSONObject(rs, "fd");
        FACE_DETECTION_DATA data = FACE_DETECTION_DATA.parse(faceJSON);
        if (data != null) {
            // The face is taken from the full-size file, using the detection data the server
            // returned.
            activity.idcardFaceImg = Register03_IDCARD_Activity.tryGetFaceData(activity.that, smallFilePath, filePath, data);
        }
        // Reads the activity's field, which this run sets only when detection data was parsed.
        if (activity.idcardFaceImg == null) {
            fetchFailed = true;
            return;
        }
        
        JSONObject ocrJSON = JsonUtils.getJSONObject(rs, "ocr");
        // The response's image id is copied into the OCR object as "_imgId", so IDCARD_DATA.parse
        // receives it along with the OCR fields.
        JsonUtils.putSafe(ocrJSON, "_imgId", JsonUtils.getString(rs, "imgId"));
        idcardData = IDCARD_DATA.parse(ocrJSON);
        if (idcardData != null) {
            // OCR data that fails isValid becomes null, but the portrait still counts as found.
            if (!idcardData.isValid()) {
                idcardData = null;
            }
        }
    }
    
    @Override
    public void onComplete() {
        if (fetchFailed) {
            // The toast asks the user to take the photo again.
            ToastUtils.showToast(activity.that, "对不起，获取身份证头像信息失败,请您重新拍摄一次");
        } else {
            activity.afterIDCardFetched(idcardData, filePath, smallFilePath, true);
        }
    }
}
