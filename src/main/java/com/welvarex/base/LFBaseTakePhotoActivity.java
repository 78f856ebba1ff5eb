package com.welvarex.base;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.NonNull;

import com.jph.takephoto.app.a_2;
import com.jph.takephoto.b.b_2;
import com.jph.takephoto.b.e;
import com.jph.takephoto.b.j;
import com.jph.takephoto.b.k;
import com.jph.takephoto.c.c_2;
import com.welvarex.utils.LFLog;

import java.io.File;

public class LFBaseTakePhotoActivity extends Activity implements a_2.a_3, com.jph.takephoto.c.a_2 {

    private b_2 mInvokeParam;
    private static final String TAG = "LFBaseTakePhotoActivity";
    private a_2 mTakePhoto;

    /**
     * The temp file lives at a fixed path on external storage and is deleted first, so every call
     * hands out a fresh, empty target and a leftover image from an earlier capture is never
     * returned.
     */
    protected Uri createTmpUri() {
        String path = Environment.getExternalStorageDirectory() + "/tmp.jpg";
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
        return Uri.fromFile(file);
    }

    protected com.jph.takephoto.b.a_2 getCropOptions(int outputX, int outputY, int aspectX, int aspectY) {
        com.jph.takephoto.b.a_2.a_3 builder = new com.jph.takephoto.b.a_2.a_3();
        builder.a(aspectX).b(aspectY).a(true);
        builder.c(outputX).d(outputY);
        return builder.a();
    }


    /**
     * The instance is created once and reused, but the two option calls below run on every call,
     * so any option set elsewhere on it is reset each time this is fetched.
     */
    protected a_2 getTakePhoto() {
        if (mTakePhoto == null) {
            mTakePhoto = (a_2) c_2.a(this).a(new com.jph.takephoto.app.b_2(this, this));
        }
        k.a_2 builder = new k.a_2();
        builder.a(true);
        mTakePhoto.a(builder.a());
        mTakePhoto.a(null, true);

        return mTakePhoto;
    }

    @Override
    public void takeSuccess(j result) {
        LFLog.i(TAG, "takeSuccess");
    }

    @Override
    public void takeFail(j result, String msg) {
        LFLog.i(TAG, "takeFail");
    }

    @Override
    public void takeCancel() {
        LFLog.i(TAG, "takeCancel");
    }

    @Override
    public com.jph.takephoto.c.b_2.b_3 invoke(b_2 invokeParam) {
        // The permission check result is returned unchanged; only a WAIT result keeps the
        // parameter, so the permission callback can resume that pending request.
        com.jph.takephoto.c.b_2.b_3 result = com.jph.takephoto.c.b_2.a(e.a(this), invokeParam.b());
        if (com.jph.takephoto.c.b_2.b_3.WAIT.equals(result)) {
            this.mInvokeParam = invokeParam;
        }
        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // mInvokeParam holds the last request that waited on permissions and stays null if none
        // did.
        com.jph.takephoto.c.b_2.a(this, com.jph.takephoto.c.b_2.a(requestCode, permissions, grantResults), mInvokeParam, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result goes through getTakePhoto so a capture result still reaches a handler even if
        // the activity was recreated and the field was lost.
        a_2 takePhoto = this.getTakePhoto();
        takePhoto.a(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
