/*
 * Supplies the output formats the android-transcoder library uses to shrink videos before upload.
 * Video is scaled so its longer side matches the configured length, 480 by default, and encoded as
 * H.264 at 1 Mbps, 30 fps, with a keyframe every 3 seconds. Audio is always re-encoded to AAC-LC
 * at 96 kbps, keeping the source sample rate and channel count.
 */
package com.altavio.utils;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import net.ypresto.androidtranscoder.format.MediaFormatStrategy;

public class VideoFormatStrategyHelper implements MediaFormatStrategy {

    private static final int DEFAULT_VIDEO_BITRATE = 1000 * 1000; // [bit/sec] 1mbps
    private static final int DEFAULT_AUDIO_BITRATE = 96 * 1000;  // [bit/sec] 96kbps
    private static final int LONGER_LENGTH = 480;
    private int mVideoBitrate;
    private int mLongerLength;
    private int mAudioBitrate;


    public VideoFormatStrategyHelper() {
        this(LONGER_LENGTH, DEFAULT_VIDEO_BITRATE, DEFAULT_AUDIO_BITRATE);
    }

    public VideoFormatStrategyHelper(int longerSideLength) {
        this(longerSideLength, DEFAULT_VIDEO_BITRATE, DEFAULT_AUDIO_BITRATE);
    }

    public VideoFormatStrategyHelper(int longerSideLength, int videoBitrate, int audioBitrate) {
        mLongerLength = longerSideLength;
        mVideoBitrate = videoBitrate;
        mAudioBitrate = audioBitrate;
    }

    @Override
    public MediaFormat createVideoOutputFormat(MediaFormat inputFormat) {
        int originalWidth = inputFormat.getInteger(MediaFormat.KEY_WIDTH);
        int originalHeight = inputFormat.getInteger(MediaFormat.KEY_HEIGHT);
        int outWidth;
        int outHeight;
        // Returning null tells the transcoder to keep the video track as is, so small videos are
        // not re-encoded.
        if (originalWidth <= mLongerLength && originalHeight <= mLongerLength) {
            //当小于指定的尺寸，不需要压缩
            return null;
        }
        // Example: 1280x718 gives outWidth 480 and outHeight 718*480/1280 = 269 after integer
        // division; 269 is odd, so it becomes 270 to keep the encoder dimensions even. Portrait
        // videos swap the roles.
        if (originalWidth >= originalHeight) {
            outWidth = mLongerLength;
            outHeight = originalHeight * outWidth / originalWidth;
            if (outHeight % 2 == 1) {
                outHeight++;
            }
        } else {
            outHeight = mLongerLength;
            outWidth = originalWidth * outHeight / originalHeight;
            if (outWidth % 2 == 1) {
                outWidth++;
            }
        }

        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, outWidth, outHeight);
        format.setInteger(MediaFormat.KEY_BIT_RATE, mVideoBitrate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 3);
        // Surface color format means frames are fed to the encoder through an input Surface rather
        // than byte buffers.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        return format;
    }

    @Override
    public MediaFormat createAudioOutputFormat(MediaFormat inputFormat) {
        final MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC,
                inputFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE),
                inputFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT));
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, mAudioBitrate);
        return format;
    }
}
