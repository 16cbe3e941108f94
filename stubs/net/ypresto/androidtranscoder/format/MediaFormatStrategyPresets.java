// Stand-in for android-transcoder: preset output formats.
package net.ypresto.androidtranscoder.format;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

public class MediaFormatStrategyPresets {
    public static MediaFormatStrategy createExportPreset960x540Strategy() {
        return new MediaFormatStrategy() {
            @Override
            public MediaFormat createVideoOutputFormat(MediaFormat inputFormat) {
                int width = inputFormat.getInteger(MediaFormat.KEY_WIDTH);
                int height = inputFormat.getInteger(MediaFormat.KEY_HEIGHT);
                int longer = Math.max(width, height), shorter = Math.min(width, height);
                if (longer <= 960 && shorter <= 540) return null;
                boolean landscape = width >= height;
                // The library's preset throws when the input is not 16:9. This stub squeezes any
                // ratio into 960x540 or 540x960.
                MediaFormat format = MediaFormat.createVideoFormat("video/avc", landscape ? 960 : 540, landscape ? 540 : 960);
                format.setInteger(MediaFormat.KEY_BIT_RATE, 5500 * 1000);
                format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
                format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 3);
                format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
                return format;
            }

            @Override
            public MediaFormat createAudioOutputFormat(MediaFormat inputFormat) {
                return null;
            }
        };
    }
}
