/*
 * Robolectric test of the album picker. It saves three one-colour JPEGs in two folders and lists
 * them through a registered media-store provider. It then opens PhotosActivity with a "save_path"
 * extra and picks an album and a picture. Finally it checks the result intent, the copied file and
 * that the screen finishes.
 */
package com.bellebex.youyi.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;

import com.bellebex.youyi.CameraShots;
import com.bellebex.youyi.Pickers;
import com.bellebex.youyi.R;
import com.bellebex.youyi.SignedIn;
import com.bellebex.youyi.common.base.AppPaths;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.host.HostMediaStore;

/** The merchant picks a picture from the phone's albums; the screen hands back its path. */
@RunWith(RobolectricTestRunner.class)
public class PhotosActivityTest {

    @Test
    public void merchantPicksAPictureFromAnAlbum() throws Exception {
        SignedIn.merchant("13800002801", "pass2801");
        // Registers HostMediaStore under the media-store authority, so the activity's MediaStore
        // queries read the rows that picture() inserts.
        Robolectric.setupContentProvider(HostMediaStore.class, MediaStore.AUTHORITY);
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        File screenshots = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Screenshots");
        // The DATE_ADDED values 1000, 2000 and 3000 order the pictures; only IMG_001's path is
        // kept, as the expected result.
        String shopFront = picture(camera, "IMG_001.jpg", 1000, Color.RED);
        picture(screenshots, "Screenshot_01.jpg", 2000, Color.BLUE);
        picture(camera, "IMG_002.jpg", 3000, Color.GREEN);

        PhotosActivity photos = Robolectric.buildActivity(PhotosActivity.class,
                new Intent().putExtra("save_path", "shop_front.jpg")).setup().get();
        GridView albums = photos.findViewById(R.id.gridview);
        // One entry per folder: Camera holds two pictures and Screenshots one, and each label
        // shows its count in brackets.
        assertEquals(2, albums.getAdapter().getCount());
        assertEquals("Camera(2)", albumName(albums, 0));
        assertEquals("Screenshots(1)", albumName(albums, 1));
        albums.performItemClick(null, 0, 0);
        Activity grid = Pickers.open(photos);
        GridView images = grid.findViewById(R.id.gridview);
        // The Camera album shows only its own two pictures; the screenshot is left out.
        assertEquals(2, images.getAdapter().getCount());
        // newest first: the older picture is the second
        images.performItemClick(null, 1, 1);
        CameraShots.handBack(photos, grid);

        assertEquals(Activity.RESULT_OK, shadowOf(photos).getResultCode());
        // The picked file's original path comes back, not the path of the copy.
        assertEquals(shopFront, shadowOf(photos).getResultIntent().getStringExtra("path_value"));
        // The picture's bytes are copied unchanged to AppPaths.picDir plus the "save_path" name.
        assertArrayEquals(Files.readAllBytes(Paths.get(shopFront)), Files.readAllBytes(Paths.get(AppPaths.picDir + "shop_front.jpg")));
        assertTrue(photos.isFinishing());
    }

    /** A picture of one colour the host saved in dir (its album) and listed in its media store. */
    private static String picture(File dir, String name, long dateAdded, int color) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        // Each picture is 64 by 48 pixels in a single colour, saved as a JPEG at quality 90.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ContentValues row = new ContentValues();
        // DATA carries the file path, and BUCKET_DISPLAY_NAME carries the folder name that the
        // album labels show.
        row.put(MediaStore.Images.Media.DATA, file.getPath());
        row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, dir.getName());
        row.put(MediaStore.Images.Media.DATE_ADDED, dateAdded);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        return file.getPath();
    }

    private static String albumName(GridView albums, int position) {
        return ((TextView) albums.getAdapter().getView(position, null, albums).findViewById(R.id.tv_imageview)).getText().toString();
    }
}
