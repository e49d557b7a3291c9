/*
 * Shows one ordered product as a list row with its title, price, quantity, subtotal, photo and a
 * block of option lines. All values arrive through the constructor as ready-made strings and
 * option lists. bindView writes them into the holder, and buildAttributesText turns the two option
 * lists into one multi-line text.
 */
package sg.mitazo.auctions.item.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mikepenz.fastadapter.items.AbstractItem;

import java.util.ArrayList;
import java.util.List;

import sg.mitazo.auctions.R;
import sg.mitazo.auctions.item.OrderItem;

public class ItemOrderedAdapterItem extends AbstractItem<ItemOrderedAdapterItem, ItemOrderedAdapterItem.ItemOrderedAdapterItemViewHolder> {
  private String sku;
  private String photoUrl;
  private String title;
  private String price;
  private String quantity;
  private String subtotal;
  /**
   * Either option list may be null; buildAttributesText skips a null list.
   */
  private List<OrderItem.OrderDetailRow> selectedOptions;
  private List<OrderItem.OrderDetailRow> extraOptions;

  public ItemOrderedAdapterItem(String sku, String photoUrl, String title, String price, String quantity, String subtotal,
                                List<OrderItem.OrderDetailRow> selectedOptions, List<OrderItem.OrderDetailRow> extraOptions) {
    this.sku = sku;
    this.photoUrl = photoUrl;
    this.title = title;
    this.price = price;
    this.quantity = quantity;
    this.subtotal = subtotal;
    this.selectedOptions = selectedOptions;
    this.extraOptions = extraOptions;
  }

  @Override
  public int getType() {
    return 0;
  }

  @Override
  public int getLayoutRes() {
    return R.layout.view_ordered_item;
  }

  @Override
  public ItemOrderedAdapterItemViewHolder getViewHolder(View v) {
    return new ItemOrderedAdapterItemViewHolder(v);
  }

  @Override
  public void bindView(ItemOrderedAdapterItemViewHolder holder, List payloads) {
    super.bindView(holder, payloads);
    holder.itemTitle.setText(title);
    holder.itemPrice.setText(price);
    // A quantity of "2" is shown as "Quantity: 2".
    holder.itemQty.setText("Quantity: " + quantity);
    holder.itemSubtotal.setText(subtotal);

    holder.itemStockMeta.setText(buildAttributesText());

    RequestOptions options = new RequestOptions()
      .fitCenter().placeholder(R.mipmap.picture_placeholder);

    // Glide loads photoUrl into the image, fitted inside its bounds, with the placeholder shown
    // while loading.
    Glide.with(holder.itemView.getContext())
      .load(photoUrl)
      .apply(options)
      .into(holder.img);

  }

  /**
   * Joins the extra options first, then the selected options, as one "label : value" line each
   * with a trailing newline. For extra [Colour/Red] and selected [Size/M], the result is "Colour :
   * Red\nSize : M\n". With both lists null or empty, the result is the empty string. StringBuilder
   * appends a null label or value as the text null.
   */
  private String buildAttributesText() {
    List<OrderItem.OrderDetailRow> allOptions = new ArrayList<>();
    if (extraOptions != null) {
      allOptions.addAll(extraOptions);
    }
    if (selectedOptions != null) {
      allOptions.addAll(selectedOptions);
    }
    StringBuilder sb = new StringBuilder();
    for (OrderItem.OrderDetailRow item : allOptions) {
      sb.append(item.label).append(" : ").append(item.value).append("\n");
    }

    return sb.toString();
  }

  static class ItemOrderedAdapterItemViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.img)
    ImageView img;
    @BindView(R.id.item_title)
    TextView itemTitle;
    @BindView(R.id.item_price)
    TextView itemPrice;
    @BindView(R.id.item_qty)
    TextView itemQty;
    @BindView(R.id.item_total_price)
    TextView itemSubtotal;
    @BindView(R.id.item_stock_meta)
    TextView itemStockMeta;

    public ItemOrderedAdapterItemViewHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
    }
  }
}
