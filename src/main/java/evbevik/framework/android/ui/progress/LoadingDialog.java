/*
 * Wraps a ProgressDialog with an empty title. setMessage only stores text for the next show, and
 * updateMessage changes a dialog that is already open. dismiss drops the reference, so later
 * updates and dismisses do nothing. show closes any dialog this wrapper already holds before
 * opening a new one.
 */
package evbevik.framework.android.ui.progress;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

public class LoadingDialog
{
    private ProgressDialog progressDialog;
    private Context context;
    private String message;


    public LoadingDialog(Context context)
    {
        this.context = context;
    }

    public Dialog getDialog()
    {
        return progressDialog;
    }

    public LoadingDialog setMessage(String message)
    {
        this.message = message;
        return this;
    }


    public void show()
    {
        if (progressDialog != null)
            progressDialog.dismiss();

        progressDialog = ProgressDialog.show(context, "", message);
        progressDialog.show();
    }

    public void updateMessage(String message)
    {
        if (progressDialog != null)
            progressDialog.setMessage(message);
    }

    public void dismiss()
    {
        if (progressDialog != null)
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
