package cn.finalteam.galleryfinal;

import android.content.Context;
import android.content.Intent;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.util.List;

/**
 * Stand-in for the GalleryFinal photo picker library (not served by any registry).
 * Keeps the configuration given at start and opens {@link PhotoSelectActivity}, a small picker that
 * lists the image files of the device's pictures folder; the picked files come back through the
 * caller's callback as PhotoInfo with real paths.
 */
public class GalleryFinal {

    private static CoreConfig coreConfig;
    private static int requestCode;
    private static int maxSize;
    private static OnHanlderResultCallback callback;

    public static void init(CoreConfig config) {
        coreConfig = config;
    }

    public static void openGalleryMuti(int requestCode, int maxSize, OnHanlderResultCallback callback) {
        if (coreConfig == null) {
            if (callback != null) {
                callback.onHanlderFailure(requestCode, "相册未初始化");
            }
            return;
        }
        GalleryFinal.requestCode = requestCode;
        GalleryFinal.maxSize = maxSize;
        GalleryFinal.callback = callback;
        Context context = coreConfig.getContext();
        Intent intent = new Intent(context, PhotoSelectActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    static CoreConfig getCoreConfig() {
        return coreConfig;
    }

    static int getMaxSize() {
        return maxSize;
    }

    /** Hands the picker's result to the waiting callback, once. */
    static void deliver(List<PhotoInfo> photos) {
        OnHanlderResultCallback cb = callback;
        callback = null;
        if (cb == null) {
            return;
        }
        if (photos.isEmpty()) {
            cb.onHanlderFailure(requestCode, "没有选择图片");
        } else {
            cb.onHanlderSuccess(requestCode, photos);
        }
    }

    public interface OnHanlderResultCallback {
        void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList);

        void onHanlderFailure(int requestCode, String errorMsg);
    }
}
