package com.renvador.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ShareManagerTest {
    @Test
    public void sharesTextAndImageThroughChooser() {
        ShadowActivity s = shadowOf(Host.start());
        ShareManager.DoShare("hi", "", 3);
        Intent chooser = s.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("hi", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("text/plain", send.getType());

        ShareManager.DoShare("pic", "/data/shot.png", 4);
        send = s.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The path is passed as a file URI built with Uri.fromFile.
        assertEquals(Uri.fromFile(new File("/data/shot.png")), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("image/*", send.getType());
        Host.idle();
        // Both ids report true although no result is ever delivered back to the activity, so
        // success is reported without waiting for the chooser.
        assertArrayEquals(new Object[] {3L, true}, NativeCalls.of("nativeOnShareCallBack").get(0));
        assertArrayEquals(new Object[] {4L, true}, NativeCalls.of("nativeOnShareCallBack").get(1));
    }
}
