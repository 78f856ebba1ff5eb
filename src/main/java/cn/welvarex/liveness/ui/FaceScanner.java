/*
 * Runs the camera for the liveness screen. resumeScanning opens a camera, the front one if present
 * and otherwise the first, and sets an NV21 preview close to 640x480. onPreviewFrame then passes
 * each frame to the detector, together with the on-screen face box mapped into frame coordinates
 * and the clockwise turn that makes the frame upright. If the surface is not ready yet, preview
 * starts later from surfaceCreated. pauseScanning stops any recording and the preview, then
 * releases the camera unless setCameraRelease(false) was called; endScanning always releases it.
 * For recording, MediaRecorder borrows the unlocked camera, and stopRecord locks it again to
 * return it.
 */
package cn.welvarex.liveness.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.view.Surface;
import android.view.SurfaceHolder;

import cn.welvarex.ILivenessDetector;
import cn.welvarex.liveness.enums.DetectError;
import cn.welvarex.liveness.listener.DetectErrorCallBack;
import cn.welvarex.liveness.record.LFRecordVideo;
import cn.welvarex.liveness.transformation.AffineJNI;
import cn.welvarex.liveness.util.LFLog;
import cn.welvarex.liveness.util.LFScreenUtils;
import cn.welvarex.liveness.utils.LFBitmapUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * 前置摄像头预览：把每一帧交给活体检测器，按需录像。
 */
public class FaceScanner implements Camera.PreviewCallback, SurfaceHolder.Callback {
    private static final String TAG = FaceScanner.class.getSimpleName();

    private final Activity mActivity;
    private final ILivenessDetector mDetector;
    private DetectErrorCallBack mDetectErrorCallBack;

    private Camera mCamera;
    private SurfaceHolder mHolder;
    private int mPreviewWidth, mPreviewHeight;
    // 帧图像顺时针转正需要的角度
    private int mFrameRotation;
    /**
     * True from resumeScanning until pauseScanning; it decides both whether frames reach the
     * detector and whether surfaceCreated starts the preview.
     */
    private boolean mScanning;
    /**
     * Starts true, so pauseScanning releases the camera unless a caller turns this off.
     */
    private boolean mCameraRelease = true;
    // 人脸框在屏幕上的位置
    private Rect mDetectRect;
    /**
     * Holds the most recent frame buffer, read by getLastPreviewFrameImage.
     */
    private byte[] mLastFrame;

    private MediaRecorder mMediaRecorder;
    private String mRecordingPath;
    /**
     * mRecordingPath names the file being written; it is copied to mVideoPath only after stop
     * succeeds.
     */
    private String mVideoPath;

    public FaceScanner(Activity activity, ILivenessDetector detector) {
        mActivity = activity;
        mDetector = detector;
    }

    public void setDetectErrorCallBack(DetectErrorCallBack callBack) {
        mDetectErrorCallBack = callBack;
    }

    public Camera getCameraProxy() {
        return mCamera;
    }

    public void setDetectRect(Rect rect) {
        mDetectRect = rect;
    }

    /**
     * 打开摄像头（如未打开）并开始预览和检测。
     *
     * @return 摄像头无法打开时返回 false
     */
    public boolean resumeScanning(SurfaceHolder holder) {
        mHolder = holder;
        // A camera kept open by setCameraRelease(false) is reused; if opening fails, false is
        // returned and mScanning stays false.
        if (mCamera == null && !openCamera()) {
            return false;
        }
        // A repeat call while already scanning only replaces the stored holder.
        if (!mScanning) {
            mScanning = true;
            mCamera.setPreviewCallback(this);
            if (holder.getSurface() != null && holder.getSurface().isValid()) {
                startPreview();
            } else {
                // surface 创建后再开始预览
                holder.removeCallback(this);
                holder.addCallback(this);
            }
        }
        return true;
    }

