/*
 * Builds a liveness package from two motion images and a temporary video file, decrypts it with
 * RC4Util and parses it with Msgpkg. It checks the complexity, output type, motion order, image
 * bytes and video, then builds a second package without a video path.
 */
package cn.welvarex.liveness.pb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.welvarex.liveness.bean.LFLivenessImageResult;
import cn.welvarex.liveness.enums.LFLivenessMotion;
import cn.welvarex.liveness.utils.RC4Util;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** The RC4-sealed liveness package, read back with the generated Msgpkg parser. */
public class LFProtoBufManagerTest {

    @Test
    public void packageHoldsComplexityMotionsImagesAndVideo() throws Exception {
        // The third constructor argument is the image the package must carry, so {4,5} is expected
        // back for the second motion, not {9}.
        LFLivenessImageResult[] images = {
                new LFLivenessImageResult(LFLivenessMotion.OPEN_MOUTH, new byte[]{9}, new byte[]{1, 2, 3}, 1f),
                new LFLivenessImageResult(LFLivenessMotion.SHAKE_HEAD, new byte[]{9}, new byte[]{4, 5}, 1f)};
        File video = File.createTempFile("liveness", ".mp4");
        video.deleteOnExit();
        // Four known bytes let the package's video field be compared exactly.
        Files.write(video.toPath(), new byte[]{7, 7, 7, 7});

        byte[] sealed = LFProtoBufManager.generateProtobuf("hard", images, video.getPath());
        Msgpkg.Package pkg = Msgpkg.Package.parseFrom(RC4Util.decrypt(sealed));

        assertEquals(Msgpkg.Package.ExternalInfo.Complexity.HARD, pkg.getExternalInfo().getComplexity());
        // With a video path given, the output type is LOW_QUALITY_VIDEO.
        assertEquals(Msgpkg.Package.ExternalInfo.OutputType.LOW_QUALITY_VIDEO, pkg.getExternalInfo().getOutputType());
        Msgpkg.Package.InternalInfo internal = pkg.getInternalInfo();
        assertTrue(internal.getValidity());
        assertEquals(2, internal.getMotionProcessCount());
        // Motions keep their order and map to package types: OPEN_MOUTH to MOUTH and SHAKE_HEAD to
        // YAW.
        assertEquals(Msgpkg.Package.InternalInfo.MotionType.MOUTH, internal.getMotionProcess(0).getType());
        assertEquals(Msgpkg.Package.InternalInfo.MotionType.YAW, internal.getMotionProcess(1).getType());
        assertEquals(1, internal.getMotionProcess(1).getPeriodFrames());
        assertArrayEquals(new byte[]{4, 5}, internal.getMotionProcess(1).getImage().toByteArray());
        assertArrayEquals(new byte[]{7, 7, 7, 7}, internal.getVideo().toByteArray());

        // Without a video path the package has no video.
        byte[] noVideo = LFProtoBufManager.generateProtobuf("normal", images, null);
        Msgpkg.Package withoutVideo = Msgpkg.Package.parseFrom(RC4Util.decrypt(noVideo));
        // The complexity string "normal" maps to NORMAL, and with no path hasVideo is false.
        assertEquals(Msgpkg.Package.ExternalInfo.Complexity.NORMAL, withoutVideo.getExternalInfo().getComplexity());
        assertFalse(withoutVideo.getInternalInfo().hasVideo());
    }
}
