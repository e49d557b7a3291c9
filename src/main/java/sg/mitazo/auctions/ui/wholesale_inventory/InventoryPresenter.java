/*
 * Makes the inventory network requests through ServiceProvider and reports each result to the
 * InventoryView given at construction. Every request subscribes on the IO scheduler and delivers
 * on the main thread, so view callbacks can touch views directly. The list, detail and order
 * requests show a loading state and hide it again on answer or failure; the sub-variant, analysis
 * and amount requests show none and signal failure by passing null to their callback. Each failure
 * is also sent to ErrorReporter with the request URL and an extracted message.
 */
package sg.mitazo.auctions.ui.wholesale_inventory;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.List;

import retrofit2.Response;

import sg.mitazo.auctions.api.ServiceProvider;
import sg.mitazo.auctions.config.ApiEndpoints;
import sg.mitazo.auctions.models.InventoryDetailResponse;
import sg.mitazo.auctions.models.InventoryPageResponse;
import sg.mitazo.auctions.models.OrderAmountResponse;
import sg.mitazo.auctions.models.QuantityPriceRangeResponse;
import sg.mitazo.auctions.models.VehicleVariant;
import sg.mitazo.auctions.utils.ErrorMessages;
import sg.mitazo.auctions.utils.ErrorReporter;

public class InventoryPresenter {
    /**
     * Held for the presenter's whole life; each callback calls it whenever its response arrives.
     */
    private InventoryView view;

    public InventoryPresenter(InventoryView view) {
        this.view = view;
    }

    /**
     * A response with currentPage 1 replaces the list and any other page is appended, each time
     * passing lastPage as the view's maxPage. A null response only hides the loading state.
     */
    public void fetchInventoryList(String tag, String keyword, String sort, String orderBy, int page, int pageSize) {
        view.showLoading();

        final String url = ApiEndpoints.getInventoriesListUrl();
        ServiceProvider.getService()
                .getInventoryList(url, tag, keyword, sort, orderBy, page, pageSize)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<InventoryPageResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(InventoryPageResponse page) {
                        view.hideLoading();
                        if (page != null) {
                            if (page.currentPage == 1) {
                                view.replaceInventory(page.items, page.lastPage);
                            } else {
                                view.appendInventory(page.items, page.lastPage);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.hideLoading();
                        // The error is shown to the view before it is reported.
                        view.showError(ErrorMessages.extractErrorMessage(e));

                        ErrorReporter.reportError(InventoryPresenter.class.getName(), "fetchInventoryList", "", url, ErrorMessages.extractErrorMessage(e));
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Fetches one item by id and passes its detail to updateDetail with position 0.
     */
    public void getInventoryDetail(String inventoryId) {
        view.showLoading();

        final String url = ApiEndpoints.getInventoryDetailUrl(inventoryId);
        ServiceProvider.getService()
                .getInventoryDetail(url)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<InventoryDetailResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(InventoryDetailResponse inventoryDetail) {
                        view.hideLoading();
                        if (inventoryDetail != null) {
                            view.updateDetail(inventoryDetail.inventoryDetail, 0);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.hideLoading();
                        view.showError(ErrorMessages.extractErrorMessage(e));
                        // Called after showError, so the view can react to the failure once the
                        // message is out.
                        view.onDetailFailed();

                        ErrorReporter.reportError(InventoryPresenter.class.getName(), "getInventoryDetail", "", url, ErrorMessages.extractErrorMessage(e));
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Fails by passing null to onSubVariantListLoaded, so the view receives exactly one callback
     * in either case.
     */
    public void getSubVariantList(String variantKey, String wholesaleId) {
        final String url = ApiEndpoints.getStockSubVariantsUrl();
        ServiceProvider.getService()
                .getStockSubVariants(url, variantKey, wholesaleId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<List<VehicleVariant>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<VehicleVariant> vehicleVariants) {
                        view.onSubVariantListLoaded(vehicleVariants);
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.onSubVariantListLoaded(null);
                        ErrorReporter.reportError(InventoryPresenter.class.getName(), "getSubVariantList", "", url, ErrorMessages.extractErrorMessage(e));
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * The item's analysis for a variant and sub-variant goes to onSubVariantLoaded, which receives
     * null on failure.
     */
    public void getSubVariant(String wholesaleId, String variantKey, String subVariantKey) {
        final String url = ApiEndpoints.getInventoryAnalysisUrl(wholesaleId);
        ServiceProvider.getService()
                .getInventoryAnalysis(url, wholesaleId, variantKey, subVariantKey)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<QuantityPriceRangeResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(QuantityPriceRangeResponse stockPriceRange) {
                        view.onSubVariantLoaded(stockPriceRange);
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.onSubVariantLoaded(null);
                        ErrorReporter.reportError(InventoryPresenter.class.getName(), "getSubVariantList", "", url, ErrorMessages.extractErrorMessage(e));
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Passes the response's data field to the view on success and null on failure.
     */
    public void calculateOrderAmount(int qty, String wholesaleId, String variantKey, String subVariantKey) {
        final String url = ApiEndpoints.getCalculateDepositUrl();
        ServiceProvider.getService()
                .calculateDeposit(url, qty, wholesaleId, variantKey, subVariantKey)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<OrderAmountResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(OrderAmountResponse amountResponse) {
                        view.onOrderAmountCalculated(amountResponse.data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.onOrderAmountCalculated(null);
                        ErrorReporter.reportError(InventoryPresenter.class.getName(), "calculateOrderAmount", "", url, ErrorMessages.extractErrorMessage(e));
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Shows loading while the order is placed and reports success through onOrderCreated.
     */
    public void createNewOrder(int quantity, String wholesaleId, String remarks, String variantKey, String subVariantKey, int needFinancing) {
        view.showLoading();

        final String url = ApiEndpoints.getCreateOrderUrl();
        // Argument order differs from this method's own: remarks comes after variantKey and
        // subVariantKey.
        ServiceProvider.getService()
                .createOrder(url, quantity, wholesaleId, variantKey, subVariantKey, remarks, needFinancing)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<Response<Void>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Response<Void> response) {
                        view.hideLoading();
                        // Retrofit passes non-2xx answers to onNext when the type is Response, so
                        // the status is checked here; codes 200 to 300 inclusive count as success.
                        // For a 422 the error body text goes to showError.
                        if (response.code() < 200 || response.code() > 300) {
                            try {
                                // the error body can only be read once
                                String errorBody = response.errorBody().string();
                                view.showError(errorBody);
                                ErrorReporter.reportError(InventoryPresenter.class.getName(), "createNewOrder", "", url, errorBody);

                            } catch (IOException e) {
                                // A failure to read the body takes the same path as a network
                                // error, so the view still gets a message.
                                onError(e);
                            }
                        } else {
                            view.onOrderCreated();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.hideLoading();
                        view.showError(ErrorMessages.extractErrorMessage(e));
                        ErrorReporter.reportError(InventoryPresenter.class.getName(), "createNewOrder", "", url, ErrorMessages.extractErrorMessage(e));
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }
}
