/*
 * Sends one side of an ID card, chosen by front, to the server for OCR, then passes the parsed
 * data or null, with both file paths, to Register03_IDCARD_Activity.
 */
package com.zx.android.api.impl;

import evbevik.framework.android.ui.progress.TaskCallback;
import evbevik.framework.util.BitmapUtils;

import com.zx.android.api.data.internel.IDCARD_DATA;

import java.io.File;

import org.json.JSONObject;

class IdCardFetchTask implements TaskCallback {
    
    private final String filePath;
    private final String smallFilePath;
    final Register03_IDCARD_Activity activity;
    private final boolean front;
    
    IDCARD_DATA idcardData;
    
    IdCardFetchTask(Register03_IDCARD_Activity activity, boolean front, String smallFilePath, String filePath) {
        this.activity = activity;
        this.front = front;
        this.smallFilePath = smallFilePath;
        this.filePath = filePath;
    }
    
    @Override
    public void runInBackground() {
        String imageBase64 = BitmapUtils.readFileAsBase64(new File(smallFilePath));
        JSONObject json = AuthHelper.getInstance().getClient().ocrIdcard(AuthHelper.getInstance().getUid(), front, imageBase64);
        // No response, unparseable data and data that fails isValid all end as null, so the
        // activity sees one null case for every failure.
        if (json != null) {
            idcardData = IDCARD_DATA.parse(json);
            if (idcardData != null) {
                if (!idcardData.isValid()) {
                    idcardData = null;
                }
            }
        }
    }
    
    @Override
    public void onComplete() {
        // Called in every case, so the activity decides how to handle a null result.
        activity.afterIDCardFetched(idcardData, filePath, smallFilePath, front);
    }
}
