/*
 * Turns messages from TaskRunnable and BackKeyListener into dialog actions on the looper it was
 * built on. Message 0 opens the dialog and adds the back-key listener when a CancelListener is
 * set, 3 changes the text, 1 runs onComplete and then closes the dialog, and 2 runs onCancel and
 * closes it. dialog is set only when showDialog is true at message 0.
 */
package evbevik.framework.android.ui.progress;

import android.os.Handler;
import android.os.Message;

class LoadingHandler extends Handler
{
    final AsyncLoader loader;
    private LoadingDialog dialog;

    LoadingHandler(AsyncLoader loader)
    {
        this.loader = loader;
    }

    @Override
    public void handleMessage(Message msg)
    {
        switch (msg.what)
        {
            // show the dialog
            case 0:
                if (loader.showDialog)
                {
                    dialog = AsyncLoader.createDialog(loader.activity, loader.message);
                    if (loader.cancelListener != null)
                        dialog.getDialog().setOnKeyListener(new BackKeyListener(this));
                }
                break;

            // update the dialog's message
            case 3:
                if (loader.showDialog)
                {
                    dialog.updateMessage((String) msg.obj);
                }
                break;

            // task finished
            case 1:
                TaskCallback taskCallback = (TaskCallback) msg.obj;
                // onComplete runs before the dialog closes.
                taskCallback.onComplete();
                if (loader.showDialog)
                    dialog.dismiss();
                break;

            // cancelled with the back key
            case 2:
                loader.cancelListener.onCancel();
                dialog.dismiss();
                break;

            default:
                break;
        }
    }
}
