/*
 * Sends a prepared JSON envelope to the member service's /zxsdk/call endpoint in a single HTTPS
 * POST; the reply is read to its end and ignored, and any failure is printed and swallowed.
 */
package com.zx.android.api.impl;

import com.zx.android.api.data.ServerInfo;
import com.zx.android.api.impl.client.ApiClient;

import evbevik.io.StreamUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/**
 * Posts the LIB_VERIFY envelope to the member service the way ApiClient posts. The answer is read
 * and dropped: nothing waits on it.
 */
class ClientVerifyRunnable implements Runnable {
    private final JSONObject envelope;

    ClientVerifyRunnable(JSONObject envelope) {
        this.envelope = envelope;
    }

    @Override
    public void run() {
        InputStream is = null;
        OutputStream os = null;
        try {
            // Loading ApiClient sets ServerInfo.server.
            Class.forName(ApiClient.class.getName());
            // The cast needs an https address; any other scheme fails the cast and ends up in the
            // catch.
            HttpsURLConnection conn = (HttpsURLConnection) new URL(ServerInfo.server + "/zxsdk/call").openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            os = conn.getOutputStream();
            os.write(envelope.toString().getBytes());
            os.flush();
            is = conn.getInputStream();
            // Reading the reply completes the exchange; its content is not used.
            StreamUtils.readAll(is);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed whether or not the request failed.
            StreamUtils.closeQuietly(is);
            StreamUtils.closeQuietly(os);
        }
    }
}
