package sg.mitazo.auctions.control;

import android.content.Context;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;

/**
 * Spinner which overrides {@link android.widget.AdapterView}.setSelection() by forcing
 * the OnItemSelectedListener.onItemSelected() to be called when the same item is selected
 * as the currently selected item. By default it is not called in that case.
 */
public class CustomSelectionSpinner extends AppCompatSpinner {
    /**
     * The position selected when setSelection was last called, before that call changed it, however
     * it had been selected (by code or by touch); -1 when nothing was selected.
     */
    int lastPosition = -1;

    public CustomSelectionSpinner(Context context) {
        super(context);
    }

    public CustomSelectionSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSelectionSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setSelection(int position) {
        lastPosition = getSelectedItemPosition();
        super.setSelection(position);

        // Force the spinner to call onItemSelected() when the same item is selected again; a
        // change of item gets its call from the framework.
        if (position == getSelectedItemPosition() && lastPosition == position) {
            OnItemSelectedListener listener = getOnItemSelectedListener();
            if (listener != null) {
                // The listener receives a null parent and view and an id of 0 here, so handlers
                // must not rely on them.
                listener.onItemSelected(null, null, position, 0);
            }
        }
    }
}
