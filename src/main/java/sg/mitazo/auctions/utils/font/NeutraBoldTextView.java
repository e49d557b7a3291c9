/*
 * TextView that sets the bold custom font in each constructor, whether it is built in code or
 * inflated.
 */
package sg.mitazo.auctions.utils.font;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import sg.mitazo.auctions.R;

public class NeutraBoldTextView extends TextView {
        public NeutraBoldTextView(Context context) {
            super(context);
            applyFont(context);
        }

        public NeutraBoldTextView(Context context, AttributeSet attrs) {
            super(context, attrs);
            applyFont(context);
        }

        public NeutraBoldTextView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            applyFont(context);
        }

        private void applyFont(Context context) {
            // The asset path comes from the custom_font_bold string resource, and TypefaceCache
            // loads it once and reuses it. When loading fails the cache returns null, which is
            // passed to setTypeface as is.
            Typeface customFont = TypefaceCache.loadTypeface((context.getResources().getString(R.string.custom_font_bold)), context);
            setTypeface(customFont);
        }

}
