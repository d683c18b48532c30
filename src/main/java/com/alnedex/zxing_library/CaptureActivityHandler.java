package com.alnedex.zxing_library;

import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * Runs the scanning of a {@link CaptureActivity}: takes one preview frame at a time from the
 * camera, decodes it on a decode thread, and asks for the next frame until one holds a code. The
 * code's text goes to the activity's onResultCode on the main thread, and scanning stops until
 * {@link #restartPreviewAndDecode()}.
 */
public final class CaptureActivityHandler extends Handler {

    private final CaptureActivity mActivity;
    /** The camera giving the frames; null where there is none (nothing is scanned then). */
    private final Camera mCamera;
    private final HandlerThread mDecodeThread;
    private final Handler mDecodeHandler;
    private boolean mRunning;

    CaptureActivityHandler(CaptureActivity activity, Camera camera) {
        super(Looper.getMainLooper());
        mActivity = activity;
        mCamera = camera;
        mDecodeThread = new HandlerThread("decode");
        mDecodeThread.start();
        mDecodeHandler = new Handler(mDecodeThread.getLooper());
    }

    /** Starts (again) to look for a code in the camera's frames. */
    public void restartPreviewAndDecode() {
        mRunning = true;
        requestFrame();
    }

    private void requestFrame() {
        if (mRunning && mCamera != null) {
            mCamera.setOneShotPreviewCallback(mPreviewCallback);
        }
    }

    /** Stops scanning and the decode thread; the handler is not used after this. */
    void quitSynchronously() {
        mRunning = false;
        mDecodeThread.quit();
        removeCallbacksAndMessages(null);
    }

    private final Camera.PreviewCallback mPreviewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(final byte[] data, Camera camera) {
            Camera.Size size = camera.getParameters().getPreviewSize();
            final int width = size.width;
            final int height = size.height;
            mDecodeHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The preview frames are NV21: their first width * height bytes are the
                    // luminance, which is all the decoder needs.
                    final String text = decode(new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false));
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (!mRunning) {
                                return;
                            }
                            if (text != null) {
                                mRunning = false;
                                mActivity.onResultCode(text);
                            } else {
                                requestFrame();
                            }
                        }
                    });
                }
            });
        }
    };

    /**
     * The text of the code (QR code or barcode) in the picture, or null when it holds none.
     */
    static String decode(LuminanceSource source) {
        MultiFormatReader reader = new MultiFormatReader();
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            reader.reset();
        }
    }
}
