/*
 * Bridges Cocos2d-x native code to the iFlytek speech recognizer so that speech can be recorded to
 * a WAV file and turned into text, an existing audio file can be recognized, and AMR files can be
 * converted to WAV. Each public entry point posts its work to the UI thread, where LazyInit builds
 * the recognizer once and RetSetParams applies the settings stored by SetParams. The shared
 * listener gathers partial results and, on the last one, reports to native code through callback
 * handles. Static fields carry the session state: file path, callback handles and start time.
 * Every native callback is posted to the GL thread.
 */
package com.renvador.lib;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class VoiceManager {
	private static String TAG = VoiceManager.class.getSimpleName();
	
	private static Toast mToast = null;
	private static InitListener mInitListener = null;
	private static SpeechRecognizer mIat = null;
	private static RecognizerListener mRecognizerListener = null;
	/**
	 * Recognition arrives in pieces keyed by their "sn" field. The LinkedHashMap keeps insertion
	 * order, so joining the values gives the text in arrival order. A repeated sn replaces its
	 * earlier text instead of appending to it. The map is cleared at the start of each session.
	 */
	private static HashMap<String,String> mIatResults = new LinkedHashMap<String,String>();
	
	//录音中所需要的信息
	private static String m_full_file_name = "";
	/**
	 * Native handle for volume and record-finish callbacks; -1 means none, and those callbacks are
	 * skipped while it is -1.
	 */
	private static long m_finish_call_back = -1;
	private static long m_record_start_time = 0;
	/**
	 * StartRecord sets -1 to mark a recording session, and ToWord stores its handle here; onResult
	 * uses this value to choose between the to-word path and the record path.
	 */
	private static long m_toword_call_back = -2;
	
	private static String m_setting_language = "zh_cn";
	private static String m_setting_accent = "mandarin";
	/**
	 * Start and end silence limits, kept as strings because they are passed straight to VAD_BOS
	 * and VAD_EOS.
	 */
	private static String m_vad_bos = "4000";
	private static String m_vad_eos = "3000";
	private static String m_notice_init_error =  "初始化失败，错误码：";
	private static String m_notice_speech_start = "请开始说话";
	private static String m_notice_speech_end = "录音结束,识别中...";
	private static String m_notice_record_error = "录音失败,错误码：";
	private static String m_notice_record_start = "请开始说话…";
	private static String m_notice_record_cancel = "语音取消";
	private static String m_notice_record_stop = "语音结束";
	
	
	/**
	 * The null check on mIat makes this build everything only once, until Release clears mIat.
	 * Callers run it on the UI thread before any use of mIat or mRecognizerListener.
	 */
	private static void LazyInit()
	{
	   if(null == mIat){
		   Context context = Cocos2dxGLSurfaceView.getInstance().getContext();
		   
		   // The utility is registered before createRecognizer, which depends on it.
		   SpeechUtility.createUtility(context, SpeechConstant.APPID + "=YOUR_APP_ID");
		   mToast = Toast.makeText(context,"", Toast.LENGTH_SHORT);
	       mToast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
		   
		   mInitListener = new InitListener() {

				@Override
				public void onInit(int code) {
					if (code != ErrorCode.SUCCESS) {
						Log.d(TAG,"SpeechRecognizer init() code = " + code);
					}

				}

			};
		  
		   mIat = SpeechRecognizer.createRecognizer(context, mInitListener);
		   
		   mRecognizerListener = new RecognizerListener() {

	            @Override
	            public void onBeginOfSpeech() {
	            }

	            @Override
	            public void onError(SpeechError error) {
	            	Log.d(TAG,"onError info :" + error.getPlainDescription(true));
	            	// Errors are reported only through the record-finish callback, with code -4,
	            	// zero time and empty text, so nothing is sent there while m_finish_call_back
	            	// is -1.
	            	RecordFinishCallback(-4,0,""); //识别出错
	            }

	            @Override
	            public void onEndOfSpeech() {
	            }

	            @Override
	            public void onResult(RecognizerResult results, boolean isLast) {
	    			Log.d(TAG, results.getResultString());
	    			
	    			String text = parseIatResult(results.getResultString());
	    				
	    			String sn = null;
	    			// 读取json结果中的sn字段
	    			try {
	    				JSONObject resultjson = new JSONObject(results.getResultString());
	    				// optString yields an empty key when "sn" is absent; if parsing throws, sn
	    				// stays null and the text is stored under a null key.
	    				sn = resultjson.optString("sn");
	    			} catch (JSONException e) {
	    				e.printStackTrace();
	    			}
	    				
	    			mIatResults.put(sn, text);
	    				
	    			if(isLast) //最后一段结果
	    			{
	    				// Elapsed milliseconds since m_record_start_time, narrowed to int.
	    				int record_time = (int) (System.currentTimeMillis() - m_record_start_time);
	    				
	    				StringBuffer resultBuffer = new StringBuffer();
	    				for (String key : mIatResults.keySet()) {
	    					resultBuffer.append(mIatResults.get(key));
	    				}
	    				if(m_toword_call_back != -1) //语音转文字
	    				{
	    					ToWordsFinishCallback(0,record_time,resultBuffer.toString());
	    					return;
	    				}
	    				// The AMR file is written before the native callback, so it already exists
	    				// when native code is told the recording finished.
	    				WavToAmr(); //生成amr语音文件
	    				RecordFinishCallback(0,record_time,resultBuffer.toString());
	    			}
	            }
	            
	            
	    		/**
	    		 * 解析json
	    		 */
	    		public String parseIatResult(String json) {
	    			// Takes the first candidate "w" of each "cw" in the "ws" array. For example,
	    			// {"ws":[{"cw":[{"w":"你"}]},{"cw":[{"w":"好"}]}]} gives "你好". On any exception
	    			// it returns whatever was appended before the failure.
	    			StringBuffer ret = new StringBuffer();
	    			try {
	    				JSONTokener tokener = new JSONTokener(json);
	    				JSONObject joResult = new JSONObject(tokener);
	    				JSONArray words = joResult.getJSONArray("ws");
	    				for (int i = 0; i < words.length(); i++) {
	    					// 转写结果词，默认使用第一个结果
	    					JSONArray items = words.getJSONObject(i).getJSONArray("cw");
	    					JSONObject obj = items.getJSONObject(0);
	    					ret.append(obj.getString("w"));
	    				}
	    			} catch (Exception e) {
	    				e.printStackTrace();
	    			}
	    			return ret.toString();
	    		}

	            @Override
	            public void onVolumeChanged(int volume, byte[] data) {
		            Log.d(TAG, "返回音频数据："+data.length);
	            	// The level is forwarded only while a record-finish handle is set.
	            	VolumeCallback(volume);
	            }

	            @Override
	            public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
	            	
	            }
	        };
	   }
	}

    //停止释放
	public static void Release()
	{
		if(mIat != null)
		{
			// Cancel first so a running session ends before the recognizer is destroyed. The next
			// recording or ToWord builds a new one.
			mIat.cancel();
			mIat.destroy();
			mIat = null;
		}
	}

	//as : language|zh_cn,accent|mandarin
	public static void SetParams(final String params_str)
	{
		// Work is posted to the UI thread, so it runs before any StartRecord or ToWord posted
		// after it. Input is "key|value" pairs joined by commas. A later duplicate key overwrites
		// an earlier one, and unknown keys are ignored. For example, "bos|5000,accent|" sets
		// m_vad_bos to "5000" and skips "accent|", because split drops the trailing empty value
		// and leaves one element.
		Cocos2dxActivity activity = (Cocos2dxActivity)Cocos2dxActivity.getContext();

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Map<String,String> params_map = new LinkedHashMap<>();
				String[] pairs = params_str.split(",");
				for(int i = 0;i < pairs.length;i++){
					String[] kv = pairs[i].split("\\|");
					if(kv.length >= 2){
						params_map.put(kv[0],kv[1]);
					}
				}

				for(Map.Entry<String,String> entry : params_map.entrySet()){
					String mapKey = entry.getKey();
					String mapValue = entry.getValue();
					switch (mapKey){
						case "language":
							m_setting_language = mapValue;
							break;
						case "accent":
							m_setting_accent = mapValue;
							break;
						case "bos":
							m_vad_bos = mapValue;
							break;
						case "eos":
							m_vad_eos = mapValue;
							break;
						case "notice_init_error":
							m_notice_init_error = mapValue;
							break;
						case "notice_speech_start":
							m_notice_speech_start = mapValue;
							break;
						case "notice_speech_end":
							m_notice_speech_end = mapValue;
							break;
						case "notice_record_error":
							m_notice_record_error = mapValue;
							break;
						case "notice_record_start":
							m_notice_record_start = mapValue;
							break;
						case "notice_record_cancel":
							m_notice_record_cancel = mapValue;
							break;
						case "notice_record_stop":
							m_notice_record_stop = mapValue;
							break;
					}
				}
			}
		});
	}

	/**
	 * mIat must already exist. Clearing PARAMS first removes settings left by an earlier session,
	 * such as ASR_AUDIO_PATH or AUDIO_SOURCE, so each caller adds only what its own session needs
	 * after this call.
	 */
	public static void RetSetParams()
	{
		// 清空参数
		mIat.setParameter(SpeechConstant.PARAMS, null);
			
		// 设置听写引擎
		mIat.setParameter("engine_type", "cloud");
		// 设置返回结果格式
		mIat.setParameter("result_type", "json");
			
		
		// 设置语言
		mIat.setParameter(SpeechConstant.LANGUAGE, m_setting_language);
		// 设置语言区域
		mIat.setParameter(SpeechConstant.ACCENT, m_setting_accent);
			
		// 设置语音前端点:静音超时时间
		mIat.setParameter(SpeechConstant.VAD_BOS, m_vad_bos);
		
		//设置语音后端点:后端点静音检测时间
		mIat.setParameter(SpeechConstant.VAD_EOS, m_vad_eos);
			
		// 设置标点符号
		mIat.setParameter(SpeechConstant.ASR_PTT, "1");
			
		// 设置音频保存格式
		mIat.setParameter(SpeechConstant.AUDIO_FORMAT,"wav");
		
		//设置采样率
		mIat.setParameter(SpeechConstant.SAMPLE_RATE, "8000");
	}
	

	/**
	 * wav录音文件转为amr文件
	 */
	public static void WavToAmr() {
		// The output path is the input path with ".amr" appended. For example, "rec/a.wav" becomes
		// "rec/a.wav.amr". An empty or null path skips the conversion.
		if(m_full_file_name != null && !m_full_file_name.isEmpty())
		{
			String wav_data_path = m_full_file_name;
			String amr_data_path = m_full_file_name + ".amr";

			AmrHelper.Wav2Amr(wav_data_path,amr_data_path);
		}
	}
	
	
	//音频回调
	private static void VolumeCallback(int volume)
	{
		if(m_finish_call_back != -1)
		{
			OnRecordVolumeCallBack(m_finish_call_back,volume);
		}
	}
	
	
	//录制结束回调
	private static void RecordFinishCallback(int error_code,int time_ms,String words)
	{
		// Even when the handle is set, the current m_full_file_name is passed along with the
		// result.
		if(m_finish_call_back != -1)
		{
			OnRecordFinishCallBack(m_finish_call_back,m_full_file_name,error_code,time_ms,words);
		}
	}
	
	//语音文本回调
	private static void ToWordsFinishCallback(int error_code,int time_ms,String words)
	{
		if(m_toword_call_back != -1)
		{
			OnToWordFinishCallBack(m_toword_call_back,m_full_file_name,error_code,time_ms,words);
		}
	}
	
	/**
	 * If the recognizer is already listening, the call is dropped and no callback follows. The
	 * state fields are set before listening starts, because the listener reads them when results
	 * arrive.
	 */
	public static void StartRecord(final String full_file_name,final int max_time_ms,final long finish_call_back)
	{
		Cocos2dxActivity activity = (Cocos2dxActivity)Cocos2dxActivity.getContext();
		
		activity.runOnUiThread(new Runnable() {
	        @Override
	        public void run() {
	        	VoiceManager.LazyInit();
	        	
	        	if(!mIat.isListening())
	        	{
	        		mIatResults.clear();
	        		
	        		m_full_file_name = full_file_name;
	        		m_finish_call_back = finish_call_back;
	        		m_toword_call_back = -1;
	        		m_record_start_time = System.currentTimeMillis();
	        		
        			RetSetParams();
        			
        			// This is set after RetSetParams because clearing PARAMS would drop it. The
        			// recognizer saves the captured audio to this path as WAV.
        			mIat.setParameter(SpeechConstant.ASR_AUDIO_PATH, m_full_file_name);
        			
        			int ret = mIat.startListening(mRecognizerListener);
        			
        			if (ret != ErrorCode.SUCCESS) {
        				// A failed start is reported as -2 with zero time and empty text.
        				RecordFinishCallback(-2,0,"");
        			} 
	        	}
	        }
        });
	}
	
	public static void CancelRecord()
	{
		Cocos2dxActivity activity = (Cocos2dxActivity)Cocos2dxActivity.getContext();
		
		activity.runOnUiThread(new Runnable() {
	        @Override
	        public void run() {
	        	// The null check lets this run before any recording or after Release without
	        	// failing.
	        	if(mIat != null)
	        	{
	        		mIat.cancel();
	        	}
	        }
        });
	}
	
	public static void StopRecord()
	{
		Cocos2dxActivity activity = (Cocos2dxActivity)Cocos2dxActivity.getContext();
		
		activity.runOnUiThread(new Runnable() {
	        @Override
	        public void run() {
	        	if(mIat != null)
	        	{
	        		// Stopping ends capture, but results still arrive; the final one comes through
	        		// onResult with isLast true.
	        		mIat.stopListening();
	        	}
	        }
        });
	}
	
	
	/**
	 * Sets the to-word handle so onResult takes the to-word path, then feeds the whole file to the
	 * recognizer instead of the microphone. If startListening fails, no callback is sent.
	 */
	public static void ToWord(final String full_file_name,final long finish_call_back)
	{
		Cocos2dxActivity activity = (Cocos2dxActivity)Cocos2dxActivity.getContext();
		
		activity.runOnUiThread(new Runnable() {
	        @Override
	        public void run() {
	        	VoiceManager.LazyInit();
	        	
        		mIatResults.clear();
        		m_toword_call_back = finish_call_back;
        		m_full_file_name = full_file_name;
        		
        		RetSetParams();
        		
        		// Paired with writeAudio below, so the session takes the bytes written here
        		// instead of recording.
        		mIat.setParameter(SpeechConstant.AUDIO_SOURCE, "-1");
        		
        		int ret = mIat.startListening(mRecognizerListener);
        		if (ret == ErrorCode.SUCCESS) {
        			byte[] audioData = null;
        			boolean succ = false;
        			
        			try{
        				File file = new File(full_file_name);
        				InputStream ins = new FileInputStream(file);
        				// available() is used as the file size, so the whole file is read in one
        				// call.
        				audioData = new byte[ins.available()];
        				ins.read(audioData);
        				ins.close();
        				succ = true;
        			}catch(Exception e){
        				e.printStackTrace();
        			}
        			
        			// If the file could not be read, the session is cancelled so nothing is sent
        			// for recognition, and the caller hears -2.
        			if(succ)
        			{
        				mIat.writeAudio(audioData, 0, audioData.length);
        				// Stopping after the single write marks the end of input, so the final
        				// result can arrive.
        				mIat.stopListening();
        			}
        			else
        			{
        				mIat.cancel();
        				ToWordsFinishCallback(-2,0,"");
        			}
		        } 
	        }
        });
	}
	
	
	public static void AmrToWav(final String amr_file_name,final long finish_callback)
	{
		Cocos2dxActivity activity = (Cocos2dxActivity)Cocos2dxActivity.getContext();

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Both paths come from one base name. For example, "msg/1" gives "msg/1.amr" and
				// "msg/1.wav".
				final String amr_full_file_name = amr_file_name + ".amr";
				final String wav_full_file_name = amr_file_name + ".wav";

				boolean ret = false;
				File file_tmp = new File(wav_full_file_name);
				if(file_tmp.exists()) //已经存在了
				{
					// An existing WAV counts as success without converting again.
					ret = true;

					OnAmrToWavFinishCallBack(finish_callback, amr_file_name, String.valueOf(ret));
				}
				else//否则需要进行转换
				{
					ret = AmrHelper.Amr2Wav(amr_full_file_name,wav_full_file_name);
					// The result reaches native code as the string "true" or "false".
					OnAmrToWavFinishCallBack(finish_callback,amr_file_name,String.valueOf(ret));
				}
			}
		});
	}

	/**
	 * 录制语音回调接口: 结束回调
	 */
    private static void OnRecordFinishCallBack(final long finish_callback,final String full_file_name,final int error_code,final int time_ms,final String words)
    {
        ((Cocos2dxActivity) Cocos2dxActivity.getContext()).
		runOnGLThread(new Runnable() {
			@Override
			public void run() {
				// Listener and UI-thread code must not call native code directly, so the call is
				// posted to the GL thread. The values are captured as final parameters, so later
				// changes to the static fields do not affect this call.
				nativeOnVoiceRecordFinishCallBack(finish_callback,full_file_name,error_code,time_ms,words);
			}
        });
    }
    
    /**
     * 录音音量回调
     */
    private static void OnRecordVolumeCallBack(final long p_call_back,final int volume)
    {
        ((Cocos2dxActivity)Cocos2dxActivity.getContext()).runOnGLThread(new Runnable() {
            @Override
            public void run() {
            	nativeOnVoiceRecordVolumeCallBack(p_call_back,volume);
            }
        });
    }
    
    /**
     * 语音文字回调
     */
    private static void OnToWordFinishCallBack(final long p_call_back,final String full_file_name,final int error_code,final int time_ms,final String words)
    {
        ((Cocos2dxActivity)Cocos2dxActivity.getContext()).runOnGLThread(new Runnable() {
            @Override
            public void run() {
            	nativeOnVoiceToWordFinishCallBack(p_call_back,full_file_name,error_code,time_ms,words);
            }
        });
    }

	/**
	 * Like the other callbacks, this one is posted to the GL thread, and the boolean arrives as
	 * its string form.
	 */
	private static void OnAmrToWavFinishCallBack(final long p_call_back,final String amr_file_name,final String ret)
	{
		((Cocos2dxActivity)Cocos2dxActivity.getContext()).runOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeOnAmrToWavCallBack(p_call_back,amr_file_name,ret);
			}
		});
	}

    /**
     * These are implemented in native code, and each receives back the handle the native side
     * passed in, so it can find its own callback.
     */
    private static native void nativeOnVoiceRecordFinishCallBack(long m_finish_callback,String full_file_name,int error_code,int time_ms,String record_words);
    private static native void nativeOnVoiceRecordVolumeCallBack(long p_call_back,int volume);
    private static native void nativeOnVoiceToWordFinishCallBack(long m_finish_callback,String full_file_name,int error_code,int time_ms,String words);
    private static native void nativeOnAmrToWavCallBack(long p_call_back,String amr_file_name,String ret);
}
