/*
 * Cocos2d-x main activity that sets up the helper managers in onCreate, then forwards each
 * lifecycle callback to SdkManager and PushManager, activity results to SdkManager and
 * PhotoManager, and focus changes to PushManager.
 */
package com.renvador.lib;

import android.content.Intent;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

public class MainActivity extends Cocos2dxActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        InfoManager.Init(this);
        // PhotoManager keeps this activity and uses it in every later call, so it must be set
        // before native code opens the gallery or camera.
        PhotoManager.Init(this);
        SdkBase sdk = new SdkImp(this);
        // The SDK implementation is registered here, before onStart forwards any lifecycle event
        // to SdkManager.
        SdkManager.SetSdkBase(this, sdk);
        PushManager.onCreate();
    }

    @Override
    protected void onStart(){
        super.onStart();
        SdkManager.onStart();
        PushManager.onStart();
    }

    @Override
    protected void onResume(){
        super.onResume();
        SdkManager.onResume();
        PushManager.onResume();
    }

    @Override
    protected void onPause(){
        super.onPause();
        SdkManager.onPause();
        PushManager.onPause();
    }

    @Override
    protected void onStop(){
        super.onStop();
        SdkManager.onStop();
        PushManager.onStop();
    }

    @Override
    protected void onRestart(){
        super.onRestart();
        SdkManager.onRestart();
        PushManager.onRestart();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        SdkManager.onDestroy();
        PushManager.onDestory();
    }

    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        SdkManager.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        SdkManager.onActivityResult(requestCode, resultCode, data);
        // Both receive every result; PhotoManager acts only on its own request codes 1 to 3 and
        // ignores the rest.
        PhotoManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus){
        super.onWindowFocusChanged(hasFocus);
        PushManager.OnFocusChange(hasFocus);
    }
}
