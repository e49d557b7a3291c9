/*
 * Fetches order data for an OrderListView and reports back through its callbacks. Each load shows
 * loading and requests the endpoint URL from ApiEndpoints through the shared service on the io
 * scheduler. Results arrive on the Android main thread, where loading is hidden before data or
 * errors are handed over. Errors are shown to the view and also sent to ErrorReporter with the URL
 * and an operation name.
 */
package sg.mitazo.auctions.ui.wholesale_order;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import sg.mitazo.auctions.api.ServiceProvider;
import sg.mitazo.auctions.config.ApiEndpoints;
import sg.mitazo.auctions.models.ItemDetailResponse;
import sg.mitazo.auctions.models.PagedItemsResponse;
import sg.mitazo.auctions.utils.ErrorMessages;
import sg.mitazo.auctions.utils.ErrorReporter;

public class OrderListPresenter {

    private OrderListView view;

    public OrderListPresenter(OrderListView view) {
        this.view = view;
    }

    /**
     * The page argument is final so the observer can read it when the response arrives; each
     * response passes its lastPage to the view so paging can stop. A null response only hides
     * loading and leaves the list as it is.
     */
    public void loadOrderList(String tag, String sort, String orderBy, final int page, int pageSize) {
        view.showLoading();
        final String url = ApiEndpoints.getOrdersListUrl();
        // ServiceProvider.getService() supplies the API client; the URL is kept in a final local
        // so the error handler can report it.
        ServiceProvider.getService().getOrderList(url, tag, sort, orderBy, page, pageSize)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new Observer<PagedItemsResponse>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(PagedItemsResponse response) {
                        view.hideLoading();
                        if (response != null) {
                            // the first page replaces the list, later pages are appended
                            if (page == 1) {
                                view.replaceOrders(response.items, response.lastPage);
                            } else {
                                view.appendOrders(response.items, response.lastPage);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.hideLoading();
                        view.showError(ErrorMessages.extractErrorMessage(e));

                        ErrorReporter.reportError(OrderListPresenter.class.getName(), "getOrderList", "", url, ErrorMessages.extractErrorMessage(e));
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Fetches one order's details; on success response.itemDetail goes to showOrderDetail, and on
     * failure the error is shown and then showDetailError is called.
     */
    public void loadOrderDetail(String orderId) {
        view.showLoading();
        final String url = ApiEndpoints.getOrderDetailUrl(orderId);
        ServiceProvider.getService().getOrderDetail(url)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new Observer<ItemDetailResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ItemDetailResponse response) {
                        view.hideLoading();
                        if (response != null) {
                            view.showOrderDetail(response.itemDetail);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.hideLoading();
                        view.showError(ErrorMessages.extractErrorMessage(e));

                        view.showDetailError();
                        ErrorReporter.reportError(OrderListPresenter.class.getName(), "getSingleOrderDetail", "", url, ErrorMessages.extractErrorMessage(e));
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
