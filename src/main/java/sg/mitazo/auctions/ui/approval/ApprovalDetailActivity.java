/*
 * Shows one auction awaiting the seller's approval and lets the user accept or reject the offer.
 * onCreate reads the auction id and sets up the list and pull-to-refresh, then calls loadAuction.
 * loadAuction fetches the detail in the background and fills the views back on the UI thread. It
 * keeps the response in auctionDetail, which onApprovalClicked later reads to fill the
 * confirmation dialog. Approve and reject each run off the main thread; on success they broadcast
 * a refresh and finish the screen.
 */
package sg.mitazo.auctions.ui.approval;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.Pair;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import butterknife.BindView;
import butterknife.OnClick;

import carro.base.util.ErrorLogger;
import carro.base.util.NetworkUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter;

import java.util.concurrent.Callable;

import sg.mitazo.auctions.R;
import sg.mitazo.auctions.api.AccountManager;
import sg.mitazo.auctions.api.AuctionApi;
import sg.mitazo.auctions.config.ConfigManager;
import sg.mitazo.auctions.item.AuctionItem;
import sg.mitazo.auctions.item.BidHistoryItem;
import sg.mitazo.auctions.item.ListingItem;
import sg.mitazo.auctions.item.adapter.HistoryItem;
import sg.mitazo.auctions.models.AuctionDetailResponse;
import sg.mitazo.auctions.models.ConfigurationResponse;
import sg.mitazo.auctions.models.MyInfo;
import sg.mitazo.auctions.ui.base.ToolbarActivity;
import sg.mitazo.auctions.ui.listing.AuctionDetailActivity;
import sg.mitazo.auctions.ui.listing.NewAuctionDetailActivity;
import sg.mitazo.auctions.utils.DateUtils;

public class ApprovalDetailActivity extends ToolbarActivity {

  /**
   * Read once from the "auction_id" extra; 0 means absent, and onCreate closes the screen in that
   * case.
   */
  int auctionId;

  /**
   * Held so that the background-task callbacks can reach the activity for API calls and toasts.
   */
  private Context context = this;

  @BindView(R.id.swipeRefreshLayout)
  SwipeRefreshLayout swipeRefreshLayout;

  /**
   * Cleared and refilled on every load, so one adapter instance serves all refreshes.
   */
  private FastItemAdapter<HistoryItem> historyAdapter = new FastItemAdapter<>();
  @BindView(R.id.bid_history_recyclerview)
  RecyclerView historyRecyclerView;
  @BindView(R.id.title)
  TextView title;
  @BindView(R.id.reg_date)
  TextView regDate;
  @BindView(R.id.image)
  ImageView image;

  @BindView(R.id.awarded_bidder)
  TextView awardedBidder;
  @BindView(R.id.awarded_price)
  TextView awardedPrice;
  @BindView(R.id.awarded_time)
  TextView awardedTime;
  @BindView(R.id.approval_view)
  LinearLayout approvalView;
  @BindView(R.id.awarded_info_view)
  LinearLayout awardedInfoView;
  @BindView(R.id.bid_history_view)
  LinearLayout bidHistoryView;

  @BindView(R.id.bid_history_title)
  TextView bidHistoryTitle;

  @BindView(R.id.auction_snippet)
  RelativeLayout clickView;

  private ProgressDialog progressDialog;

  private ListingItem listing;

  /**
   * Null until the first successful load; onApprovalClicked checks for null before using it.
   */
  private AuctionDetailResponse auctionDetail;

  /**
   * Kept from load to load: if a response carries no "highest" bid, the previous id (or 0) stays
   * in use.
   */
  private int highestBidId;

