/*
 * Initialises LFCardOcr from system properties, sets the front-side fields OcrPaths should return,
 * draws a card-like bitmap and runs LFCardDetector.detectIDCard. It then waits for the listener
 * and checks the parsed LFIDCard's name, number and side.
 */
package cn.welvarex.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import cn.welvarex.idcard.LFIDCard;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.OcrPaths;

/** An ID card frame goes through the local detector and the cloud OCR call to the parsed card. */
@RunWith(RobolectricTestRunner.class)
public class LFCardDetectorTest {

    @Test
    public void idCardFrontInTheFrameComesBackAsTheCardShown() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        LFCardOcr.init(context, System.getProperty("youyi.ocr.appId"), System.getProperty("youyi.ocr.appSecret"));
        Map<String, String> info = new HashMap<>();
        info.put("name", "张三");
        info.put("sex", "男");
        info.put("nation", "汉");
        info.put("year", "1990");
        info.put("month", "03");
        info.put("day", "07");
        info.put("address", "北京市朝阳区");
        info.put("number", "110105199003071239");
        OcrPaths.showIdCard("front", info);

        // A light card filling the frame, with the dark portrait on its right.
        Bitmap frame = Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888);
        // The frame is 320x200: a dark 0x404040 border, a light 256x160 card from (32,20), and a
        // dark 60x100 block at x 210..269 as the portrait.
        fill(frame, 0xFF404040, 0, 0, 320, 200);
        fill(frame, 0xFFF4F4F4, 32, 20, 288, 180);
        fill(frame, 0xFF202020, 210, 50, 270, 150);

        // An AtomicReference is used because the listener may run on another thread; null means no
        // answer yet.
        AtomicReference<Object> result = new AtomicReference<>();
        // The arguments match what IDCardActivity passes, with the standard image on and side mode
        // 0.
        new LFCardDetector(context).detectIDCard(0, true, true, frame, 0, new HashMap<>(),
                new LFCardRecognizeListener() {
                    @Override
                    public void onRecognizeFail() {
                        result.set("fail");
                    }

                    @Override
                    public void onRecognizeSuccess(Bitmap originBmp, Bitmap standardBmp, Bitmap alignedBitmap, LFCard card) {
                        result.set(card);
                    }
                });
        // Polls every 5 ms for up to 10 s. A failure sets "fail", so the instanceof check below
        // catches both a failure and a timeout.
        for (long end = System.currentTimeMillis() + 10000; result.get() == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(5);
        }
        assertTrue("the card was not recognized", result.get() instanceof LFIDCard);
        LFIDCard card = (LFIDCard) result.get();
        assertEquals("张三", card.getName());
        assertEquals("110105199003071239", card.getNumber());
        // Side 0 matches the front mode requested above.
        assertEquals(0, card.getSide());
    }

    private static void fill(Bitmap bitmap, int color, int left, int top, int right, int bottom) {
        // right and bottom are exclusive, and one row of color is written once per line.
        int[] row = new int[right - left];
        Arrays.fill(row, color);
        for (int y = top; y < bottom; y++) {
            bitmap.setPixels(row, 0, row.length, left, y, row.length, 1);
        }
    }
}
