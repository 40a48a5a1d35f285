/*
 * Stand-in for the iFlytek speech SDK's recognizer (the cloud speech service is not served here).
 * It recognises nothing itself: a test or the example plays the microphone and the cloud through
 * three plain statics:
 *   SpeechRecognizer.microphone(pcm)  hands 8 kHz 16-bit mono PCM to the session listening to the
 *                                     microphone (not one whose AUDIO_SOURCE is "-1");
 *   SpeechRecognizer.cloudResults     the result segments (JSON with "sn" and "ws"/"cw"/"w") the
 *                                     cloud answers the next session with; that session's end
 *                                     takes them all;
 *   SpeechRecognizer.cloudParams      the parameters the last session was started with.
 * Each piece of audio (microphone's or writeAudio's) is reported to onVolumeChanged as it arrives,
 * its peak scaled to 0..30.
 * stopListening saves the audio as a wav at ASR_AUDIO_PATH when that is set, then hands the
 * segments to onResult in order, the last with isLast true. cancel ends the session with no result.
 * startListening ends a running session first; after destroy it fails with -1.
 */
package com.iflytek.cloud;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpeechRecognizer {
	public static final List<String> cloudResults = new ArrayList<String>();
	public static Map<String, String> cloudParams = new HashMap<String, String>();
	private static SpeechRecognizer sMicrophoneUser = null;

	private final Map<String, String> mParams = new HashMap<String, String>();
	private RecognizerListener mListener = null;
	private ByteArrayOutputStream mAudio = null;
	private boolean mDestroyed = false;

	public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
		SpeechRecognizer recognizer = new SpeechRecognizer();
		listener.onInit(ErrorCode.SUCCESS);
		return recognizer;
	}

	public static void microphone(byte[] pcm) {
		if (sMicrophoneUser != null) {
			sMicrophoneUser.take(pcm, 0, pcm.length);
		}
	}

	public void setParameter(String key, String value) {
		if (SpeechConstant.PARAMS.equals(key) && value == null) {
			mParams.clear();
		} else {
			mParams.put(key, value);
		}
	}

	public boolean isListening() {
		return mListener != null;
	}

	public int startListening(RecognizerListener listener) {
		if (mDestroyed) {
			return -1;
		}
		end();
		mListener = listener;
		mAudio = new ByteArrayOutputStream();
		cloudParams = new HashMap<String, String>(mParams);
		if (!"-1".equals(mParams.get(SpeechConstant.AUDIO_SOURCE))) {
			sMicrophoneUser = this;
		}
		return ErrorCode.SUCCESS;
	}

	public void writeAudio(byte[] data, int offset, int length) {
		if (mListener != null) {
			take(data, offset, length);
		}
	}

	public void stopListening() {
		if (mListener == null) {
			return;
		}
		RecognizerListener listener = mListener;
		byte[] audio = mAudio.toByteArray();
		List<String> results = end();
		String path = mParams.get(SpeechConstant.ASR_AUDIO_PATH);
		if (path != null) {
			saveWav(path, audio);
		}
		for (int i = 0; i < results.size(); i++) {
			listener.onResult(new RecognizerResult(results.get(i)), i == results.size() - 1);
		}
	}

	public void cancel() {
		end();
	}

	public void destroy() {
		end();
		mDestroyed = true;
	}

	private void take(byte[] data, int offset, int length) {
		mAudio.write(data, offset, length);
		int peak = 0;
		for (int i = offset; i + 1 < offset + length; i += 2) {
			peak = Math.max(peak, Math.abs((short) ((data[i] & 0xff) | (data[i + 1] << 8))));
		}
		mListener.onVolumeChanged(peak * 30 / 32768, data);
	}

	/** Ends the session, if any, and takes the cloud's segments for it. */
	private List<String> end() {
		List<String> results = new ArrayList<String>();
		if (mListener != null) {
			results.addAll(cloudResults);
			cloudResults.clear();
		}
		mListener = null;
		if (sMicrophoneUser == this) {
			sMicrophoneUser = null;
		}
		return results;
	}

	private static void saveWav(String path, byte[] pcm) {
		ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
		header.put("RIFF".getBytes()).putInt(36 + pcm.length).put("WAVEfmt ".getBytes());
		header.putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000);
		header.putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(pcm.length);
		try {
			FileOutputStream out = new FileOutputStream(path);
			out.write(header.array());
			out.write(pcm);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
