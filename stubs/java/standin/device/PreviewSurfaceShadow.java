/*
 * Stand-in for the display surface behind a SurfaceView, where a device shows the camera's
 * preview. Robolectric's SurfaceView never creates its surface, so the plug-in's capture screens
 * (which open the camera when the surface is created) would wait for ever. This shadow extends
 * Robolectric's: once the view is attached to a window it posts surfaceCreated, then
 * surfaceChanged with the view's size, to the holder's callbacks, as a device does after the
 * first layout; when the view is detached it calls surfaceDestroyed.
 */
package standin.device;

import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Calls surfaceCreated and then surfaceChanged by itself once the view is attached, whereas
 * Robolectric's own ShadowSurfaceView calls the holder's callbacks only when a test triggers them.
 */
@Implements(SurfaceView.class)
public class PreviewSurfaceShadow extends ShadowSurfaceView {
    private boolean created;
    private Handler handler;
    private final Runnable create = this::create;

    private Handler handler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    @Override
    @Implementation
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        handler().post(create);
    }

    private void create() {
        if (created || !realView.isAttachedToWindow()) {
            return;
        }
        created = true;
        FakeSurfaceHolder holder = getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        if (created) {
            // The surface always reports RGBX_8888 and the view's own size, whatever format or
            // fixed size was asked of the holder, whereas a device's surface takes the size given
            // to setFixedSize.
            holder.emitSurfaceChanged(PixelFormat.RGBX_8888, realView.getWidth(), realView.getHeight());
        }
    }

    @Implementation
    protected void onDetachedFromWindow() {
        handler().removeCallbacks(create);
        if (created) {
            created = false;
            FakeSurfaceHolder holder = getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                callback.surfaceDestroyed(holder);
            }
        }
        reflector(SurfaceViewReflector.class, realView).onDetachedFromWindow();
    }

    @ForType(SurfaceView.class)
    interface SurfaceViewReflector {
        @Direct
        void onDetachedFromWindow();
    }
}
