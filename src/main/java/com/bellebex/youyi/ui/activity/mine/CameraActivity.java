/*
 * Captures one JPEG with the legacy android.hardware.Camera API into a SurfaceView, saves it under
 * the app's files directory, and returns the saved path plus the requested action code to the
 * caller through setResult. The intent's "action" extra picks the overlay image and tip text.
 * Surface callbacks open the camera on creation and release it on destruction, and onPause also
 * releases it. Lifting a finger from the shutter button runs autofocus and then takePicture, and
 * pictureCallback fills resultBundle and capturedBitmap. The focusing flag is shared state: once a
 * capture starts it blocks further captures until retake or a failed save clears it. Upload is
 * refused until capturedBitmap is set.
 */
package com.bellebex.youyi.ui.activity.mine;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.base.BaseActivity;
import com.bellebex.youyi.common.base.ChanJetApplication;
import com.bellebex.youyi.common.uitls.ToastUtils;
import com.bellebex.youyi.ui.view.OnViewClickListener;
import com.bellebex.youyi.ui.view.TopView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 注释：相机
 */
public class CameraActivity extends BaseActivity implements SurfaceHolder.Callback {
	private Camera camera;
	/**
	 * Index passed to Camera.open and to configureAndStartPreview.
	 */
	private int cameraId = 0;
	private SurfaceHolder surfaceHolder;
	/**
	 * Set by the first surfaceChanged; surfaceDestroyed does nothing while it is still false.
	 */
	private boolean surfaceReady = false;
	/**
	 * Taken from the "action" extra, or -1 if the extra is absent; initProgressDialog maps 101,
	 * 102 and 103 to overlays, and finishWithResult returns the value to the caller.
	 */
	private int action;

	/**
	 * True from the moment a successful autofocus starts takePicture until retake or a failed save
	 * clears it; while true, shutter taps start no new capture.
	 */
	private boolean focusing = false;
	private SurfaceView surfaceView;
	private FrameLayout frameLayout;
	private ImageView peopleImage;
	private ImageButton takeButton;

