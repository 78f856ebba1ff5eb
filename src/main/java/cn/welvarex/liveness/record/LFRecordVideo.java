/*
 * Builds file paths in a liveness_video folder under the app's private files directory. The
 * constructor only computes the folder path. newVideoFilePath creates the folder and names each
 * file after the current time in milliseconds.
 */
package cn.welvarex.liveness.record;

import android.content.Context;

import java.io.File;

/**
 * 活体检测录像的存放位置：应用私有目录下的 liveness_video，每次检测一个新文件。
 */
public class LFRecordVideo {
    private final File parent;

    public LFRecordVideo(Context context) {
        parent = new File(context.getFilesDir(), "liveness_video");
    }

    public String getVideoFileParentPath() {
        return parent.getAbsolutePath();
    }

    /**
     * 新录像文件的路径，目录不存在时创建。
     */
    public String newVideoFilePath() {
        // The boolean from mkdirs is not checked; it is also false whenever the folder already
        // exists, which is the usual case after the first call.
        parent.mkdirs();
        // Two calls in the same millisecond return the same path.
        return new File(parent, "liveness_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
    }
}
