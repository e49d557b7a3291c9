package sg.mitazo.auctions;

/**
 * Attribute arrays for context.obtainStyledAttributes(attrs, int[]) in the app's custom views. Each
 * array lists the attributes in the index order its caller reads them (aapt's R.styleable arrays are
 * sorted by attribute id, so they are not used). The attributes are declared in res/values/attrs.xml
 * in this same order, so aapt gives them ascending ids and each array is also sorted.
 */
public final class AttrStyleables {

    private AttrStyleables() {
    }

    public static final class Styleable {

        private Styleable() {
        }

        /** control.UploadFieldView; index 0 is not read. */
        public static final int[] UploadFieldView = {
                R.attr.fieldLabel,          // 0
                R.attr.fieldInputType,      // 1 getInt: raw input type
                R.attr.fieldImeOptions,     // 2 getInt: ime options
                R.attr.fieldAllCaps,        // 3 getBoolean
                R.attr.fieldCurrencyPrefix, // 4 getBoolean
                R.attr.fieldPicker,         // 5 getBoolean: date (and time) picker
                R.attr.fieldMultiLine,      // 6 getBoolean
                R.attr.fieldMaxLength,      // 7 getInt
                R.attr.fieldMaxLines,       // 8 getInt
                R.attr.fieldNoMask,         // 9 getBoolean
                R.attr.fieldKey,            // 10 getString: configuration key
                R.attr.fieldType            // 11 getString: "spinner" or "edit"
        };

        /** control.IconEditView; index 5 is not read. */
        public static final int[] IconEditView = {
                R.attr.fieldInputType,       // 0 getInt: raw input type
                R.attr.fieldImeOptions,      // 1 getInt: ime options
                R.attr.fieldAllCaps,         // 2 getBoolean
                R.attr.iconEditDrawableLeft, // 3 getResourceId: drawable inside the field
                R.attr.iconEditHint,         // 4 getText / getResourceId: hint string resource
                R.attr.iconEditText,         // 5
                R.attr.iconEditIcon,         // 6 getResourceId: icon image
                R.attr.fieldNoMask           // 7 getBoolean
        };

        /** control.IconTitleView. */
        public static final int[] IconTitleView = {
                R.attr.iconTitleIcon, // 0 getResourceId
                R.attr.iconTitleText  // 1 getText
        };
    }

    public static final class styleable {

        private styleable() {
        }

        /** utils.font.FontApplier. */
        public static final int[] CustomFont = {
                R.attr.customFont // 0 getString
        };
    }
}
