package com.renvador.lib;

import org.cocos2dx.lib.Cocos2dxActivity;

public class ShareManager {

    private static Cocos2dxActivity m_activity = null;

    /**
     * Takes the activity from Cocos2dxActivity.getContext() on first use and keeps it.
     */
    private static void LazyInit() {
        if (m_activity == null) {
            m_activity = (Cocos2dxActivity) Cocos2dxActivity.getContext();
        }
    }

    public static void DoShare(String share_str, final String share_img_path, final long callback) {
        LazyInit();
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * The native callback must run on the GL thread. callback is passed back unchanged.
     */
    private static void DoCallBackToGLThread(final long callback, final boolean ret) {
        m_activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeOnShareCallBack(callback, ret);
            }
        });
    }

    private static native void nativeOnShareCallBack(long callback, boolean ret);

}
