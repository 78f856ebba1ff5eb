// Stand-in for the TakePhoto library (com.jph.takephoto, not served by a registry): only the members
// LFBaseTakePhotoActivity calls.
package com.jph.takephoto.app;

import android.app.Activity;
import android.content.Intent;

import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.TakePhotoOptions;

/**
 * Keeps the options for the activity. The app starts no capture or pick through it, so no activity
 * result is its own: onActivityResult leaves them all to the activity.
 */
public class TakePhotoImpl implements TakePhoto {
    private final Activity activity;
    private final TakeResultListener listener;
    private TakePhotoOptions options;
    private CompressConfig compressConfig;
    private boolean showCompressDialog;

    public TakePhotoImpl(Activity activity, TakeResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void setTakePhotoOptions(TakePhotoOptions options) {
        this.options = options;
    }

    @Override
    public void onEnableCompress(CompressConfig config, boolean showCompressDialog) {
        this.compressConfig = config;
        this.showCompressDialog = showCompressDialog;
    }

    /**
     * Ignores every result, unlike the library, which handles its own capture and crop results.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
