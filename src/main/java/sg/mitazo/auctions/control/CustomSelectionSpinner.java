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
     * Starts at -1 so the first call with a real position never counts as a repeat and does not
     * trigger the forced callback.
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
        super.setSelection(position);

        // Force the spinner to call onItemSelected() when the same item is selected again.
        if (position == getSelectedItemPosition() && lastPosition == position) {
            OnItemSelectedListener listener = getOnItemSelectedListener();
            if (listener != null) {
                // The listener receives a null parent and view and an id of 0 here, so handlers
                // must not rely on them.
                listener.onItemSelected(null, null, position, 0);
            }
        }

        // Stored after the check so the comparison always sees the previous call's position.
        lastPosition = position;
    }
}
