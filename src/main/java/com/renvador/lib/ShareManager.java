/*
 * Opens the system share chooser for a text, optionally with one image file, and tells native code
 * on the GL thread whether the chooser could be started. Each DoShare call sends exactly one
 * callback, after the start attempt.
 */
package com.renvador.lib;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxActivity;

public class ShareManager {

    private static Cocos2dxActivity m_activity = null;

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
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, share_str);
                intent.setType("text/plain");
                if (share_img_path != null && !share_img_path.isEmpty()) {
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(share_img_path)));
                    intent.setType("image/*");
                }
                // False when no chooser could be started, e.g. when the system refuses the file.
                boolean ret = true;
                try {
                    m_activity.startActivity(Intent.createChooser(intent, null));
                } catch (Exception e) {
                    e.printStackTrace();
                    ret = false;
                }
                // true reports only that the chooser opened, not that the user finished sharing.
                DoCallBackToGLThread(callback, ret);
            }
        });
    }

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
