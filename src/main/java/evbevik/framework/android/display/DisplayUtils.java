/*
 * Reads the default display's size in pixels through the window service; both methods do the same
 * lookup and differ only in which dimension of the filled metrics they return.
 */
package evbevik.framework.android.display;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DisplayUtils {

	public static int getScreenWidth( Context context ){
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);    
		DisplayMetrics outMetrics = new DisplayMetrics();    
		// getMetrics fills outMetrics in place, so the fresh object has to exist before this call.
		wm.getDefaultDisplay().getMetrics(outMetrics);    
		return outMetrics.widthPixels;
	}
	
	public static int getScreenHeight( Context context ){
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);    
		DisplayMetrics outMetrics = new DisplayMetrics();    
		wm.getDefaultDisplay().getMetrics(outMetrics);    
		return outMetrics.heightPixels;
	}
}
