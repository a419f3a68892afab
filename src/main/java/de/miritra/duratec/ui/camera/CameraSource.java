package de.miritra.duratec.ui.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.SystemClock;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Opens the camera, shows its preview on a surface and hands the preview frames to a detector
 * (e.g. a BarcodeDetector) on a background thread. Frames that arrive while the detector is busy
 * replace the waiting one, so the detector always gets the latest frame.
 * Started and stopped by {@link CameraSourcePreview}.
 */
@SuppressWarnings("deprecation")
public class CameraSource {

    private static final String TAG = "CameraSource";

    /**
     * Number of preview buffers the camera fills in turn.
     */
    private static final int BUFFER_COUNT = 3;

    private Context mContext;
    private Detector<?> mDetector;

    private int mFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
    private int mRequestedPreviewWidth = 1024;
    private int mRequestedPreviewHeight = 768;
    private float mRequestedFps = 30.0f;
    private String mFocusMode;
    private String mFlashMode;

    private CameraCreatedCallback mCameraCreatedCallback;

    // Guards mCamera; the preview and the focus / flash / picture calls come from other threads
    // than the frame processing.
    private final Object mCameraLock = new Object();
    private Camera mCamera;
    private Camera.Size mPreviewSize;
    private int mRotation;

    // Guards the frame handed from the camera callback to the processing thread.
    private final Object mFrameLock = new Object();
    private boolean mActive;
    private byte[] mPendingFrame;
    private long mPendingTimestamp;
    private Thread mProcessingThread;

    private CameraSource() {
    }

    public void setCameraCreatedCallback(CameraCreatedCallback callback) {
        mCameraCreatedCallback = callback;
    }

    /**
     * The focus mode in use: the very Camera.Parameters constant given to the builder, or null
     * when none was given or the camera does not support it.
     */
    public String getFocusMode() {
        return mFocusMode;
    }

    /**
     * Kept for the next start; applied at once when the camera is open and supports the mode.
     *
     * @return true if the camera took the mode now
     */
    public boolean setFlashMode(String mode) {
        synchronized (mCameraLock) {
            mFlashMode = mode;
            if (mCamera != null && mode != null) {
                Camera.Parameters parameters = mCamera.getParameters();
                List<String> modes = parameters.getSupportedFlashModes();
                if (modes != null && modes.contains(mode)) {
                    parameters.setFlashMode(mode);
                    mCamera.setParameters(parameters);
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Starts one focus run; the callback gets its result. Without an open camera nothing happens.
     */
    public void autoFocus(final AutoFocusCallback callback) {
        synchronized (mCameraLock) {
            if (mCamera == null) {
                return;
            }
            try {
                mCamera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        if (callback != null) {
                            callback.onAutoFocus(success);
                        }
                    }
                });
            } catch (RuntimeException e) {
                // e.g. the preview is not running
                Log.e(TAG, "autoFocus failed", e);
            }
        }
    }

    /**
     * Takes a JPEG picture; shutter is called at the moment of capture, picture with the data.
     * The preview starts again afterwards. Without an open camera nothing happens.
     */
    public void takePicture(final ShutterCallback shutter, final PictureCallback picture) {
        synchronized (mCameraLock) {
            if (mCamera == null) {
                return;
            }
            try {
                mCamera.takePicture(new Camera.ShutterCallback() {
                    @Override
                    public void onShutter() {
                        if (shutter != null) {
                            shutter.onShutter();
                        }
                    }
                }, null, new Camera.PictureCallback() {
                    @Override
                    public void onPictureTaken(byte[] data, Camera camera) {
                        if (picture != null) {
                            picture.onPictureTaken(data);
                        }
                        synchronized (mCameraLock) {
                            if (mCamera != null) {
                                mCamera.startPreview();
                            }
                        }
                    }
                });
            } catch (RuntimeException e) {
                Log.e(TAG, "takePicture failed", e);
            }
        }
    }

    /**
     * Stops the camera and frees the detector; the source cannot be started again.
     */
    public void release() {
        stop();
        mDetector.release();
    }

    /**
     * Opens the camera and starts the preview on holder and the frame processing. When the
     * camera cannot be opened (none present, in use, no permission) the callback gets false and
     * nothing else happens. Starting a running source does nothing.
     */
    void start(SurfaceHolder holder) throws IOException {
        synchronized (mCameraLock) {
            if (mCamera != null) {
                return;
            }
            mCamera = createCamera();
            if (mCamera != null) {
                mCamera.setPreviewDisplay(holder);
                mCamera.startPreview();

                synchronized (mFrameLock) {
                    mActive = true;
                }
                mProcessingThread = new Thread(new FrameProcessingRunnable(), TAG);
                mProcessingThread.start();
            }
        }
        if (mCameraCreatedCallback != null) {
            mCameraCreatedCallback.onCameraCreated(mCamera != null);
        }
    }

    /**
     * Stops the frame processing and the preview and closes the camera. start may be called
     * again afterwards.
     */
    void stop() {
        synchronized (mFrameLock) {
            mActive = false;
            mPendingFrame = null;
            mFrameLock.notifyAll();
        }
        if (mProcessingThread != null) {
            try {
                // The thread needs mCameraLock to return its buffer, so it is not held here.
                mProcessingThread.join();
            } catch (InterruptedException e) {
                Log.d(TAG, "Frame processing thread interrupted on stop.");
            }
            mProcessingThread = null;
        }
        synchronized (mCameraLock) {
            if (mCamera != null) {
                mCamera.stopPreview();
                mCamera.setPreviewCallbackWithBuffer(null);
                try {
                    mCamera.setPreviewDisplay(null);
                } catch (IOException e) {
                    Log.e(TAG, "Failed to clear camera preview", e);
                }
                mCamera.release();
                mCamera = null;
            }
        }
    }

    /**
     * Preview size chosen for the open camera, in camera (landscape) orientation; null before
     * the first successful start.
     */
    Camera.Size getPreviewSize() {
        return mPreviewSize;
    }

    /**
     * Opens the camera facing mFacing and sets preview size, fps, rotation, focus and flash as
     * close to the requested values as the camera allows. Returns null if no camera opens.
     */
    private Camera createCamera() {
        int cameraId = -1;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == mFacing) {
                cameraId = i;
                break;
            }
        }
        if (cameraId == -1) {
            Log.e(TAG, "No camera with facing " + mFacing);
            return null;
        }

