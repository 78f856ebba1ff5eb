/*
 * Shows the camera preview on a SurfaceView and tries to decode each preview frame until one holds
 * a code. The camera is opened once the surface exists. It is released as soon as a frame decodes,
 * or when the surface is destroyed. On success the decoded text is set as the screen's result
 * before the screen is finished.
 */
package com.bellebex.youyi.common.scan;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.base.ActivityStack;
import com.bellebex.youyi.common.base.BaseActivity;
import com.bellebex.youyi.ui.view.TopView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * Scans a QR or bar code with the camera and returns its text as the "barCode" extra.
 */
public class ScanActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private final MultiFormatReader reader = new MultiFormatReader();
    private Camera camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        ((TopView) findViewById(R.id.top_view)).init(this, true);
        ((SurfaceView) findViewById(R.id.scan_preview)).getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
            // Turns only the on-screen preview upright for a portrait screen. The frames passed to
            // onPreviewFrame keep the camera's own orientation.
            camera.setDisplayOrientation(90);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            // If a later step failed, the camera may already be open. Finishing destroys the
            // surface, and surfaceDestroyed then releases it.
            showToast("无法打开相机");
            ActivityStack.getInstance().finishActivity(this);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Releasing here frees the camera whenever the preview surface goes away. releaseCamera
        // does nothing when a successful decode has already released it.
        releaseCamera();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The preview size describes the layout of the frame bytes. The whole frame, uncropped, is
        // given to the reader.
        Camera.Size size = camera.getParameters().getPreviewSize();
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false))));
            // Released first so that no further frames arrive and decode again while the screen is
            // finishing.
            releaseCamera();
            setResult(RESULT_OK, new Intent().putExtra("barCode", result.getText()));
            ActivityStack.getInstance().finishActivity(this);
        } catch (Exception e) {
            // No code in this frame; the next one is tried.
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
