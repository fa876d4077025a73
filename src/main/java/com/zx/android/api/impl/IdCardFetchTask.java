package com.zx.android.api.impl;

import evbevik.framework.android.ui.progress.TaskCallback;
import evbevik.framework.util.BitmapUtils;

import com.zx.android.api.data.internel.IDCARD_DATA;

import java.io.File;

import org.json.JSONObject;

class IdCardFetchTask implements TaskCallback {
    
    private final String imageId;
    private final String imagePath;
    final Register03_IDCARD_Activity activity;
    private final boolean fromCamera;
    
    IDCARD_DATA idcardData;
    
    IdCardFetchTask(Register03_IDCARD_Activity activity, boolean fromCamera, String imagePath, String imageId) {
        this.activity = activity;
        this.fromCamera = fromCamera;
        this.imagePath = imagePath;
        this.imageId = imageId;
    }
    
    @Override
    public void runInBackground() {
        String imageBase64 = BitmapUtils.readFileAsBase64(new File(imagePath));
        JSONObject json = AuthHelper.getInstance().getClient().ocrIdcard(AuthHelper.getInstance().getUid(), fromCamera, imageBase64);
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
        activity.afterIDCardFetched(idcardData, imageId, imagePath, fromCamera);
    }
}
