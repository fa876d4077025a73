/*
 * runInBackground runs on a worker thread, and onComplete then runs on the loader's handler
 * thread.
 */
package evbevik.framework.android.ui.progress;

public interface TaskCallback
{
    void runInBackground();

    void onComplete();
}
