/*
 * Callbacks the presenter uses to show results, end loading, and open or apply handover dates.
 */
package sg.mitazo.auctions.ui.listing.calculator;

import java.util.Calendar;

import sg.mitazo.auctions.models.CalculatorResponse;

public interface CalculatorView {
    void showResult(CalculatorResponse result);

    void hideLoading();

    void setHandoverDate(Calendar calendar);

    void showDatePicker(Calendar calendar);
}
