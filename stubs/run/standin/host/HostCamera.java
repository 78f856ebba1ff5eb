// Stand-in for the device's camera behind android.hardware.Camera (Robolectric's camera delivers an
// empty picture): a Robolectric shadow whose shots are JPEG pictures of the scene before the lens,
// at the picture size and JPEG quality the app set. A test plugs it in with
// @Config(shadows = HostCamera.class) and focuses it with invokeAutoFocusCallback.
package standin.host;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;

import java.io.ByteArrayOutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

@Implements(Camera.class)
public class HostCamera extends ShadowCamera {
    /** What the lens sees: one colour filling the frame. */
    public static final int SCENE = Color.rgb(90, 140, 200);

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        // Raw is never called; Android's Camera calls it, with null data when no raw buffer is
        // added.
        if (shutter != null) {
            shutter.onShutter();
        }
        if (jpeg != null) {
            Camera.Parameters parameters = getParameters();
            Camera.Size size = parameters.getPictureSize();
            Bitmap picture = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
            picture.eraseColor(SCENE);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            picture.compress(Bitmap.CompressFormat.JPEG, parameters.getJpegQuality(), out);
            jpeg.onPictureTaken(out.toByteArray(), null);
        }
    }
}
