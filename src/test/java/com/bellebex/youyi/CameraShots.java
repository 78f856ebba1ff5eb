package com.bellebex.youyi;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.bellebex.youyi.common.base.AppPaths;
import com.welvarex.idcard.IDCardActivity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the user shows the camera screens a host starts for a result: a card to the card scanner,
 * a moving face to the liveness check, a picture to the system camera. Each hands the screen's
 * result back to the host as Android would.
 */
public final class CameraShots {
    /**
     * The counter is shared by all tests, so every frame in a run gets its own stamp.
     */
    private static final AtomicInteger shots = new AtomicInteger();

    private CameraShots() {
    }

    /** The user allows the camera at the first prompt. */
    public static void allowCamera() {
        // Granted up front, so the camera permission check passes without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /** Taps the example picture (DialogUtils.showCloseDialog) that opens the camera. */
    public static void tapExample() {
        // The dialog must already be showing, since getLatestDialog returns the most recent one.
        ShadowDialog.getLatestDialog().findViewById(R.id.image).performClick();
    }

    /** Opens the card scanner the host started, with its camera preview running. */
    public static Activity openScanner(Activity host) throws ClassNotFoundException {
        // Peeking leaves the request queued, so handBack can take it later.
        Intent intent = shadowOf(host).peekNextStartedActivityForResult().intent;
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity scanner = Robolectric.buildActivity(type, intent).setup().get();
        // surfaceCreated is called by hand to start the preview. The scanner must implement
        // SurfaceHolder.Callback for the cast.
        SurfaceHolder holder = ((SurfaceView) scanner.findViewById(R.id.card_scan_preview)).getHolder();
        ((SurfaceHolder.Callback) scanner).surfaceCreated(holder);
        return scanner;
    }

    /**
     * Holds a card before the scanner the host started until it finishes (the card OCR stand-in
     * answers what OcrPaths was shown), then hands its result to the host. The card is the one
     * the scanner asks for: an ID card front (portrait on the right) or back, or a bank card (chip
     * on the left).
     */
    public static void scanCard(Activity host) throws Exception {
        Activity scanner = openScanner(host);
        // mCamera is read by reflection, so renaming the field breaks this.
        Camera camera = ReflectionHelpers.getField(scanner, "mCamera");
        // Any scanner other than IDCardActivity gets a bank card. ID mode 0 gets the front and any
        // other mode the back.
        byte[] frame = cardFrame(camera.getParameters().getPreviewSize(), !(scanner instanceof IDCardActivity) ? 'b'
                : scanner.getIntent().getIntExtra("com.welvarex.idcard.recognizeMode", 0) == 0 ? 'f' : 'r');
        // The same frame is fed again on each poll until the scanner finishes. No frame is fed
        // after that.
        ServerReplies.await(() -> {
            if (!scanner.isFinishing()) {
                shadowOf(camera).invokePreviewCallback(frame);
            }
            return scanner.isFinishing() ? scanner : null;
        });
        handBack(host, scanner);
    }

    /** Hands the result of a screen the host started for a result back to the host. */
    public static void handBack(Activity host, Activity started) {
        // Takes the oldest pending request, so hand screens back in the order the host started
        // them.
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        shadowOf(host).receiveResult(request.intent, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
    }

    /**
     * A preview frame (NV21) of a light card on a dark table: side 'f' ID front, 'r' ID back, 'b'
     * bank card. No two frames are alike (a shot number is stamped on the table), as no two camera
     * pictures are.
     */
    public static byte[] cardFrame(Camera.Size size, char side) {
        // Example: 640x480 gives a 460800-byte buffer, of which the first 307200 bytes are luma.
        int w = size.width, h = size.height;
        byte[] nv21 = new byte[w * h * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        // The whole luma plane starts dark at 60, and chroma stays at 128.
        fill(nv21, w, 0, 0, w, h, 60);
        int shot = shots.incrementAndGet();
        // The shot number goes in as 16 bits, low bit first, as 8x8 squares along the top edge:
        // 120 for a 1, 60 for a 0. For shot 5, squares 0 and 2 are light. Stamps repeat after
        // 65536 shots.
        for (int bit = 0; bit < 16; bit++) {
            fill(nv21, w, 8 * bit, 0, 8 * bit + 8, 8, (shot >> bit & 1) == 1 ? 120 : 60);
        }
        // The card covers the middle 80%, so on 640x480 it spans x 64 to 576 and y 48 to 432.
        fill(nv21, w, w / 10, h / 10, w * 9 / 10, h * 9 / 10, 235);
        // lines of print across the middle
        fill(nv21, w, w * 30 / 100, h * 45 / 100, w * 60 / 100, h * 47 / 100, 120);
        fill(nv21, w, w * 30 / 100, h * 55 / 100, w * 60 / 100, h * 57 / 100, 120);
        // The front gets a dark portrait on the right, and the back ('r') gets only the print
        // lines.
        if (side == 'f') {
            fill(nv21, w, w * 65 / 100, h * 25 / 100, w * 85 / 100, h * 75 / 100, 40);
        } else if (side == 'b') {
            // A bank card gets a dark chip on the left.
            fill(nv21, w, w * 18 / 100, h * 35 / 100, w * 30 / 100, h * 55 / 100, 40);
        }
        return nv21;
    }

    private static void fill(byte[] luma, int width, int left, int top, int right, int bottom, int value) {
        for (int y = top; y < bottom; y++) {
            // Only the luma plane is written. Right and bottom are exclusive.
            Arrays.fill(luma, y * width + left, y * width + right, (byte) value);
        }
    }

    /**
     * Shows a face that moves on every frame to the liveness check the host started, then hands
     * its result to the host. With video, the test writes the recording where the recorder was
     * told to (Robolectric's MediaRecorder writes no file), as the device would leave it.
     */
    public static void passLiveness(Activity host, boolean video) throws IOException {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, front);
        Intent intent = shadowOf(host).peekNextStartedActivityForResult().intent;
        Activity liveness = Robolectric.buildActivity(cn.welvarex.liveness.ui.LivenessActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Camera camera = ((cn.welvarex.liveness.ui.FaceScanner) ReflectionHelpers.getField(liveness, "mFaceScanner")).getCameraProxy();
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Feeds at most 20 frames, each followed by 400 ms of main-thread time, and stops early
        // once the screen finishes.
        for (int i = 0; !liveness.isFinishing() && i < 20; i++) {
            shadowOf(camera).invokePreviewCallback(faceFrame(size, i % 2));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        }
        // This needs the check to have finished with a result Intent, even when no video is
        // wanted.
        String videoPath = shadowOf(liveness).getResultIntent().getStringExtra("key_detect_video_result");
        if (video) {
            // Only the path comes back, so the file is written here for the host to find.
            try (FileOutputStream out = new FileOutputStream(videoPath)) {
                // Begins like an MP4 file, with an ftyp box header.
                out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 0, 0, 0, 0, 'i', 's', 'o', 'm'});
            }
        }
        handBack(host, liveness);
    }

    /** An NV21 frame of vertical stripes shifted by phase: a face in the round frame that moves. */
    private static byte[] faceFrame(Camera.Size size, int phase) {
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                nv21[y * size.width + x] = (byte) (((x / 16 + phase) % 2 == 0) ? 70 : 190);
            }
        }
        return nv21;
    }

    /**
     * On the face screen (FaceActivity): the liveness check passed, then the hand-held ID photo
     * taken, then 下一步, which starts the ID card step.
     */
    public static void passFaceAndHandHeldPhoto(Activity face) throws IOException, InterruptedException {
        // The order matters: liveness first, then the hand-held photo, then 下一步.
        face.findViewById(R.id.tv_card_face).performClick();
        passLiveness(face, true);
        // Waits for the toast the face screen shows after liveness, before the hand-held photo is
        // taken.
        ServerReplies.await(() -> "手持照片拍摄后继续操作...".equals(ShadowToast.getTextOfLatestToast()) ? true : null);
        face.findViewById(R.id.tv_card_hand).performClick();
        tapExample();
        // The picture is written to the path the face screen reads the hand-held photo from.
        photo(face, AppPaths.picDir + "face_card.jpg", Color.rgb(200, 160, 120));
        face.findViewById(R.id.click_next).performClick();
    }

    /** The system camera the host started writes a picture (a flat colour) to path; RESULT_OK. */
    public static void photo(Activity host, String path, int color) throws IOException {
        // A small flat picture saved as JPEG at quality 90.
        Bitmap picture = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(path)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        // No result Intent is sent, so the host must read the picture from path.
        shadowOf(host).receiveResult(request.intent, Activity.RESULT_OK, null);
    }
}
