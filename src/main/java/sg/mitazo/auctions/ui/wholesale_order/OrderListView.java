/*
 * Callbacks a presenter uses to drive an order list screen: loading state, error text,
 * single-order detail, and page results that either replace or extend the list.
 */
package sg.mitazo.auctions.ui.wholesale_order;

import java.util.List;

import sg.mitazo.auctions.item.OrderItem;
import sg.mitazo.auctions.item.StockDeposit;

public interface OrderListView {
    void appendOrders(List<StockDeposit> orders, int lastPage);

    void replaceOrders(List<StockDeposit> orders, int lastPage);

    void showOrderDetail(OrderItem orderItem);

    void showDetailError();

    void showLoading();

    void hideLoading();

    void showError(String errorMessage);
}
