package de.miritra.duratec.ui.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;

/**
 * Shows the preview of a {@link CameraSource} in a SurfaceView child. The camera starts once
 * start was called and the surface exists. The preview fills the whole view; what does not fit
 * the view's aspect ratio is cut off evenly on both sides.
 */
@SuppressWarnings("deprecation")
public class CameraSourcePreview extends ViewGroup {

    private static final String TAG = "CameraSourcePreview";

    private SurfaceView mSurfaceView;
    private boolean mStartRequested;
    private boolean mSurfaceAvailable;
    private CameraSource mCameraSource;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSurfaceView = new SurfaceView(context);
        mSurfaceView.getHolder().addCallback(new SurfaceCallback());
        addView(mSurfaceView);
    }

    /**
     * The overlay is not drawn on (the scanner passes null).
     */
    public void start(CameraSource cameraSource, Object overlay) throws IOException {
        if (cameraSource == null) {
            stop();
        }
        mCameraSource = cameraSource;
        if (mCameraSource != null) {
            mStartRequested = true;
            startIfReady();
        }
    }

    public void stop() {
        if (mCameraSource != null) {
            mCameraSource.stop();
        }
    }

    public void release() {
        if (mCameraSource != null) {
            mCameraSource.release();
            mCameraSource = null;
        }
    }

    private void startIfReady() throws IOException {
        if (mStartRequested && mSurfaceAvailable) {
            mCameraSource.start(mSurfaceView.getHolder());
            // the preview size is known now
            requestLayout();
            mStartRequested = false;
        }
    }

    private class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder surface) {
            mSurfaceAvailable = true;
            try {
                startIfReady();
            } catch (IOException e) {
                Log.e(TAG, "Could not start camera source.", e);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surface) {
            mSurfaceAvailable = false;
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        int previewWidth = width;
        int previewHeight = height;

        Camera.Size size = mCameraSource != null ? mCameraSource.getPreviewSize() : null;
        if (size != null) {
            // camera sizes are landscape, so in portrait the sides swap
            boolean portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            int sizeWidth = portrait ? size.height : size.width;
            int sizeHeight = portrait ? size.width : size.height;
            // scale until the preview covers the view
            float scale = Math.max((float) width / sizeWidth, (float) height / sizeHeight);
            previewWidth = (int) (sizeWidth * scale);
            previewHeight = (int) (sizeHeight * scale);
        }

        int offsetX = (width - previewWidth) / 2;
        int offsetY = (height - previewHeight) / 2;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(previewWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(previewHeight, MeasureSpec.EXACTLY));
            child.layout(offsetX, offsetY, offsetX + previewWidth, offsetY + previewHeight);
        }
    }
}
