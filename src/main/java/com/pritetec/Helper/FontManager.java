package com.pritetec.Helper;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Loads an icon font from the assets folder by its file name.
 */
public class FontManager {
    public static Typeface getTypeface(Context context, String font) {
        return Typeface.createFromAsset(context.getAssets(), font);
    }
}
