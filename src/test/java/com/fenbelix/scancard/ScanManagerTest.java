/*
 * Builds a ScanManager over a Robolectric activity, puts its card view in the focusing state and
 * sends an unsuccessful autofocus callback. It then checks that the view returns to state 0 and
 * the focus count stays 0.
 */
package com.fenbelix.scancard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The card scanner's focus step. */
@RunWith(RobolectricTestRunner.class)
public class ScanManagerTest {

    @Test
    public void aFailedFocusIsTriedAgain() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScanManager scanner = new ScanManager(activity, new FrameLayout(activity));
        // The camera must open before the callback is driven, and it is closed again at the end.
        assertTrue(scanner.openCamera(false));
        scanner.cardView.state = 1; // focusing
        scanner.autoFocusCallback.onAutoFocus(false, null);
        assertEquals(0, scanner.cardView.state); // aligning: the next accepted frame focuses again
        assertEquals(0, scanner.focused);
        scanner.closeCamera();
    }
}
