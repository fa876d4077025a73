/*
 * Shows a short toast. An Activity context routes it through runOnUiThread so any thread may call,
 * while other contexts show it on the calling thread.
 */
package evbevik.framework.util;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

	public static void showToast(Context context, String text)
	{
		if (context instanceof Activity)
		{
			((Activity) context).runOnUiThread(new ToastRunnable(context, text));
		}
		else
		{
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		}
	}
}
