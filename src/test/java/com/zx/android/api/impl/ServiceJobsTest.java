/*
 * Drives the service jobs through Host.call, which sends a command number with key and value pairs
 * and returns one answer. Before each test a member service is started from a JSON stub file and
 * the host starts FunctionImplService. Most tests pair a success for member-1 with -6 for an
 * unknown member; the last two check broadcast addressing and an unsupported command.
 */
package com.zx.android.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.zx.android.api.APIInternelResult;
import com.zx.android.api.data.MemberDetail;

import java.io.File;

import example.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import standin.service.MemberService;

/** Jobs 4 to 10: the host starts FunctionImplService and sends it commands by broadcast (example.Host). */
@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest {
    private MemberService memberService;
    private final Host host = new Host("test-app", "test-secret");

    @Before
    public void startTheServices() throws Exception {
        memberService = MemberService.start(new File("stubs/member-service.json"));
        host.startService();
    }

    @After
    public void stopTheService() {
        memberService.stop();
    }

    /**
     * Fails with the answer's message when the code is not 0; otherwise it returns the data as a
     * MemberDetail.
     */
    private static MemberDetail member(APIInternelResult answer) {
        assertEquals(answer.getMessage(), 0, answer.getCode());
        return (MemberDetail) answer.getData();
    }

    @Test
    public void memberDetailByUid() {
        MemberDetail detail = member(host.call(2, "PARAM_INPUT_clientUserId", "member-1"));
        assertEquals("member-1", detail.uid);
        assertEquals("11010519920815111X", detail.idcard);
        assertEquals(-6, host.call(2, "PARAM_INPUT_clientUserId", "nobody").getCode());
    }

    @Test
    public void idCardVerification() {
        assertEquals("赵强", member(host.call(4, "PARAM_INPUT_clientUserId", "member-1")).memberName);
        assertEquals(-6, host.call(4, "PARAM_INPUT_clientUserId", "nobody").getCode());
    }

    @Test
    public void memberDetailByIdCardNumber() {
        assertEquals("member-1", member(host.call(5, "PARAM_INPUT_clientUserIDCard", "11010519920815111X")).uid);
        // 110101199003071233 is the number bound in ScreenJobsTest; here no bind runs, so no
        // member is found.
        assertEquals(-6, host.call(5, "PARAM_INPUT_clientUserIDCard", "110101199003071233").getCode());
    }

    @Test
    public void changeOfMobileNumber() {
        assertEquals(0, host.call(6, "PARAM_INPUT_clientUserId", "member-1", "PARAM_INPUT_clientUserNewMobile", "13900000009").getCode());
        // Reading the member back with command 2 shows the new number was stored, not just
        // acknowledged.
        assertEquals("13900000009", member(host.call(2, "PARAM_INPUT_clientUserId", "member-1")).mobileNo);
        assertEquals(-6, host.call(6, "PARAM_INPUT_clientUserId", "nobody", "PARAM_INPUT_clientUserNewMobile", "13900000008").getCode());
    }

    @Test
    public void memberDetailByMobileNumber() {
        assertEquals("member-1", member(host.call(7, "PARAM_INPUT_clientUserMobile", "13900000001")).uid);
        assertEquals(-6, host.call(7, "PARAM_INPUT_clientUserMobile", "13900000002").getCode());
    }

    @Test
    public void unbindAMember() {
        assertEquals(0, host.call(8, "PARAM_INPUT_clientUserId", "member-1", "reasonCode", "01", "reasonRemark", "left").getCode());
        // After the unbind, lookups no longer find the member, and a second unbind, this time
        // without reason fields, also answers -6.
        assertEquals(-6, host.call(2, "PARAM_INPUT_clientUserId", "member-1").getCode());
        assertEquals(-6, host.call(8, "PARAM_INPUT_clientUserId", "member-1").getCode());
    }

    @Test
    public void onlyTheHostAppCanAskAndHearTheAnswers() {
        host.call(2, "PARAM_INPUT_clientUserId", "member-1");
        Application app = RuntimeEnvironment.getApplication();
        int answers = 0;
        // Each answer is a broadcast with action host.response addressed to the app's own package,
        // and one call yields exactly one.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("host.response".equals(sent.getAction())) {
                assertEquals(app.getPackageName(), sent.getPackage());
                answers++;
            }
        }
        assertEquals(1, answers);
        int receivers = 0;
        // The command receiver is registered exactly once and not exported, so other apps cannot
        // deliver commands to it.
        for (ShadowApplication.Wrapper registered : shadowOf(app).getRegisteredReceivers()) {
            if (registered.intentFilter.hasAction("host.invoke")) {
                assertTrue((registered.flags & Context.RECEIVER_NOT_EXPORTED) != 0);
                receivers++;
            }
        }
        assertEquals(1, receivers);
    }

    @Test
    public void anyOtherCommandIsAnError() {
        APIInternelResult answer = host.call(3, "PARAM_INPUT_clientUserId", "member-1");
        // An unsupported command gets -5 and a message naming the command number.
        assertEquals(-5, answer.getCode());
        assertEquals("unsupport cmd:3", answer.getMessage());
    }
}
