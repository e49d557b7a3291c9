/*
 * Font helpers: a bold typeface loaded once and shared by the whole process, replacement of
 * Typeface's static defaults with an asset font through reflection, and a password transformation
 * that shows text unmasked.
 */
package sg.mitazo.auctions.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.method.PasswordTransformationMethod;
import android.view.View;

import java.lang.reflect.Field;

import carro.base.util.ErrorLogger;

import sg.mitazo.auctions.R;

public class FontUtils {

    /**
     * Filled on the first call to getBoldTypeface with a non-null context and reused after that; a
     * call with a null context before then returns null.
     */
    static Typeface boldTypeface;

    public static Typeface getBoldTypeface(Context context) {
        if (boldTypeface == null && context != null) {
            boldTypeface = Typeface.createFromAsset(context.getAssets(), context.getResources().getString(R.string.custom_font_bold));
        }

        return boldTypeface;
    }

    public static void overrideTypeface(Context context, String name, String fontFileName) {
        // The font file is read from the app assets, and replaceTypefaceField then swaps it into
        // the named static Typeface field, with failures only logged.
        Typeface customFontTypeface = Typeface.createFromAsset(context.getAssets(), fontFileName);
        replaceTypefaceField(name, customFontTypeface);
    }

    // Replaces one of Typeface's static default fields through reflection
    protected static void replaceTypefaceField(String fieldName, Typeface value) {
        try {
            Field field = Typeface.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(null, value);
        } catch (NoSuchFieldException e) {
            ErrorLogger.log(e);
        } catch (IllegalAccessException ex) {
            ErrorLogger.log(ex);
        }
    }

    public static class NoMaskTransformation extends PasswordTransformationMethod {
        @Override
        public CharSequence getTransformation(CharSequence source, View view) {
            // Returning the source unchanged means nothing is masked.
            return source;
        }
    }
}
