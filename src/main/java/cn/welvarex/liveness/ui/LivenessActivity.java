/*
 * Runs a camera-based liveness check in which the user performs a sequence of facial motions, and
 * returns the captured images and an optional video path to the caller. onCreate reads the motion
 * list and options from the intent, builds the detector, and wraps it in a FaceScanner that drives
 * the camera preview. The detector reports progress through the LFDetectProgressListener
 * callbacks; each hops to the UI thread to update the round overlay, the prompt sounds and the
 * fail dialog. On success the result is packed into a protobuf, written to internal storage and
 * returned with RESULT_OK. Any error ends the activity with RESULT_CANCELED.
 */
package cn.welvarex.liveness.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.welvarex.DetectorFactory;
import cn.welvarex.DetectorOptions;
import cn.welvarex.ILivenessDetector;
import cn.welvarex.liveness.R;
import cn.welvarex.liveness.bean.LFLivenessImageResult;
import cn.welvarex.liveness.dialog.WelvarexDetectFailDialog;
import cn.welvarex.liveness.enums.DetectError;
import cn.welvarex.liveness.enums.LFLivenessComplexity;
import cn.welvarex.liveness.enums.LFLivenessDetectorError;
import cn.welvarex.liveness.enums.LFLivenessMotion;
import cn.welvarex.liveness.enums.LFLivenessOutputType;
import cn.welvarex.liveness.listener.DetectErrorCallBack;
import cn.welvarex.liveness.listener.LFDetectProgressListener;
import cn.welvarex.liveness.pb.LFProtoBufManager;
import cn.welvarex.liveness.record.LFRecordVideo;
import cn.welvarex.liveness.transformation.AffineJNI;
import cn.welvarex.liveness.util.LFLog;
import cn.welvarex.liveness.util.LFReturnResult;
import cn.welvarex.liveness.util.LFScreenUtils;
import cn.welvarex.liveness.util.SoundPlayer;
import cn.welvarex.liveness.utils.LFBitmapUtils;
import cn.welvarex.liveness.view.FaceDetectRoundView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * <b>文件名称</b>: LivenessActivity.java </br>
 * <b>功能描述</b>: 活体检测。</br>
 */
public class LivenessActivity extends Activity implements DetectErrorCallBack, LFDetectProgressListener {
    public static final String TAG = LivenessActivity.class.getSimpleName();

    static {
        // Runs once at class load and changes the shared enum constants, so every later user of
        // these motions sees these tips and sound ids. NO_POSE only gets an empty tip and no
        // sound.
        LFLivenessMotion.NO_POSE.setTip("");
        LFLivenessMotion.BLINK.setSoundID(R.raw.welvarex_notice_blink).setTip("眨眨眼");
        LFLivenessMotion.OPEN_MOUTH.setSoundID(R.raw.welvarex_notice_mouth).setTip("张张嘴");
        LFLivenessMotion.SHAKE_HEAD.setSoundID(R.raw.welvarex_notice_yaw).setTip("摇摇头");
        LFLivenessMotion.NOD_HEAD.setSoundID(R.raw.welvarex_notice_nod).setTip("点点头");
    }

    /**
     * Passed unchanged to DetectorOptions.setTimeout; when the detector reports it has run out,
     * detectTimeout shows the timeout dialog.
     */
    private static final int TIME_OUT = 10;
    private SurfaceHolder mSurfaceViewHolder;
    private ImageView mBackImg, mSoundImg;
    private ImageView mLastFrameImageView;
    /**
     * Starts as true, but initParams replaces it with the intent's "music_tip_switch" extra, which
     * defaults to false when absent.
     */
    private boolean mSoundNotice = true;

    private Context mContext;
    private LFLivenessComplexity mLivenessComplexity;
    private FaceScanner mFaceScanner;
    private WelvarexDetectFailDialog mDetectFailDialog;
    private FaceDetectRoundView mFaceDetectRoundView;
    /**
     * Lets only the first onResume start detection and open the camera. Later resumes rely on the
     * status checks and the retry dialog instead.
     */
    private boolean mCanResumeCamera = true;
    private ArrayList<LFLivenessMotion> mMotionList;
    private LFLivenessMotion mCurrentMotion;
    private ILivenessDetector mLivenessDetector;
    // 是否录制并返回视频
    private boolean returnVideo;

