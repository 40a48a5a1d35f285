/*
 * Stand-in for the iFlytek speech SDK's init listener (the cloud speech service is not served
 * here). SpeechRecognizer.createRecognizer calls it once with ErrorCode.SUCCESS.
 */
package com.iflytek.cloud;

public interface InitListener {
	void onInit(int code);
}
