/*
 * Attaches the views of a bid history row to the matching fields of HistoryItem.HistoryViewHolder
 * and later detaches them, as a ButterKnife Unbinder. The constructor looks up each view id in the
 * source view and stores it in the holder. unbind drops those references, and it may run only
 * once.
 */
package sg.mitazo.auctions.item.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import sg.mitazo.auctions.R;

public class HistoryItem$HistoryViewHolder_ViewBinding implements Unbinder {
  private HistoryItem.HistoryViewHolder target;

  /**
   * Each lookup throws an exception naming the field if its id is missing from source. The typed
   * lookups also throw if the view found is of a different class. So the row layout must hold all
   * eight ids.
   */
  public HistoryItem$HistoryViewHolder_ViewBinding(HistoryItem.HistoryViewHolder target,
      View source) {
    this.target = target;

    target.bidder = Utils.findRequiredViewAsType(source, R.id.bidder_name, "field 'bidder'", TextView.class);
    target.bidderCompany = Utils.findRequiredViewAsType(source, R.id.bidder_company, "field 'bidderCompany'", TextView.class);
    target.bidderNameView = Utils.findRequiredViewAsType(source, R.id.bidder_name_view, "field 'bidderNameView'", LinearLayout.class);
    target.bidAmount = Utils.findRequiredViewAsType(source, R.id.bid_amount, "field 'bidAmount'", TextView.class);
    target.depreciation = Utils.findRequiredViewAsType(source, R.id.depreciation, "field 'depreciation'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", TextView.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextView.class);
    target.bg = Utils.findRequiredView(source, R.id.fake_bg, "field 'bg'");
  }

  @Override
  public void unbind() {
    HistoryItem.HistoryViewHolder target = this.target;
    // Clearing target first makes unbind one-shot: a second call finds null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bidder = null;
    target.bidderCompany = null;
    target.bidderNameView = null;
    target.bidAmount = null;
    target.depreciation = null;
    target.time = null;
    target.date = null;
    target.bg = null;
  }
}
