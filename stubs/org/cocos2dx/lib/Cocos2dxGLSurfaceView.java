/*
 * Stand-in for the Cocos2d-x engine's GL view (the engine and its renderer are not rebuilt
 * here): a plain view that keeps the last one created, for getInstance().
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.view.View;

public class Cocos2dxGLSurfaceView extends View {
	private static Cocos2dxGLSurfaceView mCocos2dxGLSurfaceView = null;

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
		mCocos2dxGLSurfaceView = this;
	}

	public static Cocos2dxGLSurfaceView getInstance() {
		return mCocos2dxGLSurfaceView;
	}
}
