/*
 * Lets native code pick a gallery image or take a camera photo, crop it square to a given size
 * into save_path/save_file_name, and learn the outcome through nativeOnPhotoCallBack on the GL
 * thread; it can also add a saved file to the media store. openPhoto and openCamera run on the UI
 * thread, claim the single request slot through InitCall and start an activity. MainActivity
 * forwards results to onActivityResult, which turns a picked image or the camera's temp file into
 * a crop request and, once the crop returns, checks the output file. Every ending goes through
 * DoCallBackToGLThread, which frees the slot when the callback is the pending one.
 */
package com.renvador.lib;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.cocos2dx.lib.Cocos2dxActivity;

public class PhotoManager {
    private static final String TAG = PhotoManager.class.getSimpleName();
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult.
     */
    public static final int PM_CODE_ERROR = 0;
    public static final int PM_CODE_PHOTO = 1; 
    public static final int PM_CODE_CAMERA = 2; 
    public static final int PM_CODE_ZOOM = 3; 
    private static Cocos2dxActivity m_activity = null;
    /**
     * Native callback of the request in flight; -1 means the slot is free.
     */
    private static long m_callback = -1;
    private static String m_save_path = null; 
    private static String m_save_file_name = null; 
    /**
     * Crop output width and height.
     */
    private static int m_width ;
    private static int m_height;
    /**
     * Crop source: the picked image's URI or the camera's temp file.
     */
    private static Uri m_tmp_uri = null; 
    /**
     * Final output file at save_path/save_file_name, where the crop writes.
     */
    private static Uri m_uri = null; 

    public static void Init(Cocos2dxActivity activity) {
        m_activity = activity;
    }

    private static boolean InitCall(long callback, int width, int height, 
    String save_path, String save_file_name) {
        //同一时间只能有一次openPhoto或者openCamera
        if (m_callback != -1) {
            return false;
        }
        // E.g. "dir" and "a.jpg" give m_uri for file dir/a.jpg; openCamera adds dir/a.jpg.tmp for
        // the raw photo.
        m_callback = callback;
        m_save_path = save_path;
        m_save_file_name = save_file_name;
        m_width = width;
        m_height = height;
        File file = new File(m_save_path + "/" + m_save_file_name);
        m_uri = Uri.fromFile(file);
        m_tmp_uri = null;
        return true;
    }

    private static void ResetCall() {
        // Frees the slot so the next openPhoto or openCamera is accepted.
        m_callback = -1;
        m_save_path = null; 
        m_save_file_name = null; 
        m_width = 0;
        m_height = 0;
        m_uri = null; 
        m_tmp_uri = null; 
    }

