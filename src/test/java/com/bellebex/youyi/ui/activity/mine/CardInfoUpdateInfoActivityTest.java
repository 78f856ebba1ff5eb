/*
 * An onboarded merchant passes the face check in FaceActivity and the hand-held photo, then renews
 * its ID card on the screen that starts next. Before each side is scanned, OcrPaths.showIdCard
 * sets the fields the scan returns; each side is then a tap on its image, a tap on the example and
 * a scan. Submitting opens SuccessResultActivity and stores the card's period in the fields map
 * returned by onboarded(); the second test shows nothing is sent without both sides.
 */
package com.bellebex.youyi.ui.activity.mine;

import static com.bellebex.youyi.ui.activity.mine.MerchantInfoActivityTest.onboarded;
import static com.bellebex.youyi.ui.activity.mine.MerchantInfoActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.bellebex.youyi.CameraShots;
import com.bellebex.youyi.R;
import com.bellebex.youyi.ServerReplies;
import com.bellebex.youyi.common.bean.params.MAddInfoImage;
import com.bellebex.youyi.ui.activity.auth.FaceActivity;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.server.OcrPaths;

/** The merchant renews its ID card's expiry date with the new card. */
@RunWith(RobolectricTestRunner.class)
public class CardInfoUpdateInfoActivityTest {

    @Test
    public void theRenewedCardsPeriodIsKept() throws Exception {
        Map<String, String> fields = onboarded("13600001711");
        CameraShots.allowCamera();
        // The face check of the information change (the host starts it), then the hand-held photo.
        FaceActivity face = Robolectric.buildActivity(FaceActivity.class,
                new Intent().putExtra("isrealname", true)).setup().get();
        // After the face check and photo, the next Intent its activity started opens
        // CardInfoUpdateInfoActivity.
        CameraShots.passFaceAndHandHeldPhoto(face);

        CardInfoUpdateInfoActivity card = Robolectric.buildActivity(CardInfoUpdateInfoActivity.class,
                shadowOf(face).getNextStartedActivity()).setup().get();
        OcrPaths.showIdCard("front", side("name", "李娜", "sex", "女", "nation", "汉", "year", "1988", "month", "11",
                "day", "02", "address", "深圳市南山区桃园路 1 号", "number", "440305198811020029"));
        card.findViewById(R.id.card_z).performClick();
        CameraShots.tapExample();
        CameraShots.scanCard(card);
        // The back side's timelimit 2025.05.20-2045.05.20 should come back as start 20250520 and
        // end 20450520, without dots.
        OcrPaths.showIdCard("back", side("authority", "深圳市公安局南山分局", "timelimit", "2025.05.20-2045.05.20"));
        card.findViewById(R.id.card_f).performClick();
        CameraShots.tapExample();
        CameraShots.scanCard(card);
        // The end date is the last field filled after the back scan, so waiting on it covers the
        // start date too.
        ServerReplies.await(() -> text(card, R.id.idcard_expired_end).isEmpty() ? null : true);
        assertEquals("20250520", text(card, R.id.idcard_expired_start));
        assertEquals("20450520", text(card, R.id.idcard_expired_end));

        card.findViewById(R.id.click_2).performClick();
        // the cameras and scanners started for a result come first
        Intent result = ServerReplies.await(() -> {
            Intent started = shadowOf(card).getNextStartedActivity();
            return started != null && started.getComponent() != null
                    && SuccessResultActivity.class.getName().equals(started.getComponent().getClassName()) ? started : null;
        });
        SuccessResultActivity shown = Robolectric.buildActivity(SuccessResultActivity.class, result).setup().get();
        assertEquals("审核成功！", text(shown, R.id.tishi));
        // The merchant's stored period joins the two dates with a dash.
        assertEquals("20250520-20450520", fields.get("idCardNoValidTime"));
    }

    @Test
    public void nothingIsSentWithoutBothSidesOfTheCard() throws Exception {
        onboarded("13600001712");
        // getAddInfo is a static accessor, so photos from an earlier test in the same process are
        // cleared first.
        MAddInfoImage.getAddInfo().clearAddinfoData(); // no photos taken in this run yet
        CardInfoUpdateInfoActivity card = Robolectric.buildActivity(CardInfoUpdateInfoActivity.class, new Intent()).setup().get();
        card.findViewById(R.id.click_2).performClick();
        // The refusal is shown at once as a toast, and no activity is started.
        assertEquals("请拍摄身份证照片！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(card).getNextStartedActivity());
    }

    private static Map<String, String> side(String... keyValues) {
        Map<String, String> info = new HashMap<>();
        // Arguments are read as key, value pairs; an odd count fails on the last key's missing
        // value.
        for (int i = 0; i < keyValues.length; i += 2) {
            info.put(keyValues[i], keyValues[i + 1]);
        }
        return info;
    }
}
