/*
 * Exercises single screens and helpers directly: the ID-card screen's submit and card-back checks,
 * the face screen's response to each face-check outcome, and the face camera after a failing check
 * and on mirrored pictures. It also covers sound playback and AsyncLoader's back-key cancel.
 * Before every test the AuthHelper singleton is set up as a host would, with answers going to a
 * receiver that collects them.
 */
package com.zx.android.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;

import org.robolectric.RuntimeEnvironment;

import com.zx.android.api.APIInternelResult;
import com.zx.android.api.data.internel.FACE_DETECTION_DATA;
import com.zx.android.api.data.internel.IDCARD_DATA;
import com.zx.android.api.impl.client.InitResult;
import com.zx.android.api.impl.media.SoundPlayer;
import com.zx.android.api.impl.utils.BeepHelper;

import evbevik.framework.android.ui.progress.AsyncLoader;
import evbevik.framework.android.ui.progress.TaskCallback;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The checks the bind screens make before they go to the member service. */
@RunWith(RobolectricTestRunner.class)
public class ScreenRulesTest {
    /**
     * Filled in arrival order by the receiver registered in startAsTheHostDoes.
     */
    private final List<APIInternelResult> answers = new ArrayList<>();

    @Before
    public void startAsTheHostDoes() {
        Application app = RuntimeEnvironment.getApplication();
        // Reads each answer from its result extra. The action matches the one passed to init
        // below, which is where the screens send their answers.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                answers.add((APIInternelResult) intent.getSerializableExtra("result"));
            }
        }, new IntentFilter("test.answer"), Context.RECEIVER_EXPORTED);
        // Sets the uid, mobile number, app credentials and reply action the screens use.
        // AuthHelper is reached through getInstance, so this state is shared across tests.
        AuthHelper.getInstance().init(app, "uid-1", "13800000001", "app", "secret", "test.answer");
    }

    /**
     * The ID-card screen is started with two face detection records in its intent and taken
     * through setup, so its views exist.
     */
    private Register03_IDCARD_Activity idCardScreen() {
        Intent intent = new Intent();
        intent.putExtra(Register03_IDCARD_Activity.PARAM_FACE_DETECTION_DATAS,
                new FACE_DETECTION_DATA[]{new FACE_DETECTION_DATA(), new FACE_DETECTION_DATA()});
        return Robolectric.buildActivity(Register03_IDCARD_Activity.class, intent).setup().get();
    }

    /**
     * Calls the submit step directly with blank card records, runs the main looper so the toast
     * appears, and returns the latest toast text.
     */
    private static String submit(Register03_IDCARD_Activity screen, String name, String sex, String number) {
        screen.doRegister_bg(null, name, sex, number, new IDCARD_DATA(), new IDCARD_DATA(), "img");
        ShadowLooper.idleMainLooper();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void submitRefusesEmptyInvalidAndContradictedFields() {
        Register03_IDCARD_Activity screen = idCardScreen();
        // Each call breaks one rule and is identified by its toast. The last two pair a sex with a
        // number whose gender code, as asserted in RulesTest, disagrees.
        assertTrue(submit(screen, "张三", "", "440304199001010011").startsWith("性别不可以为空"));
        assertEquals("姓名不可以为空", submit(screen, "", "男", "440304199001010011"));
        assertEquals("身份证号不可以为空", submit(screen, "张三", "男", ""));
        assertTrue(submit(screen, "张三", "男", "440304199001010012").startsWith("无效的身份证号"));
        assertTrue(submit(screen, "张三", "女", "440304199001010011").startsWith("您的性别与身份证号信息不符"));
        assertTrue(submit(screen, "李四", "男", "11010519491231002X").startsWith("您的性别与身份证号信息不符"));
    }

    @Test
    public void anExpiredCardBackIsRefusedAndAValidOneKept() {
        Register03_IDCARD_Activity screen = idCardScreen();
        IDCARD_DATA back = new IDCARD_DATA();
        // A range whose end has passed must be refused: a toast appears, no record is kept and the
        // flag stays unset.
        back.timelimit = "2005.01.01-2015.01.01";
        screen.afterIDCardFetched(back, "back.jpg", null, false);
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("您的身份证有效期已过"));
        assertNull(screen.data_back);
        assertFalse(screen.flag_ib_checked);

        // The same record with the second range is accepted: it is kept by identity and marks the
        // back as checked.
        back.timelimit = "2016.05.01-长期";
        screen.afterIDCardFetched(back, "back.jpg", null, false);
        assertSame(back, screen.data_back);
        assertTrue(screen.flag_ib_checked);

        // A record marked as a front side, handed over where the back is expected, is refused with
        // its own toast.
        IDCARD_DATA wrongSide = new IDCARD_DATA();
        wrongSide.front = true;
        screen.afterIDCardFetched(wrongSide, "f.jpg", null, false);
        ShadowLooper.idleMainLooper();
        assertEquals("拍反了吧:(", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void faceCheckOutcomesDriveTheFaceScreen() {
        Register02_FACE_Activity screen = Robolectric.buildActivity(Register02_FACE_Activity.class).setup().get();
        FaceResultHandler handler = new FaceResultHandler(screen);

        // With no detection data, the first two flags both false give the liveness toast. With the
        // second flag true and the last one false, the expression toast follows instead, and
        // neither call marks the face as checked.
        handler.onFaceCheckResult("FM", "none.jpg", null, false, false, 0f, true, null);
        ShadowLooper.idleMainLooper();
        assertEquals("真人检测失败,请重新拍摄", ShadowToast.getTextOfLatestToast());
        handler.onFaceCheckResult("FM", "none.jpg", null, false, true, 0f, false, null);
        ShadowLooper.idleMainLooper();
        assertEquals("表情不太对,请重新拍摄", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.flag_face_checked);

        FACE_DETECTION_DATA smile = new FACE_DETECTION_DATA();
        // A passing result keeps the given record by identity, sets the flag and marks the photo
        // view checked.
        handler.onFaceCheckResult("FM", "none.jpg", smile, true, true, 90f, true, null);
        assertTrue(screen.flag_face_checked);
        assertTrue(screen.ivTakePhoto.isChecked());
        assertSame(smile, screen.data_spec);

        // An error result finishes the screen and sends exactly one answer; a network error maps
        // to -5.
        handler.onFaceCheckResult("FM", "none.jpg", null, false, true, 0f, true,
                ApiResultFactory.networkError("down"));
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());
        assertEquals(1, answers.size());
        assertEquals(-5, answers.get(0).getCode());
    }

    @Test
    public void aFailedFirstShotLetsAutomaticShotsGoOnAndTheCameraStopsOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Counts destroyed activities through the application callbacks, so a second destroy of
        // the camera screen would show.
        int[] destroyed = {0};
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) {}
            public void onActivityStarted(Activity a) {}
            public void onActivityResumed(Activity a) {}
            public void onActivityPaused(Activity a) {}
            public void onActivityStopped(Activity a) {}
            public void onActivitySaveInstanceState(Activity a, Bundle b) {}
            public void onActivityDestroyed(Activity a) {
                destroyed[0]++;
            }
        });
        ActivityController<TakePhoto_FACE_Activity> controller = Robolectric.buildActivity(TakePhoto_FACE_Activity.class,
                new Intent().putExtra("PARAM_TYPE", TakePhoto_FACE_Activity.TYPE_REGISTER)).setup();
        TakePhoto_FACE_Activity camera = controller.get();
        // INIT's configMap is not an object: the checks after the face is found throw
        AuthHelper.getInstance().setVerifyState(InitResult.parse(new JSONObject(
                "{\"uidExist\":false,\"mobileNoExist\":false,\"configMap\":5}")));
        // The restore in finally keeps the broken state from reaching other tests through the
        // shared AuthHelper.
        try {
            // processBitmap returns true when another picture should be taken, and after the
            // failure automatic taking must still be enabled.
            assertTrue(camera.processBitmap(false, facePicture(110))); // take another
            assertTrue(camera.isEanbleTakingPhotoNow(true));
        } finally {
            AuthHelper.getInstance().setVerifyState(new InitResult());
        }
        controller.pause().stop().destroy();
        assertEquals(1, destroyed[0]);
    }

    /** A 300 x 400 picture with a face 80 wide from x = left, y 100 to 200. */
    private static Bitmap facePicture(int left) {
        int w = 300, h = 400;
        int[] pixels = new int[w * h];
        Arrays.fill(pixels, 0xFF282832);
        for (int y = 100; y < 200; y++) {
            // Fills 80 pixels of each row from index y * w + left. With left 110, row 100 covers
            // indices 30110 to 30189.
            Arrays.fill(pixels, y * w + left, y * w + left + 80, 0xFFE6B48C);
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void theFaceCropFollowsTheFaceNotItsMirrorImage() {
        PointF eyes = new PointF();
        // With left 150 the face spans x 150 to 229, with its centre at 190. The returned
        // rectangle keeps that centre, while with mirroring on, the eye point lands at 300 - 190 =
        // 110.
        Rect face = TakePhoto_FACE_Activity.detectFace(Robolectric.buildActivity(Activity.class).get(), facePicture(150), eyes, true);
        assertEquals(110, eyes.x, 1); // mirrored, as the user sees the preview
        assertEquals(190, face.centerX(), 1);
    }

    @Test
    public void aSoundPlayedAgainIsNotCutOff() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Each MediaPlayer shadow is collected as it is created, and every source reports a length
        // of 2000 ms.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        SoundPlayer sound = new SoundPlayer(activity);
        sound.play(R.raw.beep);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500)); // done at 2 s, released at 3 s
        // The second play comes at 2.5 s, between the end and the release, and must reuse the
        // single player. 0.6 s later, past the 3 s mark, that player must still be started.
        sound.play(R.raw.beep);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
    }

    @Test
    public void soundsThatCannotLoadStaySilent() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Every file descriptor resolves to one source that raises IOException when set, so
        // neither player can load its sound. The test passes only if both calls return without
        // throwing.
        DataSource.setFileDescriptorTransform((fd, offset) -> "unreadable");
        try {
            ShadowMediaPlayer.addException(DataSource.toDataSource("unreadable"), new IOException("unreadable"));
            new SoundPlayer(activity).play(R.raw.smile);
            new BeepHelper(activity).playBeepSound();
        } finally {
            DataSource.reset();
        }
    }

    @Test
    public void theBackKeyCancelsALoaderGivenACancelListener() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> events = new ArrayList<>();
        CountDownLatch working = new CountDownLatch(1);
        // The background task blocks on the latch, so the loader is still working while its
        // progress dialog is cancelled.
        new AsyncLoader(activity).setCancelListener(() -> events.add("cancel")).execute(new TaskCallback() {
            @Override
            public void runInBackground() {
                try {
                    working.await();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }

            @Override
            public void onComplete() {
                events.add("complete");
            }
        });
        // The loader works on another thread, so the dialog may appear only after several sleeps
        // and main-looper runs.
        while (ShadowDialog.getLatestDialog() == null) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        Dialog progress = ShadowDialog.getLatestDialog();
        progress.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        // Releasing the task after the cancel shows that its completion is not reported: the
        // events hold only cancel, and the dialog is gone.
        working.countDown();
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("cancel"), events);
        assertFalse(progress.isShowing());
    }
}
