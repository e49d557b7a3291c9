/*
 * Actions the calculator screen asks of its presenter: running a calculation and choosing the
 * handover date.
 */
package sg.mitazo.auctions.ui.listing.calculator;

public interface CalculatorPresenter {
    void calculate(String price, String depreciation,
                   String ARF, String registeredDate);

    void setDate(int year, int month, int day);

    void loadHandoverDate(String date);
}
