package ru.evdano.sort.wat.utils;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Loads the typeface for the game
 */
public final class FontLoader {

    /**
     * The class holds no state, so one shared instance serves every caller.
     */
    public static final FontLoader INSTANCE = new FontLoader();

    /**
     * @param context of the calling class
     * Loads typeface from the assets folder
     * @return typeface for the game
     */
    public final Typeface loadTypeface(Context context) {
        // Each call reads the font from assets again; the path must match a file in the assets
        // folder.
        return Typeface.createFromAsset(context.getAssets(), "fonts/BalsamiqSans-Bold.ttf");
    }
}
