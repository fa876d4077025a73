/*
 * Pins a child of a FrameLayout to an absolute screen rectangle by setting its width, height and
 * all four margins.
 */
package evbevik.framework.utils;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import evbevik.framework.android.display.DisplayUtils;

public class FrameLayoutUtils {
	
	public static void forceLayoutChildView(Context context, View childView, int x, int y, int w, int h) {
		// The cast fails unless the child already holds FrameLayout parameters.
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) childView.getLayoutParams();
		layoutParams.leftMargin = x;
		layoutParams.topMargin = y;
		// Right and bottom margins fill the rest of the screen, and turn negative when the
		// rectangle runs past an edge.
		layoutParams.rightMargin = DisplayUtils.getScreenWidth(context) - x - w;
		layoutParams.bottomMargin = DisplayUtils.getScreenHeight(context) - y - h;
		layoutParams.width = w;
		layoutParams.height = h;
		childView.setLayoutParams(layoutParams);
	}
}
