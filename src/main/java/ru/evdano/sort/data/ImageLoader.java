/*
 * Fetches images, from the private file cache first and from the network on a miss, and crops them
 * to a circle with a themed ring. loadRemoteImage chains CachedBitmapLoader for lookups, Navigator
 * for the download and ImageCache for the write. Its lookups use CachedBitmapLoader's white-ring
 * rounding, while this class's own loadCachedImage uses the resource-sized red ring below.
 * isNetworkConnected and hasCachedImage are standalone checks.
 */
package ru.evdano.sort.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import ru.evdano.sort.MainApplication;
import ru.evdano.sort.Navigator;
import ru.evdano.sort.R;

public final class ImageLoader {

    public static final ImageLoader INSTANCE = new ImageLoader();

    public final Bitmap makeRoundBitmap(Bitmap src) {
        Context mainApplication = MainApplication.getInstance();
        float padding = mainApplication.getApplicationContext().getResources().getDimension(R.dimen.padding_1);
        int width = src.getWidth();
        int height = src.getHeight();
        // Radius is half the shorter side, e.g. 100x60 gives 30; padding only shifts the centre.
        int radius = Math.min(height / 2, width / 2);

        // Padding is added on each side but truncated to whole pixels, so with a padding of 2.5 px
        // the bitmap grows by 5 px in each dimension.
        Bitmap output = Bitmap.createBitmap(width + (int)(2 * padding), height + (int)(2 * padding), Bitmap.Config.ARGB_4444);
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        Canvas canvas = new Canvas(output);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(width / 2f + padding, height / 2f + padding, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // SRC_IN draws the source only inside the filled circle; the mode is cleared before the
        // ring is stroked.
        canvas.drawBitmap(src, padding, padding, paint);
        paint.setXfermode(null);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(mainApplication.getApplicationContext().getResources().getColor(R.color.red_dark));
        // Ring colour and width come from resources, unlike CachedBitmapLoader's fixed 2 px white
        // ring.
        paint.setStrokeWidth(mainApplication.getApplicationContext().getResources().getDimension(R.dimen.padding_05));
        canvas.drawCircle(width / 2f + padding, height / 2f + padding, radius, paint);

        return output;
    }

    /**
     * Tries the cache first. On a miss it downloads imagePath through Navigator, saves it via
     * ImageCache under cacheKey and prefix, then reads the cache again under imagePath. The final
     * read finds the file only when prefix + "_" + cacheKey names the same file as "images_" +
     * imagePath. Any exception gives null.
     */
    public final Bitmap loadRemoteImage(String imagePath, String cacheKey, String prefix) {
        try {
            // Mask 2 forces makeRound to true, so a cached hit comes back already rounded with a
            // white ring.
            Bitmap bitmap = CachedBitmapLoader.loadCachedImageWithDefaults(CachedBitmapLoader.INSTANCE, imagePath, false, 2, null);
            if (bitmap != null) {
                return bitmap;
            }
            InputStream inputStream = Navigator.getInstance(MainApplication.getInstance()).openStream(imagePath);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDither = false;
            options.inPurgeable = true;
            options.inInputShareable = true;
            options.inMutable = true;
            // A stream that does not decode yields null, saveBitmap then writes nothing, and the
            // second lookup misses.
            Bitmap downloadedBitmap = BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();
            ImageCache.INSTANCE.saveBitmap(downloadedBitmap, cacheKey, prefix);
            // The downloaded bitmap is not returned directly; the result is the re-read, rounded
            // cache file.
            return CachedBitmapLoader.loadCachedImageWithDefaults(CachedBitmapLoader.INSTANCE, imagePath, false, 2, null);
        } catch (Exception error) {
            // Failures to open or decode the stream are logged and give null.
            FirebaseCrashlytics.getInstance().recordException(error);
            return null;
        }
    }

    /**
     * Same steps as CachedBitmapLoader.loadCachedImage, but rounding uses this class's padded
     * red-ring version.
     */
    public final Bitmap loadCachedImage(String key, boolean makeRound) {
        if (key == null) {
            return null;
        }
        Context context = MainApplication.getInstance().getApplicationContext();
        String fileName = "images_" + key;
        FileInputStream inputStream = null;
        Bitmap result = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDither = false;
            options.inPurgeable = true;
            options.inInputShareable = true;
            options.inMutable = true;

            try {
                inputStream = context.openFileInput(fileName);
            } catch (FileNotFoundException error) {
                FirebaseCrashlytics.getInstance().recordException(error);
            }

            if (inputStream == null) {
                return null;
            }

            try {
                // decodeFileDescriptor returns null for unreadable data, and rounding is skipped
                // in that case.
                result = BitmapFactory.decodeFileDescriptor(inputStream.getFD(), null, options);
                if (makeRound && result != null) {
                    result = makeRoundBitmap(result);
                }
            } catch (IOException error) {
                FirebaseCrashlytics.getInstance().recordException(error);
            } catch (OutOfMemoryError error) {
                FirebaseCrashlytics.getInstance().recordException(error);
            } finally {
                try {
                    inputStream.close();
                } catch (IOException error) {
                    FirebaseCrashlytics.getInstance().recordException(error);
                }
            }
            return result;
        } catch (OutOfMemoryError error) {
            FirebaseCrashlytics.getInstance().recordException(error);
            return result;
        }
    }

    public final boolean isNetworkConnected(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netinfo = connectivityManager.getActiveNetworkInfo();
            // No active network gives null and thus false; a network that is still connecting also
            // counts as not connected.
            return netinfo != null && netinfo.getState() == NetworkInfo.State.CONNECTED;
        } catch (Exception error) {
            FirebaseCrashlytics.getInstance().recordException(error);
            // If the lookup itself throws, the device is treated as connected.
            return true;
        }
    }

    public final boolean hasCachedImage(String key) {
        if (key == null) {
            return false;
        }
        try {
            String path = MainApplication.getInstance().getApplicationContext().getFilesDir().getPath();
            // Slashes are removed first, so "a/b.png" checks "images_ab.png", while
            // loadCachedImage uses the key unchanged.
            String cacheKey = key.contains("/") ? key.replace("/", "") : key;
            File imageFile = new File(path, "images_" + cacheKey);
            return imageFile.exists();
        } catch (Exception error) {
            FirebaseCrashlytics.getInstance().recordException(error);
            return false;
        }
    }
}
