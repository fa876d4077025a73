/*
 * The host app's part, under Robolectric: it starts the plug-in's AuthImplActivity or
 * FunctionImplService with the host's extras, launches the activities the plug-in starts (Robolectric
 * does not), hands each finished activity's result to the activity that asked for it, drives the
 * main looper while the plug-in's background threads work, and keeps every answer the plug-in
 * broadcasts. The host example and the screen-job tests both use it.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.zx.android.api.APIInternelResult;
import com.zx.android.api.impl.AuthImplActivity;
import com.zx.android.api.impl.FunctionImplService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

public final class Host {
    /**
     * Actions of the three broadcasts the host receives from the plug-in (answers, service
     * responses, service started) and of the command broadcast it sends to the service.
     */
    private static final String ANSWER = "host.answer", INVOKE = "host.invoke", RESPONSE = "host.response",
            STARTED = "host.started";

    /** The answers to the screen jobs, in the order they came. */
    public final List<APIInternelResult> answers = new ArrayList<>();
    /**
     * Service answers keyed by PARAM_CMDSESSIONID, so each call() waits only for the session it
     * sent.
     */
    private final Map<String, APIInternelResult> responses = new HashMap<>();
    /**
     * Live activities in start order, with the last one in front; follow() appends what the front
     * activity starts and removes what finishes.
     */
    private final List<Screen> screens = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private final String appId, appSecret;
    private boolean serviceStarted;
    /**
     * sessions numbers call()'s session ids; firstAnswer is the index in answers where the latest
     * screen job's answers begin.
     */
    private int sessions, firstAnswer;

    /** A live activity, with the one that started it and how. */
    private static final class Screen {
        ActivityController<? extends Activity> controller;
        Activity parent;
        Intent intent;
        int requestCode;
    }

    public Host(String appId, String appSecret) {
        this.appId = appId;
        this.appSecret = appSecret;
        // Gives every media source a fixed duration and no preparation delay, so media players the
        // plug-in prepares under Robolectric can succeed.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        IntentFilter filter = new IntentFilter(ANSWER);
        filter.addAction(RESPONSE);
        filter.addAction(STARTED);
        // One receiver serves all three actions; because the filter admits only these, any action
        // other than ANSWER or RESPONSE is the service's started signal.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                APIInternelResult result = (APIInternelResult) intent.getSerializableExtra("result");
                if (ANSWER.equals(intent.getAction())) {
                    answers.add(result);
                } else if (RESPONSE.equals(intent.getAction())) {
                    responses.put(intent.getStringExtra("PARAM_CMDSESSIONID"), result);
                } else {
                    serviceStarted = true;
                }
            }
        }, filter, Context.RECEIVER_EXPORTED);
    }

    /** Starts a screen job (PARAM_CMD 0 bind, 1 face login) for this user. */
    public void start(int cmd, String uid, String mobile) {
        // Answers from earlier jobs stay in the list; answer() looks only from this index on.
        firstAnswer = answers.size();
        // The first screen has no parent and request code -1, so when it finishes no result is
        // handed on.
        launch(new Intent(app, AuthImplActivity.class)
                .putExtra("PARAM_CMD", cmd)
                .putExtra("PARAM_INPUT_clientUserId", uid)
                .putExtra("PARAM_INPUT_clientUserMobile", mobile)
                .putExtra("PARAM_INPUT_clientAppId", appId)
                .putExtra("PARAM_INPUT_clientAppSecret", appSecret)
                .putExtra("PARAM_INPUT_auth_result_action", ANSWER), null, -1);
    }

    /** The activity in front, or null when none is left. */
    public Activity top() {
        return screens.isEmpty() ? null : screens.get(screens.size() - 1).controller.get();
    }

    /** Waits until an activity of this class is in front. */
    public <T extends Activity> T await(Class<T> type) {
        until(() -> type.isInstance(top()), type.getSimpleName());
        return type.cast(top());
    }

    /** The dialog in front (a question, not a progress note), or null. */
    public AlertDialog dialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The latest dialog can still be returned after it was dismissed, hence the isShowing
        // check; ProgressDialog extends AlertDialog and is excluded explicitly.
        return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog) ? dialog : null;
    }

    /** Taps the view with this id on the activity in front. */
    public void tap(int id) {
        // Needs a front activity that holds a view with this id; otherwise the call fails with a
        // NullPointerException.
        top().findViewById(id).performClick();
    }

    /** Lets this much time pass on the main looper. */
    public void idle(long millis) {
        // Works in 100 ms steps and rounds up: 1500 gives 15 steps, 150 gives 2.
        for (long t = 0; t < millis; t += 100) {
            step();
        }
    }

    /** Drives the looper until the condition holds; fails after a minute. */
    public void until(BooleanSupplier condition, String what) {
        // The limit is wall-clock time, while each step advances the looper's clock by 100 ms and
        // sleeps 10 ms, so the minute covers at most about 6000 steps of simulated time.
        long end = System.nanoTime() + Duration.ofMinutes(1).toNanos();
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            step();
        }
    }

    /** Waits for the (first) answer to the screen job started last. */
    public APIInternelResult answer() {
        until(() -> answers.size() > firstAnswer, "an answer");
        return answers.get(firstAnswer);
    }

    /** Starts FunctionImplService and waits for its started broadcast. */
    public void startService() {
        Intent intent = new Intent(app, FunctionImplService.class)
                .putExtra("PARAM_INPUT_clientAppId", appId)
                .putExtra("PARAM_INPUT_clientAppSecret", appSecret)
                .putExtra("PARAM_INPUT_function_action_invoke", INVOKE)
                .putExtra("PARAM_INPUT_function_action_response", RESPONSE)
                .putExtra("PARAM_INPUT_function_service_started_action", STARTED);
        // Runs the service's onCreate, then onStartCommand with flags 0 and start id 1; the
        // started broadcast is then awaited rather than assumed.
        Robolectric.buildService(FunctionImplService.class, intent).create().startCommand(0, 1);
        until(() -> serviceStarted, "the service's started broadcast");
    }

    /** Sends a command to the service (extras as name, value pairs) and waits for its answer. */
    public APIInternelResult call(int cmd, String... extras) {
        // Session ids run session-1, session-2 and so on for the life of this Host, so answers to
        // different calls never share a key.
        String session = "session-" + (++sessions);
        Intent intent = new Intent(INVOKE).putExtra("PARAM_CMD", cmd).putExtra("PARAM_CMDSESSIONID", session);
        // Extras are read in pairs; a trailing name without a value is dropped, so three strings
        // give one extra, and a null value is put as it is.
        for (int i = 0; i + 1 < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        app.sendBroadcast(intent);
        until(() -> responses.containsKey(session), "the answer to cmd " + cmd);
        return responses.get(session);
    }

    private void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        try {
            // Real time for those threads, since idleFor moves only the looper's clock.
            Thread.sleep(10); // the plug-in's network and scanner threads run meanwhile
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        follow();
    }

    /** Launches what the plug-in started; closes what it finished, handing on its result. */
    private void follow() {
        IntentForResult started;
        // Each start found on the front activity is launched on top of it and becomes the new
        // front, so starts the new screen makes during its setup are checked next; the shadow
        // hands out each start only once.
        while (top() != null && (started = shadowOf(top()).getNextStartedActivityForResult()) != null) {
            launch(started.intent, top(), started.requestCode);
        }
        // Iterates over a copy because finished screens are removed inside the loop.
        for (Screen s : new ArrayList<>(screens)) {
            Activity activity = s.controller.get();
            if (activity.isFinishing()) {
                screens.remove(s);
                // A negative request code, such as the first screen's -1, asks for no result;
                // otherwise the parent's onActivityResult gets the finished activity's result code
                // and data.
                if (s.parent != null && s.requestCode >= 0) {
                    shadowOf(s.parent).receiveResult(s.intent, shadowOf(activity).getResultCode(),
                            shadowOf(activity).getResultIntent());
                }
                // The lifecycle ends only after the result has been handed on.
                s.controller.pause().stop().destroy();
            }
        }
    }

    private void launch(Intent intent, Activity parent, int requestCode) {
        Screen s = new Screen();
        s.parent = parent;
        s.intent = intent;
        s.requestCode = requestCode;
        try {
            // The intent must name its component; the class is loaded by that name and must be an
            // Activity.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            s.controller = Robolectric.buildActivity(type, intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        screens.add(s);
        // setup() runs create, start, post-create and resume, and makes the activity visible.
        s.controller.setup();
    }
}
