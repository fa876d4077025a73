package com.zx.android.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zx.android.api.APIInternelResult;
import com.zx.android.api.data.MemberDetail;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import standin.service.MemberService;

/** Jobs 4 to 10: the host starts FunctionImplService and sends it commands by broadcast. */
@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest {
    private static final String INVOKE = "host.invoke", RESPONSE = "host.response", STARTED = "host.started";

    private MemberService memberService;
    private ServiceController<FunctionImplService> controller;
    private final Map<String, APIInternelResult> answers = new HashMap<>();
    private boolean started;
    private int sessions;

    @Before
    public void startAsTheHostDoes() throws Exception {
        memberService = MemberService.start(new File("stubs/member-service.json"));
        startPlugin("test-secret");
    }

    private void startPlugin(String appSecret) {
        Application app = RuntimeEnvironment.getApplication();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (STARTED.equals(intent.getAction())) {
                    started = true;
                } else {
                    answers.put(intent.getStringExtra("PARAM_CMDSESSIONID"),
                            (APIInternelResult) intent.getSerializableExtra("result"));
                }
            }
        }, filter(STARTED, RESPONSE), Context.RECEIVER_EXPORTED);
        Intent intent = new Intent(app, FunctionImplService.class)
                .putExtra("PARAM_INPUT_clientAppId", "test-app")
                .putExtra("PARAM_INPUT_clientAppSecret", appSecret)
                .putExtra("PARAM_INPUT_function_action_invoke", INVOKE)
                .putExtra("PARAM_INPUT_function_action_response", RESPONSE)
                .putExtra("PARAM_INPUT_function_service_started_action", STARTED);
        controller = Robolectric.buildService(FunctionImplService.class, intent).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        assertTrue(started);
    }

    private static IntentFilter filter(String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        return filter;
    }

    @After
    public void stop() {
        controller.destroy();
        memberService.stop();
    }

    /** Sends one command as the host does and waits for the answer with its session id. */
    private APIInternelResult call(int cmd, String... extras) throws InterruptedException {
        String session = "s" + (++sessions);
        Intent intent = new Intent(INVOKE).putExtra("PARAM_CMD", cmd).putExtra("PARAM_CMDSESSIONID", session);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        for (int i = 0; i < 200 && !answers.containsKey(session); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertTrue("no answer to cmd " + cmd, answers.containsKey(session));
        return answers.get(session);
    }

    private static MemberDetail member(APIInternelResult answer) {
        assertEquals(answer.getMessage(), 0, answer.getCode());
        return (MemberDetail) answer.getData();
    }

    @Test
    public void memberDetailByUid() throws Exception {
        MemberDetail detail = member(call(2, "PARAM_INPUT_clientUserId", "member-1"));
        assertEquals("member-1", detail.uid);
        assertEquals("11010519920815111X", detail.idcard);
        assertEquals(-6, call(2, "PARAM_INPUT_clientUserId", "nobody").getCode());
    }

    @Test
    public void idCardVerification() throws Exception {
        assertEquals("赵强", member(call(4, "PARAM_INPUT_clientUserId", "member-1")).memberName);
        assertEquals(-6, call(4, "PARAM_INPUT_clientUserId", "nobody").getCode());
    }

    @Test
    public void memberDetailByIdCardNumber() throws Exception {
        assertEquals("member-1", member(call(5, "PARAM_INPUT_clientUserIDCard", "11010519920815111X")).uid);
        assertEquals(-6, call(5, "PARAM_INPUT_clientUserIDCard", "110101199003071233").getCode());
    }

    @Test
    public void changeOfMobileNumber() throws Exception {
        APIInternelResult answer = call(6, "PARAM_INPUT_clientUserId", "member-1", "PARAM_INPUT_clientUserNewMobile", "13900000009");
        assertEquals(0, answer.getCode());
        assertEquals("13900000009", member(call(2, "PARAM_INPUT_clientUserId", "member-1")).mobileNo);
        assertEquals(-6, call(6, "PARAM_INPUT_clientUserId", "nobody", "PARAM_INPUT_clientUserNewMobile", "13900000008").getCode());
    }

    @Test
    public void memberDetailByMobileNumber() throws Exception {
        assertEquals("member-1", member(call(7, "PARAM_INPUT_clientUserMobile", "13900000001")).uid);
        assertEquals(-6, call(7, "PARAM_INPUT_clientUserMobile", "13900000002").getCode());
    }

    @Test
    public void unbindAMember() throws Exception {
        assertEquals(0, call(8, "PARAM_INPUT_clientUserId", "member-1", "reasonCode", "01", "reasonRemark", "left").getCode());
        assertEquals(-6, call(2, "PARAM_INPUT_clientUserId", "member-1").getCode());
        assertEquals(-6, call(8, "PARAM_INPUT_clientUserId", "member-1").getCode());
    }

    @Test
    public void anyOtherCommandIsAnError() throws Exception {
        APIInternelResult answer = call(3, "PARAM_INPUT_clientUserId", "member-1");
        assertEquals(-5, answer.getCode());
        assertEquals("unsupport cmd:3", answer.getMessage());
    }

    @Test
    public void aWrongAppSecretIsRefused() throws Exception {
        controller.destroy();
        startPlugin("wrong");
        assertEquals(-7, call(2, "PARAM_INPUT_clientUserId", "member-1").getCode());
    }
}