	/**
	 * Empty; it is only passed to takePicture as its shutter argument.
	 */
	private Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
		@Override
		public void onShutter() {
		}
	};

	private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			try {
				// A fresh bundle is built for each capture, so it carries only the latest path
				// under "data".
				resultBundle = new Bundle();
				resultBundle.putString("data", saveImage(data));

				// decodeByteArray returns null for undecodable bytes, and finishWithResult then
				// still asks for a photo.
				Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
				capturedBitmap = bmp;
				
				// Stopping the preview freezes the view on the capture; only retake reopens the
				// camera and restarts it.
				CameraActivity.this.camera.stopPreview();
			} catch (IOException e) {
				e.printStackTrace();
				ToastUtils.show(CameraActivity.this, "保存失败");
				focusing = false;
				CameraActivity.this.camera.startPreview();
			}
		}
	};

	Bundle resultBundle;

	TextView tipText;
	
	private Bitmap capturedBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera);
		
		action = getIntent().getIntExtra("action", -1);//动作
		
		initProgressDialog();
	}

	private void initProgressDialog() {
		TopView mTopView = (TopView) findViewById(R.id.topview);
		mTopView.setOnclick(clickListener);

		frameLayout = (FrameLayout) findViewById(R.id.framelayout);
		peopleImage = (ImageView) findViewById(R.id.image_people);

		takeButton = (ImageButton) findViewById(R.id.click_take);
		// The shutter captures through this touch listener on ACTION_UP; clickListener has no case
		// for its id.
		setScaleOnTouch(takeButton);

		tipText = (TextView) findViewById(R.id.tv1);

		surfaceView = (SurfaceView) findViewById(R.id.camera_surfaceview);
		surfaceHolder = surfaceView.getHolder();
		// Registers this activity so that surface creation and destruction open and release the
		// camera.
		surfaceHolder.addCallback(this);
		surfaceHolder.setKeepScreenOn(true);

		findViewById(R.id.click_retake).setOnClickListener(clickListener);
		findViewById(R.id.click_upload).setOnClickListener(clickListener);
		takeButton.setOnClickListener(clickListener);

		// Any other action, including the -1 default, keeps the layout's own overlay and tip.
		if (action == 101) {
			peopleImage.setImageResource(R.mipmap.camera_bg_front);
			tipText.setText(R.string.camera_idcard_front);
		} else if (action == 102) {
			peopleImage.setImageResource(R.mipmap.camera_bg_back);
			tipText.setText(R.string.camera_idcard_back);
		} else if (action == 103) {
			peopleImage.setVisibility(View.INVISIBLE);
			tipText.setText(R.string.camera_bankcard);
		}

	}

	private void openCamera() {
		focusing = false;
		// Camera.open throws a RuntimeException when the camera cannot be opened; surfaceCreated
		// catches it.
		camera = Camera.open(cameraId);
		configureAndStartPreview(surfaceHolder, cameraId);
	}

	private void autoFocusAndCapture() {
		if (camera == null) {
			return;
		}
		camera.autoFocus(new Camera.AutoFocusCallback() {
			@Override
			public void onAutoFocus(boolean success, Camera camera) {
				if (success && !focusing) {
					focusing = true;
					CameraActivity.this.camera.takePicture(shutterCallback, null, pictureCallback);

				}
			}
		});
	}

	/**
	 * The camera is reopened only after a capture, because pictureCallback stopped the preview;
	 * recycling the bitmap then makes finishWithResult refuse until a new shot.
	 */
	private void retake() {
		if (focusing) {
			focusing = false;
			releaseCamera();
			openCamera();
		}

		if (capturedBitmap != null) {
			capturedBitmap.recycle();
			capturedBitmap = null;
		}
	}

	/**
	 * The field is set to null so that autoFocusAndCapture and later release calls see that no
	 * camera is open.
	 */
	private void releaseCamera() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// After this, the camera is opened again only when surfaceCreated runs.
		releaseCamera();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			openCamera();
		} catch (Exception e) {
			e.printStackTrace();
			releaseCamera();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		surfaceReady = true;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (!surfaceReady)  
            return;  
          
        if (null != camera) {  
            // Removing the callback stops this holder from notifying the activity again.
            holder.removeCallback(this);  
            releaseCamera();  
        }  
	}

	//设置相机参数并开始预览
    private void configureAndStartPreview(SurfaceHolder surfaceHolder,
            int cameraId) {
        try {
            Camera.Parameters parameters = camera.getParameters();
            // On M and above the display is rotated 90 degrees whichever id is passed; below M it
            // is rotated 180.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (cameraId == this.cameraId) {
                    camera.setDisplayOrientation(90);
                } else {
                    camera.setDisplayOrientation(90);
                }
            } else {
                camera.setDisplayOrientation(180);
            }
            List<Camera.Size> supportedPreviewSizes = parameters
                    .getSupportedPreviewSizes();
            // With more than one supported size, the first one with non-negative dimensions is
            // used; with exactly one, w and h stay 0.
            int w = 0, h = 0;
            if (supportedPreviewSizes.size() > 1) {
                for (Camera.Size previewSize : supportedPreviewSizes) {
                    if (previewSize.width >= 0 && previewSize.height >= 0) {
                        w = previewSize.width;
                        h = previewSize.height;
                        break;
                    }
                }
            }
            parameters.setPreviewSize(w, h);

            List<int[]> supportedPreviewFpsRange = parameters
                    .getSupportedPreviewFpsRange();

            // Picks the range with the largest minimum fps (values are fps times 1000), and ties
            // keep the earlier index; for example, from [15000,15000], [7000,30000] and
            // [30000,30000] it picks index 2. If every minimum is 0, index 0 is used.
            int maxPreviewFpsRangeMin = 0, maxPreviewFpsRangeMinIndex = 0;
            for (int i = 0; i < supportedPreviewFpsRange.size(); i++) {
                int[] previewFpsRange = supportedPreviewFpsRange.get(i);
                if (previewFpsRange[Camera.Parameters.PREVIEW_FPS_MIN_INDEX] > maxPreviewFpsRangeMin) {
                    maxPreviewFpsRangeMin = previewFpsRange[Camera.Parameters.PREVIEW_FPS_MIN_INDEX];
                    maxPreviewFpsRangeMinIndex = i;
                }
            }
            int[] maxPreviewFpsRange = supportedPreviewFpsRange
                    .get(maxPreviewFpsRangeMinIndex);
            parameters.setPreviewFpsRange(
                    maxPreviewFpsRange[Camera.Parameters.PREVIEW_FPS_MIN_INDEX],
                    maxPreviewFpsRange[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);

            parameters.setPictureFormat(ImageFormat.JPEG);
            parameters.setJpegQuality(100);
            // The picture size reuses the preview size chosen above where the camera supports it
            // for pictures; otherwise the first supported picture size is used.
            Camera.Size pictureSize = camera.new Size(w, h);
            // Camera.Size.equals compares width and height, so this checks whether the chosen
            // preview dimensions are also a supported picture size.
            if (!parameters.getSupportedPictureSizes().contains(pictureSize)) {
                pictureSize = parameters.getSupportedPictureSizes().get(0);
            }
            parameters.setPictureSize(pictureSize.width, pictureSize.height);

            // Continuous-picture mode keeps focusing during the preview, ahead of the explicit
            // autoFocus call made on capture.
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(parameters);

            camera.setPreviewDisplay(surfaceHolder);
            camera.setPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {

                }
            });
            camera.startPreview();
        } catch (IOException ioe) {

        }
    }

	private OnViewClickListener clickListener = new OnViewClickListener() {

		@Override
		public void onViewClick(View v) {
			// R.id.back is reached through the TopView listener set in initProgressDialog.
			switch (v.getId()) {
			case R.id.back:
				onBackPressed();
				break;
			case R.id.click_upload:
				finishWithResult();
				break;
			case R.id.click_retake:
				retake();
				break;
			default:
				break;
			}
		}
	};

	private void finishWithResult() {
		if (capturedBitmap == null) {
			ToastUtils.show(CameraActivity.this, "请拍摄...");
			return;
		}		

		// resultBundle already holds "data" from pictureCallback; it is non-null here because
		// capturedBitmap is set only after the bundle is built.
		resultBundle.putInt("action", action);
		Intent intent = new Intent();
		intent.putExtras(resultBundle);
		setResult(RESULT_OK, intent);
		finish();
	}

	private void setScaleOnTouch(final View v) {
		if (v != null) {
			v.setOnTouchListener(new View.OnTouchListener() {
				boolean moved;
				Rect rect = new Rect();

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Returning false at the end leaves the event for the view's other handlers as
					// well.
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						setViewScale(v, 0.8F);
						break;
					// A capture starts whenever the finger is lifted, even if it has moved outside
					// the button.
					case MotionEvent.ACTION_UP:
						setViewScale(v, 1);
						
						if(!focusing){
							autoFocusAndCapture();
						}						
						break;
					case MotionEvent.ACTION_CANCEL:
						if (!moved) {
							setViewScale(v, 1);
							break;
						}
						moved = false;
						break;
					case MotionEvent.ACTION_MOVE:
						// The view-local bounds are read on the first move and reused, which
						// matches the view-local coordinates from getX and getY.
						if (rect.isEmpty()) {
							v.getDrawingRect(rect);
						}
						if (!rect.contains((int) event.getX(), (int) event.getY())) {
							moved = true;
							setViewScale(v, 1);
						}
						break;
					}
					return false;
				}
			});
		}
	}

	/**
	 * The file name has one-second resolution, so two captures within the same second write to the
	 * same file.
	 */
	public static String saveImage(byte[] data) throws IOException {
		/* 保存图片 */
		Date nowTime = new Date();
		String format = "yyyyMMddHHmmss";
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		String time = sdf.format(nowTime);
		String name = time + ".jpg";

		String path = ChanJetApplication.getInstance().getFilesDir() + "/YCCamera/";
		File dirFile = new File(path);
		if (!dirFile.exists()) {
			// mkdir creates only the last level, which works because getFilesDir already exists.
			dirFile.mkdir();
		}

		File myCaptureFile = new File(dirFile, name);
		FileOutputStream fos = new FileOutputStream(myCaptureFile);
		fos.write(data);
		fos.close();

		return myCaptureFile.getPath();

	}

	/**
	 * 
	 * @param view
	 * @param scale
	 *            从0~1的数字，1表示不缩小，0.5表示缩小一半，这时它的实际宽度是原来的一半
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public static void setViewScale(View view, float scale) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			view.setScaleX(scale);
			view.setScaleY(scale);
		} else {
			// Below Honeycomb the view is resized instead, and the previous scale is kept in the
			// tag at key Integer.MIN_VALUE; for example, width 100 scaled to 0.8 becomes 80, and
			// scaling back to 1 gives 80 / 0.8 * 1 = 100.
			float oldScale = 1;
			if (view.getTag(Integer.MIN_VALUE) != null) {
				oldScale = (Float) view.getTag(Integer.MIN_VALUE);
			}
			ViewGroup.LayoutParams p = view.getLayoutParams();
			p.width = (int) (p.width / oldScale * scale);
			p.height = (int) (p.height / oldScale * scale);
			view.setTag(Integer.MIN_VALUE, scale);
		}

	}

}