    public static void openPhoto(int width, int height, String save_path, 
    String save_file_name, final long callback) {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!InitCall(callback, width, height, save_path, save_file_name)) {
                    Log.e(TAG, "PhotoManager openPhoto do one thing at one time");
                    // Reports false for this caller only; the pending request keeps the slot
                    // unless it has the same callback value, since DoCallBackToGLThread resets on
                    // a match.
                    DoCallBackToGLThread(callback, false, save_path, save_file_name);
                }
                else {
                    // onActivityResult treats a missing picked URI as failure.
                    Intent intent = new Intent(Intent.ACTION_PICK,null);  
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");  
                    m_activity.startActivityForResult(intent, PM_CODE_PHOTO);  
                }
            }
        });
    }

    public static void SavePhoto(final String photo_file_path, long callback) {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Does not use the request slot, so it can run during openPhoto or openCamera; ret
                // stays true unless a step throws.
                boolean ret = true;
                String path = "";
                try {
                    // Copies the image into the media store under a fixed title and returns its
                    // content URI.
                    String url = MediaStore.Images.Media.insertImage(m_activity.getContentResolver(), 
                        photo_file_path, "xxxxxxx", null);
                    Uri uri = Uri.parse(url);
                    Cursor c = m_activity.getContentResolver().query(uri, null, null, null, null );
                    // path stays empty unless the query finds exactly one row.
                    if (c.getCount() == 1) {  
                        if (c.moveToFirst()) {  
                            path = c.getString(
                            c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));  
                        }  
                    }
                    c.close();
                    // Asks the media scanner to index the file at the resolved path.
                    m_activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                                    Uri.parse("file://" + path))); 
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "PhotoManager SavePhoto Error");
                    // Any throw reports false, with whatever path had been resolved by then.
                    ret = false;
                }
                // Reports the source path and the media store file path in the slots other calls
                // use for save_path and save_file_name.
                DoCallBackToGLThread(callback, ret, photo_file_path, path);
            }
        });
    }

    public static void openCamera(int width, int height, String save_path, 
    String save_file_name, final long callback) {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!InitCall(callback, width, height, save_path, save_file_name)) {
                    Log.e(TAG, "PhotoManager openCamera do one thing at one time");
                    DoCallBackToGLThread(callback, false, save_path, save_file_name);
                }
                else {
                    File tmp_file = new File(m_save_path + 
                    "/" + m_save_file_name + ".tmp");
                    // The camera writes the full photo here, and the crop reads from it.
                    m_tmp_uri = Uri.fromFile(tmp_file);
                    Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    it.putExtra(MediaStore.EXTRA_OUTPUT, m_tmp_uri);
                    m_activity.startActivityForResult(it, PM_CODE_CAMERA);  
                } 
            }
        });
    }

    /**
     * The crop frame is square, but the output is scaled to m_width x m_height. The result goes to
     * m_uri rather than back in the intent.
     */
    private static void startPhotoZoom() {  
        Intent intent = new Intent("com.android.camera.action.CROP");  
        intent.setDataAndType(m_tmp_uri, "image/*");  
        intent.putExtra("crop", "true");  
        intent.putExtra("aspectX", 1);  
        intent.putExtra("aspectY", 1);  
        intent.putExtra("outputX", m_width);  
        intent.putExtra("outputY", m_height);  
        intent.putExtra("scale", true);  
        intent.putExtra("circleCrop", false);  
        intent.putExtra("return-data", false);  
        intent.putExtra(MediaStore.EXTRA_OUTPUT, m_uri);  
        m_activity.startActivityForResult(intent, PM_CODE_ZOOM); 
    }  

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Tested before resultCode, so a cancelled pick is detected only through missing data.
        if (requestCode == PM_CODE_PHOTO) {
            if (data == null) {
                Log.e(TAG, "PhotoManager PM_CODE_PHOTO data is null");
                DoCallBackToGLThread(m_callback, false, m_save_path, m_save_file_name);
                return;
            }
            if (data.getData() == null) {
                Log.e(TAG, "PhotoManager PM_CODE_PHOTO data.getData() is null");
                DoCallBackToGLThread(m_callback, false, m_save_path, m_save_file_name);
                return;
            }
            // The picked image becomes the crop source.
            m_tmp_uri = data.getData();
            startPhotoZoom(); 
        }
        else if (resultCode != Activity.RESULT_OK
            && (requestCode == PM_CODE_CAMERA || requestCode == PM_CODE_ZOOM)) {
            // A cancelled camera or crop leaves no new picture, whatever file is already there.
            Log.e(TAG, "PhotoManager camera or crop cancelled");
            DoCallBackToGLThread(m_callback, false, m_save_path, m_save_file_name);
        }
        else if (requestCode == PM_CODE_CAMERA) {
            // On success the camera has written m_tmp_uri, set in openCamera, which is the crop
            // source.
            startPhotoZoom();
        } else if (requestCode == PM_CODE_ZOOM) { 
            try {
                // Opening the output checks that the crop wrote the file; a missing file throws
                // FileNotFoundException, an IOException, and reports failure. The decoded bitmap
                // is not kept.
                InputStream in = m_activity.getContentResolver().openInputStream(m_uri);
                BitmapFactory.decodeStream(in);  
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG, "PhotoManager PM_CODE_ZOOM  bitmap is null");
                DoCallBackToGLThread(m_callback, false, m_save_path, m_save_file_name);
                return;
            } 
            Log.e(TAG, "PhotoManager 图片已经保存，通知c++层");
            DoCallBackToGLThread(m_callback, true, m_save_path, m_save_file_name);
        }    
    }

    private static void DoCallBackToGLThread(final long callback, 
    final boolean ret, final String save_path, final String save_file_name) {
        // The slot is freed only for the pending callback, so rejecting a second request leaves
        // the first running. The arguments were read before ResetCall, so nulling the fields does
        // not change what is reported.
        if (callback == m_callback) ResetCall();
        m_activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // Runs later on the GL thread with the captured values.
                nativeOnPhotoCallBack(callback, ret, 
                save_path, save_file_name);
            }
        });
    }

    private static native void nativeOnPhotoCallBack(long callback,
    boolean ret, String save_path, String save_file_name);
}
