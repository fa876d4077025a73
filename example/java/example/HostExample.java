/*
 * The host example: does the host app's part for one job, named on the command line, and prints
 * every answer the plug-in sends back. Run under Robolectric by surefire (README, "The host
 * example"), e.g.
 *   mvn -q test -Dtest=HostExample -Djob=bind -Duid=user-100 -Dmobile=13800000100 \
 *       -Dface=example/face.png -Dsmile=example/smile.png \
 *       -DcardFront=example/card-front.png -DcardBack=example/card-back.png
 * Jobs: bind, login, cancel (screens); detail, verify, detail-idcard, mobile, detail-mobile,
 * unbind, cmd=N (background calls). App: -DappId, -DappSecret (default test-app / test-secret).
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.zx.android.api.APIInternelResult;
import com.zx.android.api.impl.R;
import com.zx.android.api.impl.Register02_FACE_Activity;
import com.zx.android.api.impl.Register03_IDCARD_Activity;
import com.zx.android.api.impl.TakePhoto_FACE_Activity;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.device.CameraScene;
import standin.service.MemberService;

@RunWith(RobolectricTestRunner.class)
public class HostExample {
    private Host host;

    @Test
    public void run() throws Exception {
        // The job comes from -Djob. A member service is started here only when nothing answers on
        // its port, and it is stopped in finally whatever the job's outcome.
        String job = arg("job");
        MemberService service = null;
        if (!listening()) {
            System.out.println("host: nothing listens on 127.0.0.1:9527, so this run starts the member service"
                    + " stand-in itself (stubs/member-service.json); its members end with this run");
            service = MemberService.start(new File("stubs/member-service.json"));
        }
        host = new Host(System.getProperty("appId", "test-app"), System.getProperty("appSecret", "test-secret"));
        try {
            // Screen jobs drive activities; every other job starts the service and sends one
            // command, with PARAM_CMD 2, 4, 5, 6, 7 or 8 as listed.
            switch (job) {
                case "bind" -> bind();
                case "login" -> login();
                case "cancel" -> cancel();
                case "detail" -> call(2, "PARAM_INPUT_clientUserId", arg("uid"));
                case "verify" -> call(4, "PARAM_INPUT_clientUserId", arg("uid"));
                case "detail-idcard" -> call(5, "PARAM_INPUT_clientUserIDCard", arg("idcard"));
                case "mobile" -> call(6, "PARAM_INPUT_clientUserId", arg("uid"),
                        "PARAM_INPUT_clientUserNewMobile", arg("newMobile"));
                case "detail-mobile" -> call(7, "PARAM_INPUT_clientUserMobile", arg("mobile"));
                // Both reason properties are optional: System.getProperty gives null when one is
                // unset, and that null is put as the extra.
                case "unbind" -> call(8, "PARAM_INPUT_clientUserId", arg("uid"),
                        "reasonCode", System.getProperty("reasonCode"), "reasonRemark", System.getProperty("reasonRemark"));
                default -> {
                    if (!job.startsWith("cmd=")) {
                        throw new IllegalArgumentException("unknown job " + job);
                    }
                    // cmd=N sends any number together with the uid, e.g. cmd=3 sends PARAM_CMD 3;
                    // Integer.parseInt throws when the text after the prefix is not a number.
                    call(Integer.parseInt(job.substring(4)), "PARAM_INPUT_clientUserId", System.getProperty("uid"));
                }
            }
        } finally {
            if (service != null) {
                service.stop();
            }
        }
    }

    /** Bind: the user takes a face, smiles, photographs both sides of the card and submits. */
    private void bind() {
        host.start(0, arg("uid"), arg("mobile"));
        // The plug-in either opens the face screen or answers straight away.
        host.until(() -> host.top() instanceof Register02_FACE_Activity || answered(), "the face screen");
        if (!answered()) { // else the plug-in refused at once, e.g. the uid or the mobile is bound already
            show("face");
            host.tap(R.id.ivStartTakePhoto);
            host.await(TakePhoto_FACE_Activity.class);
            // The smiling image is shown only after the prompt appears, so the camera sees the
            // plain face first.
            host.until(() -> text(R.id.tvLoading).startsWith("请微笑"), "the smile prompt");
            show("smile");
            // 1.5 s of looper time (15 steps) passes with the smile in view before the capture
            // button is tapped.
            host.idle(1500);
            host.tap(R.id.btCapture);
            host.await(Register02_FACE_Activity.class);
            // btNext is tapped only once tvDescription reports the face check's success line.
            host.until(() -> text(R.id.tvDescription).startsWith("真人检测成功"), "the face check");
            host.tap(R.id.btNext);
            host.await(Register03_IDCARD_Activity.class);
            // The front side, then the back, each waited on until it has been read, before the
            // create button.
            card("cardFront", R.id.layout_card_if);
            card("cardBack", R.id.layout_card_ib);
            host.tap(R.id.btCreate); // name, sex and number as read off the card
        }
        printAnswers();
    }

    /** Login: the user looks into the camera; asked to try again, the user cancels. */
    private void login() {
        show("face");
        // The face is in view before the job starts; uid and mobile are read with getProperty, so
        // either may be null here.
        host.start(1, System.getProperty("uid"), System.getProperty("mobile"));
        // A dialog means the plug-in asks to try again; the negative button declines.
        host.until(() -> answered() || host.dialog() != null, "an answer");
        if (!answered()) {
            System.out.println("host: the plug-in asks \"" + shadowOf(host.dialog()).getMessage() + "\": the user taps cancel");
            host.dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        }
        printAnswers();
    }

    /** Cancel: the user starts to bind, then presses back on the first screen. */
    private void cancel() {
        host.start(0, arg("uid"), arg("mobile"));
        host.until(() -> host.top() instanceof Register02_FACE_Activity || answered(), "the face screen");
        if (!answered()) {
            // printAnswers then waits for the answer this back press produces.
            host.top().onBackPressed();
        }
        printAnswers();
    }

    /** Shows a side of the card to the camera, taps its box and waits until the card is read. */
    private void card(String image, int box) {
        show(image);
        host.tap(box);
        // A side counts as read once its box's bilv view is GONE; the top check keeps findViewById
        // away from any other screen that came to the front.
        host.until(() -> host.top() instanceof Register03_IDCARD_Activity
                && host.top().findViewById(box).findViewById(R.id.bilv).getVisibility() == View.GONE,
                "the card (" + image + ")");
    }

    /**
     * Starts a fresh service for each call and prints its single answer.
     */
    private void call(int cmd, String... extras) {
        host.startService();
        print(host.call(cmd, extras));
    }

    private boolean answered() {
        // The Host is created anew in each run, so any answer at all belongs to this run's job.
        return !host.answers.isEmpty();
    }

    /** Waits for the answer, lets a second more pass (no other should come), prints each. */
    private void printAnswers() {
        // answer() waits for the first answer; the extra second (10 steps) lets any later answer
        // arrive so that it is printed too.
        host.answer();
        host.idle(1000);
        host.answers.forEach(HostExample::print);
    }

    private static void print(APIInternelResult answer) {
        System.out.println("host: answer code " + answer.getCode() + ", message " + answer.getMessage()
                + ", data " + answer.getData());
    }

    private String text(int id) {
        // The view must be a TextView on the front activity; otherwise the cast fails.
        return ((TextView) host.top().findViewById(id)).getText().toString();
    }

    private static void show(String image) {
        CameraScene.show(new File(arg(image)));
    }

    private static String arg(String name) {
        String value = System.getProperty(name);
        // Missing and empty values are both refused, with a message naming the flag to give.
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("give -D" + name + "=...");
        }
        return value;
    }

    private static boolean listening() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", MemberService.PORT), 1000);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
