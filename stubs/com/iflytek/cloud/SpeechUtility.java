/*
 * Stand-in for the iFlytek speech SDK's set-up entry (the cloud speech service is not served
 * here): there is no cloud to sign in to, so it only hands back the utility.
 */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
	public static SpeechUtility createUtility(Context context, String params) {
		return new SpeechUtility();
	}
}
