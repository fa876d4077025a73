/*
 * Stand-in for the device's cameras (android.hardware.Camera), which these machines do not have:
 * a Robolectric shadow that replaces Robolectric's own (whose pictures are empty). It has the
 * members the plug-in calls and no more.
 *
 * Two cameras: 0 faces back (sensor turned 90 degrees, like most phones), 1 faces front (turned
 * 270). Both look at CameraScene: a picture (takePicture) is the JPEG of the scene at the picture
 * size; while the preview runs with a preview callback set, a frame of the scene in NV21 at the
 * preview size is posted to the camera's looper every FRAME_MS; autoFocus succeeds after
 * FOCUS_MS. Pictures and frames are in the sensor's orientation, so turning them by the camera's
 * orientation (as the plug-in does) shows the scene upright. Taking a picture stops the preview,
 * as on a device; startPreview resumes it.
 */
package standin.device;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.util.List;

@Implements(Camera.class)
public class CameraShadow {
    /** Time between two preview frames, between autoFocus and its answer, and before a picture. */
    public static final long FRAME_MS = 100, FOCUS_MS = 100, SHOT_MS = 100;

    private static final int[] FACING = {CameraInfo.CAMERA_FACING_BACK, CameraInfo.CAMERA_FACING_FRONT};
    private static final int[] ORIENTATION = {90, 270};
    private static final String[] SIZES = {
            "1920x1080,1280x720,960x720,800x600,640x480,480x320,352x288,320x240",
            "1280x720,960x720,640x480,480x320,352x288,320x240"};

    @RealObject
    private Camera real;

    private int id;
    private String flatParameters;
    private boolean previewing, released;
    private Camera.PreviewCallback previewCallback;
    private SurfaceHolder display;
    private int displayOrientation;
    private Handler handler;
    private boolean frameScheduled;
    private Camera.AutoFocusCallback focusing;
    private long frameVersion = -1;
    private int frameWidth, frameHeight;
    private byte[] frame;

    private final Runnable frameTask = this::deliverFrame;
    private final Runnable focusTask = this::deliverFocus;

    @Implementation
    protected static int getNumberOfCameras() {
        // Always two cameras, whatever machine runs the test, where a device reports the cameras
        // its hardware has.
        return FACING.length;
    }

    @Implementation
    protected static void getCameraInfo(int cameraId, CameraInfo info) {
        check(cameraId, "Fail to get camera info");
        info.facing = FACING[cameraId];
        info.orientation = ORIENTATION[cameraId];
        // Always true here, while on a device whether the shutter sound can be turned off depends
        // on the device.
        info.canDisableShutterSound = true;
    }

    @Implementation
    protected static Camera open(int cameraId) {
        check(cameraId, "Fail to connect to camera service");
        Camera camera = Shadow.newInstanceOf(Camera.class);
        CameraShadow shadow = Shadow.extract(camera);
        shadow.id = cameraId;
        shadow.flatParameters = defaults(cameraId);
        Looper looper = Looper.myLooper();
        shadow.handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        return camera;
    }

    /** The first back-facing camera. */
    @Implementation
    protected static Camera open() {
        return open(0);
    }

    private static void check(int cameraId, String message) {
        if (cameraId < 0 || cameraId >= FACING.length) {
            throw new RuntimeException(message);
        }
    }

    private static String defaults(int cameraId) {
        String sizes = SIZES[cameraId];
        String largest = sizes.substring(0, sizes.indexOf(','));
        StringBuilder p = new StringBuilder()
                .append("preview-size=640x480;preview-size-values=").append(sizes)
                .append(";picture-size=").append(largest).append(";picture-size-values=").append(sizes)
                .append(";preview-format=yuv420sp;preview-format-values=yuv420sp")
                .append(";picture-format=jpeg;picture-format-values=jpeg;jpeg-quality=90")
                .append(";preview-frame-rate=30;preview-frame-rate-values=15,30")
                .append(";preview-fps-range=10000,30000;preview-fps-range-values=(10000,30000)")
                .append(";exposure-compensation=0;min-exposure-compensation=-4")
                .append(";max-exposure-compensation=4;exposure-compensation-step=0.5");
        if (FACING[cameraId] == CameraInfo.CAMERA_FACING_BACK) {
            p.append(";focus-mode=auto;focus-mode-values=auto,continuous-picture,continuous-video,macro")
                    .append(";flash-mode=off;flash-mode-values=off,auto,on,torch;max-num-focus-areas=1");
        } else {
            p.append(";focus-mode=fixed;focus-mode-values=fixed;max-num-focus-areas=0");
        }
        return p.toString();
    }

    private void checkOpen() {
        if (released) {
            throw new RuntimeException("Camera is being used after Camera.release() was called");
        }
    }

    @Implementation
    protected Camera.Parameters getParameters() {
        checkOpen();
        Camera.Parameters p = ReflectionHelpers.callConstructor(Camera.Parameters.class,
                ClassParameter.from(Camera.class, real));
        p.unflatten(flatParameters);
        return p;
    }

    /** Refuses a preview or picture size that the camera does not list, as a device does. */
    @Implementation
    protected void setParameters(Camera.Parameters params) {
        checkOpen();
        // Only these two sizes are checked, and any other value is stored as given. That includes
        // a focus or flash mode the camera does not list, which a device refuses with this same
        // exception.
        if (!listed(params.getPreviewSize(), params.getSupportedPreviewSizes())
                || !listed(params.getPictureSize(), params.getSupportedPictureSizes())) {
            throw new RuntimeException("setParameters failed");
        }
        flatParameters = params.flatten();
    }

