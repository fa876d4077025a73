/*
 * The worker body started by execute. It posts message 0 to show the dialog and runs the task. An
 * exception is printed and does not stop completion, which is posted with the task as message 1
 * unless the back key cancelled the loading meanwhile.
 */
package evbevik.framework.android.ui.progress;

class TaskRunnable implements Runnable
{
    final AsyncLoader loader;
    private final TaskCallback task;

    TaskRunnable(AsyncLoader loader,
                 TaskCallback task)
    {
        this.loader = loader;
        this.task = task;
    }

    public void run()
    {

        loader.handler.sendEmptyMessage(0);
        try
        {
            task.runInBackground();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        if (!loader.cancelled)
        {
            loader.handler.sendMessage(loader.handler.obtainMessage(1, task));
        }
    }
}
