/*
 * Checks VoiceManager's recording, speech-to-text and AMR conversion against a SpeechRecognizer
 * class whose static fields control the tests. cloudResults queues result JSON, cloudParams shows
 * the parameters that were set, and microphone() feeds audio. Recording writes a WAV file plus an
 * ".amr" copy and reports volume and the recognized words. ToWord recognizes an existing file and
 * reports to its own callback. AmrToWav decodes an AMR file back to WAV. Cancel and Release drop a
 * recording without a result.
 */
package com.renvador.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.iflytek.cloud.SpeechRecognizer;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VoiceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * 16000 bytes are 8000 16-bit samples, one second at the 8000 Hz rate the WAV header below
     * carries.
     */
    private final byte[] pcm = new byte[16000];

    @Before
    public void setUp() {
        Host.start();
        DeviceAmrEncoder.register();
        SpeechRecognizer.cloudResults.clear();
        // Fills the buffer with a little-endian sine of amplitude 8000, advancing 0.35 rad per
        // sample, so the reported volume is above zero.
        ByteBuffer b = ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < 8000; i++) {
            b.putShort((short) (8000 * Math.sin(i * 0.35)));
        }
    }

    private static void cloud() {
        // Two result pieces, numbered by sn, whose words joined in order give "hello big world".
        SpeechRecognizer.cloudResults.add("{\"sn\":1,\"ws\":[{\"cw\":[{\"w\":\"hello\"}]},{\"cw\":[{\"w\":\" big\"}]}]}");
        SpeechRecognizer.cloudResults.add("{\"sn\":2,\"ws\":[{\"cw\":[{\"w\":\" world\"}]}]}");
    }

    private List<Object[]> calls(String name) {
        // Runs queued work first, so callbacks posted to the UI queue are recorded before reading.
        Host.idle();
        return NativeCalls.of(name);
    }

    @Test
    public void recordThenAmrToWav() throws Exception {
        String wav = tmp.getRoot() + "/a.wav";
        // The key "bos" reaches the recognizer as "vad_bos", and "language" passes through
        // unchanged.
        VoiceManager.SetParams("language|en_us,bos|5000");
        VoiceManager.StartRecord(wav, 5000, 7);
        Host.idle();
        assertEquals("en_us", SpeechRecognizer.cloudParams.get("language"));
        assertEquals("5000", SpeechRecognizer.cloudParams.get("vad_bos"));
        SpeechRecognizer.microphone(pcm);
        cloud();
        VoiceManager.StopRecord();
        List<Object[]> done = calls("nativeOnVoiceRecordFinishCallBack");
        assertEquals(1, done.size());
        // Callback 7, the WAV path and error code 0 for success.
        assertArrayEquals(new Object[] {7L, wav, 0}, new Object[] {done.get(0)[0], done.get(0)[1], done.get(0)[2]});
        assertEquals("hello big world", done.get(0)[4]);
        Object[] volume = calls("nativeOnVoiceRecordVolumeCallBack").get(0);
        assertEquals(7L, volume[0]);
        assertTrue((Integer) volume[1] > 0);
        // The WAV file is a 44-byte header followed by the raw samples.
        assertEquals(44 + pcm.length, new File(wav).length());
        byte[] amr = Files.readAllBytes(new File(wav + ".amr").toPath());
        assertEquals("#!AMR\n", new String(amr, 0, 6));
        // The whole WAV file, header included, is cut into 320-byte blocks and rounded up: (44 +
        // 16000 + 319) / 320 = 51 frames.
        int frames = (44 + pcm.length + 319) / 320;
        // The 6-byte "#!AMR\n" magic plus 51 frames of 32 bytes each gives 1638 bytes.
        assertEquals(6 + frames * 32, amr.length);

        String v1 = tmp.getRoot() + "/v1";
        Files.write(new File(v1 + ".amr").toPath(), amr);
        Files.write(new File(tmp.getRoot(), "v2.amr").toPath(), "not amr".getBytes());
        // AmrToWav takes the path without an extension, reads v1.amr and writes v1.wav; the result
        // is the string "true" or "false".
        VoiceManager.AmrToWav(v1, 3);
        // v2.amr lacks the AMR magic, so it reports "false".
        VoiceManager.AmrToWav(tmp.getRoot() + "/v2", 4);
        List<Object[]> back = calls("nativeOnAmrToWavCallBack");
        assertArrayEquals(new Object[] {3L, v1, "true"}, back.get(0));
        assertEquals("false", back.get(1)[2]);
        ByteBuffer out = ByteBuffer.wrap(Files.readAllBytes(new File(v1 + ".wav").toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // Decoding gives 320 bytes (160 samples) per frame: 51 × 320 = 16320.
        int data = frames * 320;
        assertEquals(44 + data, out.limit());
        assertEquals("RIFF", new String(out.array(), 0, 4));
        assertEquals("WAVEfmt ", new String(out.array(), 8, 8));
        assertEquals("data", new String(out.array(), 36, 4));
        // Standard WAV fields: the RIFF size is 36 + data, the fmt chunk size is 16, 0x10001 packs
        // PCM format 1 with 1 channel, then 8000 Hz and 16000 bytes/s, and 0x100002 packs block
        // align 2 with 16 bits per sample.
        assertArrayEquals(new int[] {36 + data, 16, 0x10001, 8000, 16000, 0x100002, data},
                new int[] {out.getInt(4), out.getInt(16), out.getInt(20), out.getInt(24), out.getInt(28), out.getInt(32), out.getInt(40)});

        // a frame at another rate (4.75 kbit/s) holding a 0xFF byte is skipped, not taken for the end
        byte[] mixed = new byte[amr.length + 13];
        // The first 38 bytes are the magic and the first frame; a 13-byte frame starting with 0x04
        // is inserted at offset 38, and the remaining frames follow from offset 51.
        System.arraycopy(amr, 0, mixed, 0, 38);
        mixed[38] = 0x04;
        mixed[39] = (byte) 0xFF;
        System.arraycopy(amr, 38, mixed, 51, amr.length - 38);
        String v3 = tmp.getRoot() + "/v3";
        Files.write(new File(v3 + ".amr").toPath(), mixed);
        VoiceManager.AmrToWav(v3, 5);
        assertEquals("true", calls("nativeOnAmrToWavCallBack").get(2)[2]);
        // The output length equals v1's, so the inserted frame adds no samples and decoding
        // carries on past it.
        assertEquals(44 + data, new File(v3 + ".wav").length());
    }

    @Test
    public void toWordReportsToItsOwnCallback() throws Exception {
        File wav = tmp.newFile("w.wav");
        Files.write(wav.toPath(), pcm);
        cloud();
        VoiceManager.ToWord(tmp.getRoot() + "/missing.wav", 10);
        cloud();
        VoiceManager.ToWord(wav.getPath(), 9);
        List<Object[]> words = calls("nativeOnVoiceToWordFinishCallBack");
        assertEquals(2, words.size());
        // A missing input file reports error code -2 to callback 10.
        assertArrayEquals(new Object[] {10L, tmp.getRoot() + "/missing.wav", -2}, Arrays.copyOf(words.get(0), 3));
        assertArrayEquals(new Object[] {9L, wav.getPath(), 0}, Arrays.copyOf(words.get(1), 3));
        assertEquals("hello big world", words.get(1)[4]);
        // ToWord results go only to nativeOnVoiceToWordFinishCallBack, never to the record-finish
        // callback.
        assertEquals(0, NativeCalls.of("nativeOnVoiceRecordFinishCallBack").size());

        VoiceManager.StartRecord(tmp.getRoot() + "/b.wav", 5000, 8);
        Host.idle();
        cloud();
        VoiceManager.StopRecord();
        assertEquals(8L, calls("nativeOnVoiceRecordFinishCallBack").get(0)[0]);
        // A normal recording afterwards reports only to the record-finish callback; the to-word
        // count stays at two.
        assertEquals(2, NativeCalls.of("nativeOnVoiceToWordFinishCallBack").size());
    }

    @Test
    public void cancelAndReleaseGiveNoResult() {
        String wav = tmp.getRoot() + "/c.wav";
        VoiceManager.StartRecord(wav, 5000, 7);
        Host.idle();
        SpeechRecognizer.microphone(pcm);
        cloud();
        VoiceManager.CancelRecord();
        // A StopRecord after CancelRecord finds nothing to finish and reports nothing.
        VoiceManager.StopRecord();
        VoiceManager.StartRecord(wav, 5000, 7);
        Host.idle();
        cloud();
        VoiceManager.Release();
        VoiceManager.StopRecord();
        assertEquals(0, calls("nativeOnVoiceRecordFinishCallBack").size());
        // Neither the cancelled nor the released recording left a WAV file behind.
        assertTrue(!new File(wav).exists());

        // after Release a new recording gets a new recognizer
        VoiceManager.StartRecord(wav, 5000, 7);
        Host.idle();
        cloud();
        VoiceManager.StopRecord();
        // Error code 0 shows the recording after Release succeeded.
        assertEquals(0, calls("nativeOnVoiceRecordFinishCallBack").get(0)[2]);
    }
}
