/*
 * Runs the bind and face-login jobs end to end. Before each test a member service is started from
 * a JSON stub file and the camera scene is cleared. Each test then has a Host start the job, show
 * sample pictures to the camera, tap views, wait for screens or conditions, and read the answers
 * the plug-in broadcasts back.
 */
package com.zx.android.api.impl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import standin.device.CameraScene;
import standin.service.MemberService;

/** Jobs 1 to 3: the host starts AuthImplActivity and the user works the screens (example.Host). */
@RunWith(RobolectricTestRunner.class)
public class ScreenJobsTest {
    private MemberService memberService;
    private final Host host = new Host("test-app", "test-secret");

    @Before
    public void startTheService() throws Exception {
        memberService = MemberService.start(new File("stubs/member-service.json"));
        // Clearing the scene keeps a picture shown by an earlier test from being what the camera
        // sees first.
        CameraScene.clear();
    }

    @After
    public void stopTheService() {
        memberService.stop();
    }

    private static void show(String sample) {
        CameraScene.show(new File("example", sample));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * A non-zero code fails the test with the answer's own message, which carries the server
     * error. Otherwise the data is cast to MemberDetail.
     */
    private static MemberDetail member(APIInternelResult answer) {
        assertEquals(answer.getMessage(), 0, answer.getCode());
        return (MemberDetail) answer.getData();
    }

    @Test
    public void bindAUser() {
        // Job 0 binds the given uid and mobile number, and its first screen is the face screen.
        host.start(0, "user-100", "13800000100");
        host.await(Register02_FACE_Activity.class);
        show("face.png");
        host.tap(R.id.ivStartTakePhoto);
        TakePhoto_FACE_Activity camera = host.await(TakePhoto_FACE_Activity.class);
        host.until(() -> text(camera, R.id.tvLoading).startsWith("请微笑"), "the smile prompt");
        show("smile.png");
        // Lets 1.5 s of main-looper time pass with the smile picture showing before the capture
        // tap.
        host.idle(1500);
        host.tap(R.id.btCapture);
        Register02_FACE_Activity faces = host.await(Register02_FACE_Activity.class);
        host.until(() -> text(faces, R.id.tvDescription).startsWith("真人检测成功"), "the face check");
        host.tap(R.id.btNext);
        Register03_IDCARD_Activity card = host.await(Register03_IDCARD_Activity.class);
        show("card-front.png");
        host.tap(R.id.layout_card_if);
        host.until(() -> card.flag_if_checked, "the card front");
        show("card-back.png");
        host.tap(R.id.layout_card_ib);
        // the scanner screen answers 999 when its camera does not open: the host plays that answer
        // here, and the plug-in falls back to the old capture screen
        IntentForResult scanner = shadowOf(card).getNextStartedActivityForResult();
        shadowOf(card).receiveResult(scanner.intent, TakePhoto_IDCARD_Activity_NEW.RESULT_EXT_ERROR, null);
        host.await(TakePhoto_IDCARD_Activity.class);
        host.idle(2000);
        host.tap(R.id.btCapture);
        host.until(() -> card.flag_ib_checked, "the card back");
        host.tap(R.id.btCreate);
        // The host supplied only the uid and mobile number; the name and ID number were filled in
        // during the card screens.
        MemberDetail bound = member(host.answer());
        assertEquals("user-100", bound.uid);
        assertEquals("张伟", bound.memberName);
        assertEquals("110101199003071233", bound.idcard);
        assertEquals("13800000100", bound.mobileNo);
    }

    /**
     * Each of these starts ends with a code and no screen work. member-1 gives -8, and
     * 13900000001, which ServiceJobsTest finds under member-1, gives -1. A host built with a
     * different second credential gets -7.
     */
    @Test
    public void bindEndsAtOnceForABoundUidOrMobileOrABadApp() {
        host.start(0, "member-1", "13800000100");
        assertEquals(-8, host.answer().getCode());
        host.start(0, "user-100", "13900000001");
        assertEquals(-1, host.answer().getCode());
        Host stranger = new Host("test-app", "wrong");
        stranger.start(0, "user-100", "13800000100");
        assertEquals(-7, stranger.answer().getCode());
    }

    @Test
    public void logInByFaceAndCancelTheRetry() {
        show("member-1.png");
        // Job 1 logs member-1 in by face. With member-1's picture showing, it answers with the
        // member without any tap.
        host.start(1, "member-1", "13900000001");
        MemberDetail member = member(host.answer());
        assertEquals("member-1", member.uid);
        assertEquals("赵强", member.memberName);

        show("face.png"); // nobody's face
        host.start(1, "member-1", "13900000001");
        // A face that matches nobody leaves the job open with a retry dialog. Its negative button
        // ends the job with -2, the second answer in all.
        host.until(() -> host.dialog() != null, "the retry dialog");
        AlertDialog retry = host.dialog();
        assertEquals("对不起，您刚才刷脸登录失败，再试一次？", shadowOf(retry).getMessage());
        retry.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(-2, host.answer().getCode());
        assertEquals(2, host.answers.size());
    }

    @Test
    public void cancelOnTheFirstBindScreen() {
        host.start(0, "user-100", "13800000100");
        Register02_FACE_Activity faces = host.await(Register02_FACE_Activity.class);
        host.tap(R.id.layout_left); // the title bar's back
        // Runs the main looper so the answer broadcast is delivered before it is counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, host.answers.size());
        assertEquals(-2, host.answers.get(0).getCode());
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("host.answer".equals(sent.getAction())) { // to the host app alone
                assertEquals(RuntimeEnvironment.getApplication().getPackageName(), sent.getPackage());
            }
        }
        faces.onBackPressed(); // then back: no second answer
        // The half-second idle gives a stray second answer time to arrive before the count is
        // checked.
        host.idle(500);
        assertEquals(1, host.answers.size());
    }
}