    private boolean isDebug;
    private LFLivenessOutputType mLivenessOutputType;

    /**
     * init work all you can do in onCreate
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Sets window brightness to about 0.78 (200 of 255), whatever the system setting is, so
        // the face is better lit on the preview.
        lp.screenBrightness = 200.0f / 255;
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.welvarex_activity_liveness);
        mContext = this;

        // Order matters here: initParams fills the motion list, complexity and output type that
        // initDetector reads, and createFaceScan needs the detector built just before it. If
        // initDetector failed, mLivenessDetector stays null and the scanner is built with null.
        initParams();
        initView();
        initListener();
        initDetector();
        createFaceScan();
        deleteCacheVideo();
        LFScreenUtils.initialize(this);
    }

    /**
     * Empties the recording folder one level deep before a new session, so the only video file
     * left is the one this run records. Results of delete() are ignored.
     */
    private void deleteCacheVideo() {
        // 删除已保存的视频
        File file = new File(new LFRecordVideo(this).getVideoFileParentPath());
        if (file.exists()) {
            File[] files = file.listFiles();
            if (files == null) {
                return;
            }
            for (File file1 : files) {
                file1.delete();
            }
        }
    }

    private void initDetector() {
        try {
            DetectorOptions options = new DetectorOptions();
            options.setContext(this);
            // The type value is passed through as is; its meaning is defined by the detector
            // library.
            options.setType(1);
            options.setComplexity(mLivenessComplexity);
            options.setMotions(mMotionList);
            options.setTimeout(TIME_OUT);
            options.setOutputType(mLivenessOutputType);
            // 默认项即可，可根据需求调整
            options.setBlurThreshold(4.f);
            options.setEyeLowDistance(70);
            options.setEyeHighDistance(140);
            options.setDebug(isDebug);

            mLivenessDetector = DetectorFactory.getDetector(options);
            mLivenessDetector.setLfDetectProgressListener(this);
        } catch (Exception e) {
            // Routes creation failures to the same path as runtime errors: log, RESULT_CANCELED,
            // finish.
            onError(DetectError.DETECTOR_CREATE_ERROR, e.getMessage());
        }
    }

