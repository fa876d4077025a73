/*
 * Makes a view square, with its side a fraction of the screen width or height taken from
 * DisplayUtils.
 */
package evbevik.framework.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import evbevik.framework.android.display.DisplayUtils;

public class ViewSizeUtils {

	public static final void setSquareSize(Context context, View view, float physicalWidthPercent, boolean useScreenWidth)
	{
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		int baseSize = useScreenWidth ? DisplayUtils.getScreenWidth(context) : DisplayUtils.getScreenHeight(context);
		// A multiplier, not a percent, and truncated toward zero: base 1080 × 0.5 gives 540. Both
		// sides use the same base, so the view stays square.
		lp.width = (int) (baseSize * physicalWidthPercent);
		lp.height = (int) (baseSize * physicalWidthPercent);
		view.setLayoutParams(lp);

	}
}
