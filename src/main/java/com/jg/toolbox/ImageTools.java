package com.jg.toolbox;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.OutputStream;

public class ImageTools {

    public interface BitmapSaveListener {
        void onSaveResult(boolean successful);
    }

    /**
     * True when saving to the pictures folder needs no permission (Android 10 and later) or it is
     * granted. Otherwise asks for it with request code 0 and returns false.
     */
    public static boolean checkPermission(Activity activity) {
        if (checkPermissionNoRequest(activity)) return true;
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        return false;
    }

    public static boolean checkPermissionNoRequest(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                || ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Writes the bitmap as a PNG into the pictures folder through MediaStore, off the UI thread, and
     * reports the outcome on the UI thread.
     */
    public static void saveBitmapToExternalStorage(Activity activity, Bitmap bitmap, BitmapSaveListener listener) {
        final ContentResolver resolver = activity.getContentResolver();
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean saved = false;
                try {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DISPLAY_NAME, "coloring_" + System.currentTimeMillis() + ".png");
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                    }
                    Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    if (uri != null) {
                        try (OutputStream out = resolver.openOutputStream(uri)) {
                            saved = out != null && bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        }
                    }
                } catch (Exception e) {
                    Logg.error("ImageTools", "saveBitmapToExternalStorage failed", e);
                }
                final boolean result = saved;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSaveResult(result);
                    }
                });
            }
        }).start();
    }
}
