/*
 * TextView that sets the regular custom font in each constructor, whether it is built in code or
 * inflated.
 */
package sg.mitazo.auctions.utils.font;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import sg.mitazo.auctions.R;

public class NeutraTextView extends TextView {
        public NeutraTextView(Context context) {
            super(context);
            applyFont(context);
        }

        public NeutraTextView(Context context, AttributeSet attrs) {
            super(context, attrs);
            applyFont(context);
        }

        public NeutraTextView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            applyFont(context);
        }

        private void applyFont(Context context) {
            // The asset path comes from the custom_font_regular string resource, and TypefaceCache
            // loads it once and reuses it. When loading fails the cache returns null, which is
            // passed to setTypeface as is.
            Typeface customFont = TypefaceCache.loadTypeface((context.getResources().getString(R.string.custom_font_regular)) , context);
            setTypeface(customFont);
        }
}
