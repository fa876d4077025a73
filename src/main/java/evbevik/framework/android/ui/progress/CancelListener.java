/*
 * Called on the loader's handler thread when the back key cancels loading.
 */
package evbevik.framework.android.ui.progress;

public interface CancelListener
{
    void onCancel();
}
