/*
 * Stand-in for the iFlytek speech SDK's recognition result (the cloud speech service is not served
 * here): one result segment as the cloud sent it (JSON with "sn" and "ws"/"cw"/"w").
 */
package com.iflytek.cloud;

public class RecognizerResult {
	private final String mResult;

	public RecognizerResult(String result) {
		mResult = result;
	}

	public String getResultString() {
		return mResult;
	}
}
