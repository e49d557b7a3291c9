/*
 * Reads the CustomFont attributes from a view's XML and applies the app's bold typeface to a
 * TextView.
 */
package sg.mitazo.auctions.utils.font;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import sg.mitazo.auctions.R;
import sg.mitazo.auctions.utils.FontUtils;

public class FontApplier {
    public static void applyCustomFont(TextView customFontTextView,Context context,AttributeSet attrs){
        TypedArray attributeArray = context.obtainStyledAttributes(
                attrs,
                R.styleable.CustomFont);

        // Index 0 is the first attribute declared in the CustomFont styleable; getString gives
        // null when the XML does not set it.
        String fontName = attributeArray.getString(0);
        setFont(customFontTextView,fontName,context);
        // Recycled after use so the TypedArray goes back to the framework's pool; it must not be
        // read after this.
        attributeArray.recycle();
    }

    // fontName is not used; the typeface always comes from FontUtils
    public static void setFont(TextView textView, String fontName, Context context){
        Typeface typeface = FontUtils.getBoldTypeface(context);
        // A null typeface leaves the view's current one unchanged.
        if(typeface != null){
            textView.setTypeface(typeface);
        }
    }
}
