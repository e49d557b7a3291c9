/*
 * Callbacks through which InventoryPresenter reports, on the main thread, loading state, list
 * pages, item detail, variant and price lookups, order results and errors. InventoryFragment
 * implements it for the list.
 */
package sg.mitazo.auctions.ui.wholesale_inventory;

import java.util.List;

import sg.mitazo.auctions.item.InventoryDetailItem;
import sg.mitazo.auctions.item.InventoryItem;
import sg.mitazo.auctions.models.OrderAmountResponse;
import sg.mitazo.auctions.models.QuantityPriceRangeResponse;
import sg.mitazo.auctions.models.VehicleVariant;

public interface InventoryView {
    void showLoading();

    void hideLoading();

    /**
     * maxPage is the response's last page number, which implementations compare with the page they
     * asked for to stop paging.
     */
    void replaceInventory(List<InventoryItem> items, int maxPage);

    void appendInventory(List<InventoryItem> items, int maxPage);

    void updateDetail(InventoryDetailItem item, int position);

    void onSubVariantListLoaded(List<VehicleVariant> variantList);

    void onSubVariantLoaded(QuantityPriceRangeResponse stockPriceRange);

    void onOrderAmountCalculated(OrderAmountResponse.OrderAmountDetail orderAmount);

    void showError(String errorMessage);

    void onOrderCreated();

    void onDetailFailed();

}
