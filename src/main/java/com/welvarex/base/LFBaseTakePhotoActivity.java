/*
 * A base activity for screens that take or pick photos with the TakePhoto library. getTakePhoto
 * builds one TakePhotoImpl wrapped by TakePhotoInvocationHandler, so calls on it pass through
 * invoke for a permission check first. When that check answers WAIT, the pending InvokeParam is
 * kept in mInvokeParam and handed to PermissionManager once the user answers the permission
 * request. onActivityResult forwards camera or gallery results to the same instance, which reports
 * through takeSuccess, takeFail or takeCancel; here these only log.
 */
package com.welvarex.base;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.NonNull;

import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoImpl;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.InvokeParam;
import com.jph.takephoto.model.TContextWrap;
import com.jph.takephoto.model.TResult;
import com.jph.takephoto.model.TakePhotoOptions;
import com.jph.takephoto.permission.InvokeListener;
import com.jph.takephoto.permission.PermissionManager;
import com.jph.takephoto.permission.TakePhotoInvocationHandler;
import com.welvarex.utils.LFLog;

import java.io.File;

public class LFBaseTakePhotoActivity extends Activity implements TakePhoto.TakeResultListener, InvokeListener {

    private InvokeParam mInvokeParam;
    private static final String TAG = "LFBaseTakePhotoActivity";
    private TakePhoto mTakePhoto;

    /**
     * The same fixed path is used on every call, so any earlier tmp.jpg is deleted and a second
     * call discards the previous image.
     */
    protected Uri createTmpUri() {
        String path = Environment.getExternalStorageDirectory() + "/tmp.jpg";
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
        return Uri.fromFile(file);
    }

    /**
     * For example, getCropOptions(800, 500, 8, 5) asks for an 8:5 crop written out at 800 by 500,
     * using the library's own crop screen.
     */
    protected CropOptions getCropOptions(int outputX, int outputY, int aspectX, int aspectY) {
        CropOptions.Builder builder = new CropOptions.Builder();
        builder.setAspectX(aspectX).setAspectY(aspectY).setWithOwnCrop(true);
        builder.setOutputX(outputX).setOutputY(outputY);
        return builder.create();
    }


    /**
     * The options are applied on every call, not only when the instance is first created, so each
     * caller gets the same gallery and compression settings.
     */
    protected TakePhoto getTakePhoto() {
        if (mTakePhoto == null) {
            mTakePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this, this));
        }
        TakePhotoOptions.Builder builder = new TakePhotoOptions.Builder();
        builder.setWithOwnGallery(true);
        mTakePhoto.setTakePhotoOptions(builder.create());
        mTakePhoto.onEnableCompress(null, true);

        return mTakePhoto;
    }

    @Override
    public void takeSuccess(TResult result) {
        LFLog.i(TAG, "takeSuccess");
    }

    @Override
    public void takeFail(TResult result, String msg) {
        LFLog.i(TAG, "takeFail");
    }

    @Override
    public void takeCancel() {
        LFLog.i(TAG, "takeCancel");
    }

    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        // Only a WAIT result stores the parameter; a granted or denied result needs nothing
        // resumed.
        PermissionManager.TPermissionType result = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
        if (PermissionManager.TPermissionType.WAIT.equals(result)) {
            this.mInvokeParam = invokeParam;
        }
        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // mInvokeParam is null here if no earlier check returned WAIT.
        PermissionManager.handlePermissionsResult(this, PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults), mInvokeParam, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Going through getTakePhoto rather than the field means an instance exists even if this
        // activity was recreated before the result arrived.
        TakePhoto takePhoto = this.getTakePhoto();
        takePhoto.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
