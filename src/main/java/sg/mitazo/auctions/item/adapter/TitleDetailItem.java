/*
 * Displays one OrderUser entry as a read-only row, with its key in the title view and its value in
 * the detail view. The item only holds the entry. FastAdapter inflates the icon-less metadata
 * layout and builds the holder, whose constructor binds both views, then calls bindView to fill
 * them.
 */
package sg.mitazo.auctions.item.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mikepenz.fastadapter.items.AbstractItem;

import java.util.List;

import sg.mitazo.auctions.R;
import sg.mitazo.auctions.item.OrderUser;

/**
 * Read-only title - text combo
 */
public class TitleDetailItem extends AbstractItem<TitleDetailItem, TitleDetailItem.TitleDetailViewHolder> {
    private OrderUser metadata;

    private boolean showDivider = false;

    /**
     * The entry is stored as given and read at each bind, so the row shows its key and value as
     * they are at bind time.
     */
    public TitleDetailItem(OrderUser metadata) {
        this.metadata = metadata;
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.view_item_listing_detail_metadata_no_icon;
    }

    @Override
    public TitleDetailViewHolder getViewHolder(View v) {
        return new TitleDetailViewHolder(v);
    }

    @Override
    public void bindView(TitleDetailViewHolder holder, List<Object> payloads) {
        super.bindView(holder, payloads);
        // A null key or value shows as empty text, since TextView treats null as an empty string.
        holder.title.setText(metadata.key);
        holder.detail.setText(metadata.value);
    }

    public class TitleDetailViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.itd_title)
        TextView title;

        @BindView(R.id.itd_detail)
        TextView detail;

        public TitleDetailViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
