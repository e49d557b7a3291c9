/*
 * Wraps an icon and a text field, inflated from one layout, in a single view that is set up from
 * its XML attributes when built and afterwards through thin pass-through methods. The constructors
 * chain down to the three-argument one. That constructor reads the styled attributes, applies each
 * one only when it is present, and then fixes the field's font and size. Callers read trimmed
 * text, set hints and errors, or use getEdit to reach the inner EditText for anything not wrapped
 * here.
 */
package sg.mitazo.auctions.control;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import sg.mitazo.auctions.R;
import sg.mitazo.auctions.utils.FontUtils;
import sg.mitazo.auctions.utils.font.TypefaceCache;

/**
 * Control encapsulating input and icon for a textbox
 */
public class IconEditView extends LinearLayout {
    private ImageView icon;
    private EditText edit;

    public IconEditView(Context context) {
        this(context, null);
    }

    public IconEditView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IconEditView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Inflates the layout with this view as its parent, so the icon and edit children exist
        // before the lookups below.
        this.inflate(context, R.layout.view_icon_edit, this);

        this.icon = this.findViewById(R.id.icon);
        this.edit = this.findViewById(R.id.edit);
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.IconEditView);
        this.icon.setImageResource(arr.getResourceId(R.styleable.IconEditView_iconEditIcon, 0));
        this.edit.setHint(arr.getText(R.styleable.IconEditView_iconEditHint));

        // A raw input type changes only the content type the keyboard sees and leaves the field's
        // key listener as the layout set it.
        if (arr.hasValue(R.styleable.IconEditView_fieldInputType))
            this.edit.setRawInputType(arr.getInt(R.styleable.IconEditView_fieldInputType, 0));
        if (arr.hasValue(R.styleable.IconEditView_fieldImeOptions))
            this.edit.setImeOptions(arr.getInt(R.styleable.IconEditView_fieldImeOptions, EditorInfo.IME_ACTION_NEXT));
        if (arr.hasValue(R.styleable.IconEditView_iconEditDrawableLeft)) {
            Drawable mDrawable = this.getResources().getDrawable(arr.getResourceId(R.styleable.IconEditView_iconEditDrawableLeft, 0));
            // setCompoundDrawables draws the drawable at the bounds it already has, so without
            // this step the icon would not appear; here it is a fixed 40 by 40 pixel square.
            mDrawable.setBounds(0, 0, 40, 40);
            this.edit.setCompoundDrawables(mDrawable, null, null, null);
        }
        if (arr.hasValue(R.styleable.IconEditView_iconEditHint))
            this.edit.setHint(context.getString(arr.getResourceId(R.styleable.IconEditView_iconEditHint, 0)));
        if (arr.hasValue(R.styleable.IconEditView_fieldAllCaps)) {
            if (arr.getBoolean(R.styleable.IconEditView_fieldAllCaps, false)) {
                // setFilters replaces the whole filter list, so forcing capitals drops any length
                // limit the layout gave the field.
                this.edit.setFilters(new InputFilter[]{ new InputFilter.AllCaps() });
            }
        }
        if (arr.hasValue(R.styleable.IconEditView_fieldNoMask)) {
            if (arr.getBoolean(R.styleable.IconEditView_fieldNoMask, false)) {
                this.edit.setTransformationMethod(new FontUtils.NoMaskTransformation());
            }

        }
        // Runs after the attributes are applied, so this font and the 14dp size override anything
        // the layout set.
        this.edit.setTypeface(TypefaceCache.loadTypeface("HelveticaNeueLTStd-Roman.otf", context));
        this.edit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

        // Must stay after the last attribute read, because the array cannot be read once it is
        // recycled.
        arr.recycle();
    }

    public void applySingleLineInput() {
        // Replaces any input type given by the fieldInputType attribute with plain text.
        this.edit.setInputType(InputType.TYPE_CLASS_TEXT);
        this.edit.setMaxLines(1);
        this.edit.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
    }

    public String getText() {
        // Strips leading and trailing spaces, so "  ab " returns "ab" and input made only of
        // spaces returns an empty string.
        return this.edit.getText().toString().trim();
    }

    public void setText(String val) {
        this.edit.setText(val);
    }

    public EditText getEdit() {
        return this.edit;
    }

    public void centerText() {
        this.edit.setGravity(Gravity.CENTER);
    }

    public void setMaxLines(int lineCount) {
        this.edit.setMaxLines(lineCount);
    }

    public void setHint(String val) {
        this.edit.setHint(val);
    }

    public void setError(int resid) {
        this.edit.setError(this.getResources().getString(resid));
    }

    public CharSequence getError() { return this.edit.getError(); }

    /**
     * Passing null clears the error shown on the field.
     */
    public void setError(CharSequence error) { this.edit.setError(error); }
}
