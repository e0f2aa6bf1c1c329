package ru.evdano.sort.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileOutputStream;

import ru.evdano.sort.MainApplication;

public final class ImageCache {
    public static final ImageCache INSTANCE = new ImageCache();

    /**
     * Looks for prefix + "_" + path in the files dir, adding a trailing "/" when missing. For
     * example, ("cover", "img") checks "img_cover/".
     */
    public final boolean cacheExists(String path, String prefix) {
        if (path == null) {
            return false;
        }
        try {
            String dir = MainApplication.getInstance().getApplicationContext().getFilesDir().getPath();
            if (!path.endsWith("/")) {
                path = path + "/";
            }
            File cacheFile = new File(dir, prefix + "_" + path);
            return cacheFile.exists();
        } catch (Exception error) {
            FirebaseCrashlytics.getInstance().recordException(error);
            return false;
        }
    }

    /**
     * Writes to the same file that cacheExists checks, whose name has no trailing "/". A null
     * bitmap or a missing files dir writes nothing.
     */
    public final void saveBitmap(Bitmap bitmap, String path, String prefix) {
        Context context = MainApplication.getInstance().getApplicationContext();
        try {
            String fileName = prefix + "_" + path;
            if (context.getFilesDir() != null && bitmap != null) {
                FileOutputStream outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
                // Takes everything after the first "." in the whole name. Anything other than
                // exactly "png" is stored as JPEG, and PNG ignores the quality value.
                String extension = fileName.substring(fileName.indexOf(".") + 1);
                if (TextUtils.equals(extension, "png")) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 70, outputStream);
                } else {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 70, outputStream);
                }
                outputStream.close();
            }
        } catch (Exception error) {
            FirebaseCrashlytics.getInstance().recordException(error);
        }
    }
}