  @Override
  public int getLayoutId() {
    return R.layout.activity_approval_detail;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The early return stops the views and the progress dialog from being set up for an activity
    // that is already finishing.
    auctionId = getIntent().getIntExtra("auction_id", 0);
    if (auctionId == 0) {
      finish();
      return;
    }
    // The dialog is not cancelable, so the user cannot interrupt an approve or reject request; the
    // task continuations dismiss it.
    progressDialog = new ProgressDialog(this, R.style.MyDialogTheme);
    progressDialog.setIndeterminate(true);
    progressDialog.setMessage(getString(R.string.please_wait));
    progressDialog.setCancelable(false);

    applyLabels();

    historyRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    historyRecyclerView.setAdapter(historyAdapter);
    historyRecyclerView.setNestedScrollingEnabled(false);

    swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        loadAuction();
      }
    });

    loadAuction();
  }

  /**
   * Each configured label replaces the layout's text only when it exists and is non-empty;
   * otherwise the layout text stays.
   */
  private void applyLabels() {
    ConfigurationResponse.ScreenDisplayLabel title =
        ConfigManager.getCalculatorScreenLabel("label.title");

    if (title != null && !TextUtils.isEmpty(title.label)) {
      setTitle(title.label);
    }

    ConfigurationResponse.ScreenDisplayLabel label =
        ConfigManager.getCalculatorScreenLabel("label.awarded_to");

    if (label != null && !TextUtils.isEmpty(label.label)) {
      ((TextView)findViewById(R.id.awarded_label)).setText(label.label);
    }

    label = ConfigManager.getCalculatorScreenLabel("label.bid_history_title");

    if (label != null && !TextUtils.isEmpty(label.label)) {
      bidHistoryTitle.setText(label.label);
    }

    label = ConfigManager.getCalculatorScreenLabel("label.offer_title");

    if (label != null && !TextUtils.isEmpty(label.label)) {
      ((TextView)findViewById(R.id.offer_title)).setText(label.label);
    }
  }

  /**
   * Loading starts with the refresh spinner on. When offline, the spinner stops and a dialog
   * offers a retry that calls this method again.
   */
  private void loadAuction() {
    swipeRefreshLayout.setRefreshing(true);
    if (!NetworkUtils.isConnected(this)) {
      swipeRefreshLayout.setRefreshing(false);

      new MaterialDialog.Builder(this)
          .content(!TextUtils.isEmpty(ConfigManager.getMessage("no_internet"))
              ? ConfigManager.getMessage("no_internet")
              : getString(R.string.error_no_internet))
          .positiveText(R.string.try_again)
          .positiveColor(getResources().getColor(R.color.colorAccent))
          .onPositive(
              new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                  loadAuction();
                }
              })
          .negativeText(R.string.cancel)
          .negativeColor(getResources().getColor(R.color.colorAccent))
          .show();
      return;

    }

    // The network call runs on a background thread. The continuation runs on
    // Task.UI_THREAD_EXECUTOR, because it touches views.
    Task.callInBackground(new Callable() {
      @Override
      public Object call() throws Exception {
        return fetchDetail();
      }

      public AuctionDetailResponse fetchDetail() throws Exception {
        return AuctionApi.getAuctionDetail(ApprovalDetailActivity.this,
            auctionId, "approval");

      }
    }).continueWith(new Continuation() {
      @Override
      public Object then(Task task) throws Exception {
        return handleDetailResult(task);
      }

      public Void handleDetailResult(Task<AuctionDetailResponse> task) throws Exception {
        swipeRefreshLayout.setRefreshing(false);
        // Both a thrown error and a null result go through showLoadError, which leaves the screen.
        if (task.isFaulted()) {
          ErrorLogger.log(task.getError());
          showLoadError();
        } else {
          auctionDetail = task.getResult();
          if (auctionDetail == null) {
            showLoadError();
            return null;
          }

          AuctionItem auctionItem = auctionDetail.auction;
          // When the response has no auction, only the spinner is reset and the screen keeps
          // whatever it showed before.
          if (auctionItem != null) {
            listing = auctionItem.listing;
            title.setText(listing.title);

            // The list is cleared before it is refilled, so a pull-to-refresh does not duplicate
            // rows.
            historyAdapter.clear();

            if (auctionItem.auctionMeta.relatedBids != null && auctionItem.auctionMeta.relatedBids
                .get("highest") != null) {
              highestBidId = auctionItem.auctionMeta.relatedBids.get("highest").id;
            }

            // The line reads like the formatted date followed by "(5 left)" with no space between;
            // the suffix is dropped when monthsLeft is empty, and the whole line is hidden when
            // parseDateTime returns null.
            if (ListingItem.parseDateTime(listing.originalRegistrationDate) != null) {
              String originalRegistrationDate =
                  DateUtils.formatDate(ListingItem.parseDateTime(listing
                  .originalRegistrationDate));
              String monthLeft = TextUtils.isEmpty(listing.monthsLeft) ? "" : "("+listing.monthsLeft
                  +" left)";

              regDate.setText(originalRegistrationDate+monthLeft);
            } else {
              regDate.setVisibility(View.GONE);
            }

            // With an empty urlPath no load is started, and the ImageView keeps its current
            // content.
            if (!TextUtils.isEmpty(listing.urlPath)) {
              RequestOptions genericRequestOptions =
                  new RequestOptions()
                      .fitCenter()
                      .placeholder(R.mipmap.banner_placeholder)
                      .dontAnimate();

              // The uber and carroid flavours receive a full image URL; the others a CDN path
              String url = "hy".equals("uber") || "hy".equals("carroid")
                  ? listing.urlPath
                  : ConfigManager.getCdnUrl() + listing.urlPath;

              Glide
                  .with(image.getContext())
                  .load(url)
                  .apply(genericRequestOptions)
                  .into(image);
            }
            // The listener is replaced on each load. It opens the auction detail screen for this
            // auction with request code 21527.
            clickView.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                mixpanel.track("VehicleApproval-SeeAuctionDetail");
                final Intent intent;
                if ("hy".equals("uber") || "hy".equals("carroid")) {
                  intent = new Intent(ApprovalDetailActivity.this,
                      NewAuctionDetailActivity.class);
                } else {
                  intent = new Intent(ApprovalDetailActivity.this,
                      AuctionDetailActivity.class);
                }

                ActivityOptionsCompat optionsCompat = null;
                // Scene transitions need API 21 (Lollipop). The image is shared under the
                // transition name "img".
                if (image != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                  Pair<View, String> pImg = Pair.create(image, "img");
                  optionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(ApprovalDetailActivity.this, pImg);
                }

                intent.putExtra("auction_id", auctionId);

                // Without transition options, the same intent is started plainly.
                if (optionsCompat != null)
                  startActivityForResult(intent, 21527,
                      optionsCompat.toBundle());
                else
                  startActivityForResult(intent, 21527);

              }
            });

            // approvalDetail is the bid awaiting a decision. Without it, the awarded section is
            // hidden.
            if (auctionDetail.approvalDetail != null ) {
              awardedInfoView.setVisibility(View.VISIBLE);
              BidHistoryItem item  = auctionDetail.approvalDetail;
              awardedBidder.setText(item.bidder);
              MyInfo myInfo = AccountManager.getMyInfo(null);
              // If the signed-in user placed this bid, the bidder reads "You". If no account info
              // is available, the bidder's name stays.
              if (myInfo != null && myInfo.userId.equals(item.userId) ) {
                awardedBidder.setText("You");
              }

              // intValue() drops any fractional part before formatting; for example, 1500.75 is
              // formatted as 1500.
              awardedPrice.setText(DateUtils.formatPrice(item.bidAmount.intValue()));
              if (!TextUtils.isEmpty(item.awardedByName)) {
                // The awarder's name is appended as " by name" only when one is given.
                awardedTime.setText(item.awardDate + " by " + item.awardedByName);
              } else {
                awardedTime.setText(item.awardDate);
              }
            } else {
              awardedInfoView.setVisibility(View.GONE);
            }

            // historyToShow picks the rows: "all" uses allBids, "own" uses ownBid and "award" uses
            // awardedBids. Each row gets the highest bid id, the listing and the
            // "allowed_to_award_bid" action.
            if ("all"
                .equals(auctionDetail.auction.auctionMeta.historyToShow)) {
              for (BidHistoryItem history : auctionDetail.allBids) {
                historyAdapter.add(new HistoryItem(history, highestBidId, listing, true,
                    auctionItem.auctionMeta.actions.get("allowed_to_award_bid")));
              }
              historyAdapter.notifyDataSetChanged();
            } else if ("own"
                .equals(auctionDetail.auction.auctionMeta.historyToShow)) {
              for (BidHistoryItem history : auctionDetail.ownBid) {
                historyAdapter.add(new HistoryItem(history, highestBidId, listing, true,
                    auctionItem.auctionMeta.actions.get("allowed_to_award_bid")));
              }
              historyAdapter.notifyDataSetChanged();
            } else if ("award"
                .equals(auctionDetail.auction.auctionMeta.historyToShow)) {
              for (BidHistoryItem history : auctionDetail.awardedBids) {
                historyAdapter.add(new HistoryItem(history, highestBidId, listing, true,
                    auctionItem.auctionMeta.actions.get("allowed_to_award_bid")));
              }
              historyAdapter.notifyDataSetChanged();
            } else {
              bidHistoryTitle.setVisibility(View.GONE);
              bidHistoryView.setVisibility(View.GONE);
            }

            // Visibility is decided by the row count, and this overrides the branches above. An
            // empty list hides the section, an unknown historyToShow also leaves zero rows, and a
            // section hidden by an earlier load is shown again.
            if (historyAdapter.getItemCount() == 0) {
              bidHistoryTitle.setVisibility(View.GONE);
              bidHistoryView.setVisibility(View.GONE);
            } else {
              bidHistoryTitle.setVisibility(View.VISIBLE);
              bidHistoryView.setVisibility(View.VISIBLE);
            }

          }

        }
        return null;
      }
    }, Task.UI_THREAD_EXECUTOR);
  }

  /**
   * The "generic" message is shown, falling back to the built-in server error. The screen is then
   * closed through the back action.
   */
  private void showLoadError() {
    Toast.makeText(this, ConfigManager.getMessageOrDefault("generic", getString(R.string
        .error_server)), Toast.LENGTH_SHORT).show();
    onBackPressed();
  }

  /**
   * Serves both the accept and the reject button. The button's id decides the dialog text and
   * which API call runs. When offline, the retry button re-runs this method with the same clicked
   * view.
   */
  @OnClick({R.id.btn_yes_approval, R.id.btn_no_approval})
  void onApprovalClicked(final View clickedView) {
    if (!NetworkUtils.isConnected(this)) {
      new MaterialDialog.Builder(this)
          .content(!TextUtils.isEmpty(ConfigManager.getMessage("no_internet"))
              ? ConfigManager.getMessage("no_internet")
              : getString(R.string.error_no_internet))
          .positiveText(R.string.try_again)
          .onPositive(
              new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                  onApprovalClicked(clickedView);
                }
              })
          .negativeText(R.string.cancel)
          .show();
      return;

    }

    // The dialog cannot be cancelled by a tap outside it. It closes only through its own buttons
    // or after a successful request.
    final MaterialDialog confirmDialog =
        new MaterialDialog.Builder(this)
            .customView(
                R.layout.view_approval_confirmation,
                true)
            .cancelable(false)
            .build();

    final TextView descView = (TextView) confirmDialog.findViewById(R.id.desc);

    if (clickedView.getId() == R.id.btn_yes_approval) {
      ConfigurationResponse.ScreenDisplayLabel label =
          ConfigManager.getCalculatorScreenLabel("label.accept_offer");

      if (label != null && !TextUtils.isEmpty(label.label)) {
        descView.setText(label.label);
      } else {
        descView.setText(R.string.approval_accept_desc);
      }
    } else {
      ConfigurationResponse.ScreenDisplayLabel label =
          ConfigManager.getCalculatorScreenLabel("label.reject_offer");

      if (label != null && !TextUtils.isEmpty(label.label)) {
        descView.setText(label.label);
      } else {
        descView.setText(R.string.approval_reject_desc);
      }
    }

    // Bidder and price are filled only once a detail has loaded; otherwise the layout's own text
    // stays.
    if (auctionDetail != null && auctionDetail.approvalDetail != null) {
      BidHistoryItem item  = auctionDetail.approvalDetail;
      ((TextView) confirmDialog.findViewById(R.id.bidder)).setText(item.bidder);
      ((TextView) confirmDialog.findViewById(R.id.price)).setText(
          DateUtils.formatPrice(item.bidAmount.intValue()));

    }

    // options is read as a pipe-separated pair, such as "Yes|No". The part before the first "|"
    // labels the yes button, and the part after it labels the no button.
    ConfigurationResponse.MessageConfirmation messageConfirmation =
        ConfigManager.getLogoutConfirmation();

    Button yesBtn = (Button) confirmDialog.findViewById(R.id.yes_btn);
    yesBtn.setText(
        !TextUtils.isEmpty(messageConfirmation.options)
            ? messageConfirmation.options.split("\\|")[0]
            : getString(R.string.yes));
    yesBtn.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // The progress dialog is shown before the request and dismissed first in the
            // continuation, whatever the result.
            progressDialog.show();
            // clickedView is captured from the enclosing call, so this single listener runs either
            // approve or reject.
            if (clickedView.getId() == R.id.btn_yes_approval) {
              Task.callInBackground(new Callable() {
                @Override
                public Object call() throws Exception {
                  return approveAuction();
                }

                public String approveAuction() {
                  return AuctionApi.approve(context, auctionId);
                }
              }).continueWith(new Continuation() {
                @Override
                public Object then(Task task) throws Exception {
                  return handleResult(task);
                }

                public Void handleResult(Task<String> task) {
                  progressDialog.dismiss();

                  // On success ("") the dialog closes, an "intent_refresh" local broadcast is
                  // sent, and this screen finishes; the server's error, or the "generic" message when
                  // the call failed with none (null), is shown and the screen stays.
                  if ("".equals(task.getResult())) {
                    confirmDialog.dismiss();
                    LocalBroadcastManager.getInstance(ApprovalDetailActivity.this)
                        .sendBroadcast(new Intent("intent_refresh"));
                    ApprovalDetailActivity.this.finish();
                  } else {
                    Toast.makeText(context, task.getResult() != null ? task.getResult()
                        : ConfigManager.getMessageOrDefault("generic", getString(R.string.error_server)),
                        Toast.LENGTH_LONG).show();
                  }
                  return null;
                }
              }, Task.UI_THREAD_EXECUTOR);
            } else {
              // Rejection follows the same path as approval: the server returns "" on success, a
              // message on failure, or null when the call failed without one.
              Task.callInBackground(new Callable() {
                @Override
                public Object call() throws Exception {
                  return rejectAuction();
                }

                public String rejectAuction() {
                  return AuctionApi.reject(context, auctionId);
                }
              }).continueWith(new Continuation() {
                @Override
                public Object then(Task task) throws Exception {
                  return handleResult(task);
                }

                public Void handleResult(Task<String> task) {
                  progressDialog.dismiss();

                  if ("".equals(task.getResult())) {
                    confirmDialog.dismiss();
                    LocalBroadcastManager.getInstance(ApprovalDetailActivity.this)
                        .sendBroadcast(new Intent("intent_refresh"));
                    ApprovalDetailActivity.this.finish();
                  } else {
                    Toast.makeText(context, task.getResult() != null ? task.getResult()
                        : ConfigManager.getMessageOrDefault("generic", getString(R.string.error_server)),
                        Toast.LENGTH_LONG).show();
                  }
                  return null;
                }
              }, Task.UI_THREAD_EXECUTOR);
            }
          }
        });

    Button noBtn = (Button) confirmDialog.findViewById(R.id.no_btn);
    noBtn.setText(
        !TextUtils.isEmpty(messageConfirmation.options)
            ? messageConfirmation.options.split("\\|")[1]
            : getString(R.string.no));
    noBtn.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Declining only closes the dialog. No request is made and the screen stays as it is.
            confirmDialog.dismiss();
          }
        });
    confirmDialog.show();
  }
}
