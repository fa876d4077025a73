/*
 * Compares a detected smile score with a reference face's smile score to decide whether the
 * expected expression was made, and maps expression codes to prompts. "FM" needs a score above the
 * reference and "FS" one below it; any other code throws IllegalArgumentException.
 */
package com.zx.android.api.impl;

import android.app.Activity;

import com.zx.android.api.data.internel.FACE_DETECTION_DATA;

/**
 * 检查表情是否正确
 */
public class SmileChecker {
    static public boolean isExpressionValid(Activity activity,
                                            String exprected,
                                      int actual_motion, FACE_DETECTION_DATA referenceData){
        // A score of 0 or less passes without any comparison. Example: with "FM" and a reference
        // of 25, a score of 40 returns true, a score of 10 returns false, and a score of 0 returns
        // true.
        if (actual_motion > 0) {
            if ("FM".equals(exprected)) {
                return actual_motion > referenceData.attributes_smile;
            } else if ("FS".equals(exprected)) {
                return actual_motion < referenceData.attributes_smile;
            }
            throw new IllegalArgumentException();
        }
        return true;
    }

    /**
     * Returns "FM" for every input; referenceData is not read.
     */
    static public String defaultExpression(FACE_DETECTION_DATA referenceData){
        return "FM"; // 默认微笑
    }

    static public String expressionPrompt(String expression){
        if ("FM".equals(expression)) {
            return "请微笑";
        } else if ("FS".equals(expression)) {
            return "请严肃";
        }
        throw new IllegalArgumentException();
    }
}
