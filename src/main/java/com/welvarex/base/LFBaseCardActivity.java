/*
 * Card scanner base. onCreate checks the OCR credentials, the model asset and the camera
 * permission before it registers for the preview surface, and surfaceCreated then opens the camera
 * and arms the timeout. Each preview frame is converted to a bitmap and passed to the subclass's
 * detect on one worker thread, and the listener callbacks either reopen the frame gate or finish
 * with the card image. Every exit in this class goes through finishScan, and onDestroy stops the
 * timer, the camera, the detector and the worker.
 */
package com.welvarex.base;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welvarex.ocr.LFCard;
import cn.welvarex.ocr.LFCardDetector;
import cn.welvarex.ocr.LFCardOcr;
import cn.welvarex.ocr.LFCardRecognizeListener;
import cn.welvarex.utils.LFBitmapUtils;

import com.welvarex.card.R;
import com.welvarex.utils.CameraPreViewUtils;
import com.welvarex.utils.LFIntentTransportData;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 卡片扫描界面: 预览相机, 把预览帧交给 LFCardDetector 识别, 识别成功后把卡片图片(JPEG)放进
 * LFIntentTransportData("com.welvarex.card.image") 并以结果码 1 结束; 取消 0, 相机不可用 2,
 * SDK初始化失败 3, 超时(com.welvarex.card.scan.time.out 秒) 4.
 */
