/*
 * Binds the approval detail screen's views to fields of ApprovalDetailActivity and wires its two
 * approval buttons. The constructor looks up each view by id under the given root view and stores
 * it on the activity. unbind later clears those fields and detaches both click listeners. It must
 * run after the constructor, and a second call throws.
 */
package sg.mitazo.auctions.ui.approval;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import sg.mitazo.auctions.R;

public class ApprovalDetailActivity_ViewBinding implements Unbinder {
  /**
   * Held only until unbind. Null here marks the bindings as cleared, which is how a repeated
   * unbind is detected.
   */
  private ApprovalDetailActivity target;

  /**
   * Kept so unbind can remove the listener set on the yes button, since the activity has no field
   * for this view.
   */
  private View viewYesApproval;

  private View viewNoApproval;

  public ApprovalDetailActivity_ViewBinding(final ApprovalDetailActivity target, View source) {
    this.target = target;

    // Required lookups throw if the id is missing from the layout or the view is not of the given
    // class. The quoted text names the member in that error.
    View view;
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.regDate = Utils.findRequiredViewAsType(source, R.id.reg_date, "field 'regDate'", TextView.class);
    target.awardedBidder = Utils.findRequiredViewAsType(source, R.id.awarded_bidder, "field 'awardedBidder'", TextView.class);
    target.awardedPrice = Utils.findRequiredViewAsType(source, R.id.awarded_price, "field 'awardedPrice'", TextView.class);
    target.awardedTime = Utils.findRequiredViewAsType(source, R.id.awarded_time, "field 'awardedTime'", TextView.class);
    target.awardedInfoView = Utils.findRequiredViewAsType(source, R.id.awarded_info_view, "field 'awardedInfoView'", LinearLayout.class);
    target.clickView = Utils.findRequiredViewAsType(source, R.id.auction_snippet, "field 'clickView'", RelativeLayout.class);
    target.bidHistoryTitle = Utils.findRequiredViewAsType(source, R.id.bid_history_title, "field 'bidHistoryTitle'", TextView.class);
    target.historyRecyclerView = Utils.findRequiredViewAsType(source, R.id.bid_history_recyclerview, "field 'historyRecyclerView'", RecyclerView.class);
    target.bidHistoryView = Utils.findRequiredViewAsType(source, R.id.bid_history_view, "field 'bidHistoryView'", LinearLayout.class);
    target.approvalView = Utils.findRequiredViewAsType(source, R.id.approval_view, "field 'approvalView'", LinearLayout.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    // Both buttons call the same handler and pass the clicked view. onApprovalClicked therefore
    // has to tell yes from no by that view, for example by its id.
    view = Utils.findRequiredView(source, R.id.btn_yes_approval, "method 'onApprovalClicked'");
    viewYesApproval = view;
    // The debouncing listener ignores a tap that arrives before the previous one has been handled,
    // so a quick double tap reaches onApprovalClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onApprovalClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_no_approval, "method 'onApprovalClicked'");
    viewNoApproval = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onApprovalClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ApprovalDetailActivity target = this.target;
    // A second unbind fails here instead of touching views that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image = null;
    target.title = null;
    target.regDate = null;
    target.awardedBidder = null;
    target.awardedPrice = null;
    target.awardedTime = null;
    target.awardedInfoView = null;
    target.clickView = null;
    target.bidHistoryTitle = null;
    target.historyRecyclerView = null;
    target.bidHistoryView = null;
    target.approvalView = null;
    target.swipeRefreshLayout = null;

    // Each listener's anonymous class captures the activity. Removing the listeners and dropping
    // the view references lets the views stop holding the activity.
    viewYesApproval.setOnClickListener(null);
    viewYesApproval = null;
    viewNoApproval.setOnClickListener(null);
    viewNoApproval = null;
  }
}
