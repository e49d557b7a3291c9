/*
 * Shows an icon beside a title, both inflated from one layout, filled from XML attributes when
 * built and changed later through setters. The constructors chain down to the three-argument one,
 * which sets the icon and text from attributes and fixes the title's font and its black colour.
 */
package sg.mitazo.auctions.control;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import sg.mitazo.auctions.R;
import sg.mitazo.auctions.utils.font.TypefaceCache;

/**
 * Control encapsulating icon and title
 */
public class IconTitleView extends LinearLayout {
    private ImageView icon;
    private TextView title;

    public IconTitleView(Context context) {
        this(context, null);
    }

    public IconTitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IconTitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.inflate(context, R.layout.view_icon_title, this);

        this.icon = this.findViewById(R.id.it_icon);
        this.title = this.findViewById(R.id.it_title);

        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.IconTitleView);
        // A missing icon attribute gives resource id 0, which leaves the image empty.
        this.icon.setImageResource(arr.getResourceId(R.styleable.IconTitleView_iconTitleIcon, 0));
        this.title.setText(arr.getText(R.styleable.IconTitleView_iconTitleText));
        this.title.setTypeface(TypefaceCache.loadTypeface("HelveticaNeueLTStd-Roman.otf", context));
        // The colour is fixed here, so a text colour set in the layout is overridden.
        this.title.setTextColor(Color.BLACK);

        // Must follow the last attribute read, because the array cannot be used once it is
        // recycled.
        arr.recycle();
    }

    public void setIcon(int resid) {
        this.icon.setImageResource(resid);
    }

    public void setIconMask(int color) {
        // Tints the icon's pixels with this single colour and replaces any filter set earlier.
        this.icon.setColorFilter(color);
    }

    public void setTitle(String value) {
        this.title.setText(value);
    }
}
