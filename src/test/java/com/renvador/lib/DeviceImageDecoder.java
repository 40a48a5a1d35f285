package com.renvador.lib;

import android.graphics.ImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

/**
 * Plays the device's image decoder for files (MediaStore.Images.Media.insertImage reads one):
 * Robolectric's decoder lacks SDK 35's file entry, so the file is read as a stream.
 */
@Implements(value = ImageDecoder.class, isInAndroidSdk = false)
public class DeviceImageDecoder extends ShadowImageDecoder {
    @Implementation
    protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source src) throws IOException {
        return nCreate(new FileInputStream(fd), new byte[8192], preferAnimation, src);
    }
}
