/*
 * Registers an AMR-NB encoder with Robolectric in two parts. The first is a codec-list entry
 * advertising 8 kHz mono AMR-NB, so a lookup finds it. The second is a codec behaviour that feeds
 * each input buffer to AmrHelper's native encoder. register() must run before the code under test
 * looks up the codec.
 */
package com.renvador.lib;

import android.media.MediaCodecInfo.CodecProfileLevel;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

/**
 * Plays the device's AMR-NB encoder, which AmrInputStream finds through MediaCodecList: each
 * 320-byte PCM frame is encoded at 12.2 kbit/s with AmrHelper's own native encoder.
 */
public class DeviceAmrEncoder {
    public static void register() {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AMR_NB);
        format.setInteger(MediaFormat.KEY_SAMPLE_RATE, 8000);
        format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("amrnb.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format)
                        .setIsEncoder(true).setProfileLevels(new CodecProfileLevel[0]).build())
                .build());
        // 320 bytes in is 160 16-bit samples, one 20 ms frame at 8 kHz; 32 bytes out holds a full
        // 12.2 kbit/s frame with its header.
        ShadowMediaCodec.addEncoder("amrnb.encoder", new ShadowMediaCodec.CodecConfig(320, 32, new ShadowMediaCodec.CodecConfig.Codec() {
            long state = 0;

            @Override
            public void onConfigured(MediaFormat f, Surface surface, MediaCrypto crypto, int flags) {
                // The codec can be configured more than once, so the previous native encoder is
                // released before a new one is made.
                if (state != 0) {
                    AmrHelper.EncoderExit(state);
                }
                state = AmrHelper.EncoderInit(0);
            }

            @Override
            public void process(ByteBuffer in, ByteBuffer out) {
                // An empty input buffer produces no output frame.
                if (!in.hasRemaining()) {
                    return;
                }
                short[] pcm = new short[160];
                // A short buffer fills only the first remaining/2 samples and the rest stay 0,
                // which is silence, so the encoder always gets a 160-sample frame.
                in.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(pcm, 0, in.remaining() / 2);
                byte[] frame = new byte[32];
                // EncoderEncode returns the encoded length, so only that many bytes of frame are
                // written out.
                out.put(frame, 0, AmrHelper.EncoderEncode(state, AmrHelper.Mode.MR122.ordinal(), pcm, frame));
            }
        }));
    }
}
