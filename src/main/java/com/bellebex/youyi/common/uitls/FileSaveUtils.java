package com.bellebex.youyi.common.uitls;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;

/**
 * Saves pictures (collection codes) to the phone's album.
 */
public class FileSaveUtils {

    /**
     * true when the bitmap was saved under the name.
     */
    public static boolean saveBitmap(Bitmap bitmap, String name, Context context) {
        if (bitmap == null) {
            return false;
        }
        // One leading slash is dropped; the same text is both the title and the description.
        String title = name.startsWith("/") ? name.substring(1) : name;
        // insertImage gives null when the picture could not be stored.
        return MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, title, title) != null;
    }

}
