/*
 * Stand-in for the Cocos2d-x engine's activity (the engine is not rebuilt here). It holds only
 * what the project calls: the static context and runOnGLThread. The engine's GL thread is played
 * by the main looper, so a posted runnable runs after the current UI work.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxActivity extends Activity {
	private static Cocos2dxActivity sContext = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = this;
		setContentView(new Cocos2dxGLSurfaceView(this));
	}

	public static Context getContext() {
		return sContext;
	}

	public void runOnGLThread(final Runnable pRunnable) {
		new Handler(Looper.getMainLooper()).post(pRunnable);
	}
}
