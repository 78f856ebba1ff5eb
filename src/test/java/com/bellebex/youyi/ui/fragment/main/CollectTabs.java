package com.bellebex.youyi.ui.fragment.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.ServerReplies;
import com.bellebex.youyi.common.scan.QrCodeEncoder;
import com.bellebex.youyi.common.scan.ScanActivity;
import com.bellebex.youyi.ui.activity.MainActivity;
import com.bellebex.youyi.ui.activity.PageActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** What the merchant does on the collection tabs, and the QR codes between the app and the customer's phone. */
public final class CollectTabs {
    private CollectTabs() {
    }

    /**
     * Taps the main screen's tab of index, a collect or pay page, and opens the page's screen it starts; the
     * replies of the main screen and of the page come first.
     */
    public static ActivityController<PageActivity> tab(MainActivity main, int index) throws InterruptedException {
        // Pending replies are let in first, so the tab does not act on a main screen still
        // loading.
        ServerReplies.settle();
        ((ViewGroup) main.findViewById(R.id.main_tabs)).getChildAt(index).performClick();
        // Robolectric records a started Activity without launching it, so the page's screen is
        // built here from that Intent.
        ActivityController<PageActivity> page = Robolectric.buildActivity(PageActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        ServerReplies.settle();
        return page;
    }

    /** Taps the row of the main screen's 我的 page that reads title. */
    public static void mine(MainActivity main, String title) throws InterruptedException {
        ServerReplies.settle();
        ((ViewGroup) main.findViewById(R.id.main_tabs)).getChildAt(7).performClick();
        // Runs the work the tab switch posted, so the rows exist before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup rows = main.findViewById(R.id.mine_entries);
        // Every row whose text equals title is clicked. With no match nothing happens and nothing
        // fails.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (title.contentEquals(((TextView) rows.getChildAt(i)).getText())) {
                rows.getChildAt(i).performClick();
            }
        }
    }

    /** 我的 → 扫一扫: the scanner is shown the code on a phone and hands its text back to the page. */
    public static void scan(MainActivity main, String code) throws InterruptedException {
        mine(main, "扫一扫");
        // The same Intent is passed back with the result below, so the main screen matches it to
        // its request.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        ScanActivity scanner = Robolectric.buildActivity(ScanActivity.class, intent).setup().get();
        ((SurfaceHolder.Callback) scanner).surfaceCreated(((SurfaceView) scanner.findViewById(R.id.scan_preview)).getHolder());
        Camera camera = ReflectionHelpers.getField(scanner, "camera");
        // The frame must match the reported preview size, because the NV21 length is derived from
        // it.
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(qrFrame(code, size.width, size.height));
        // Hands the scanner's result to the main screen, as the platform would on return.
        shadowOf(main).receiveResult(intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    /** Opens the amount dialog of the collection page shown, types amount and confirms it. */
    public static void typeAmount(Activity page, String amount) {
        page.findViewById(R.id.put_manoy).performClick();
        // The latest dialog is the amount dialog the click just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.manoy)).setText(amount);
        dialog.findViewById(R.id.ok_manoy).performClick();
    }

    /** The text of the QR code an ImageView shows, as the customer's phone reads it; null when it shows none. */
    public static String readQr(ImageView view) {
        Drawable drawable = view.getDrawable();
        // Also covers a view with no drawable, where getDrawable gives null.
        if (!(drawable instanceof BitmapDrawable)) {
            return null;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
        // Some codes the app draws read only as a pure code (whole image, no finder search), some only without.
        for (Map<DecodeHintType, ?> hints : Arrays.<Map<DecodeHintType, ?>>asList(null,
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE))) {
            try {
                // The first way that decodes wins. A ReaderException from one way only moves on to
                // the other.
                return new QRCodeReader().decode(image, hints).getText();
            } catch (ReaderException e) {
                // next way
            }
        }
        return null;
    }

    /** A camera preview frame (NV21, width x height) of a phone screen showing the QR code of text. */
    public static byte[] qrFrame(String text, int width, int height) {
        // A square code as large as fits. For 640 × 480 it is 480 × 480 at left 80, top 0.
        int size = Math.min(width, height);
        Bitmap code = QrCodeEncoder.createQrCode(text, size, size, null);
        // NV21 is width × height luma bytes, then half as many interleaved chroma bytes. For 640 ×
        // 480: 307200 + 153600 = 460800.
        byte[] frame = new byte[width * height * 3 / 2];
        // 0x80 is neutral chroma, so the frame is greyscale. The loop below overwrites only the
        // luma bytes.
        Arrays.fill(frame, (byte) 0x80);
        int left = (width - size) / 2, top = (height - size) / 2;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                boolean inCode = x >= left && x < left + size && y >= top && y < top + size;
                // Only pixels exactly Color.BLACK count as dark, and everything outside the code
                // is white luma 255.
                boolean dark = inCode && code.getPixel(x - left, y - top) == Color.BLACK;
                frame[y * width + x] = (byte) (dark ? 0 : 255);
            }
        }
        return frame;
    }
}
