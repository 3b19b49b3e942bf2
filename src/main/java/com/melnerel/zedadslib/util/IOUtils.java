/*
 * Saves a bitmap as a PNG file inside a private app directory and returns its absolute path, or
 * null when opening or writing the file throws.
 */
package com.melnerel.zedadslib.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class IOUtils {

    public static String saveImageToInternalStorage(Context context, String parentFolder, Bitmap bitmapImage, String imageName) {
        File directory = context.getDir(parentFolder, Context.MODE_PRIVATE);
        File filePath = new File(directory, imageName);

        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(filePath);
            // PNG is lossless, so the encoder ignores the quality value of 90.
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            filePath = null;
        } finally {
            try {
                // This covers the case where an exception skipped the earlier close; closing a
                // second time after success does no harm.
                if (fos != null) fos.close();
            } catch (IOException e) {
                // Ignore
            }
        }

        return filePath != null ? filePath.getAbsolutePath() : null;
    }
}
