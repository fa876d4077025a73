/*
 * Sets text on a view that must be a TextView, or the cast throws.
 */
package evbevik.framework.android.ui;

import android.view.View;
import android.widget.TextView;

public class ViewTextUtils {
	public static void setTextView(View textView, String text){
		TextView tv = (TextView) textView;
		tv.setText(text);
	}
}
