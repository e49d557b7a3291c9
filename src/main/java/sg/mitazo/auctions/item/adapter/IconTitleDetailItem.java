/*
 * Shows one SelectionOption as a list row with an icon, a label and a value. The showMetadata flag
 * picks one of two layouts, while bindView fills the same three views in either case.
 */
package sg.mitazo.auctions.item.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mikepenz.fastadapter.items.AbstractItem;

import java.util.List;

import sg.mitazo.auctions.R;
import sg.mitazo.auctions.item.SelectionOption;

public class IconTitleDetailItem extends AbstractItem<IconTitleDetailItem, IconTitleDetailItem.IconTitleDetailViewHolder> {

  private SelectionOption data;
  /**
   * Defaults to false, so the one-argument constructor uses the plain icon-title-detail layout.
   */
  private boolean showMetadata = false;

  public IconTitleDetailItem(SelectionOption data) {
    this.data = data;
  }

  public IconTitleDetailItem(SelectionOption data, boolean showMetadata) {
    this.data = data;
    this.showMetadata = showMetadata;
  }

  @Override
  public int getLayoutRes() {
    // Both layouts feed IconTitleDetailViewHolder, so each must contain itd_icon, itd_title and
    // itd_detail for the binding to succeed.
    if (showMetadata) {
      return R.layout.view_item_listing_detail_metadata;
    }
    return R.layout.view_icon_title_detail;
  }

  @Override
  public int getType() {
    return 0;
  }

  @Override
  public IconTitleDetailViewHolder getViewHolder(View v) {
    return new IconTitleDetailViewHolder(v);
  }

  @Override
  public void bindView(IconTitleDetailViewHolder holder, List payloads) {
    super.bindView(holder, payloads);
    // iconResId must name a drawable.
    holder.icon.setImageResource(data.iconResId);
    holder.title.setText(data.label);
    holder.detail.setText(data.value);
  }

  /**
   * The holder is non-static, so each holder keeps a reference to the item that created it in
   * getViewHolder.
   */
  public class IconTitleDetailViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.itd_icon)
    ImageView icon;
    @BindView(R.id.itd_title)
    TextView title;
    @BindView(R.id.itd_detail)
    TextView detail;

    public IconTitleDetailViewHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
    }
  }
}