    private boolean openCamera() {
        int cameraId = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            // The first camera found becomes the fallback, and a front camera replaces it and ends
            // the search. For example, cameras [back, front] give id 1, [back] gives 0, and no
            // cameras give -1.
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT || cameraId < 0) {
                cameraId = i;
            }
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                break;
            }
        }
        if (cameraId < 0) {
            return false;
        }
        try {
            mCamera = Camera.open(cameraId);
            Camera.getCameraInfo(cameraId, info);
            // getRotation() counts quarter turns from 0 to 3, so degrees is 0, 90, 180 or 270.
            int degrees = mActivity.getWindowManager().getDefaultDisplay().getRotation() * 90;
            boolean front = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
            // For a front camera with orientation 270 on an upright display: (270+0)%360=270 and
            // 360-270=90, so the preview turns 90. The outer %360 turns a result of 360 into 0.
            int displayOrientation = front ? (360 - (info.orientation + degrees) % 360) % 360
                    : (info.orientation - degrees + 360) % 360;
            mCamera.setDisplayOrientation(displayOrientation);
            // This is the clockwise turn that the detector and nv21ToBitmap apply to raw frames. A
            // front camera with orientation 270 on an upright display gives (270-0+360)%360=270,
            // which differs from the display value computed above.
            mFrameRotation = front ? (info.orientation - degrees + 360) % 360 : (info.orientation + degrees) % 360;

            Camera.Parameters parameters = mCamera.getParameters();
            Camera.Size size = choosePreviewSize(parameters.getSupportedPreviewSizes());
            // If the camera reports no size list, its default preview size stays in use.
            if (size != null) {
                parameters.setPreviewSize(size.width, size.height);
            }
            parameters.setPreviewFormat(ImageFormat.NV21);
            mCamera.setParameters(parameters);
            // The size is read back after setParameters so the stored width and height match what
            // the camera actually uses; frameRect and every frame conversion depend on them.
            Camera.Size previewSize = mCamera.getParameters().getPreviewSize();
            mPreviewWidth = previewSize.width;
            mPreviewHeight = previewSize.height;
            mCamera.setErrorCallback(new Camera.ErrorCallback() {
                @Override
                public void onError(int error, Camera camera) {
                    // If no callback has been set, camera errors are dropped.
                    if (mDetectErrorCallBack != null) {
                        mDetectErrorCallBack.onError(DetectError.CAMERA_ERROR, "camera error " + error);
                    }
                }
            });
            return true;
        } catch (RuntimeException e) {
            LFLog.e(TAG, "open camera: " + e.getMessage());
            if (mCamera != null) {
                mCamera.release();
                mCamera = null;
            }
            return false;
        }
    }

    /** 面积最接近 640x480 的预览尺寸。 */
    private static Camera.Size choosePreviewSize(List<Camera.Size> sizes) {
        Camera.Size best = null;
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                // The comparison is strict, so on a tie the earlier size is kept. For example,
                // 640x480 is off by 0 and wins, and 720x480 (345600, off by 38400) beats 1280x720
                // (921600, off by 614400).
                if (best == null || Math.abs(size.width * size.height - 640 * 480)
                        < Math.abs(best.width * best.height - 640 * 480)) {
                    best = size;
                }
            }
        }
        return best;
    }

    private void startPreview() {
        try {
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();
        } catch (IOException e) {
            // After this failure the preview stays off and no error callback fires, while
            // mScanning remains true.
            LFLog.e(TAG, "start preview: " + e.getMessage());
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The frame is stored before the scanning check.
        mLastFrame = data;
        if (mScanning && mDetector != null) {
            // The box and rotation are recomputed for every frame, so a setDetectRect call takes
            // effect on the next frame.
            mDetector.detect(data, mPreviewWidth, mPreviewHeight, frameRect(), mFrameRotation);
        }
    }

    /**
     * 屏幕上的人脸框换算到帧中：按屏幕比例取到转正后的图像上，再转回帧的方向。
     * 还没有人脸框时取帧中间的一半。
     */
    private Rect frameRect() {
        // The default box is the middle half of the upright image in both directions.
        float l = 0.25f, t = 0.25f, r = 0.75f, b = 0.75f;
        int sw = LFScreenUtils.getScreenWidth(), sh = LFScreenUtils.getScreenHeight();
        // LFScreenUtils must be initialized first; until then both screen sizes read 0 and the
        // default box is used.
        if (mDetectRect != null && !mDetectRect.isEmpty() && sw > 0 && sh > 0) {
            // Converts the box to fractions of the screen; for example, left 270 and right 810 on
            // a 1080-wide screen give l=0.25 and r=0.75.
            l = mDetectRect.left / (float) sw;
            t = mDetectRect.top / (float) sh;
            r = mDetectRect.right / (float) sw;
            b = mDetectRect.bottom / (float) sh;
        }
        float fl, ft, fr, fb;
        // Maps upright fractions back to the raw frame. With 90, frame x follows upright y and
        // frame y follows 1 minus upright x. For example, l=0.2, t=0.3, r=0.6, b=0.7 gives frame
        // left 0.3, right 0.7, top 0.4 and bottom 0.8.
        switch (mFrameRotation) {
            case 90:
                fl = t; fr = b; ft = 1 - r; fb = 1 - l;
                break;
            case 180:
                fl = 1 - r; fr = 1 - l; ft = 1 - b; fb = 1 - t;
                break;
            case 270:
                fl = 1 - b; fr = 1 - t; ft = l; fb = r;
                break;
            default:
                fl = l; fr = r; ft = t; fb = b;
        }
        Rect rect = new Rect((int) (fl * mPreviewWidth), (int) (ft * mPreviewHeight),
                (int) (fr * mPreviewWidth), (int) (fb * mPreviewHeight));
        // intersect clips the box to the frame; a box lying wholly outside the frame falls back to
        // the full frame.
        if (!rect.intersect(0, 0, mPreviewWidth, mPreviewHeight)) {
            rect.set(0, 0, mPreviewWidth, mPreviewHeight);
        }
        return rect;
    }

    /**
     * 最后一帧预览图像（已转正），没有帧时返回 null。
     *
     * @param blur 是否模糊
     */
    public Bitmap getLastPreviewFrameImage(boolean blur) {
        if (mLastFrame == null) {
            return null;
        }
        // Converts the whole frame, and LFBitmapUtils keeps the bitmap in its list, so its clear()
        // recycles this bitmap too.
        Bitmap bitmap = LFBitmapUtils.nv21ToBitmap(mLastFrame, mPreviewWidth, mPreviewHeight, null, mFrameRotation);
        if (blur) {
            AffineJNI.blurBitmap(bitmap, 20);
        }
        return bitmap;
    }

    /**
     * @param release pauseScanning 时是否释放摄像头
     */
    public void setCameraRelease(boolean release) {
        mCameraRelease = release;
    }

    /**
     * 停止检测、录像和预览。
     */
    public void pauseScanning() {
        mScanning = false;
        // Recording stops first because it holds the unlocked camera; stopRecord locks it again
        // before the release below.
        stopRecord();
        if (mCamera != null) {
            // mScanning is already false, so a frame that arrives now is stored but not sent to
            // the detector.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            if (mCameraRelease) {
                mCamera.release();
                mCamera = null;
            }
        }
    }

    public void endScanning() {
        // Forces the camera to be released even if setCameraRelease(false) was called earlier.
        mCameraRelease = true;
        pauseScanning();
        if (mHolder != null) {
            mHolder.removeCallback(this);
        }
    }

    public boolean isRecording() {
        return mMediaRecorder != null;
    }

    /**
     * 把预览录成视频，存到 LFRecordVideo 的目录，停止扫描时结束。
     */
    public void startRecord() {
        // Does nothing without an open camera or while a recording is already running.
        if (mCamera == null || mMediaRecorder != null) {
            return;
        }
        String path = new LFRecordVideo(mActivity).newVideoFilePath();
        MediaRecorder recorder = new MediaRecorder();
        try {
            // unlock lets MediaRecorder use the camera. The camera must be locked again, in
            // stopRecord or in the catch below, before this class uses it again.
            mCamera.unlock();
            recorder.setCamera(mCamera);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            // The video uses the preview size, and the orientation hint stores mFrameRotation in
            // the file.
            recorder.setVideoSize(mPreviewWidth, mPreviewHeight);
            recorder.setOrientationHint(mFrameRotation);
            recorder.setOutputFile(path);
            // If no holder has been set yet, null is passed as the preview surface.
            Surface surface = mHolder == null ? null : mHolder.getSurface();
            recorder.setPreviewDisplay(surface);
            recorder.prepare();
            recorder.start();
            mMediaRecorder = recorder;
            mRecordingPath = path;
        } catch (IOException | RuntimeException e) {
            LFLog.e(TAG, "start record: " + e.getMessage());
            recorder.release();
            mCamera.lock();
        }
    }

    private void stopRecord() {
        if (mMediaRecorder == null) {
            return;
        }
        try {
            // stop throws RuntimeException when no data was written. The file is then deleted and
            // mVideoPath keeps its previous value.
            mMediaRecorder.stop();
            mVideoPath = mRecordingPath;
        } catch (RuntimeException e) {
            // 录像太短，没有写出数据
            LFLog.e(TAG, "stop record: " + e.getMessage());
            new File(mRecordingPath).delete();
        }
        mMediaRecorder.release();
        mMediaRecorder = null;
        // Locking again here lets pauseScanning stop and release the camera next.
        if (mCamera != null) {
            mCamera.lock();
        }
    }

    /**
     * 最近一次完成的录像，没有时为 null。
     */
    public String getVideoPath() {
        return mVideoPath;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Preview starts only if scanning was requested, so a surface created after pauseScanning
        // starts nothing.
        if (mCamera != null && mScanning) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
