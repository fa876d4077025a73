package com.zx.android.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.robolectric.RuntimeEnvironment;

import com.zx.android.api.APIInternelResult;
import com.zx.android.api.data.internel.FACE_DETECTION_DATA;
import com.zx.android.api.data.internel.IDCARD_DATA;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The checks the bind screens make before they go to the member service. */
@RunWith(RobolectricTestRunner.class)
public class ScreenRulesTest {
    private final List<APIInternelResult> answers = new ArrayList<>();

    @Before
    public void startAsTheHostDoes() {
        Application app = RuntimeEnvironment.getApplication();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                answers.add((APIInternelResult) intent.getSerializableExtra("result"));
            }
        }, new IntentFilter("test.answer"), Context.RECEIVER_EXPORTED);
        AuthHelper.getInstance().init(app, "uid-1", "13800000001", "app", "secret", "test.answer");
    }

    private Register03_IDCARD_Activity idCardScreen() {
        Intent intent = new Intent();
        intent.putExtra(Register03_IDCARD_Activity.PARAM_FACE_DETECTION_DATAS,
                new FACE_DETECTION_DATA[]{new FACE_DETECTION_DATA(), new FACE_DETECTION_DATA()});
        return Robolectric.buildActivity(Register03_IDCARD_Activity.class, intent).setup().get();
    }

    private static String submit(Register03_IDCARD_Activity screen, String name, String sex, String number) {
        screen.doRegister_bg(null, name, sex, number, new IDCARD_DATA(), new IDCARD_DATA(), "img");
        ShadowLooper.idleMainLooper();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void submitRefusesEmptyInvalidAndContradictedFields() {
        Register03_IDCARD_Activity screen = idCardScreen();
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
        back.timelimit = "2005.01.01-2015.01.01";
        screen.afterIDCardFetched(back, "back.jpg", null, false);
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("您的身份证有效期已过"));
        assertNull(screen.data_back);
        assertFalse(screen.flag_ib_checked);

        back.timelimit = "2016.05.01-长期";
        screen.afterIDCardFetched(back, "back.jpg", null, false);
        assertSame(back, screen.data_back);
        assertTrue(screen.flag_ib_checked);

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

        handler.onFaceCheckResult("FM", "none.jpg", null, false, false, 0f, true, null);
        ShadowLooper.idleMainLooper();
        assertEquals("真人检测失败,请重新拍摄", ShadowToast.getTextOfLatestToast());
        handler.onFaceCheckResult("FM", "none.jpg", null, false, true, 0f, false, null);
        ShadowLooper.idleMainLooper();
        assertEquals("表情不太对,请重新拍摄", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.flag_face_checked);

        FACE_DETECTION_DATA smile = new FACE_DETECTION_DATA();
        handler.onFaceCheckResult("FM", "none.jpg", smile, true, true, 90f, true, null);
        assertTrue(screen.flag_face_checked);
        assertTrue(screen.ivTakePhoto.isChecked());
        assertSame(smile, screen.data_spec);

        handler.onFaceCheckResult("FM", "none.jpg", null, false, true, 0f, true,
                ApiResultFactory.networkError("down"));
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());
        assertEquals(1, answers.size());
        assertEquals(-5, answers.get(0).getCode());
    }
}
