/*
 * Runs a TaskCallback on a new thread behind an optional progress dialog. execute starts a
 * TaskRunnable that posts messages to this loader's LoadingHandler, which shows, updates and
 * dismisses the dialog and calls onComplete. The settings are fluent and are read when the
 * messages arrive.
 */
package evbevik.framework.android.ui.progress;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

public class AsyncLoader
{
    Activity activity;
    boolean showDialog = true;
    String message = "Loading,please wait...";
    boolean cancelled = false;

    CancelListener cancelListener;
    /**
     * A Handler built without a Looper argument binds to the creating thread's looper, so this
     * loader must be constructed on a thread that has one, such as the main thread.
     */
    Handler handler = new LoadingHandler(this);

    public AsyncLoader(Activity activity)
    {
        this.activity = activity;
    }

    public static LoadingDialog createDialog(Context context, String message)
    {
        LoadingDialog ld = new LoadingDialog(context).setMessage(message);
        ld.show();
        return ld;
    }

    public AsyncLoader setMessage(String message)
    {
        this.message = message;
        return this;
    }

    public AsyncLoader setShowDialog(boolean showDialog)
    {
        this.showDialog = showDialog;
        return this;
    }

    /** With a listener, the back key cancels the loading (see CancelListener). */
    public AsyncLoader setCancelListener(CancelListener cancelListener)
    {
        this.cancelListener = cancelListener;
        return this;
    }


    public void execute(TaskCallback task)
    {
        // A cancel belongs to the task it stopped, not to the next one.
        cancelled = false;
        new Thread(new TaskRunnable(this, task)).start();
    }
}
