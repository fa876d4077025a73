/*
 * On a back-key press, marks the loader cancelled so TaskRunnable skips completion, then posts
 * message 2 so LoadingHandler calls onCancel and closes the dialog. All other key events are left
 * to the dialog.
 */
package evbevik.framework.android.ui.progress;

import android.content.DialogInterface;
import android.view.KeyEvent;

class BackKeyListener implements DialogInterface.OnKeyListener
{
    final LoadingHandler handler;

    BackKeyListener(LoadingHandler handler)
    {
        this.handler = handler;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
    {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && event
                .getAction() == KeyEvent.ACTION_DOWN)
        {
            handled = true;
            handler.loader.cancelled = true;
            handler.sendEmptyMessage(2);
        }
        return handled;
    }
}
