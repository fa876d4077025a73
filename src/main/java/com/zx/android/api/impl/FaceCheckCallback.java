/*
 * Receives the outcome of one face check: both image paths, the parsed face data, the overall pass
 * flag, the identity and expression verdicts, the match confidence, and a mapped server error that
 * FaceCheckTask fills from the strict mapping.
 */
package com.zx.android.api.impl;

import com.zx.android.api.APIInternelResult;
import com.zx.android.api.data.internel.FACE_DETECTION_DATA;

public interface FaceCheckCallback {
    /**
     * 检测真人回调
     * @param checkSuccessed 检测是否 成功
     * @param isSamePerson 是否是同一个人
     */
    void onFaceCheckResult(String fullImagePath,
                           String smallImagePath,
                           FACE_DETECTION_DATA detectionData,
                           boolean checkSuccessed,
                           boolean isSamePerson,
                           float confidence,
                           boolean isGoodExpression,
                           APIInternelResult internelResult);
}
