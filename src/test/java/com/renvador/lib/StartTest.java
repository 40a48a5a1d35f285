package com.renvador.lib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startInitsTheBridgesAndForwardsResults() {
        MainActivity activity = Host.start();
        assertEquals("Renvador", InfoManager.GetAndroidInfo("AppName"));

        PhotoManager.openPhoto(100, 100, "/sdcard", "p.png", 9L);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        Host.idle();
        assertEquals("[9, false, /sdcard, p.png]", java.util.Arrays.toString(NativeCalls.of("nativeOnPhotoCallBack").get(0)));
    }
}