    private void initView() {
        // 获取屏幕宽高
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        // 添加surfaceView
        // SurfaceView的大小设置为屏幕宽高的0.7倍
        FrameLayout surfaceLayout = (FrameLayout) findViewById(R.id.liveness_surface_layout);

        SurfaceView surfaceView = new SurfaceView(this);

        // Example: on a 1080x1920 screen the preview becomes 756x1344, centered in the layout. The
        // ImageView below uses the same size so it can exactly cover the preview.
        int width = (int) (screenWidth * 0.7f);
        int height = (int) (screenHeight * 0.7f);

        surfaceView
                .setLayoutParams(new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
        surfaceLayout.addView(surfaceView);

        // 开辟一个和surfaceView大小一样的ImageView，用来显示最后一帧预览画面
        mLastFrameImageView = new ImageView(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height,
                Gravity.CENTER);
        mLastFrameImageView.setLayoutParams(params);
        surfaceLayout.addView(mLastFrameImageView);
        mLastFrameImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mLastFrameImageView.setVisibility(View.GONE);

        mSurfaceViewHolder = surfaceView.getHolder();

        mFaceDetectRoundView = (FaceDetectRoundView) findViewById(R.id.liveness_face_round);

        mBackImg = (ImageView) findViewById(R.id.welvarex_return_btn);
        mSoundImg = (ImageView) findViewById(R.id.liveness_sound);
        if (mSoundNotice) {
            mSoundImg.setImageResource(R.drawable.welvarex_icon_sound_enable);
        } else {
            mSoundImg.setImageResource(R.drawable.welvarex_icon_sound_disable);
        }
    }

    private void initParams() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The key names here must match the ones the launching code puts into the intent. A
            // missing motion list yields null and is passed to the detector as is.
            mMotionList = (ArrayList<LFLivenessMotion>) bundle.getSerializable("cn.welvarex.liveness.motion");
            mLivenessComplexity = (LFLivenessComplexity) bundle.getSerializable("complexity");
            if (mLivenessComplexity == null) {
                mLivenessComplexity = LFLivenessComplexity.NORMAL;
            }
            // A missing extra means sound is off, which overrides the field's initial true.
            mSoundNotice = bundle.getBoolean("music_tip_switch", false);
            returnVideo = bundle.getBoolean("return_video_switch", false);
            isDebug = bundle.getBoolean("save_proto_buffer", false);
            mLivenessOutputType = (LFLivenessOutputType) bundle.getSerializable("outType");
        } else {
            // params error
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void initListener() {
        mBackImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mSoundImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning sound back on replays the prompt for the motion in progress, so the user
                // hears the current instruction right away. Turning it off pauses any prompt that
                // is playing.
                mSoundNotice = !mSoundNotice;
                if (mSoundNotice) {
                    if (mCurrentMotion != null) {
                        SoundPlayer.play(mContext, mCurrentMotion.getSoundID());
                    }
                    mSoundImg.setImageResource(R.drawable.welvarex_icon_sound_enable);
                } else {
                    mSoundImg.setImageResource(R.drawable.welvarex_icon_sound_disable);
                    SoundPlayer.pause();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Status 1 is set only in livenessFinished while results are being handled, so nothing is
        // restarted. Status 0 is set by detectStart, so returning mid-detection shows the last
        // frame and an interrupt dialog whose retry button restarts detection.
        if (mFaceDetectRoundView.getCurrentStatus() == 1) {
            // 已在识别结果页面
            return;
        } else if (mFaceDetectRoundView.getCurrentStatus() == 0) {
            showLastFrameImageView(null, false);
            showFailDialog(getStringById(R.string.dialog_title_detect_interrupt), null);
            return;
        }
        // Posted so that it runs after the overlay has been laid out and its face rect is known.
        // The rect limits where the scanner looks for a face.
        mFaceDetectRoundView.post(new Runnable() {
            @Override
            public void run() {
                if (mFaceScanner.getCameraProxy() != null) {
                    mFaceScanner.setDetectRect(mFaceDetectRoundView.getFaceRoundRect());
                }
            }
        });
        if (mCanResumeCamera) {
            mCanResumeCamera = false;
            if (mLivenessDetector != null) {
                // Detection is initialised with the same motion list the detector options got.
                mLivenessDetector.initDetection(mMotionList);
            }
            // A failed camera open leaves the activity, since detection cannot run without preview
            // frames.
            if (!mFaceScanner.resumeScanning(mSurfaceViewHolder)) {
                LFLog.e(TAG, "无法打开摄像头");
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    /**
     * 显示检测结束时最后一帧预览图像
     */
    private void showLastFrameImageView(Bitmap previewBmp, boolean isNeedBlur) {
        // With no bitmap, the scanner supplies its own last preview frame and handles the blur
        // itself. A bitmap passed in is blurred in place with radius 20 before it is shown.
        if (previewBmp == null) {
            // 获取失败帧预览画面图像
            previewBmp = mFaceScanner.getLastPreviewFrameImage(isNeedBlur);
            mLastFrameImageView.setImageBitmap(previewBmp);
        } else {
            if (isNeedBlur) {
                // 对图像进行模糊
                AffineJNI.blurBitmap(previewBmp, 20);
            }
            mLastFrameImageView.setImageBitmap(previewBmp);
        }
        mLastFrameImageView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pauses the camera when the activity is no longer visible. setCameraRelease(false) is
        // called before pauseScanning, and the flag is left to the scanner to interpret.
        pauseCardScan();
        if (mSoundNotice) {
            SoundPlayer.pause();
        }
    }

    @Override
    protected void onDestroy() {
        LFLog.d(TAG, "onDestroy");
        // Nulling the scanner here is what the delayed runnable in livenessFinished checks, so a
        // result that arrives after destroy is dropped.
        if (mFaceScanner != null) {
            mFaceScanner.endScanning();
            mFaceScanner = null;
        }
        if (mLivenessDetector != null) {
            mLivenessDetector.close();
            mLivenessDetector = null;
        }

        SoundPlayer.release();

        // Runs before super.onDestroy so bitmap caches are cleared while the activity still
        // exists.
        LFBitmapUtils.clear();
        super.onDestroy();
    }

    private void pauseCardScan() {
        if (mFaceScanner != null) {
            mFaceScanner.setCameraRelease(false);
            mFaceScanner.pauseScanning();
        }
    }

    private void createFaceScan() {
        mFaceScanner = new FaceScanner(this, mLivenessDetector);
        mFaceScanner.setDetectErrorCallBack(this);
    }


    @Override
    public void onActionFirstPeace() {
        if (mFaceScanner.isRecording()) {
            return;
        }
        if (returnVideo) {
            mFaceScanner.startRecord();
        }
    }

    @Override
    public void detectStart(final LFLivenessMotion motion) {
        if (motion == null) {
            return;
        }
        // All view and sound changes are posted to the UI thread, because this callback may arrive
        // on another thread. Status 0 marks that detection is running, which onResume relies on.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mSoundImg.setVisibility(View.VISIBLE);
                mLastFrameImageView.setVisibility(View.GONE);
                mFaceDetectRoundView.setCurrentStatus(0);
                mFaceDetectRoundView.setCurrentMotion("请将脸移入框内" + motion.getTip());
                if (mSoundNotice) {
                    // 播放motion提示音
                    SoundPlayer.play(mContext, motion.getSoundID());
                }

                mCurrentMotion = motion;
                // Resumes the camera here too, so a retry from the fail dialog, which only
                // re-inits the detector, gets its preview back once the detector calls
                // detectStart.
                mFaceScanner.resumeScanning(mSurfaceViewHolder);
            }
        });
    }

    @Override
    public void detectSuccess(final LFLivenessMotion nextMotion, float faceProportion) {
        // A null next motion means there is no further prompt, so the tip and sound are left as
        // they are.
        if (nextMotion == null) {
            return;
        }
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mFaceDetectRoundView.setCurrentMotion("请" + nextMotion.getTip());

                if (mSoundNotice) {
                    // 播放motion提示音
                    SoundPlayer.play(mContext, nextMotion.getSoundID());
                }

                mCurrentMotion = nextMotion;//下一个动作赋值给当前动作
            }
        });
    }

    @Override
    public void detectFail(final LFLivenessMotion motion, final LFLivenessDetectorError livenessDetectorError, final float faceProportion) {
        // 无人脸时不更新人脸比例
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With no face there is no valid proportion, so the overlay keeps its last value.
                // Only the error tip changes.
                if (!LFLivenessDetectorError.NO_FACE.equals(livenessDetectorError)) {
                    mFaceDetectRoundView.setFaceProportion(faceProportion);
                }
                mFaceDetectRoundView.setErrorTip(livenessDetectorError.getErrorTip());
            }
        });
    }

    @Override
    public void detectTimeout() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mSoundNotice) {
                    SoundPlayer.pause();
                }
                // The camera is paused before the dialog is shown, so no more frames reach the
                // detector while the user decides.
                mFaceScanner.pauseScanning();
                showFailDialog(getStringById(R.string.dialog_title_detect_timeout), getStringById(R.string.dialog_light_enough));
            }
        });

    }

    @Override
    public void detectInterrupt(final int type) {
        runOnUiThread(new Runnable() {//提示窗口
            @Override
            public void run() {
                if (mSoundNotice) {
                    SoundPlayer.pause();
                }
                mFaceScanner.pauseScanning();
                // Type 0 shows the face-lost message and type 1 the multiple-faces message. Any
                // other value pauses scanning without showing a dialog.
                if (type == 0) {
                    showFailDialog(getStringById(R.string.dialog_title_detect_fail), getStringById(R.string.dialog_detect_face_lose_tip));
                } else if (type == 1) {
                    showFailDialog(getStringById(R.string.dialog_title_detect_fail), getStringById(R.string.dialog_detect_muli_face_tip));
                }
            }
        });
    }

    @Override
    public void livenessFinished(final LFLivenessImageResult[] imageResults) {
        // 延迟0.3s后处理检测结果
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The scanner is gone once onDestroy has run.
                        if (mFaceScanner == null) {
                            return;
                        }
                        // 停止预览
                        mFaceScanner.pauseScanning();

                        if (mSoundNotice) {
                            // Releases rather than pauses the player, because no more prompts
                            // follow a finished detection.
                            SoundPlayer.release();
                        }
                        mSoundImg.setVisibility(View.GONE);
                        // 取最后一张图像
                        if (imageResults != null && imageResults.length > 0) {
                            // Uses the last image result for the frozen, blurred background. With
                            // no results, the scanner's last preview frame is used instead.
                            LFLivenessImageResult lastResult = imageResults[imageResults.length - 1];
                            Bitmap bmp = BitmapFactory.decodeByteArray(lastResult.getImage(), 0, lastResult.getImage().length);
                            showLastFrameImageView(bmp, true);
                        } else {
                            showLastFrameImageView(null, true);
                        }

                        // Status 1 during result handling makes onResume skip its restart logic.
                        // Status 2 is set only after detectFinish has called finish().
                        mFaceDetectRoundView.setCurrentStatus(1);
                        byte[] data = LFProtoBufManager.generateProtobuf(
                                mLivenessComplexity.getMotion(),
                                imageResults,
                                mFaceScanner.getVideoPath());
                        savePB(data);

                        detectFinish(imageResults);
                        mFaceDetectRoundView.setCurrentStatus(2);
                    }
                });
            }
        }, 300);

    }

    /**
     * Each run overwrites the same file in app-private storage. Write errors are only printed and
     * not rethrown, so detectFinish still returns the result even if saving failed. The stream is
     * closed in finally on both paths.
     */
    public void savePB(byte[] data) {
        File f = new File(getFilesDir(), "liveness-pb-rc4.pb");
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(f);
            fileOutputStream.write(data);
            fileOutputStream.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void detectFinish(LFLivenessImageResult[] imageResults) {
        // The video path is whatever the scanner reports, including when no recording was started.
        String videoPath = mFaceScanner.getVideoPath();
        Intent intent = new Intent();
        // 传值
        LFReturnResult returnResult = new LFReturnResult();
        returnResult.setImageResults(imageResults);
        // The extra keys here must match the ones the caller reads from the result intent.
        intent.putExtra("key_detect_result", returnResult);
        intent.putExtra("key_detect_video_result", videoPath);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onError(DetectError error, String errorMessage) {
        LFLog.e(TAG, error.toString() + ", " + errorMessage);
        setResult(RESULT_CANCELED);
        finish();
    }

    private void showFailDialog(String title, String content) {
        // Returns early when a dialog is already up or the activity is closing, so repeated
        // timeout or interrupt callbacks don't stack dialogs.
        if (dialogShowing()) {
            return;
        }
        mDetectFailDialog = new WelvarexDetectFailDialog(this).builder().
                setNegativeButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 取消
                        mDetectFailDialog.dismiss();
                        // The isFinishing check avoids calling finish() on an activity that is
                        // already closing.
                        if (!isFinishing()) {
                            finish();
                        }
                    }
                }).setPositiveButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 重新识别
                        mDetectFailDialog.dismiss();
                        // Retry re-reads the original motion list from the intent and
                        // re-initialises the detector. Scanning resumes only when the detector
                        // then calls detectStart. With no extras, nothing restarts.
                        Bundle bundle = getIntent().getExtras();
                        if (bundle != null) {
                            ArrayList<LFLivenessMotion> motionList = (ArrayList<LFLivenessMotion>) bundle.getSerializable("cn.welvarex.liveness.motion");
                            mLivenessDetector.initDetection(motionList);
                        }
                    }
                });
        mDetectFailDialog.setContent(content);
        mDetectFailDialog.setTitle(title);
        mDetectFailDialog.show();
    }

    private boolean dialogShowing() {
        // && binds tighter than ||, so this is true when the dialog exists and is showing, or when
        // the activity is finishing.
        return mDetectFailDialog != null && mDetectFailDialog.isShowing() || isFinishing();
    }

    private String getStringById(int id) {
        return getResources().getString(id);
    }

}