        Camera camera;
        try {
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            Log.e(TAG, "Could not open camera " + cameraId, e);
            return null;
        }
        if (camera == null) {
            return null;
        }

        Camera.Parameters parameters = camera.getParameters();

        // preview size with the smallest distance to the requested one
        Camera.Size bestSize = null;
        int minDiff = Integer.MAX_VALUE;
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            int diff = Math.abs(size.width - mRequestedPreviewWidth) + Math.abs(size.height - mRequestedPreviewHeight);
            if (diff < minDiff) {
                bestSize = size;
                minDiff = diff;
            }
        }
        if (bestSize == null) {
            bestSize = parameters.getPreviewSize();
        }
        mPreviewSize = bestSize;
        parameters.setPreviewSize(bestSize.width, bestSize.height);

        // fps ranges are given in fps * 1000
        int targetFps = (int) (mRequestedFps * 1000.0f);
        int[] bestRange = null;
        minDiff = Integer.MAX_VALUE;
        List<int[]> ranges = parameters.getSupportedPreviewFpsRange();
        if (ranges != null) {
            for (int[] range : ranges) {
                int diff = Math.abs(targetFps - range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX])
                        + Math.abs(targetFps - range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
                if (diff < minDiff) {
                    bestRange = range;
                    minDiff = diff;
                }
            }
        }
        if (bestRange != null) {
            parameters.setPreviewFpsRange(bestRange[Camera.Parameters.PREVIEW_FPS_MIN_INDEX],
                    bestRange[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
        }
        parameters.setPreviewFormat(ImageFormat.NV21);

        setRotation(camera, parameters, cameraInfo);

        if (mFocusMode != null) {
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(mFocusMode)) {
                parameters.setFocusMode(mFocusMode);
            } else {
                Log.i(TAG, "Camera focus mode " + mFocusMode + " is not supported on this device.");
                mFocusMode = null;
            }
        }
        if (mFlashMode != null) {
            List<String> flashModes = parameters.getSupportedFlashModes();
            if (flashModes != null && flashModes.contains(mFlashMode)) {
                parameters.setFlashMode(mFlashMode);
            } else {
                Log.i(TAG, "Camera flash mode " + mFlashMode + " is not supported on this device.");
            }
        }

        camera.setParameters(parameters);

        // NV21 needs 12 bits per pixel
        int bufferSize = bestSize.width * bestSize.height * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8 + 1;
        for (int i = 0; i < BUFFER_COUNT; i++) {
            camera.addCallbackBuffer(new byte[bufferSize]);
        }
        camera.setPreviewCallbackWithBuffer(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                synchronized (mFrameLock) {
                    // an unprocessed older frame goes back to the camera
                    if (mPendingFrame != null) {
                        camera.addCallbackBuffer(mPendingFrame);
                    }
                    mPendingFrame = data;
                    mPendingTimestamp = SystemClock.elapsedRealtime();
                    mFrameLock.notifyAll();
                }
            }
        });
        return camera;
    }

    /**
     * Turns the preview to the display orientation and keeps the rotation the detector needs
     * to see the frames upright (0..3 = 0, 90, 180, 270 degrees).
     */
    private void setRotation(Camera camera, Camera.Parameters parameters, Camera.CameraInfo cameraInfo) {
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        int degrees = 0;
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        int angle;
        int displayAngle;
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            angle = (cameraInfo.orientation + degrees) % 360;
            // the front camera preview is mirrored
            displayAngle = (360 - angle) % 360;
        } else {
            angle = (cameraInfo.orientation - degrees + 360) % 360;
            displayAngle = angle;
        }
        mRotation = angle / 90;
        camera.setDisplayOrientation(displayAngle);
        parameters.setRotation(angle);
    }

    /**
     * Hands the latest preview frame to the detector until the source stops, then returns the
     * buffer to the camera.
     */
    private class FrameProcessingRunnable implements Runnable {

        private int mFrameId = 0;

        @Override
        public void run() {
            while (true) {
                byte[] data;
                long timestamp;
                synchronized (mFrameLock) {
                    while (mActive && mPendingFrame == null) {
                        try {
                            mFrameLock.wait();
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                    if (!mActive) {
                        return;
                    }
                    data = mPendingFrame;
                    timestamp = mPendingTimestamp;
                    mPendingFrame = null;
                }

                try {
                    Frame frame = new Frame.Builder()
                            .setImageData(ByteBuffer.wrap(data), mPreviewSize.width, mPreviewSize.height, ImageFormat.NV21)
                            .setId(mFrameId++)
                            .setTimestampMillis(timestamp)
                            .setRotation(mRotation)
                            .build();
                    mDetector.receiveFrame(frame);
                } catch (Throwable t) {
                    Log.e(TAG, "Exception thrown from receiver.", t);
                } finally {
                    synchronized (mCameraLock) {
                        if (mCamera != null) {
                            mCamera.addCallbackBuffer(data);
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a CameraSource for a context and the detector that gets the frames.
     */
    public static class Builder {

        private final CameraSource mCameraSource = new CameraSource();

        public Builder(Context context, Detector<?> detector) {
            mCameraSource.mContext = context;
            mCameraSource.mDetector = detector;
        }

        /**
         * Camera.CameraInfo.CAMERA_FACING_BACK (0) or CAMERA_FACING_FRONT (1).
         */
        public Builder setFacing(int facing) {
            mCameraSource.mFacing = facing;
            return this;
        }

        /**
         * The supported preview size nearest to width x height is used.
         */
        public Builder setRequestedPreviewSize(int width, int height) {
            mCameraSource.mRequestedPreviewWidth = width;
            mCameraSource.mRequestedPreviewHeight = height;
            return this;
        }

        public Builder setRequestedFps(float fps) {
            mCameraSource.mRequestedFps = fps;
            return this;
        }

        /**
         * A Camera.Parameters FOCUS_MODE_* constant, or null for the camera default.
         */
        public Builder setFocusMode(String mode) {
            mCameraSource.mFocusMode = mode;
            return this;
        }

        /**
         * A Camera.Parameters FLASH_MODE_* constant, or null for the camera default.
         */
        public Builder setFlashMode(String mode) {
            mCameraSource.mFlashMode = mode;
            return this;
        }

        public CameraSource build() {
            return mCameraSource;
        }
    }

    /**
     * Told after each start whether the camera could be opened.
     */
    public interface CameraCreatedCallback {
        void onCameraCreated(boolean success);
    }

    public interface AutoFocusCallback {
        void onAutoFocus(boolean success);
    }

    /**
     * Called at the moment the picture is captured.
     */
    public interface ShutterCallback {
        void onShutter();
    }

    /**
     * Called with the JPEG data of the picture.
     */
    public interface PictureCallback {
        void onPictureTaken(byte[] data);
    }
}
