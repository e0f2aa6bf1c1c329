/*
 * Loads bitmaps saved in app-private storage and can crop them to a circle with a thin white ring.
 * loadCachedImageWithDefaults resolves its flag mask and delegates to loadCachedImage, which opens
 * the file, decodes it and optionally passes the result through makeRoundBitmap. I/O and
 * out-of-memory errors are logged to Crashlytics.
 */
package ru.evdano.sort.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import ru.evdano.sort.MainApplication;

public final class CachedBitmapLoader {

    public static final CachedBitmapLoader INSTANCE = new CachedBitmapLoader();

    public final Bitmap makeRoundBitmap(Bitmap src) {
        int width = src.getWidth();
        int height = src.getHeight();
        // The circle fits the shorter side, so a 100x60 bitmap gets radius 30.
        int radius = Math.min(height / 2, width / 2);

        // The output is 4 px wider and taller so the source sits at offset 2 and the ring is not
        // clipped; ARGB_4444 keeps 4 bits per channel.
        Bitmap output = Bitmap.createBitmap(width + 4, height + 4, Bitmap.Config.ARGB_4444);
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        Canvas canvas = new Canvas(output);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(width / 2f + 2f, height / 2f + 2f, radius, paint);
        // SRC_IN keeps source pixels only where the filled circle was drawn, so the corners stay
        // transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(src, 2f, 2f, paint);
        paint.setXfermode(null);
        // A 2 px white stroke over the same circle draws the border ring.
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2f);
        canvas.drawCircle(width / 2f + 2f, height / 2f + 2f, radius, paint);

        return output;
    }

    // Bit 2 of the mask selects the default (true) for makeRound.
    public static Bitmap loadCachedImageWithDefaults(CachedBitmapLoader loader, String key, boolean makeRound, int defaultsMask, Object unused) {
        // With mask 0 the caller's makeRound is used as passed; bit 2 overrides it to true.
        if ((defaultsMask & 2) != 0) {
            makeRound = true;
        }
        return loader.loadCachedImage(key, makeRound);
    }

    /**
     * Reads the bitmap stored in app-private storage under "images_" + key. Returns null for
     * a null key, a missing file or a failed decode. Those errors are logged to Crashlytics
     * instead of thrown.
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

            // A missing file has already been logged above, so the method just returns null.
            if (inputStream == null) {
                return null;
            }

            try {
                result = BitmapFactory.decodeFileDescriptor(inputStream.getFD(), null, options);
                // Rounding applies only when decoding succeeded, since decodeFileDescriptor
                // returns null for unreadable data.
                if (result != null && makeRound) {
                    result = makeRoundBitmap(result);
                }
            } catch (IOException error) {
                FirebaseCrashlytics.getInstance().recordException(error);
            } catch (OutOfMemoryError error) {
                FirebaseCrashlytics.getInstance().recordException(error);
            } finally {
                try {
                    // Once the stream is open it is closed here in every case, including after a
                    // failed decode.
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
}
