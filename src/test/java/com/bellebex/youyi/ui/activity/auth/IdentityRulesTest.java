/*
 * Robolectric tests drive the onboarding screens for face liveness, ID card scanning, identity
 * checks and the hand-held photo. Each test signs in the same merchant and allows the camera. The
 * collected images in MAddInfoImage, which persist between tests, are cleared before and after
 * each one. Camera screens are worked through CameraShots. Asynchronous replies are polled with
 * ServerReplies.await, which waits until its supplier returns non-null. The OCR answer for each
 * card side is set with OcrPaths.showIdCard before that side is scanned.
 */
package com.bellebex.youyi.ui.activity.auth;

import static com.bellebex.youyi.ui.activity.auth.OnboardingTest.idBack;
import static com.bellebex.youyi.ui.activity.auth.OnboardingTest.idFront;
import static com.bellebex.youyi.ui.activity.auth.OnboardingTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;

import com.bellebex.youyi.CameraShots;
import com.bellebex.youyi.R;
import com.bellebex.youyi.ServerReplies;
import com.bellebex.youyi.SignedIn;
import com.bellebex.youyi.common.base.AppPaths;
import com.bellebex.youyi.common.bean.params.MAddInfoImage;
import com.bellebex.youyi.common.bean.params.MImage;
import com.bellebex.youyi.common.uitls.BitmapUtils;

import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.server.OcrPaths;
import standin.server.StandInServer;

/** The checks the identity steps of the onboarding rest on: liveness, card reading, identity, photos. */
@RunWith(RobolectricTestRunner.class)
public class IdentityRulesTest {

    @Before
    public void signIn() throws Exception {
        SignedIn.merchant("13800001302", "pass1302");
        CameraShots.allowCamera();
    }

    /**
     * Running both before and after keeps images collected by one test out of the next.
     */
    @Before
    @After
    public void clearCollected() {
        new OnboardingTest().clearCollected();
    }

    @Test
    public void livenessWithoutItsRecordedVideoFailsAndOffersTheOtherWays() throws Exception {
        FaceActivity face = Robolectric.buildActivity(FaceActivity.class, new Intent()).setup().get();
        face.findViewById(R.id.tv_card_face).performClick();
        // The false flag gives the case the test name describes: liveness without its recorded
        // video.
        CameraShots.passLiveness(face, false);
        ServerReplies.await(ShadowAlertDialog::getLatestAlertDialog);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("您的识别未成功"));
        // After the failure, the next button must not close the screen, so the merchant stays
        // where the other ways are offered.
        face.findViewById(R.id.click_next).performClick();
        assertFalse(face.isFinishing());
    }

    @Test
    public void aCardTheOcrCannotReadEndsTheScanWhenItTimesOut() throws Exception {
        CardInfoActivity card = Robolectric.buildActivity(CardInfoActivity.class, new Intent()).setup().get();
        card.findViewById(R.id.card_z).performClick();
        CameraShots.tapExample();
        // a card nobody showed the OCR service: it reads nothing, the scanner keeps on trying
        Activity scanner = CameraShots.openScanner(card);
        // The scanner's camera is only reachable through its private field.
        Camera camera = ReflectionHelpers.getField(scanner, "mCamera");
        shadowOf(camera).invokePreviewCallback(CameraShots.cardFrame(camera.getParameters().getPreviewSize(), 'f'));
        // The supplier returns null while mDetecting is true, so this waits until the scanner has
        // finished with the frame.
        ServerReplies.await(() -> (boolean) ReflectionHelpers.getField(scanner, "mDetecting") ? null : true);
        // One frame that reads nothing leaves the scanner open and still trying.
        assertFalse(scanner.isFinishing());
        // Advancing the main looper 30 seconds lets the scanner's timeout fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        CameraShots.handBack(card, scanner);
        assertEquals("扫描超时", ShadowToast.getTextOfLatestToast());
        // Slot 0 stays empty, because a timed-out scan stores no front image.
        assertNull(MAddInfoImage.getAddInfo().getImgSparse().get(0));
    }

    @Test
    public void identityNeedsTheFacePhotoAConsistentNumberAndAnUnexpiredCard() throws Exception {
        CardInfoActivity card = Robolectric.buildActivity(CardInfoActivity.class, new Intent()).setup().get();
        scan(card, R.id.card_z, "front", idFront());
        scan(card, R.id.card_f, "back", idBack());
        // Both card sides were read, but no face photo is in slot 6 yet, so the check asks for it
        // again.
        assertEquals("返回重新拍摄人脸照片", ShadowToast.getTextOfLatestToast());

        // the face photo of the face step, as FaceActivity leaves it
        Bitmap face = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        face.eraseColor(Color.rgb(200, 160, 120));
        // The face photo goes in slot 6 as a bitmap, its Base64 and the key "6".
        MAddInfoImage.getAddInfo().getImgSparse().put(6, new MImage(face, BitmapUtils.bitmapToBase64(face), "6"));
        Map<String, String> expired = idBack();
        // The validity range ends in 2015, so this back side must be rejected as expired.
        expired.put("timelimit", "2005.06.01-2015.06.01");
        scan(card, R.id.card_f, "back", expired);
        awaitToast("身份证已过期");
        Map<String, String> otherBirthday = idFront();
        // Changing only the year makes the front disagree with the other data.
        otherBirthday.put("year", "1989");
        scan(card, R.id.card_z, "front", otherBirthday);
        awaitToast("身份信息核验不一致");
        // After the failed check, the name and ID number fields are left empty.
        assertEquals("", text(card, R.id.name));
        assertEquals("", text(card, R.id.people_num));
    }

    @Test
    public void handHeldPhotoIsSentOnlyOnceTaken() throws Exception {
        // The merchant's record held by the server; changes to it become what the next replies
        // report.
        Map<String, String> fields = StandInServer.get().state.merchants.get("13800001302").fields;
        // A value of "1" makes the hand-held photo step required.
        fields.put("isNeedSupplyHoldIdCardImg", "1");
        AddCardInfoHandActivity hand = Robolectric.buildActivity(AddCardInfoHandActivity.class, new Intent()).setup().get();
        hand.findViewById(R.id.click_next).performClick();
        // Pressing next before taking the photo is refused with a toast.
        assertEquals("手持照片拍摄后继续操作...", ShadowToast.getTextOfLatestToast());
        hand.findViewById(R.id.image_handhold).performClick();
        CameraShots.tapExample();
        CameraShots.photo(hand, AppPaths.picDir + "face_card.jpg", Color.rgb(180, 150, 130));
        hand.findViewById(R.id.click_next).performClick();
        ServerReplies.await(() -> hand.isFinishing() ? true : null);
        // Once the photo is sent, the server's record shows the flag cleared to "0".
        assertEquals("0", fields.get("isNeedSupplyHoldIdCardImg"));
    }

    private static void scan(CardInfoActivity card, int side, String shown, Map<String, String> info) throws Exception {
        // The OCR answer has to be in place before the side is tapped, because the scan reads it.
        OcrPaths.showIdCard(shown, info);
        card.findViewById(side).performClick();
        CameraShots.tapExample();
        CameraShots.scanCard(card);
    }

    private static void awaitToast(String text) throws InterruptedException {
        ServerReplies.await(() -> text.equals(ShadowToast.getTextOfLatestToast()) ? true : null);
    }
}
