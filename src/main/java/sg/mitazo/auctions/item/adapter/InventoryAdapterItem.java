/*
 * Shows one InventoryItem as a list row with a photo, title, description and stock line. bindView
 * loads the photo through Glide and chooses the stock text and colour from availableStock,
 * preferring labels from ConfigManager over built-in text. getWholesaleId and getAvailableStock
 * pass the item's id and stock count to callers.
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

import java.util.List;

import sg.mitazo.auctions.R;
import sg.mitazo.auctions.config.ConfigManager;
import sg.mitazo.auctions.item.InventoryItem;
import sg.mitazo.auctions.models.ConfigurationResponse;

public class InventoryAdapterItem extends AbstractItem<InventoryAdapterItem, InventoryAdapterItem.WholesaleItemViewHolder> {
  private InventoryItem inventoryItem;

  public String getWholesaleId() {
    return inventoryItem.wholesaleId;
  }

  public int getAvailableStock() {
    return inventoryItem.availableStock;
  }

  public InventoryAdapterItem(InventoryItem item) {
    this.inventoryItem = item;
  }

  @Override
  public int getType() {
    return 0;
  }

  @Override
  public int getLayoutRes() {
    return R.layout.item_inventory;
  }

  @Override
  public WholesaleItemViewHolder getViewHolder(View view) {
    return new WholesaleItemViewHolder(view);
  }

  @Override
  public void bindView(WholesaleItemViewHolder holder, List payloads) {
    super.bindView(holder, payloads);
    holder.title.setText(inventoryItem.title);
    // An empty or null description sets empty text explicitly, so a reused holder does not keep
    // the previous row's text.
    if (!TextUtils.isEmpty(inventoryItem.description)) {
      holder.desc.setText(inventoryItem.description);
    } else {
      holder.desc.setText("");
    }
    RequestOptions options = new RequestOptions()
      .fitCenter().placeholder(R.mipmap.picture_placeholder);

    // fitCenter scales the photo to fit inside the view, and the placeholder covers the load time.
    Glide.with(holder.itemView)
      .load(inventoryItem.photo)
      .apply(options)
      .into(holder.img);
    // Only a positive stock counts as in stock; zero or a negative value takes the out-of-stock
    // branch. With a configured quantity label "Qty" and 5 in stock, the text is "Qty 5". Without
    // that label, the qty_title string is joined to the number with no space added, so any
    // separator must be part of that string.
    if (inventoryItem.availableStock > 0) {
      final ConfigurationResponse.ScreenDisplayLabel qtyLabel = ConfigManager.getInventoryLabel("label.quantity");
      if (qtyLabel != null && !TextUtils.isEmpty(qtyLabel.label)) {
        holder.qty.setText(qtyLabel.label + " " + inventoryItem.availableStock);
      } else {
        holder.qty.setText(holder.itemView.getContext().getString(R.string.qty_title) + inventoryItem.availableStock);
      }
      holder.qty.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.colorAccent));
    } else {
      // A missing or empty configured label falls back to the fixed text "Out of Stock", drawn in
      // the red_flag colour.
      final ConfigurationResponse.ScreenDisplayLabel oosLabel = ConfigManager.getInventoryLabel("label.out_of_stock");
      if (oosLabel != null && !TextUtils.isEmpty(oosLabel.label)) {
        holder.qty.setText(oosLabel.label);
      } else {
        holder.qty.setText("Out of Stock");
      }
      holder.qty.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.red_flag));
    }
  }

  static class WholesaleItemViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.image)
    ImageView img;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.desc)
    TextView desc;
    @BindView(R.id.qty)
    TextView qty;

    @BindView(R.id.color_indicator)
    RelativeLayout colorIndicator;
    @BindView(R.id.text_indicator_text)
    TextView textIndicatorText;

    public WholesaleItemViewHolder(View view) {
      super(view);
      ButterKnife.bind(this, view);
    }
  }
}
