/*
 * Builds the upload package for a liveness run. Complexity and fixed log and output settings go
 * into an external section. Each result image, with its order index and motion type, goes into an
 * internal section, plus the recorded video when a path is given. The serialized protobuf bytes
 * are then passed through RC4Util before being returned. Two private helpers map the app's
 * complexity strings and motion enums onto the message enums, each with a fallback.
 */
package cn.welvarex.liveness.pb;

import cn.welvarex.liveness.bean.LFLivenessImageResult;
import cn.welvarex.liveness.enums.LFLivenessMotion;
import cn.welvarex.liveness.utils.RC4Util;

import com.google.protobuf.ByteString;

import java.io.FileInputStream;

public class LFProtoBufManager {

    private static final String EASY = "easy";
    private static final String NORMAL = "normal";
    private static final String HARD = "hard";
    private static final String HELL = "hell";

    /**
     * Returns an empty array instead of throwing when anything fails, such as a missing video file
     * or a null images array, so callers should treat a zero-length result as a failed build.
     */
    public static byte[] generateProtobuf(
            String complexity,
            LFLivenessImageResult[] images,
            String videoPath) {
        try {
            Msgpkg.Package.Builder pkgBuilder = Msgpkg.Package.newBuilder();

            Msgpkg.Package.ExternalInfo.Builder externalInfoBuilder = Msgpkg.Package.ExternalInfo.newBuilder();
            externalInfoBuilder.setComplexity(getComplexity(complexity));
            externalInfoBuilder.setLogLevel(Msgpkg.Package.ExternalInfo.LogLevel.ALL);

            externalInfoBuilder.setOutputType(Msgpkg.Package.ExternalInfo.OutputType.LOW_QUALITY_VIDEO);
            pkgBuilder.setExternalInfo(externalInfoBuilder.build());

            Msgpkg.Package.InternalInfo.Builder internalInfoBuilder = Msgpkg.Package.InternalInfo.newBuilder();
            internalInfoBuilder.setValidity(true);
            for (int i = 0; i < images.length; i++) {
                Msgpkg.Package.InternalInfo.MotionProcess.Builder motionProcessBuilder = Msgpkg.Package.InternalInfo.MotionProcess.newBuilder();
                motionProcessBuilder.setImage(ByteString.copyFrom(images[i].getProtoImage()));
                // The loop index is the period-frame value, so the first image gets 0, the second
                // 1, and so on, following the array order.
                motionProcessBuilder.setPeriodFrames(i);
                motionProcessBuilder.setType(getMotionType(images[i].getMotion()));
                internalInfoBuilder.addMotionProcess(motionProcessBuilder.build());
            }

            if (null != videoPath) {
                // try-with-resources closes the stream even if reading fails; the whole file is
                // read into memory.
                try (FileInputStream videoStream = new FileInputStream(videoPath)) {
                    internalInfoBuilder.setVideo(ByteString.readFrom(videoStream));
                }
            }
            pkgBuilder.setInternalInfo(internalInfoBuilder.build());

            return RC4Util.decrypt(pkgBuilder.build().toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new byte[]{};
    }


    /**
     * Null or any unlisted motion falls back to BLINK.
     */
    private static Msgpkg.Package.InternalInfo.MotionType getMotionType(LFLivenessMotion action) {
        if (LFLivenessMotion.BLINK.equals(action)) {
            return Msgpkg.Package.InternalInfo.MotionType.BLINK;
        }
        if (LFLivenessMotion.OPEN_MOUTH.equals(action)) {
            return Msgpkg.Package.InternalInfo.MotionType.MOUTH;
        }
        if (LFLivenessMotion.SHAKE_HEAD.equals(action)) {
            return Msgpkg.Package.InternalInfo.MotionType.YAW;
        }
        if (LFLivenessMotion.NOD_HEAD.equals(action)) {
            return Msgpkg.Package.InternalInfo.MotionType.NOD;
        }
        return Msgpkg.Package.InternalInfo.MotionType.BLINK;
    }

    /**
     * Matching is case-sensitive; null, "Easy" or any other unknown string maps to HELL.
     */
    private static Msgpkg.Package.ExternalInfo.Complexity getComplexity(String complexity) {
        if (EASY.equals(complexity)) {
            return Msgpkg.Package.ExternalInfo.Complexity.EASY;
        }
        if (NORMAL.equals(complexity)) {
            return Msgpkg.Package.ExternalInfo.Complexity.NORMAL;
        }
        if (HARD.equals(complexity)) {
            return Msgpkg.Package.ExternalInfo.Complexity.HARD;
        }
        return Msgpkg.Package.ExternalInfo.Complexity.HELL;
    }
}
