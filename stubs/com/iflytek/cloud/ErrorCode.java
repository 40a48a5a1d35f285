/*
 * Stand-in for the iFlytek speech SDK's error codes (the cloud speech service is not served here):
 * only the code the project reads. See SpeechRecognizer for how a test or example drives the stand-in.
 */
package com.iflytek.cloud;

public class ErrorCode {
	public static final int SUCCESS = 0;
}
