/*
 * Binds a NewAuctionDetailActivity to the views under a root view. Each layout id is looked up,
 * checked against the expected widget class and stored in the activity's field. Two click
 * listeners are installed: one calls onSubmitClick from the submit button, and one calls
 * onViewMoreClicked from the view-more container. unbind nulls every bound field and then detaches
 * both listeners, using its own two references for that last step. Construction must come before
 * unbind, and unbind throws if it is repeated.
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

public class NewAuctionDetailActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind uses its null state to reject a repeat call.
   */
  private NewAuctionDetailActivity target;

  /**
   * Held so unbind can clear the submit listener after target.btnSubmit has already been nulled.
   */
  private View submitButtonView;

  /**
   * Same role for the view_btn container, whose listener calls onViewMoreClicked.
   */
  private View viewMoreButtonView;

  /**
   * Every lookup throws if source lacks the id or holds a different widget class, so a layout
   * missing any of these views fails at construction rather than on later use.
   */
  public NewAuctionDetailActivity_ViewBinding(final NewAuctionDetailActivity target, View source) {
    this.target = target;

    View view;
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.regDate = Utils.findRequiredViewAsType(source, R.id.reg_date, "field 'regDate'", TextView.class);
    target.regDateText = Utils.findRequiredViewAsType(source, R.id.reg_date_text, "field 'regDateText'", TextView.class);
    target.makeOfferTitle = Utils.findRequiredViewAsType(source, R.id.make_offer_title, "field 'makeOfferTitle'", TextView.class);
    target.bidTermNCondition = Utils.findRequiredViewAsType(source, R.id.bid_tnc, "field 'bidTermNCondition'", TextView.class);
    target.editOffer = Utils.findRequiredViewAsType(source, R.id.edit_offer, "field 'editOffer'", EditText.class);
    // Fetched as a plain View first so one reference serves the typed field, the stored
    // submitButtonView and the listener.
    view = Utils.findRequiredView(source, R.id.btn_submit, "field 'btnSubmit' and method 'onSubmitClick'");
    target.btnSubmit = Utils.castView(view, R.id.btn_submit, "field 'btnSubmit'", TextView.class);
    submitButtonView = view;
    // Debounced so a burst of taps yields one onSubmitClick; the listener captures target, so it
    // must be removed in unbind.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSubmitClick();
      }
    });
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", ProgressBar.class);
    target.submitView = Utils.findRequiredViewAsType(source, R.id.submit_view, "field 'submitView'", RelativeLayout.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", NestedScrollView.class);
    target.bidHistoryTitle = Utils.findRequiredViewAsType(source, R.id.bid_history_title, "field 'bidHistoryTitle'", TextView.class);
    target.timeHeader = Utils.findRequiredViewAsType(source, R.id.time_header, "field 'timeHeader'", TextView.class);
    target.historyRecyclerView = Utils.findRequiredViewAsType(source, R.id.bid_history_recyclerview, "field 'historyRecyclerView'", RecyclerView.class);
    target.bidHistoryView = Utils.findRequiredViewAsType(source, R.id.bid_history_view, "field 'bidHistoryView'", LinearLayout.class);
    target.depre = Utils.findRequiredViewAsType(source, R.id.depre, "field 'depre'", TextView.class);
    target.additionalNote = Utils.findRequiredViewAsType(source, R.id.additional_note, "field 'additionalNote'", TextView.class);
    target.viewIcon = Utils.findRequiredViewAsType(source, R.id.view_icon, "field 'viewIcon'", ImageView.class);
    target.viewText = Utils.findRequiredViewAsType(source, R.id.view_text, "field 'viewText'", TextView.class);
    target.keyRecyclerView = Utils.findRequiredViewAsType(source, R.id.key_recycler_view, "field 'keyRecyclerView'", RecyclerView.class);
    target.bidParentView = Utils.findRequiredViewAsType(source, R.id.bid_parent_view, "field 'bidParentView'", LinearLayout.class);
    target.bidView = Utils.findRequiredViewAsType(source, R.id.bid_view, "field 'bidView'", LinearLayout.class);
    target.additionalKeyRecyclerView = Utils.findRequiredViewAsType(source, R.id.additional_key_recycler_view, "field 'additionalKeyRecyclerView'", RecyclerView.class);
    // viewBtn is a RelativeLayout, not a button widget, yet takes clicks through the same
    // debounced listener; castView rejects any other view class at this id.
    view = Utils.findRequiredView(source, R.id.view_btn, "field 'viewBtn' and method 'onViewMoreClicked'");
    target.viewBtn = Utils.castView(view, R.id.view_btn, "field 'viewBtn'", RelativeLayout.class);
    viewMoreButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewMoreClicked();
      }
    });
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    // Read into a local and the field nulled first, so a second unbind throws at the check instead
    // of clearing an already released activity.
    NewAuctionDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image = null;
    target.title = null;
    target.regDate = null;
    target.regDateText = null;
    target.makeOfferTitle = null;
    target.bidTermNCondition = null;
    target.editOffer = null;
    target.btnSubmit = null;
    target.loading = null;
    target.submitView = null;
    target.scrollView = null;
    target.bidHistoryTitle = null;
    target.timeHeader = null;
    target.historyRecyclerView = null;
    target.bidHistoryView = null;
    target.depre = null;
    target.additionalNote = null;
    target.viewIcon = null;
    target.viewText = null;
    target.keyRecyclerView = null;
    target.bidParentView = null;
    target.bidView = null;
    target.additionalKeyRecyclerView = null;
    target.viewBtn = null;
    target.mSwipeRefreshLayout = null;

    // Both listeners are removed so neither view keeps a reference to the activity after unbind.
    submitButtonView.setOnClickListener(null);
    submitButtonView = null;
    viewMoreButtonView.setOnClickListener(null);
    viewMoreButtonView = null;
  }
}
