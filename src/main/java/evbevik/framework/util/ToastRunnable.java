/*
 * Holds a context and text and shows them as a short toast when run; ToastUtils posts it to an
 * activity's UI thread.
 */
package evbevik.framework.util;

import android.content.Context;
import android.widget.Toast;

class ToastRunnable implements Runnable {

	private final Context context;

	private final String text;

	ToastRunnable(Context context, String text)
	{
		this.context = context;
		this.text = text;
	}

	@Override
	public void run()
	{
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