public abstract class LFBaseCardActivity extends Activity implements SurfaceHolder.Callback,
        Camera.PreviewCallback, LFCardRecognizeListener {

    public static final String KEY_CARD_IMAGE = "com.welvarex.card.image";
    public static final int RESULT_SCAN_SUCCESS = 1;
    public static final int RESULT_SCAN_CANCEL = 0;
    public static final int RESULT_CAMERA_ERROR = 2;
    public static final int RESULT_SDK_INIT_FAIL = 3;
    public static final int RESULT_SCAN_TIME_OUT = 4;

    protected LFCardDetector mDetector;
    private Camera mCamera;
    private final ExecutorService mWorker = Executors.newSingleThreadExecutor();
    private final Handler mHandler = new Handler();
    private final Runnable mTimeOut = () -> finishScan(RESULT_SCAN_TIME_OUT);
    /**
     * Frame gate that is set on the UI thread and cleared from the detection side; it is volatile
     * so the next preview callback sees the clear.
     */
    private volatile boolean mDetecting;

    /**
     * 屏幕方向(ActivityInfo.SCREEN_ORIENTATION_*)
     */
    protected abstract int getScreenOrientation();

    /**
     * 识别一帧, 结果交给 listener
     */
    protected abstract void detect(Bitmap frame, LFCardRecognizeListener listener);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(getScreenOrientation());
        setContentView(R.layout.activity_card_scan);
        // This is the default result, so a screen that ends without finishScan reports 0, which is
        // also Android's RESULT_CANCELED.
        setResult(RESULT_SCAN_CANCEL);
        ImageView back = (ImageView) findViewById(R.id.card_scan_back);
        int backDrawable = getIntent().getIntExtra("com.welvarex.card.backDrawable", 0);
        if (backDrawable != 0) {
            back.setImageResource(backDrawable);
        }
        back.setOnClickListener(v -> finishScan(RESULT_SCAN_CANCEL));
        ((TextView) findViewById(R.id.card_scan_title)).setText(getIntent().getStringExtra("com.welvarex.card.title"));
        ((TextView) findViewById(R.id.card_scan_tips)).setText(getIntent().getStringExtra("com.welvarex.card.scanTips"));
        GradientDrawable guide = new GradientDrawable();
        // The stroke is 3 dp in pixels, e.g. 6 px at density 2.0, and its colour defaults to
        // opaque white.
        guide.setStroke((int) (3 * getResources().getDisplayMetrics().density),
                getIntent().getIntExtra("com.welvarex.card.guideColor", 0xFFFFFFFF));
        findViewById(R.id.card_scan_guide).setBackground(guide);

        // 宿主未初始化时, 用设置 youyi.ocr.appId / youyi.ocr.appSecret 初始化
        if (TextUtils.isEmpty(LFCardOcr.appId)) {
            LFCardOcr.init(getApplicationContext(), System.getProperty("youyi.ocr.appId"),
                    System.getProperty("youyi.ocr.appSecret"));
        }
        // The credentials are checked again after the init attempt, because the system properties
        // may be absent too.
        if (TextUtils.isEmpty(LFCardOcr.appId) || TextUtils.isEmpty(LFCardOcr.appSecret) || !hasModel()) {
            finishScan(RESULT_SDK_INIT_FAIL);
            // Returning before the surface callback is added means the camera is never opened, so
            // detect is never reached while mDetector is still null.
            return;
        }
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            finishScan(RESULT_CAMERA_ERROR);
            return;
        }
        mDetector = new LFCardDetector(this);
        ((SurfaceView) findViewById(R.id.card_scan_preview)).getHolder().addCallback(this);
    }

    private boolean hasModel() {
        try {
            getAssets().open("ocr.model").close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Camera.open() returns null when there is no back-facing camera, and the next call
            // then throws into the catch, which ends the screen with 2.
            mCamera = Camera.open();
            Camera.Parameters parameters = mCamera.getParameters();
            Camera.Size size = CameraPreViewUtils.getBestSize(mCamera, 0, 0);
            if (size != null) {
                parameters.setPreviewSize(size.width, size.height);
            }
            if (getIntent().getBooleanExtra("com.welvarex.card.scan.auto.focus", false)
                    && parameters.getSupportedFocusModes() != null
                    && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            mCamera.setParameters(parameters);
            mCamera.setDisplayOrientation(getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ? 90 : 0);
            mCamera.setPreviewDisplay(holder);
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();
        } catch (Exception e) {
            finishScan(RESULT_CAMERA_ERROR);
            return;
        }
        int timeOut = getIntent().getIntExtra("com.welvarex.card.scan.time.out", 0);
        if (timeOut > 0) {
            // Seconds become milliseconds in long arithmetic, e.g. 30 gives 30000. A value of 0 or
            // less arms nothing, and a failed camera open returns before this point.
            mHandler.postDelayed(mTimeOut, timeOut * 1000L);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    /**
     * 上一帧识别完之前, 新的帧被丢弃
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (mDetecting) {
            return;
        }
        // Only onRecognizeFail reopens the gate. After a success it stays closed, so no further
        // frame is detected while the screen finishes.
        mDetecting = true;
        final Camera.Size size = camera.getParameters().getPreviewSize();
        mWorker.execute(() -> detect(toBitmap(data, size.width, size.height), this));
    }

    /**
     * 预览帧(NV21)转为 ARGB 图片
     */
    private static Bitmap toBitmap(byte[] nv21, int width, int height) {
        // NV21 holds width*height luma bytes, followed by V,U byte pairs at half resolution in
        // both directions.
        int[] argb = new int[width * height];
        for (int y = 0; y < height; y++) {
            // Luma rows 2k and 2k+1 share chroma row k, which starts at width*height + k*width.
            int uv = width * height + (y >> 1) * width;
            for (int x = 0; x < width; x++) {
                int l = nv21[y * width + x] & 0xFF;
                // x & ~1 makes two neighbouring pixels share one chroma pair: x = 5 reads V at
                // uv+4 and U at uv+5. Subtracting 128 centres the chroma on zero.
                int v = (nv21[uv + (x & ~1)] & 0xFF) - 128;
                int u = (nv21[uv + (x & ~1) + 1] & 0xFF) - 128;
                // The factors are scaled by 1024, shifted back 10 bits and then clamped to 0..255.
                // With u = v = 0 each channel equals the luma, so luma 70 gives grey 70,70,70.
                int r = Math.max(0, Math.min(255, l + (1436 * v >> 10)));
                int g = Math.max(0, Math.min(255, l - (352 * u + 731 * v >> 10)));
                int b = Math.max(0, Math.min(255, l + (1815 * u >> 10)));
                argb[y * width + x] = 0xFF000000 | r << 16 | g << 8 | b;
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    @Override
    public void onRecognizeFail() {
        mDetecting = false;
    }

    @Override
    public void onRecognizeSuccess(Bitmap originBmp, Bitmap standardBmp, Bitmap alignedBitmap, LFCard result) {
        // The standard image is used only when it was requested and the detector actually produced
        // one; otherwise the original frame is used.
        final Bitmap card = getIntent().getBooleanExtra("key_standard_card_bitmap", false) && standardBmp != null
                ? standardBmp : originBmp;
        // The isFinishing check drops a success that arrives after a cancel, error or timeout has
        // already ended the screen, so that earlier result code is kept.
        runOnUiThread(() -> {
            if (isFinishing()) {
                return;
            }
            // The image bytes are stored under this same key, and only when the caller set the key
            // as a boolean extra.
            if (getIntent().getBooleanExtra(KEY_CARD_IMAGE, false)) {
                LFIntentTransportData.getInstance().putData(KEY_CARD_IMAGE, LFBitmapUtils.getBytesByBitmap(card));
            }
            finishScan(RESULT_SCAN_SUCCESS);
        });
    }

    @Override
    public void onBackPressed() {
        finishScan(RESULT_SCAN_CANCEL);
    }

    private void finishScan(int resultCode) {
        setResult(resultCode, new Intent());
        finish();
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacks(mTimeOut);
        releaseCamera();
        if (mDetector != null) {
            // The single worker runs this after any detection already queued, so close does not
            // overlap a detect. shutdown still runs the queued tasks but accepts no new ones.
            mWorker.execute(mDetector::close);
        }
        mWorker.shutdown();
        super.onDestroy();
    }

    private void releaseCamera() {
        if (mCamera != null) {
            // The callback is cleared first so no frame arrives while the camera stops. Nulling
            // mCamera makes the second call, from surfaceDestroyed or onDestroy, do nothing.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }
}