    private static boolean listed(Camera.Size size, List<Camera.Size> sizes) {
        return size != null && sizes != null && sizes.contains(size);
    }

    @Implementation
    protected void setPreviewDisplay(SurfaceHolder holder) {
        checkOpen();
        // The holder is only kept and nothing is drawn on its surface, whereas a device shows the
        // live preview there.
        display = holder;
    }

    @Implementation
    protected void setDisplayOrientation(int degrees) {
        checkOpen();
        displayOrientation = degrees;
    }

    @Implementation
    protected void startPreview() {
        checkOpen();
        previewing = true;
        scheduleFrame();
    }

    @Implementation
    protected void stopPreview() {
        previewing = false;
        handler.removeCallbacks(frameTask);
        frameScheduled = false;
        cancelAutoFocus();
    }

    @Implementation
    protected void release() {
        stopPreview();
        previewCallback = null;
        display = null;
        released = true;
    }

    @Implementation
    protected void setPreviewCallback(Camera.PreviewCallback callback) {
        checkOpen();
        previewCallback = callback;
        scheduleFrame();
    }

    private void scheduleFrame() {
        if (previewing && previewCallback != null && !frameScheduled) {
            frameScheduled = true;
            // Frames come every FRAME_MS, about ten a second, whatever preview-frame-rate or
            // preview-fps-range say, while a device follows those settings.
            handler.postDelayed(frameTask, FRAME_MS);
        }
    }

    private void deliverFrame() {
        frameScheduled = false;
        if (!previewing || previewCallback == null) {
            return;
        }
        Camera.Size size = getParameters().getPreviewSize();
        long version = CameraScene.version();
        if (frame == null || frameVersion != version || frameWidth != size.width || frameHeight != size.height) {
            // Frames are always NV21, even when the parameters name another preview format, while
            // a device delivers frames in the format that was set.
            frame = Nv21.fromArgb(sensorPixels(size.width, size.height), size.width, size.height);
            frameVersion = version;
            frameWidth = size.width;
            frameHeight = size.height;
        }
        Camera.PreviewCallback callback = previewCallback;
        callback.onPreviewFrame(frame.clone(), real);
        scheduleFrame();
    }

    @Implementation
    protected void autoFocus(Camera.AutoFocusCallback callback) {
        checkOpen();
        if (!previewing) {
            throw new RuntimeException("autoFocus failed");
        }
        handler.removeCallbacks(focusTask);
        focusing = callback;
        // The answer always waits FOCUS_MS, even for the front camera whose focus mode is fixed,
        // where a device with fixed focus answers at once.
        handler.postDelayed(focusTask, FOCUS_MS);
    }

    private void deliverFocus() {
        Camera.AutoFocusCallback callback = focusing;
        focusing = null;
        if (callback != null && previewing) {
            // Focus always succeeds here, while on a device focusing can fail and report false.
            callback.onAutoFocus(true, real);
        }
    }

    @Implementation
    protected void cancelAutoFocus() {
        focusing = null;
        if (handler != null) {
            handler.removeCallbacks(focusTask);
        }
    }

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
            Camera.PictureCallback jpeg) {
        takePicture(shutter, raw, null, jpeg);
    }

    /** Takes the picture now and answers on the camera's looper after SHOT_MS. */
    @Implementation
    protected void takePicture(final Camera.ShutterCallback shutter, final Camera.PictureCallback raw,
            final Camera.PictureCallback postview, final Camera.PictureCallback jpeg) {
        checkOpen();
        if (!previewing) {
            throw new RuntimeException("takePicture failed");
        }
        stopPreview();
        Camera.Parameters params = getParameters();
        Camera.Size size = params.getPictureSize();
        // A rotation set in the parameters is ignored, so the JPEG stays in the sensor's
        // orientation with no EXIF data. A device either turns the image or records the rotation
        // in EXIF.
        final byte[] picture = jpeg(sensorPixels(size.width, size.height), size.width, size.height,
                params.getJpegQuality());
        handler.postDelayed(() -> {
            if (shutter != null) {
                shutter.onShutter();
            }
            if (raw != null) {
                raw.onPictureTaken(null, real);
            }
            if (postview != null) {
                postview.onPictureTaken(null, real);
            }
            if (jpeg != null) {
                jpeg.onPictureTaken(picture, real);
            }
        }, SHOT_MS);
    }

    /**
     * The scene as this camera's sensor sees it, width x height (landscape): the upright view of
     * the scene turned back by the sensor's orientation.
     */
    private int[] sensorPixels(int width, int height) {
        int[] upright = CameraScene.view(height, width);
        int[] out = new int[width * height];
        boolean back = ORIENTATION[id] == 90;
        for (int sy = 0; sy < height; sy++) {
            for (int sx = 0; sx < width; sx++) {
                // Turned clockwise by 90 (back) or 270 (front), the sensor image is upright.
                out[sy * width + sx] = back ? upright[sx * height + (height - 1 - sy)]
                        : upright[(width - 1 - sx) * height + sy];
            }
        }
        return out;
    }

    private static byte[] jpeg(int[] pixels, int width, int height, int quality) {
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality > 0 ? quality : 90, out);
        bitmap.recycle();
        return out.toByteArray();
    }
}
