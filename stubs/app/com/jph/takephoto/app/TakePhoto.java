// Stand-in for the TakePhoto library (com.jph.takephoto, not served by a registry): only the members
// LFBaseTakePhotoActivity calls.
package com.jph.takephoto.app;

import android.content.Intent;

import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.TResult;
import com.jph.takephoto.model.TakePhotoOptions;

/** Takes or picks a photo for an activity and reports it to a TakeResultListener. */
public interface TakePhoto {

    void setTakePhotoOptions(TakePhotoOptions options);

    /** config null: no compression. */
    void onEnableCompress(CompressConfig config, boolean showCompressDialog);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    interface TakeResultListener {
        void takeSuccess(TResult result);

        void takeFail(TResult result, String msg);

        void takeCancel();
    }
}
