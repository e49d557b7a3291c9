/*
 * Keeps the handover date in one shared Calendar, opens the date picker through the view, and
 * sends calculation requests. A picked date flows through setDate, view.setHandoverDate and the
 * activity's calculate, then reaches calculate here. That method formats the same calendar as
 * yyyy-MM-dd and sends it as the last request field. The request subscribes on the io scheduler,
 * and its result or error reaches the view on the main thread.
 */
package sg.mitazo.auctions.ui.listing.calculator;

import android.text.TextUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import carro.base.util.ErrorLogger;
import sg.mitazo.auctions.api.CalculatorApi;
import sg.mitazo.auctions.config.ApiEndpoints;
import sg.mitazo.auctions.models.CalculatorResponse;
import sg.mitazo.auctions.utils.DateUtils;

public class CalculatorPresenterImpl implements CalculatorPresenter {
    private CalculatorView view;
    /**
     * Starts at now and is updated by setDate and loadHandoverDate, so each request carries the
     * date most recently shown or picked.
     */
    private Calendar calendar;
    private SimpleDateFormat dateFormat;

    public CalculatorPresenterImpl(CalculatorView view) {
        this.view = view;
        calendar = Calendar.getInstance();
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    }

    @Override
    public void calculate(String price, String depreciation,
                          String ARF, String registeredDate) {
        // Named currentDate but taken from the shared calendar, so it is the handover date, which
        // is today until one is picked.
        String currentDate = dateFormat.format(calendar.getTime());

        CalculatorApi.getCalculatorService()
                .calculate(ApiEndpoints.getDepreciationCalculatorUrl(), price, depreciation,
                        ARF, registeredDate, currentDate)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object result) {
                        // Hands the response to the view, which either shows it or returns its
                        // price and closes, depending on stayOpen.
                        showResponse((CalculatorResponse) result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are reported and the button comes back; showResult is not called.
                        ErrorLogger.log(e.getLocalizedMessage());
                        view.hideLoading();
                    }

                    @Override
                    public void onComplete() {
                    }

                    private void showResponse(CalculatorResponse result) {
                        view.showResult(result);
                    }
                });
    }

    @Override
    public void setDate(int year, int month, int day) {
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        view.setHandoverDate(calendar);
    }

    @Override
    public void loadHandoverDate(String date) {
        try {
            // Empty text resets to now. Text that fails to parse leaves the calendar as it was,
            // and the picker still opens.
            if (!TextUtils.isEmpty(date)) {
                calendar.setTime(DateUtils.getDisplayDateFormat().parse(date));
            } else {
                calendar = Calendar.getInstance();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        view.showDatePicker(calendar);
    }
}
