/*
 * Fills the view fields of a BidItem.BidViewHolder from one inflated row view, and clears them
 * again on unbind. The constructor looks up each view by its resource id. image and title must
 * exist, and the lookup throws if either is absent. Every other field may end up null, so one
 * holder class serves several row layouts. unbind may run only once per binding: a second call
 * throws because the holder reference is already gone.
 */
package sg.mitazo.auctions.item.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import sg.mitazo.auctions.R;

public class BidItem$BidViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being filled; unbind sets it to null, which is how a repeated unbind is detected.
   */
  private BidItem.BidViewHolder holder;

  public BidItem$BidViewHolder_ViewBinding(BidItem.BidViewHolder holder, View view) {
    this.holder = holder;

    // Required lookup: a layout without R.id.image or R.id.title makes this constructor throw, so
    // every layout used with this holder needs both ids.
    holder.image = Utils.findRequiredViewAsType(view, R.id.image, "field 'image'", ImageView.class);
    holder.title = Utils.findRequiredViewAsType(view, R.id.title, "field 'title'", TextView.class);
    // Optional lookups leave the field null when the id is missing from the layout; the quoted
    // string names the field in any type-mismatch error.
    holder.opc = Utils.findOptionalViewAsType(view, R.id.opc, "field 'opc'", TextView.class);
    holder.textCarPlate = Utils.findOptionalViewAsType(view, R.id.text_car_plate, "field 'textCarPlate'", TextView.class);
    holder.textMileage = Utils.findOptionalViewAsType(view, R.id.text_mileage, "field 'textMileage'", TextView.class);
    holder.textRegDate = Utils.findOptionalViewAsType(view, R.id.text_reg_date, "field 'textRegDate'", TextView.class);
    holder.highest = Utils.findOptionalViewAsType(view, R.id.text_highest, "field 'highest'", TextView.class);
    holder.textHighestBid = Utils.findOptionalViewAsType(view, R.id.text_highest_bid, "field 'textHighestBid'", TextView.class);
    holder.textDealer = Utils.findOptionalViewAsType(view, R.id.text_dealer, "field 'textDealer'", TextView.class);
    holder.timeElapsed = Utils.findOptionalViewAsType(view, R.id.text_time_start, "field 'timeElapsed'", TextView.class);
    holder.textDueDate = Utils.findOptionalViewAsType(view, R.id.text_due_date, "field 'textDueDate'", TextView.class);
    holder.redDot = Utils.findOptionalViewAsType(view, R.id.red_dot, "field 'redDot'", TextView.class);
    // Plain findViewById with no type check, so any View with this id is accepted and an absent
    // one leaves null.
    holder.lineSeparator = view.findViewById(R.id.view);
    holder.colorIndicator = Utils.findOptionalViewAsType(view, R.id.color_indicator, "field 'colorIndicator'", RelativeLayout.class);
    holder.textIndicator = Utils.findOptionalViewAsType(view, R.id.text_indicator, "field 'textIndicator'", ImageView.class);
    holder.textIndicatorText = Utils.findOptionalViewAsType(view, R.id.text_indicator_text, "field 'textIndicatorText'", TextView.class);
    holder.locationFrom = Utils.findOptionalViewAsType(view, R.id.text_location_from, "field 'locationFrom'", TextView.class);
    holder.locationTo = Utils.findOptionalViewAsType(view, R.id.text_location_to, "field 'locationTo'", TextView.class);
    holder.timeEnd = Utils.findOptionalViewAsType(view, R.id.text_time_end, "field 'timeEnd'", TextView.class);
    holder.driver = Utils.findOptionalViewAsType(view, R.id.text_driver, "field 'driver'", TextView.class);
  }

  @Override
  public void unbind() {
    // Copied to a local so the field can be cleared before the holder's views are released.
    BidItem.BidViewHolder holder = this.holder;
    if (holder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.holder = null;

    // Dropping each view reference lets the row's views be released while the holder object itself
    // lives on.
    holder.image = null;
    holder.title = null;
    holder.opc = null;
    holder.textCarPlate = null;
    holder.textMileage = null;
    holder.textRegDate = null;
    holder.highest = null;
    holder.textHighestBid = null;
    holder.textDealer = null;
    holder.timeElapsed = null;
    holder.textDueDate = null;
    holder.redDot = null;
    holder.lineSeparator = null;
    holder.colorIndicator = null;
    holder.textIndicator = null;
    holder.textIndicatorText = null;
    holder.locationFrom = null;
    holder.locationTo = null;
    holder.timeEnd = null;
    holder.driver = null;
  }
}
