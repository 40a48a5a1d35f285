/*
 * Stand-in for the iFlytek speech SDK's parameter keys (the cloud speech service is not served
 * here): the keys the project sets on SpeechRecognizer.
 */
package com.iflytek.cloud;

public class SpeechConstant {
	public static final String APPID = "appid";
	/** Setting this key to null clears every parameter. */
	public static final String PARAMS = "params";
	public static final String LANGUAGE = "language";
	public static final String ACCENT = "accent";
	public static final String VAD_BOS = "vad_bos";
	public static final String VAD_EOS = "vad_eos";
	public static final String ASR_PTT = "asr_ptt";
	public static final String AUDIO_FORMAT = "audio_format";
	public static final String SAMPLE_RATE = "sample_rate";
	/** Where the session's audio is saved as wav when it stops. */
	public static final String ASR_AUDIO_PATH = "asr_audio_path";
	/** "-1": the audio comes from writeAudio instead of the microphone. */
	public static final String AUDIO_SOURCE = "audio_source";
}
