package com.alnedex.zxing_library;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.alnedex.common.R;
import com.alnedex.common.activity.BaseActivity;
import com.alnedex.common.utility.CommonUtility;
import com.google.zxing.RGBLuminanceSource;

import java.io.IOException;

import org.androidannotations.annotations.EActivity;

/**
 * A scanning screen: the camera's picture fills the frame while {@link CaptureActivityHandler}
 * looks for a QR code (or barcode) in it; the code's text goes to {@link #onResultCode(String)},
 * and scanning waits until the subclass calls {@code handler.restartPreviewAndDecode()}. Under the
 * picture there is room for typing the code in instead (views the subclass binds).
 */
@EActivity
public abstract class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback {

    /** The running scan, null while the screen is paused. */
    public CaptureActivityHandler handler;

    private SurfaceView mPreviewView;
    private boolean mHasSurface;
    private Camera mCamera;

    /**
     * The text of a code that was found (a QR code's or a barcode's).
     */
    public abstract void onResultCode(String codeString);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zxing_capture);
        mPreviewView = (SurfaceView) findViewById(R.id.preview_view);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceHolder holder = mPreviewView.getHolder();
        if (mHasSurface) {
            startScan(holder);
        } else {
            holder.addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        if (!mHasSurface) {
            mPreviewView.getHolder().removeCallback(this);
        }
        super.onPause();
    }

    /**
     * Opens the camera onto the surface and starts scanning. Without a camera (none, or in use,
     * or not allowed) nothing is scanned and the code can still be typed in.
     */
    private void startScan(SurfaceHolder holder) {
        try {
            mCamera = Camera.open();
            if (mCamera != null) {
                // The screen is portrait and the camera's picture landscape.
                mCamera.setDisplayOrientation(90);
                mCamera.setPreviewDisplay(holder);
                mCamera.startPreview();
            }
        } catch (IOException | RuntimeException e) {
            CommonUtility.DebugLog.log("camera not available: " + e);
            if (mCamera != null) {
                mCamera.release();
                mCamera = null;
            }
        }
        handler = new CaptureActivityHandler(this, mCamera);
        handler.restartPreviewAndDecode();
    }

    /**
     * Looks for a code in a picture (a photo instead of the camera's picture) and hands its text
     * to onResultCode; false when the picture holds none.
     */
    public boolean decodeBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        String text = CaptureActivityHandler.decode(new RGBLuminanceSource(width, height, pixels));
        if (text == null) {
            return false;
        }
        onResultCode(text);
        return true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!mHasSurface) {
            mHasSurface = true;
            startScan(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mHasSurface = false;
    }
}
