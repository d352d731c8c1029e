/*
 * Loads typefaces from the app's assets by file name and keeps them in a static table. Later calls
 * with the same name return the same Typeface without reading the asset again.
 */
package com.gardaria.android.f.font;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class FontCache {

    private static Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

    public static Typeface getTypeface(String fontName, Context context){
        Typeface typeface = cache.get(fontName);

        if(typeface == null){
            typeface = Typeface.createFromAsset(context.getAssets(), fontName);
            cache.put(fontName, typeface);
        }

        return typeface;
    }
}
