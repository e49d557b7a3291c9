/*
 * Renders one stock deposit as a row of a FastAdapter list. The adapter asks the item for its
 * layout and view holder, and the holder's constructor binds its views through ButterKnife.
 * bindView then fills those views from the wrapped StockDeposit: number, formatted date, title,
 * photo, status, and the deposit and quantity lines. Those two lines take their prefixes from
 * server-configured labels, with built-in English fallbacks.
 */
package sg.mitazo.auctions.item.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mikepenz.fastadapter.items.AbstractItem;

import java.util.Date;
import java.util.List;

import sg.mitazo.auctions.R;
import sg.mitazo.auctions.config.ConfigManager;
import sg.mitazo.auctions.item.StockDeposit;
import sg.mitazo.auctions.models.ConfigurationResponse;
import sg.mitazo.auctions.utils.DateUtils;

public class OrderAdapterItem extends AbstractItem<OrderAdapterItem, OrderAdapterItem.OrderAdapterItemViewHolder>{

    private StockDeposit order;

    /**
     * Returns the deposit's stockId, the same value shown in the order number view.
     */
    public String getOrderNo() {
        return order.stockId;
    }

    public OrderAdapterItem(StockDeposit orderItem) {
        this.order = orderItem;
    }

    //The type ID for this item
    @Override
    public int getType() {
        return 0;
    }

    //The layout to be used for this type of item
    @Override
    public int getLayoutRes() {
        return R.layout.item_order;
    }

    //The viewHolder used for this item
    @Override
    public OrderAdapterItemViewHolder getViewHolder(View v) {
        return new OrderAdapterItemViewHolder(v);
    }

    @Override
    public void bindView(OrderAdapterItemViewHolder holder, List<Object> payloads) {
        super.bindView(holder, payloads);

        holder.orderNo.setText(order.stockId);


        // createdAt is parsed with the API format and shown again in the display format. If
        // anything fails, the stack trace is logged and orderDate is cleared, so that a recycled
        // row shows no other order's date.
        try {
            Date date = DateUtils.getApiDateFormat().parse(order.createdAt);
            holder.orderDate.setText(DateUtils.getDisplayDateFormat().format(date));
        }catch (Exception e){
            e.printStackTrace();
            holder.orderDate.setText("");
        }

        holder.title.setText(order.orderInventoryMeta.title);

        // fitCenter scales the photo to fit inside the image view without cropping, and the
        // placeholder shows while the download runs.
        RequestOptions options = new RequestOptions()
                .fitCenter()
                .placeholder(R.mipmap.picture_placeholder);

        // Glide ties the request to the row's context and loads asynchronously; targeting
        // holder.img replaces any earlier request still pending on a recycled row.
        Glide.with(holder.itemView.getContext())
                .load(order.orderInventoryMeta.photo)
                .apply(options)
                .into(holder.img);



        // Underscores become spaces and the result is upper-cased, so a status of
        // "pending_payment" shows as "PENDING PAYMENT".
        holder.depositStatus.setText(order.status.replace("_"," ").toUpperCase());

        // A configured label is used only when it exists and is non-empty; otherwise the English
        // prefix applies. A label of "Deposit Paid" with an amount of 500 reads "Deposit Paid:
        // 500".
        ConfigurationResponse.ScreenDisplayLabel label = ConfigManager.getOrderLabel("label.deposit");
        if (label != null && !TextUtils.isEmpty(label.label)) {
            holder.deposit.setText(label.label + ": " + order.depositAmount);
        } else {
            holder.deposit.setText("Deposit: " + order.depositAmount);
        }

        label = ConfigManager.getOrderLabel("label.quantity");
        if (label != null && !TextUtils.isEmpty(label.label)) {
            // The unit follows the count: quantity 1 gives "1 car", quantity 3 gives "3 cars".
            holder.qty.setText(label.label + ": " + order.quantity + (order.quantity > 1 ? " cars" : " car"));

        } else {
            holder.qty.setText("Quantity: " + order.quantity +
                    (order.quantity > 1 ? " cars" : " car"));
        }


    }

    /**
     * ButterKnife fills the annotated fields in the constructor, so they are set before bindView
     * first runs.
     */
    static class OrderAdapterItemViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.image)
        ImageView img;

        @BindView(R.id.order_no)
        TextView orderNo;

        @BindView(R.id.order_date)
        TextView orderDate;

        @BindView(R.id.title)
        TextView title;

        @BindView(R.id.deposit_indicator)
        RelativeLayout depositIndicator;

        @BindView(R.id.deposit_status)
        TextView depositStatus;

        @BindView(R.id.qty)
        TextView qty;

        @BindView(R.id.deposit)
        TextView deposit;

        public OrderAdapterItemViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
