package com.solvara.diaoyu.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Reads image files at a bounded size.
 */
public class ImageFactory {
    /**
     * The width in pixels of the image file, read from its header only; -1 when it is no image.
     */
    public static int getImageWidth(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outWidth;
    }

    /**
     * The image file scaled down to at most the given width, keeping its proportions; null when it
     * is no image.
     */
    public static Bitmap getimageByWidth(String path, float width) {
        int imageWidth = getImageWidth(path);
        if (imageWidth <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (imageWidth / (options.inSampleSize * 2) >= width) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null || bitmap.getWidth() <= width) {
            return bitmap;
        }
        int height = Math.round(bitmap.getHeight() * width / bitmap.getWidth());
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, (int) width, Math.max(height, 1), true);
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }
}
