/*
 * Drives PhotoManager's pick, camera and crop flows through ShadowActivity. Each open starts an
 * intent, the test answers with receiveResult, and the outcome comes back as nativeOnPhotoCallBack
 * (callback id, success, directory, file name). A crop counts as a success only if the target file
 * exists afterwards. SavePhoto is checked separately, against Robolectric's media store. All files
 * live in a TemporaryFolder.
 */
package com.renvador.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PhotoManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void pickedImageIsCroppedAndReported() throws Exception {
        ShadowActivity s = shadowOf(Host.start());
        String dir = tmp.getRoot().getPath();
        PhotoManager.openPhoto(100, 80, dir, "p.png", 7);
        Intent pick = s.getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // one flow at a time
        PhotoManager.openPhoto(100, 80, dir, "q.png", 8);
        Host.idle();
        assertArrayEquals(new Object[] {8L, false, dir, "q.png"}, NativeCalls.of("nativeOnPhotoCallBack").get(0));

        Uri picked = Uri.parse("content://media/external/images/media/5");
        // The picked content URI becomes the crop's input data, as the next assertions show.
        s.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = s.getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(picked, crop.getData());
        // The crop is told to write straight to dir/p.png.
        assertEquals(Uri.fromFile(new File(dir, "p.png")), crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // The file is created before the crop result arrives, because the result intent is null
        // and success is judged by the file being there.
        tmp.newFile("p.png");
        s.receiveResult(crop, Activity.RESULT_OK, null);
        Host.idle();
        // Index 1, because index 0 is the refusal for id 8.
        assertArrayEquals(new Object[] {7L, true, dir, "p.png"}, NativeCalls.of("nativeOnPhotoCallBack").get(1));
    }

    @Test
    public void cameraGoesThroughTmpFileAndFailuresReportFalse() throws Exception {
        ShadowActivity s = shadowOf(Host.start());
        String dir = tmp.getRoot().getPath();
        PhotoManager.openCamera(100, 80, dir, "c.png", 10);
        Intent cam = s.getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
        // The camera writes to the target name plus ".tmp" in the same directory, and that file is
        // then the crop's input.
        Uri shot = Uri.fromFile(new File(dir, "c.png.tmp"));
        assertEquals(shot, cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        s.receiveResult(cam, Activity.RESULT_OK, null);
        Intent crop = s.getNextStartedActivity();
        assertEquals(shot, crop.getData());
        // Creating c.png stands for the crop's output, so flow 10 reports true.
        tmp.newFile("c.png");
        s.receiveResult(crop, Activity.RESULT_OK, null);
        // a pick with no data, then a crop that wrote no file
        PhotoManager.openPhoto(100, 80, dir, "n.png", 11);
        // A cancelled pick with no data reports false for id 11 and starts no crop.
        s.receiveResult(s.getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        PhotoManager.openCamera(100, 80, dir, "m.png", 12);
        s.receiveResult(s.getNextStartedActivity(), Activity.RESULT_OK, null);
        // Camera and crop both return OK, but m.png is never created, so id 12 reports false.
        s.receiveResult(s.getNextStartedActivity(), Activity.RESULT_OK, null);
        // a cancelled camera: no crop, and the old c.png is not reported
        PhotoManager.openCamera(100, 80, dir, "c.png", 13);
        s.receiveResult(s.getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        // Nothing more was started, so a cancelled camera ends the flow without a crop.
        assertNull(s.getNextStartedActivity());
        Host.idle();
        // The four calls come in the order the flows ended: 10, 11, 12, 13.
        List<Object[]> calls = NativeCalls.of("nativeOnPhotoCallBack");
        assertArrayEquals(new Object[] {10L, true, dir, "c.png"}, calls.get(0));
        assertArrayEquals(new Object[] {11L, false, dir, "n.png"}, calls.get(1));
        assertArrayEquals(new Object[] {12L, false, dir, "m.png"}, calls.get(2));
        assertArrayEquals(new Object[] {13L, false, dir, "c.png"}, calls.get(3));
    }

    @Test
    public void savePhotoReportsGalleryPath() throws Exception {
        Host.start();
        File img = tmp.newFile("s.png");
        try (FileOutputStream out = new FileOutputStream(img)) {
            // Writes a real 4x4 PNG so that SavePhoto has decodable image content.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PhotoManager.SavePhoto(img.getPath(), 9);
        PhotoManager.SavePhoto(new File(tmp.getRoot(), "missing.png").getPath(), 10);
        Host.idle();
        List<Object[]> calls = NativeCalls.of("nativeOnPhotoCallBack");
        // Only the first three elements are compared; the fourth is the gallery path chosen by the
        // media store.
        assertArrayEquals(new Object[] {9L, true, img.getPath()}, Arrays.copyOf(calls.get(0), 3));
        // Robolectric's media store holds the gallery copy at the reported path.
        assertTrue(new File((String) calls.get(0)[3]).length() > 0);
        // A missing source file gives false; its other arguments are not checked.
        assertEquals(false, calls.get(1)[1]);
    }
}
