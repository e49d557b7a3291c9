/*
 * Wires an AuctionDetailActivity to the views under a given root view. The constructor looks up
 * each view by its layout id, casts it to the expected widget class and stores it in the matching
 * field of the activity. It also attaches a click listener to the submit button that calls the
 * activity's onSubmitClick. unbind reverses this by nulling every field it set and detaching that
 * listener. The binding holds the activity until unbind, so the two calls must happen in that
 * order, and unbind may run only once.
 */
package sg.mitazo.auctions.ui.listing;

import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import sg.mitazo.auctions.R;

public class AuctionDetailActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; a null value here is how unbind detects a second
   * call.
   */
  private AuctionDetailActivity target;

  /**
   * Own reference to the submit button, kept because unbind nulls target.btnSubmit before it
   * detaches the click listener.
   */
  private View submitButtonView;

  /**
   * Any id missing from source, or a view of the wrong class, makes the lookup throw at once, so
   * the layout must contain every one of these ids. The quoted strings only name the field (and
   * method) in that error message.
   */
  public AuctionDetailActivity_ViewBinding(final AuctionDetailActivity target, View source) {
    this.target = target;

    View view;
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.carPlate = Utils.findRequiredViewAsType(source, R.id.car_plate, "field 'carPlate'", TextView.class);
    target.mileage = Utils.findRequiredViewAsType(source, R.id.mileage, "field 'mileage'", TextView.class);
    target.regDate = Utils.findRequiredViewAsType(source, R.id.reg_date, "field 'regDate'", TextView.class);
    target.highestBidTitle = Utils.findRequiredViewAsType(source, R.id.highest_bid_title, "field 'highestBidTitle'", TextView.class);
    target.makeOfferTitle = Utils.findRequiredViewAsType(source, R.id.make_offer_title, "field 'makeOfferTitle'", TextView.class);
    target.bidTermNCondition = Utils.findRequiredViewAsType(source, R.id.bid_tnc, "field 'bidTermNCondition'", TextView.class);
    target.highestBid = Utils.findRequiredViewAsType(source, R.id.highest_bid, "field 'highestBid'", TextView.class);
    target.editOffer = Utils.findRequiredViewAsType(source, R.id.edit_offer, "field 'editOffer'", EditText.class);
    // Looked up untyped first so the same view can serve both as the btnSubmit field and as the
    // host of the click listener.
    view = Utils.findRequiredView(source, R.id.btn_submit, "field 'btnSubmit' and method 'onSubmitClick'");
    target.btnSubmit = Utils.castView(view, R.id.btn_submit, "field 'btnSubmit'", TextView.class);
    submitButtonView = view;
    // The debouncing listener drops a second click that arrives before it re-arms, so a quick
    // double tap fires onSubmitClick once. The anonymous class captures target, which is why
    // unbind must detach it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSubmitClick();
      }
    });
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", ProgressBar.class);
    target.opc = Utils.findRequiredViewAsType(source, R.id.opc, "field 'opc'", TextView.class);
    target.keyStatTitle = Utils.findRequiredViewAsType(source, R.id.key_stat_title, "field 'keyStatTitle'", TextView.class);
    target.redDot = Utils.findRequiredViewAsType(source, R.id.red_dot, "field 'redDot'", TextView.class);
    target.submitView = Utils.findRequiredViewAsType(source, R.id.submit_view, "field 'submitView'", RelativeLayout.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", NestedScrollView.class);
    target.bidHistoryTitle = Utils.findRequiredViewAsType(source, R.id.bid_history_title, "field 'bidHistoryTitle'", TextView.class);
    target.timeHeader = Utils.findRequiredViewAsType(source, R.id.time_header, "field 'timeHeader'", TextView.class);
    target.historyRecyclerView = Utils.findRequiredViewAsType(source, R.id.bid_history_recyclerview, "field 'historyRecyclerView'", RecyclerView.class);
    target.bidHistoryView = Utils.findRequiredViewAsType(source, R.id.bid_history_view, "field 'bidHistoryView'", LinearLayout.class);
    target.bidView = Utils.findRequiredViewAsType(source, R.id.bid_view, "field 'bidView'", LinearLayout.class);
    target.yourBid = Utils.findRequiredViewAsType(source, R.id.your_bid, "field 'yourBid'", TextView.class);
    target.depre = Utils.findRequiredViewAsType(source, R.id.depre, "field 'depre'", TextView.class);
    target.highestBidView = Utils.findRequiredViewAsType(source, R.id.highest_bid_view, "field 'highestBidView'", LinearLayout.class);
    target.keyRecyclerView = Utils.findRequiredViewAsType(source, R.id.key_recycler_view, "field 'keyRecyclerView'", RecyclerView.class);
    target.bidParentView = Utils.findRequiredViewAsType(source, R.id.bid_parent_view, "field 'bidParentView'", LinearLayout.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    // Copied to a local so the field can be cleared before the views are released.
    AuctionDetailActivity target = this.target;
    // A second unbind finds the field already null and fails here instead of touching the views
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image = null;
    target.title = null;
    target.carPlate = null;
    target.mileage = null;
    target.regDate = null;
    target.highestBidTitle = null;
    target.makeOfferTitle = null;
    target.bidTermNCondition = null;
    target.highestBid = null;
    target.editOffer = null;
    target.btnSubmit = null;
    target.loading = null;
    target.opc = null;
    target.keyStatTitle = null;
    target.redDot = null;
    target.submitView = null;
    target.scrollView = null;
    target.bidHistoryTitle = null;
    target.timeHeader = null;
    target.historyRecyclerView = null;
    target.bidHistoryView = null;
    target.bidView = null;
    target.yourBid = null;
    target.depre = null;
    target.highestBidView = null;
    target.keyRecyclerView = null;
    target.bidParentView = null;
    target.mSwipeRefreshLayout = null;

    // Removing the listener drops the activity reference that the button held through the captured
    // target.
    submitButtonView.setOnClickListener(null);
    submitButtonView = null;
  }
}
