/*
 * Shows one title and price pair as a FastAdapter row. The constructor captures title, price and a
 * bold flag. bindView copies the two strings into the holder's views and picks the price font from
 * the flag. Only the price changes weight; the title keeps its layout font.
 */
package sg.mitazo.auctions.item.adapter;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mikepenz.fastadapter.items.AbstractItem;

import java.util.List;

import sg.mitazo.auctions.R;
import sg.mitazo.auctions.utils.font.TypefaceCache;

public class OrderPaymentAdapterItem extends AbstractItem<OrderPaymentAdapterItem, OrderPaymentAdapterItem.PaymentItemViewHolder> {
    private String title;
    private String price;
    private boolean bold;


    public OrderPaymentAdapterItem(String title, String price, boolean bold) {
        this.title = title;
        this.price = price;
        this.bold = bold;
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.view_order_payment;
    }

    @Override
    public PaymentItemViewHolder getViewHolder(View v) {
        return new PaymentItemViewHolder(v);
    }

    @Override
    public void bindView(PaymentItemViewHolder holder, List<Object> payloads) {
        super.bindView(holder, payloads);
        holder.orderTitle.setText(title);
        holder.orderPrice.setText(price);
        // Both branches set a typeface, so a recycled row that showed a bold price never keeps it
        // for a non-bold item. The font name comes from a string resource, and TypefaceCache loads
        // it for the row's context.
        if(this.bold){
            Typeface boldFont = TypefaceCache.loadTypeface(holder.itemView.getContext().getResources().getString(R.string.custom_font_bold), holder.itemView.getContext());
            holder.orderPrice.setTypeface(boldFont);
        }else{
            Typeface regularFont = TypefaceCache.loadTypeface(holder.itemView.getContext().getResources().getString(R.string.custom_font_regular), holder.itemView.getContext());
            holder.orderPrice.setTypeface(regularFont);
        }

    }

    /**
     * ButterKnife fills the two fields in the constructor through the matching binding class,
     * before any bindView call.
     */
    static class PaymentItemViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.order_price)
        TextView orderPrice;

        @BindView(R.id.order_title)
        TextView orderTitle;

        public PaymentItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
