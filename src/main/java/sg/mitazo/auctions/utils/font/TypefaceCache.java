/*
 * Keeps one Typeface per asset path for the app's lifetime, so each font file is read from assets
 * once.
 */
package sg.mitazo.auctions.utils.font;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class TypefaceCache {

    private static HashMap<String, Typeface> cache = new HashMap<String, Typeface>();

    public static Typeface loadTypeface(String fontName, Context context) {
        Typeface typeFace = cache.get(fontName);
        if (typeFace == null) {
            try {
                typeFace = Typeface.createFromAsset(context.getAssets(), fontName);
            } catch (Exception e) {
                // A failed load returns null and stores nothing, so the next call for that path
                // tries again.
                return null;
            }
            cache.put(fontName, typeFace);
        }
        return typeFace;
    }

}
