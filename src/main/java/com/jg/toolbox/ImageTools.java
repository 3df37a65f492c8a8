package com.jg.toolbox;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Environment;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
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
     * Writes the bitmap as a PNG into the pictures folder off the UI thread, has the media scanner
     * index it, and reports the outcome on the UI thread.
     */
    public static void saveBitmapToExternalStorage(Activity activity, Bitmap bitmap, BitmapSaveListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean saved = false;
                File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                File file = new File(dir, "coloring_" + System.currentTimeMillis() + ".png");
                try (OutputStream out = new FileOutputStream(file)) {
                    saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                } catch (IOException e) {
                    Logg.error("ImageTools", "saveBitmapToExternalStorage failed", e);
                }
                if (saved) {
                    MediaScannerConnection.scanFile(activity, new String[]{file.getPath()}, null, null);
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
