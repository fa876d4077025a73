/*
 * Carries one answer from the plug-in to the host: a code, a message and optional data, all
 * serialisable so the whole object can travel as an intent extra. Only the message can change
 * after construction.
 */
package com.zx.android.api;

import java.io.Serializable;

/**
 * The answer the plug-in sends back to the host, as the broadcast extra "result": code 0 for
 * success with its data, -2 for cancelled, other negatives per error group (see ApiResultFactory).
 */
public class APIInternelResult implements Serializable {
    private static final long serialVersionUID = 1L;

    private int code;
    private String message;
    /**
     * data must itself be Serializable, such as a MemberDetail, or null.
     */
    private Serializable data;

    public APIInternelResult(int code, String message, Serializable data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Serializable getData() {
        return data;
    }

    @Override
    public String toString() {
        return "APIInternelResult{code=" + code + ", message=" + message + ", data=" + data + "}";
    }
}
