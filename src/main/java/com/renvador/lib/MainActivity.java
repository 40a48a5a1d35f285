package com.renvador.lib;

import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

public class MainActivity extends Cocos2dxActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Sets up the SDK as soon as the activity is created.
        SdkBase sdk = new SdkImp(this);
        SdkManager.SetSdkBase(this, sdk);
    }
}
