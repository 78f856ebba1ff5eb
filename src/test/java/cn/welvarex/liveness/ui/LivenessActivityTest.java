/*
 * Starts LivenessActivity with the extras FaceActivity passes and a registered front camera. It
 * then feeds one blank frame and one moving frame per motion through the FaceScanner's camera. The
 * screen must finish with RESULT_OK, a video path and one upright image per motion, each taken
 * from the frame that passed that motion.
 */
package cn.welvarex.liveness.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Looper;

import cn.welvarex.liveness.bean.LFLivenessImageResult;
import cn.welvarex.liveness.enums.LFLivenessComplexity;
import cn.welvarex.liveness.enums.LFLivenessMotion;
import cn.welvarex.liveness.enums.LFLivenessOutputType;
import cn.welvarex.liveness.util.LFReturnResult;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

/** The liveness check as FaceActivity starts it, fed camera frames through FaceScanner. */
@RunWith(RobolectricTestRunner.class)
public class LivenessActivityTest {

    @Test
    public void framesWithMovingFacePassEveryMotionAndReturnAnImageEach() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        // A front camera mounted at 270 degrees is registered so the activity finds one to open.
        ShadowCamera.addCameraInfo(0, front);

        // The extras of FaceActivity.startLivenessDetect.
        ArrayList<LFLivenessMotion> motions = new ArrayList<>(Arrays.asList(LFLivenessMotion.NO_POSE,
                LFLivenessMotion.BLINK, LFLivenessMotion.OPEN_MOUTH, LFLivenessMotion.NOD_HEAD,
                LFLivenessMotion.SHAKE_HEAD));
        Bundle bundle = new Bundle();
        bundle.putSerializable("cn.welvarex.liveness.motion", motions);
        bundle.putSerializable("complexity", LFLivenessComplexity.NORMAL);
        bundle.putSerializable("outType", LFLivenessOutputType.MULTI_IMAGE);
        bundle.putSerializable("return_video_switch", true);
        bundle.putBoolean("music_tip_switch", true);
        bundle.putBoolean("save_proto_buffer", true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LivenessActivity.class).putExtras(bundle);
        LivenessActivity activity = Robolectric.buildActivity(LivenessActivity.class, intent).setup().get();
        // Runs the main-looper work queued during setup before any frame is fed.
        shadowOf(Looper.getMainLooper()).idle();

        // The scanner is read by reflection to reach the camera the activity opened.
        FaceScanner scanner = ReflectionHelpers.getField(activity, "mFaceScanner");
        Camera camera = scanner.getCameraProxy();
        Camera.Size size = camera.getParameters().getPreviewSize();
        ShadowCamera shadowCamera = shadowOf(camera);

        // A blank frame shows no face and passes nothing; then the face moves on every frame.
        shadowCamera.invokePreviewCallback(frame(size, -1));
        // Five motions get five frames with phases 0,1,0,1,0. The screen must still be open before
        // each frame, so each frame passes exactly one motion.
        for (int i = 0; i < motions.size(); i++) {
            assertFalse(activity.isFinishing());
            shadowCamera.invokePreviewCallback(frame(size, i % 2));
        }
        // Lets 400 ms of delayed main-thread work run so the screen can finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent data = shadowOf(activity).getResultIntent();
        assertNotNull(data.getStringExtra("key_detect_video_result"));
        LFLivenessImageResult[] images = ((LFReturnResult) data.getSerializableExtra("key_detect_result")).getImageResults();
        assertEquals(motions.size(), images.length);
        for (int i = 0; i < images.length; i++) {
            assertEquals(motions.get(i), images[i].getMotion());
            // The whole frame, turned upright for the portrait screen.
            Bitmap image = BitmapFactory.decodeByteArray(images[i].getImage(), 0, images[i].getImage().length);
            // A size.width by size.height frame comes back size.height wide and size.width tall.
            assertEquals(size.height, image.getWidth());
            assertEquals(size.width, image.getHeight());
            assertTrue(images[i].getProtoImage().length > 0);
            // The frame that passed the motion (its first stripe dark on even frames), not the blank one.
            assertEquals(i % 2 == 0, Color.red(image.getPixel(0, size.width - 1 - 8)) < 128);
        }
    }

    /** An NV21 frame: flat grey for phase -1, else vertical stripes shifted by phase. */
    private static byte[] frame(Camera.Size size, int phase) {
        // NV21 takes width*height*3/2 bytes: the full luma plane plus half as much chroma.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // Filling with 128 gives neutral chroma, so decoded red equals the luma, and it leaves
        // mid-grey luma for the blank frame.
        Arrays.fill(nv21, (byte) 128);
        if (phase >= 0) {
            for (int y = 0; y < size.height; y++) {
                for (int x = 0; x < size.width; x++) {
                    // Stripes 16 px wide alternate between luma 70 and 190. For example, x = 20 is
                    // in stripe 1, which is light at phase 0 and dark at phase 1, so each phase
                    // change flips every stripe.
                    nv21[y * size.width + x] = (byte) (((x / 16 + phase) % 2 == 0) ? 70 : 190);
                }
            }
        }
        return nv21;
    }
}
