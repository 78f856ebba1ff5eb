/*
 * Tests that the payment tab shows a scannable code for whichever quick-pay card is chosen, and
 * that a shop paying with that code opens the success screen. A signed-in merchant gets two cards,
 * and a second merchant is registered to act as the shop. The test opens the tab, switches cards
 * and has the shop pay with the newly shown code. The scan helper reads the QR and barcode images
 * with ZXing, so the test compares what a scanner would actually read.
 */
package com.bellebex.youyi.ui.fragment.main.wallet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.ServerReplies;
import com.bellebex.youyi.SignedIn;
import com.bellebex.youyi.ui.activity.MainActivity;
import com.bellebex.youyi.ui.activity.PageActivity;
import com.bellebex.youyi.ui.activity.homepage.ReceivablesSuccessActivity;
import com.bellebex.youyi.ui.activity.mine.PayCards;
import com.bellebex.youyi.ui.fragment.main.CollectTabs;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;
import standin.server.WalletPaths;

/** Payment code: the 付款 tab shows a code for the chosen quick-pay card; a shop scans it and is paid. */
@RunWith(RobolectricTestRunner.class)
public class PayFragmentTest {

    @Test
    public void aShopScansThePaymentCodeOfTheChosenCard() throws Exception {
        Intent main = SignedIn.merchant("13710001011", "abc12345");
        PayCards.add("6222021234561011", "13810001011", null);
        PayCards.add("6217001234561012", "13810001012", null);
        String shop = StandInServer.get().state.register("13710001012", "abc12345").merchantNo;

        // The fragment is found by its type rather than its position, so only the tab index is
        // tied to the layout.
        PageActivity activity = CollectTabs.tab(Robolectric.buildActivity(MainActivity.class, main).setup().get(), 2).get();
        View page = activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PayFragment).findFirst().get().getView();
        ImageView qrCode = page.findViewById(R.id.iv_show_qrcode);
        // The supplier returns null to keep waiting, so true ends the wait once the placeholder is
        // gone and a code has been drawn.
        ServerReplies.await(() -> page.findViewById(R.id.no_qrcode).getVisibility() == View.GONE ? true : null);
        // Adding "" makes the two CharSequences concatenate as strings, giving the bank name plus
        // "(1011)" for the first card.
        assertEquals("中国工商银行(1011)", ((TextView) page.findViewById(R.id.card_name)).getText() + ""
                + ((TextView) page.findViewById(R.id.card_no)).getText());

        String first = scan(qrCode);

        // choose the other card: a new code is made for it
        page.findViewById(R.id.yinlian_bank).performClick();
        ListView cards = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        assertEquals(2, cards.getAdapter().getCount());
        // Position 1 is the second card, so its shown number becomes "(1012)".
        cards.performItemClick(null, 1, 1);
        TextView cardNo = page.findViewById(R.id.card_no);
        ServerReplies.await(() -> "(1012)".contentEquals(cardNo.getText()) ? true : null);
        // The number label can update before the image does, so the wait ends only on a code that
        // differs from the first one.
        String code = ServerReplies.await(() -> {
            String shown = scan(qrCode);
            return shown.equals(first) ? null : shown;
        });
        // The barcode under the QR image must carry the same code.
        assertEquals(code, scan(page.findViewById(R.id.iv_show_EANcode)));
        WalletPaths.payByCode(code, shop, "36.80");
        Intent result = ServerReplies.await(() -> {
            // Each poll advances the main looper by one second so delayed work can run, and it
            // returns null until an activity has been started.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return shadowOf(activity).getNextStartedActivity();
        });
        assertEquals(ReceivablesSuccessActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(2, result.getIntExtra("paystatus", 0));
    }

    /** Reads the code an image shows, as the shop's scanner does. */
    private static String scan(ImageView view) {
        // The image must be a BitmapDrawable, or this cast fails.
        Bitmap image = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int w = image.getWidth(), h = image.getHeight();
        int[] pixels = new int[w * h];
        image.getPixels(pixels, 0, w, 0, 0, w, h);
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
        } catch (NotFoundException e) {
            // An image with no readable code fails the test as an assertion rather than as a
            // checked exception.
            throw new AssertionError(e);
        }
    }
}
