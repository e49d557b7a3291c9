/*
 * Button that takes the app's bold typeface through FontApplier when inflated from XML.
 */
package sg.mitazo.auctions.utils.font;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class ButtonNeutra extends Button {

    /**
     * Without attributes no font is applied, so a button built in code keeps the default font.
     */
    public ButtonNeutra(Context context) {
        super(context);
    }

    public ButtonNeutra(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontApplier.applyCustomFont(this, context, attrs);
    }

    public ButtonNeutra(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        FontApplier.applyCustomFont(this, context, attrs);
    }

}
