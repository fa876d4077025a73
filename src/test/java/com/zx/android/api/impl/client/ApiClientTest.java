/*
 * Runs ApiClient against a local HTTPS endpoint that replies with fixed text and records the JSON
 * request. It checks how error codes and messages come from replies and from failed connections,
 * and which defaults and flags go into request bodies. Tests start one endpoint per reply and stop
 * it before starting the next.
 */
package com.zx.android.api.impl.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.zx.android.api.data.internel.DeviceInfo;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.service.MemberService;

/** ApiClient's handling of what comes back, and the bodies MemberApi sends, against a bare endpoint. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    private HttpsServer server;
    private JSONObject lastRequest;

    /** Answers every call with the given text and keeps the request it got. */
    private ApiClient endpointAnswering(String reply) throws Exception {
        // The host and port are fixed, so a second endpoint cannot bind while the first still
        // runs; that is why the tests call stop between replies.
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 9527), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(MemberService.tls()));
        server.createContext("/zxsdk/call", exchange -> {
            try {
                lastRequest = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            } catch (Exception e) {
                // A body that is not JSON leaves lastRequest null instead of failing inside the
                // handler.
                lastRequest = null;
            }
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            // The length is taken from the encoded bytes, since UTF-8 text can be longer in bytes
            // than in characters.
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
        return new ApiClient("app", "secret");
    }

    @After
    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void serverErrorsKeepTheirCodeAndTheBestMessage() throws Exception {
        ApiClient client = endpointAnswering("{\"code\":\"MSG-0008\",\"msg\":\"no such member\"}");
        // A failed call returns null and keeps the server's code and msg. The request carries uid
        // and the MEMBER_DETAIL type at its top level.
        assertNull(client.getMemberByUid("u1"));
        assertEquals("MSG-0008", client.getErrorCode());
        assertEquals("no such member", client.getErrorMessage());
        assertEquals("u1", lastRequest.getString("uid"));
        assertEquals("MEMBER_DETAIL", lastRequest.getString("type"));
        stop();

        client = endpointAnswering("{\"code\":\"MSG-0008\"}");
        assertNull(client.updateMobileNo("u1", "139"));
        // Without msg, MSG-0008 gets a built-in message, and an unrecognised code such as MSG-0029
        // gets a generic one that contains the code.
        assertEquals("未找到会员", client.getErrorMessage());
        stop();

        client = endpointAnswering("{\"code\":\"MSG-0029\"}");
        assertNull(client.verifyIdcard("u1"));
        assertEquals("错误代码:MSG-0029", client.getErrorMessage());
    }

    @Test
    public void successWithoutBodyAndBadRepliesAndNoServer() throws Exception {
        ApiClient client = endpointAnswering("{\"code\":\"0\"}");
        // Code 0 with no body is a success that returns TRUE and leaves the error code empty.
        assertEquals(Boolean.TRUE, client.updateMobileNo("u1", "139"));
        assertEquals("", client.getErrorCode());
        stop();

        client = endpointAnswering("<html>down</html>");
        assertNull(client.getMemberByUid("u1"));
        // A reply that is not JSON gives MSG-999999. With no endpoint at all the connection fails
        // and the code is MSG-9999999.
        assertEquals("MSG-999999", client.getErrorCode());
        stop();
        // Cleared so the After method does not stop the endpoint a second time.
        server = null;

        assertNull(client.getMemberByUid("u1"));
        assertEquals("MSG-9999999", client.getErrorCode());
    }

    @Test
    public void bodiesCarryTheirDefaultsAndFlags() throws Exception {
        ApiClient client = endpointAnswering("{\"code\":\"0\",\"body\":{}}");
        client.unbindUid("u1", null, null);
        JSONObject body = lastRequest.getJSONObject("body");
        // A null reason code and remark are sent as 99 and empty text, and an empty reason code
        // also becomes 99.
        assertEquals("99", body.getString("reasonCode"));
        assertEquals("", body.getString("reasonRemark"));
        client.unbindUid("u1", "", "why");
        assertEquals("99", lastRequest.getJSONObject("body").getString("reasonCode"));
        assertEquals("why", lastRequest.getJSONObject("body").getString("reasonRemark"));

        DeviceInfo device = DeviceInfo.parse(RuntimeEnvironment.getApplication());
        client.registerMember("u1", "n", "139", "id", "1", new String[]{"a", "b"}, "face", device, true, false, true);
        body = lastRequest.getJSONObject("body");
        // With the flags true, false, true, the body is marked modified and lists memberName and
        // sex. With all three false it is unmodified and the list is empty; image ids are sent as
        // given.
        assertTrue(body.getBoolean("modified"));
        assertEquals("[\"memberName\",\"sex\"]", body.getJSONArray("modifiedPropertySet").toString());
        assertEquals("[\"a\",\"b\"]", body.getJSONArray("imgIds").toString());
        client.registerMember("u1", "n", "139", "id", "1", new String[0], "face", device, false, false, false);
        assertFalse(lastRequest.getJSONObject("body").getBoolean("modified"));
        assertEquals(0, lastRequest.getJSONObject("body").getJSONArray("modifiedPropertySet").length());

        client.detectFace("u1", "FM", "img", "");
        // An empty verification image id leaves the field out instead of sending it empty.
        assertFalse(lastRequest.getJSONObject("body").has("verificationImgId"));
        client.detectFace("u1", "FM", "img", "id7");
        assertEquals("id7", lastRequest.getJSONObject("body").getString("verificationImgId"));
        client.getMemberByIdcard("110");
        // A lookup by ID card number sends no top-level uid, and ocrIdcard with false sets the
        // body's type to IB.
        assertFalse(lastRequest.has("uid"));
        client.ocrIdcard("u1", false, "img");
        assertEquals("IB", lastRequest.getJSONObject("body").getString("type"));
    }
}
