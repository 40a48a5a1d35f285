/*
 * Stand-in for the iFlytek speech SDK's error (the cloud speech service is not served here): a
 * code and its description.
 */
package com.iflytek.cloud;

public class SpeechError {
	private final int mCode;
	private final String mDescription;

	public SpeechError(int code, String description) {
		mCode = code;
		mDescription = description;
	}

	public String getPlainDescription(boolean withCode) {
		return withCode ? mDescription + " (" + mCode + ")" : mDescription;
	}
}
