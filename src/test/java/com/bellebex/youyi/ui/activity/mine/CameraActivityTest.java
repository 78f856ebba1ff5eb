/*
 * Tests the in-app camera screen on a camera shadow given by HostCamera. The test calls
 * surfaceCreated itself so the screen gets a camera, then drives the shutter through touch events
 * and an autofocus callback in shoot. Before any shot and right after a retake, upload must only
 * show a toast; after a second shot it returns RESULT_OK with the requested action and a picture
 * file under the app's files directory.
 */
package com.bellebex.youyi.ui.activity.mine;

import static com.bellebex.youyi.Screens.awaitToast;
import static com.bellebex.youyi.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;

import com.bellebex.youyi.R;
import com.bellebex.youyi.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.host.HostCamera;

/** A picture taken with the phone's camera; none can be handed back before a shot, a retake drops it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostCamera.class)
public class CameraActivityTest {

    @Test
    public void merchantShootsTheIdCardFrontAfterARetake() throws Exception {
        // A signed-in merchant is set up first; the returned Intent is not needed here.
        SignedIn.merchant("13800002802", "pass2802");
        // Action 101 picks the ID card front prompt and must come back unchanged in the result
        // Intent.
        CameraActivity screen = Robolectric.buildActivity(CameraActivity.class, new Intent().putExtra("action", 101)).setup().get();
        assertEquals(screen.getString(R.string.camera_idcard_front), text(screen, R.id.tv1));
        screen.surfaceCreated(((SurfaceView) screen.findViewById(R.id.camera_surfaceview)).getHolder());
        screen.findViewById(R.id.click_upload).performClick();
        awaitToast("请拍摄...");

        shoot(screen);
        screen.findViewById(R.id.click_retake).performClick();
        // Retake must restart the preview so another shot can be taken.
        assertTrue(shadowOf(lens(screen)).isPreviewing());
        // Clears the toast from the first refused upload, so the next wait can only pass on a new
        // one.
        ShadowToast.reset();
        screen.findViewById(R.id.click_upload).performClick();
        awaitToast("请拍摄...");

        shoot(screen);
        screen.findViewById(R.id.click_upload).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(101, result.getIntExtra("action", 0));
        // kept in the app's own files, which no other app can read
        assertTrue(result.getStringExtra("data").startsWith(screen.getFilesDir().getPath() + "/"));
        Bitmap picture = BitmapFactory.decodeFile(result.getStringExtra("data"));
        // The picture file must decode at 320 by 240 pixels.
        assertEquals(320, picture.getWidth());
        assertEquals(240, picture.getHeight());
    }

    /** Presses the shutter button; the lens focuses and the picture is taken. */
    private static void shoot(CameraActivity screen) {
        View take = screen.findViewById(R.id.click_take);
        take.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        take.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, 10, 0));
        Camera lens = lens(screen);
        assertTrue(shadowOf(lens).hasRequestedAutoFocus());
        shadowOf(lens).invokeAutoFocusCallback(true, lens);
    }

    /**
     * The screen keeps its camera in a private field named camera, read here by reflection.
     */
    private static Camera lens(CameraActivity screen) {
        return ReflectionHelpers.getField(screen, "camera");
    }
}
