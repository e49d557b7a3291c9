/*
 * Binds the award detail screen's views to fields of AwardDetailActivity and wires the award
 * button to onAwardClicked. Most views are required. Car plate, mileage, OPC, the snippet, the
 * no-bid view, the red dot and both empty-text labels are optional and stay null when the layout
 * lacks them, so the activity must null-check those. unbind clears every field and the one
 * listener, and it may run only once.
 */
package sg.mitazo.auctions.ui.award;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import sg.mitazo.auctions.R;

public class AwardDetailActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind. A null value tells unbind the bindings are
   * already gone.
   */
  private AwardDetailActivity target;

  /**
   * The award button's view, kept so unbind can detach its listener from the same view.
   */
  private View viewAward;

  public AwardDetailActivity_ViewBinding(final AwardDetailActivity target, View source) {
    this.target = target;

    View view;
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    // An optional lookup returns null instead of throwing when the id is absent. It still throws
    // if the view exists with a class other than TextView.
    target.carPlate = Utils.findOptionalViewAsType(source, R.id.car_plate, "field 'carPlate'", TextView.class);
    target.mileage = Utils.findOptionalViewAsType(source, R.id.mileage, "field 'mileage'", TextView.class);
    target.regDate = Utils.findRequiredViewAsType(source, R.id.reg_date, "field 'regDate'", TextView.class);
    target.opc = Utils.findOptionalViewAsType(source, R.id.opc, "field 'opc'", TextView.class);
    target.boughtPrice = Utils.findRequiredViewAsType(source, R.id.award_car_bought, "field 'boughtPrice'", TextView.class);
    target.boughtTime = Utils.findRequiredViewAsType(source, R.id.bought_time, "field 'boughtTime'", TextView.class);
    target.boughtLocation = Utils.findRequiredViewAsType(source, R.id.bought_location, "field 'boughtLocation'", TextView.class);
    // The field name and the id differ here: bidHistoryTitle is bound to the award_bid_to view.
    target.bidHistoryTitle = Utils.findRequiredViewAsType(source, R.id.award_bid_to, "field 'bidHistoryTitle'", TextView.class);
    target.historyRecyclerView = Utils.findRequiredViewAsType(source, R.id.bid_history_recyclerview, "field 'historyRecyclerView'", RecyclerView.class);
    target.bidHistoryView = Utils.findRequiredViewAsType(source, R.id.bid_history_view, "field 'bidHistoryView'", LinearLayout.class);
    target.awardedView = Utils.findRequiredViewAsType(source, R.id.awarded_view, "field 'awardedView'", LinearLayout.class);
    target.clickView = Utils.findOptionalViewAsType(source, R.id.auction_snippet, "field 'clickView'", RelativeLayout.class);
    target.awardView = Utils.findRequiredViewAsType(source, R.id.award_view, "field 'awardView'", RelativeLayout.class);
    target.noBidView = Utils.findOptionalViewAsType(source, R.id.no_bid_view, "field 'noBidView'", RelativeLayout.class);
    target.redDot = Utils.findOptionalViewAsType(source, R.id.red_dot, "field 'redDot'", TextView.class);
    target.instruction = Utils.findRequiredViewAsType(source, R.id.instruction, "field 'instruction'", LinearLayout.class);
    target.empty = Utils.findOptionalViewAsType(source, R.id.empty_text_title, "field 'empty'", TextView.class);
    target.emptyHead = Utils.findOptionalViewAsType(source, R.id.empty_text_head, "field 'emptyHead'", TextView.class);
    target.bidder = Utils.findRequiredViewAsType(source, R.id.bidder, "field 'bidder'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", TextView.class);
    target.bidAmount = Utils.findRequiredViewAsType(source, R.id.bid_amount, "field 'bidAmount'", TextView.class);
    target.company = Utils.findRequiredViewAsType(source, R.id.company, "field 'company'", TextView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    // The button is both a field and a click target. It is found once as a plain View, then cast
    // for the field. castView throws if the view is not a TextView.
    view = Utils.findRequiredView(source, R.id.btn_award, "field 'btnAward' and method 'onAwardClicked'");
    target.btnAward = Utils.castView(view, R.id.btn_award, "field 'btnAward'", TextView.class);
    viewAward = view;
    // onAwardClicked takes no argument because only this one view triggers it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAwardClicked();
      }
    });
    // The progress bar is required, so a layout without the loading id fails the whole binding.
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    AwardDetailActivity target = this.target;
    // Throws on a second call, because the first call has already nulled this.target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image = null;
    target.title = null;
    target.carPlate = null;
    target.mileage = null;
    target.regDate = null;
    target.opc = null;
    target.boughtPrice = null;
    target.boughtTime = null;
    target.boughtLocation = null;
    target.bidHistoryTitle = null;
    target.historyRecyclerView = null;
    target.bidHistoryView = null;
    target.awardedView = null;
    target.clickView = null;
    target.awardView = null;
    target.noBidView = null;
    target.redDot = null;
    target.instruction = null;
    target.empty = null;
    target.emptyHead = null;
    target.bidder = null;
    target.time = null;
    target.bidAmount = null;
    target.company = null;
    target.swipeRefreshLayout = null;
    target.btnAward = null;
    target.loading = null;

    // The listener captures the activity. Detaching it and nulling viewAward drops the binding's
    // last hold on both.
    viewAward.setOnClickListener(null);
    viewAward = null;
  }
}
