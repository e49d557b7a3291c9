/*
 * Shows one bid from an auction's bid history as a FastAdapter list row. The constructor captures
 * the bid, the id of a selected bid and two flags. bindView then fills the date, time, amount,
 * company, depreciation and bidder views, picks the row's background tint and wires a click on the
 * bidder area. The holder's view fields are filled by ButterKnife when the holder is built from
 * the layout returned by getLayoutRes.
 */
package sg.mitazo.auctions.item.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mikepenz.fastadapter.items.AbstractItem;

import java.util.List;

import sg.mitazo.auctions.R;
import sg.mitazo.auctions.api.AccountManager;
import sg.mitazo.auctions.item.BidHistoryItem;
import sg.mitazo.auctions.item.ListingItem;
import sg.mitazo.auctions.models.MyInfo;
import sg.mitazo.auctions.utils.DateUtils;

public class HistoryItem extends AbstractItem<HistoryItem, HistoryItem.HistoryViewHolder> {

  private BidHistoryItem bidItem;
  private boolean showHighlight;
  private boolean isFirst;
  /**
   * Id of the bid to mark: its amount is drawn in the accent colour and, when both flags are set,
   * its row gets the highlight background.
   */
  private int selectedId;
  private ListingItem listing;

  public HistoryItem(BidHistoryItem bidItem, int selectedId, ListingItem listing, boolean showHighlight, boolean isFirst) {
    this.bidItem = bidItem;
    this.selectedId = selectedId;
    this.listing = listing;
    this.showHighlight = showHighlight;
    this.isFirst = isFirst;
  }

  public BidHistoryItem getBidItem() {
    return bidItem;
  }

  @Override
  public void bindView(HistoryViewHolder holder, List payloads) {
    super.bindView(holder, payloads);
    // createdAt is split at spaces: the first part goes to the date view and the second to the
    // time view. So createdAt must hold at least one space; without one, parts[1] does not exist
    // and the access throws.
    String[] parts = bidItem.createdAt.split(" ");
    holder.date.setText(parts[0]);
    holder.time.setText(parts[1]);
    // Any fractional part of bidAmount is dropped by intValue before formatting.
    holder.bidAmount.setText(DateUtils.formatAmount(bidItem.bidAmount.intValue()));

    holder.bidderCompany.setText(!TextUtils.isEmpty(bidItem.bidderCompany) ? bidItem.bidderCompany : "-");
    if (bidItem.id.equals(selectedId)) {
      holder.bidAmount.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.colorAccent));
    } else {
      holder.bidAmount.setTextColor(Color.BLACK);
    }

    if (!TextUtils.isEmpty(bidItem.depreciation)) {
      holder.depreciation.setText(bidItem.depreciation);
    } else {
      holder.depreciation.setText("");
    }

    // The bidder's own rows show "You" instead of the name, found by comparing the bidder name
    // with the MyInfo returned by AccountManager.
    MyInfo me = AccountManager.getMyInfo(null);
    if (me != null) {
      if (me.name.equals(bidItem.bidder)) {
        holder.bidder.setText("You");
      } else {
        holder.bidder.setText(bidItem.bidder);
      }
    }

    // There are two highlight modes. With isFirst and showHighlight both true, only the selected
    // bid is tinted; otherwise rows whose userId matches the current MyInfo are tinted. A colour
    // of 0 is fully transparent and clears a tint left on a reused holder.
    if (isFirst && showHighlight) {
      if (bidItem.id.equals(selectedId)) {
        holder.bg.setBackgroundColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.color_bid_history));
      } else {
        holder.bg.setBackgroundColor(0);
      }
    } else {
      if (me != null) {
        if (me.userId.equals(bidItem.userId)) {
          holder.bg.setBackgroundColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.color_bid_history));
        } else {
          holder.bg.setBackgroundColor(0);
        }
      }
    }

    // Tapping the bidder area sends the contact through LocalBroadcastManager, with the same
    // string used as both action and extra key, so a receiver must register for that action. With
    // no contact the listener is removed, so a reused holder does not keep the previous row's
    // listener.
    if (!TextUtils.isEmpty(bidItem.bidderContact)) {
      holder.bidderNameView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Broadcast the bidder's contact to local listeners
          Intent intent = new Intent(String.valueOf(9073));
          intent.putExtra(String.valueOf(9073), bidItem.bidderContact);
          LocalBroadcastManager.getInstance(holder.itemView.getContext()).sendBroadcast(intent);
        }
      });
    } else {
      holder.bidderNameView.setOnClickListener(null);
    }
  }

  @Override
  public HistoryViewHolder getViewHolder(View view) {
    return new HistoryViewHolder(view);
  }

  public static class HistoryViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.bidder_name)
    TextView bidder;
    @BindView(R.id.bidder_company)
    TextView bidderCompany;
    @BindView(R.id.bidder_name_view)
    LinearLayout bidderNameView;
    @BindView(R.id.bid_amount)
    TextView bidAmount;
    @BindView(R.id.depreciation)
    TextView depreciation;
    @BindView(R.id.time)
    TextView time;
    @BindView(R.id.date)
    TextView date;
    @BindView(R.id.fake_bg)
    View bg;

    HistoryViewHolder(View view) {
      super(view);
      ButterKnife.bind(this, view);
    }
  }

  @Override
  public int getLayoutRes() {
    return R.layout.view_latest_3_history;
  }

  @Override
  public int getType() {
    return 0;
  }
}
