/*
 * Turns one of four payload types (auction, bid-history entry, listing for receiving, delivery)
 * into a RecyclerView row for the FastAdapter library. The payload's runtime type picks the layout
 * in getLayoutRes and the branch in bindItemData, which fills the shared BidViewHolder fields.
 * Layouts that lack a view leave its field null, so many writes are guarded. Labels and bid
 * colours come from ConfigManager lookups, and images load through Glide. An auction whose caption
 * is "time_end" gets a per-row CountDownTimer, stored on the holder so the next bind can cancel
 * it. The getters expose ids and types without casting the payload, and getAuctionId only reports
 * a real id once the row has been bound.
 */
package sg.mitazo.auctions.item.adapter;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import carro.base.util.ErrorLogger;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mikepenz.fastadapter.items.AbstractItem;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Period;
import org.joda.time.PeriodType;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

import sg.mitazo.auctions.AuctionApplication;
import sg.mitazo.auctions.R;
import sg.mitazo.auctions.config.ConfigManager;
import sg.mitazo.auctions.item.AuctionItem;
import sg.mitazo.auctions.item.BidHistoryItem;
import sg.mitazo.auctions.item.DeliveryItem;
import sg.mitazo.auctions.item.ListingItem;
import sg.mitazo.auctions.models.ConfigurationResponse;
import sg.mitazo.auctions.utils.DateUtils;

/**
 * FastAdapter asks getLayoutRes which layout to inflate and getViewHolder to wrap it. It then
 * calls bindView and unbindView as rows scroll in and out.
 */
public class BidItem extends AbstractItem<BidItem, BidItem.BidViewHolder> {

    /**
     * Payload; its runtime type (AuctionItem, BidHistoryItem, ListingItem or DeliveryItem) decides
     * the layout, the binding branch and each getter's answer.
     */
    private Serializable item;

    /**
     * Only read for ListingItem payloads: "extra_car_plate" switches both the layout and the date
     * line to the car-plate search form.
     */
    private String mode;

    /**
     * Auction id cached by bindItemData; it stays 0 until the first bind, so getAuctionId returns
     * 0 before then.
     */
    private int itemId;

    /**
     * Compared with "award" when binding an auction and with "draft" in isDraft; no other value
     * changes anything here.
     */
    private String status;

    @Override
    public BidViewHolder getViewHolder(final View view) {
        return newViewHolder(view);
    }

    public BidItem(Serializable item, String mode, String status) {

        this.item = item;

        this.mode = mode;

        this.status = status;

    }

    /**
     * Maps the payload type to a source tag string; a payload of any other type gives null.
     */
    public String getSourceType() {

        if (item instanceof AuctionItem) return "auction_list";

        else if (item instanceof BidHistoryItem) return "bid_history";

        else if (item instanceof ListingItem) return "receiving";

        else if (item instanceof DeliveryItem) return "delivery";

        else return null;

    }

    /**
     * True only for a DeliveryItem whose status is "draft"; the status of other payloads is
     * ignored.
     */
    public boolean isDraft() {

        if (item instanceof DeliveryItem)

            return "draft".equals(status);

        return false;
    }

    /**
     * Non-delivery payloads give 0.
     */
    public int getDeliveryId() {

        if (item instanceof DeliveryItem) return ((DeliveryItem) item).id;
        else return 0;

    }

    /**
     * Runs the base-class unbind, then blanks the bid colour strip, indicator icon and indicator
     * text, so a recycled row does not carry the previous item's bid colour. Each view is
     * null-checked because all three are optional in the holder.
     */
    public void resetViews(BidViewHolder viewHolder) {

        super.unbindView(viewHolder);

        if (viewHolder.colorIndicator != null)
            viewHolder.colorIndicator.setBackgroundColor(Color.TRANSPARENT);

        if (viewHolder.textIndicator != null) {

            // Resource id 0 removes the image.
            viewHolder.textIndicator.setImageResource(0);
        }

        if (viewHolder.textIndicatorText != null) {
            viewHolder.textIndicatorText.setText("");
        }
    }

    @Override
    public int getType() {
        return 0;
    }

    /**
     * Example: a ListingItem with mode "extra_car_plate" inflates item_car_plate_search and with
     * any other mode item_vehicle_receiver; an unknown payload type returns 0.
     */
    @Override
    public int getLayoutRes() {

        if (item instanceof AuctionItem || item instanceof BidHistoryItem)

            return R.layout.item_listing;
        else if (item instanceof ListingItem)

            return "extra_car_plate".equals(mode) ? R.layout.item_car_plate_search : R.layout.item_vehicle_receiver;

        else if (item instanceof DeliveryItem)

            return R.layout.item_vehicle_delivery_2;

        else return 0;
    }

    @Override
    public void unbindView(BidViewHolder viewHolder) {

        // Recycling only clears the bid-colour views through resetViews; a running countdown is
        // cancelled when the holder is next bound.
        resetViews(viewHolder);
    }

    @Override
    public void bindView(BidViewHolder viewHolder, List payloads) {

        bindItemData(viewHolder, payloads);

    }

    /**
     * Base-class binding runs first, then a single branch chosen by the payload type writes the
     * holder's views.
     */
    public void bindItemData(BidViewHolder viewHolder, List payloads) {

        super.bindView(viewHolder, payloads);

        // A row bound again stops the countdown it showed for its previous auction.
        if (viewHolder.timer != null)
            viewHolder.timer.cancel();

        if(viewHolder.redDot != null) {
            // The red-dot caption comes from configuration; with no label, or an empty one, the
            // layout's own text stays.
            ConfigurationResponse.ScreenDisplayLabel screenDisplayLabel = ConfigManager.getAuctionListLabel("label.your_car");
            if (screenDisplayLabel != null) {
                if (!TextUtils.isEmpty(screenDisplayLabel.label))
                    viewHolder.redDot.setText(screenDisplayLabel.label);
            }
        }

        if (item instanceof AuctionItem) {
            AuctionItem auctionItem = (AuctionItem) item;

            ListingItem listing = auctionItem.listing;

            // Cached here so getAuctionId can answer later without casting the payload.
            itemId = auctionItem.id;

            if (viewHolder.redDot != null) {

                // Shown only for an explicit TRUE; a missing meta or a null flag hides the dot.
                if (auctionItem.auctionMeta != null && auctionItem.auctionMeta.isCurrentPurchaser != null
                        && auctionItem.auctionMeta.isCurrentPurchaser) {
                    viewHolder.redDot.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.redDot.setVisibility(View.GONE);
                }
            }

            if (listing != null) {

                // A missing title shows the localized "none" string rather than an empty line.
                viewHolder.title.setText(!TextUtils.isEmpty(listing.title) ? listing.title : viewHolder.itemView.getContext().getString(R.string.none));

                if (viewHolder.textCarPlate != null) {

                    // The thumbnail caption wins. Without it, the "carroid" flavor hides the plate
                    // and other flavors show the listing plate or "none".
                    if (!TextUtils.isEmpty(auctionItem.auctionMeta.thumbnailCaption)) {
                        viewHolder.textCarPlate.setVisibility(View.VISIBLE);
                        viewHolder.textCarPlate.setText(auctionItem.auctionMeta.thumbnailCaption);
                    } else if(AuctionApplication.getFlavor().equals("carroid")){
                        viewHolder.textCarPlate.setVisibility(View.GONE);
                    }else{
                        viewHolder.textCarPlate.setVisibility(View.VISIBLE);
                        viewHolder.textCarPlate.setText(!TextUtils.isEmpty(listing.carPlate) ? listing.carPlate
                                : viewHolder.itemView.getContext().getString(R.string.none));
                    }
                }

                // A server subtitle takes priority. Otherwise mileage is formatted only when it is
                // all digits. A missing mileage, like an empty one (for which TextUtils.isDigitsOnly
                // is true), falls back to "none" in the inner isEmpty check. Non-numeric mileage is
                // shown as it is.
                if (!TextUtils.isEmpty(auctionItem.auctionMeta.subtitleOne)) {
                    viewHolder.textMileage.setText(auctionItem.auctionMeta.subtitleOne);
                } else {
                    if (listing.mileage == null || TextUtils.isDigitsOnly(listing.mileage)) {
                        viewHolder.textMileage.setText(!TextUtils.isEmpty(listing.mileage)
                                ? DateUtils.formatMileage(Integer.parseInt(listing.mileage)) : viewHolder.itemView.getContext().getString(R.string.none));
                    } else {
                        viewHolder.textMileage.setText(listing.mileage);
                    }
                }
                if (!TextUtils.isEmpty(auctionItem.auctionMeta.subtitleTwo)) {
                    viewHolder.textRegDate.setText(auctionItem.auctionMeta.subtitleTwo);
                } else {

                    // The date is parsed twice, once to test for null and once to format;
                    // formatDate's output goes through Html.fromHtml, so it may carry markup.
                    viewHolder.textRegDate.setText(ListingItem.parseDateTime(listing.originalRegistrationDate) != null ? Html.fromHtml(
                            DateUtils.formatDate(ListingItem.parseDateTime(listing.originalRegistrationDate))) : viewHolder.itemView.getContext().getString(R.string.none));
                }

                // Awarded rows replace the registration line with a bid icon and count.
                // numberOfBids 3 gives "3 bids" and 1 gives "1 bid"; 0 gives "0 bid" because only
                // counts above 1 take the plural.
                if ("award".equals(status)) {
                    Drawable updateIcon = viewHolder.itemView.getContext().getResources().getDrawable(R.mipmap.ic_bid);
                    viewHolder.textRegDate.setCompoundDrawablesWithIntrinsicBounds(updateIcon, null, null, null);
                    // setCompoundDrawablePadding takes pixels, so this is 5 px, not 5 dp.
                    viewHolder.textRegDate.setCompoundDrawablePadding(5);

                    if (auctionItem.auctionMeta.numberOfBids != null)
                        viewHolder.textRegDate.setText(String.valueOf(auctionItem.auctionMeta.numberOfBids) +
                                (auctionItem.auctionMeta.numberOfBids > 1 ? " bids" : " bid"));
                    else
                        viewHolder.textRegDate.setText(viewHolder.itemView.getContext().getString(R.string.none));
                }

                if (viewHolder.opc != null) {

                    // The OPC badge appears only for the exact string "1"; "0", empty or null hide
                    // it.
                    if (!TextUtils.isEmpty(listing.opc) && listing.opc.equals("1"))
                        viewHolder.opc.setVisibility(View.VISIBLE);
                    else
                        viewHolder.opc.setVisibility(View.GONE);
                }

                loadImage(viewHolder, listing != null ? listing.urlPath : "");

            }

            if (!"hy".equals("uber") && !"hy".equals("carroid") && !"hy".equals("genie-th")) {
                // The amount is formatted from its int value; a null amount leaves the text empty.
                viewHolder.textHighestBid.setText(auctionItem.auctionMeta.displayedBid.bidAmount != null ? DateUtils.formatAmount(auctionItem.auctionMeta.displayedBid.bidAmount.intValue()) : "");
            } else {
                if (auctionItem.auctionMeta.displayedBid.bidAmount != null) {
                    viewHolder.textHighestBid.setTextColor(viewHolder.itemView.getContext().getResources().getColor(R.color.colorAccent));
                    viewHolder.textHighestBid.setTextSize(16f);
                    viewHolder.textHighestBid.setText(DateUtils.formatAmount(auctionItem.auctionMeta.displayedBid.bidAmount.intValue()));
                } else if (!TextUtils.isEmpty(auctionItem.auctionMeta.displayedBid.bidNote)) {
                    viewHolder.textHighestBid.setTextColor(viewHolder.itemView.getContext().getResources().getColor(R.color.gray_border));
                    viewHolder.textHighestBid.setTextSize(12f);
                    viewHolder.textHighestBid.setText(auctionItem.auctionMeta.displayedBid.bidNote);
                } else {
                    viewHolder.textHighestBid.setText("");
                }
            }

            viewHolder.highest.setText(auctionItem.auctionMeta.displayedBid.label != null
                    ? auctionItem.auctionMeta.displayedBid.label : "");

            if (viewHolder.textDealer != null)
                viewHolder.textDealer.setText(!TextUtils.isEmpty(auctionItem.auctionMeta.displayedBid.bidderName)
                        ? auctionItem.auctionMeta.displayedBid.bidderName : "");

            // The colour strip, icon and caption follow the configured mapping for bidColor;
            // TRANSPARENT is used whenever no colour results.
            applyColorMapping(auctionItem.auctionMeta.displayedBid.bidColor, viewHolder,
                    Color.TRANSPARENT);

            if (viewHolder.timeElapsed != null) {
                // Only the "time_end" caption starts a live countdown. Any other caption is used
                // as a key into captionsInformations; a key missing from the map yields null,
                // which TextView shows as empty text.
                if(auctionItem.auctionMeta != null && "time_end".equals(auctionItem.auctionMeta.caption)){
                    updateTimeRemaining(viewHolder, auctionItem);
                }

                else {
                    if (auctionItem.auctionMeta.captionsInformations != null) {
                        viewHolder.timeElapsed.setText(auctionItem.auctionMeta.captionsInformations.get(auctionItem.auctionMeta.caption));
                    } else
                        viewHolder.timeElapsed.setText(!TextUtils.isEmpty(auctionItem.auctionMeta.timeElapsed)
                                ? auctionItem.auctionMeta.timeElapsed : "");
                }
            }
        } else if (item instanceof BidHistoryItem) {

            BidHistoryItem bidHistoryItem = (BidHistoryItem) item;

            // Bid-history rows report the auction they belong to as their auction id.
            itemId = bidHistoryItem.auctionId;

            viewHolder.title.setText(!TextUtils.isEmpty(bidHistoryItem.title()) ? bidHistoryItem.title() :
                    viewHolder.itemView.getContext().getString(R.string.none));

            if (bidHistoryItem.auction != null) {

                // The default is the opposite of auction rows: the dot hides only for an explicit
                // FALSE, so a null flag shows it.
                if (bidHistoryItem.auction.auctionMeta.isCurrentPurchaser != null && !bidHistoryItem.auction.auctionMeta.isCurrentPurchaser)
                    viewHolder.redDot.setVisibility(View.GONE);
                else
                    viewHolder.redDot.setVisibility(View.VISIBLE);

                // Unlike auction rows, an empty caption falls back to timeElapsed even when the
                // map exists, and no countdown is ever started here.
                if (bidHistoryItem.auction.auctionMeta.captionsInformations != null && !TextUtils.isEmpty(bidHistoryItem.auction.auctionMeta.caption)) {
                    viewHolder.timeElapsed.setText(bidHistoryItem.auction.auctionMeta.captionsInformations.get(bidHistoryItem.auction.auctionMeta.caption));
                } else
                    viewHolder.timeElapsed.setText(!TextUtils.isEmpty(bidHistoryItem.auction.auctionMeta.timeElapsed)
                            ? bidHistoryItem.auction.auctionMeta.timeElapsed : "");

                if (bidHistoryItem.auction.listing != null) {

                    loadImage(viewHolder, bidHistoryItem.auction.listing.urlPath);

                    if (viewHolder.textCarPlate != null) {


                        if (!TextUtils.isEmpty(bidHistoryItem.auction.auctionMeta.thumbnailCaption)) {
                            viewHolder.textCarPlate.setVisibility(View.VISIBLE);
                            viewHolder.textCarPlate.setText(bidHistoryItem.auction.auctionMeta.thumbnailCaption);
                        } else if(AuctionApplication.getFlavor().equals("carroid")){
                            viewHolder.textCarPlate.setVisibility(View.GONE);
                        }else{
                            viewHolder.textCarPlate.setVisibility(View.VISIBLE);
                            viewHolder.textCarPlate.setText(!TextUtils.isEmpty(bidHistoryItem.auction.listing.carPlate) ? bidHistoryItem.auction.listing.carPlate
                                    : viewHolder.itemView.getContext().getString(R.string.none));
                        }
                    }

                    if (!TextUtils.isEmpty(bidHistoryItem.auction.auctionMeta.subtitleOne)) {
                        viewHolder.textMileage.setText(bidHistoryItem.auction.auctionMeta.subtitleOne);
                    } else {
                        if (bidHistoryItem.auction.listing.mileage == null || TextUtils.isDigitsOnly(bidHistoryItem.auction.listing.mileage)) {
                            viewHolder.textMileage.setText(!TextUtils.isEmpty(bidHistoryItem.auction.listing.mileage) ?
                                    DateUtils.formatMileage(Integer.parseInt(bidHistoryItem.auction.listing.mileage))
                                    : viewHolder.itemView.getContext().getString(R.string.none));
                        } else {
                            viewHolder.textMileage.setText(bidHistoryItem.auction.listing.mileage);
                        }
                    }

                    if (!TextUtils.isEmpty(bidHistoryItem.auction.auctionMeta.subtitleTwo)) {
                        viewHolder.textRegDate.setText(bidHistoryItem.auction.auctionMeta.subtitleTwo);
                    } else {
                        viewHolder.textRegDate.setText(ListingItem.parseDateTime(bidHistoryItem.auction.listing.originalRegistrationDate) != null ? Html.fromHtml(
                                DateUtils.formatDate(ListingItem.parseDateTime(bidHistoryItem.auction.listing.originalRegistrationDate)))
                                : viewHolder.itemView.getContext().getString(R.string.none));
                    }
                }

                if (viewHolder.opc != null) {
                    if (!TextUtils.isEmpty(bidHistoryItem.opc()) && bidHistoryItem.opc().equals("1"))
                        viewHolder.opc.setVisibility(View.VISIBLE);
                    else
                        viewHolder.opc.setVisibility(View.GONE);
                }

                // A null or zero bid counts as no bid: the dealer line is hidden and the amount
                // cleared.
                if (bidHistoryItem.bidAmount == null || bidHistoryItem.bidAmount == 0) {
                    if (viewHolder.textDealer != null)
                        viewHolder.textDealer.setVisibility(View.GONE);

                    viewHolder.textHighestBid.setText("");

                    if (!"hy".equals("uber") || "hy".equals("carroid") || "hy".equals("genie-th")) {
                        viewHolder.highest.setText("");
                    }
                } else {
                    // With a bid, the dealer slot shows the bid time (createdAt), not a bidder
                    // name, and shows again on a row that a zero bid had hidden it in.
                    if (viewHolder.textDealer != null) {
                        viewHolder.textDealer.setVisibility(View.VISIBLE);
                        viewHolder.textDealer.setText(bidHistoryItem.createdAt);
                    }

                    viewHolder.highest.setText(bidHistoryItem.displayLabel);

                    viewHolder.textHighestBid.setText(bidHistoryItem.bidAmount != null ? DateUtils.formatAmount(bidHistoryItem.bidAmount.intValue()) : "");
                }
                
                if(bidHistoryItem.auction != null)
                     applyColorMapping(bidHistoryItem.auction.auctionMeta.displayedBid.bidColor, viewHolder, Color.TRANSPARENT);
            }
        } else if (item instanceof ListingItem) {

            ListingItem listingItem = (ListingItem) item;

            // Listing rows reuse the shared slots: textMileage carries the location (default
            // "Unknown") and textRegDate the registration date or clear status.
            viewHolder.title.setText(!TextUtils.isEmpty(listingItem.title) ? listingItem.title : viewHolder.itemView.getContext().getString(R.string.none));

            viewHolder.textCarPlate.setText(!TextUtils.isEmpty(listingItem.carPlate) ? listingItem.carPlate : viewHolder.itemView.getContext().getString(R.string.none));

            viewHolder.textMileage.setText(!TextUtils.isEmpty(listingItem.location) ? listingItem.location : "Unknown");

            if ("extra_car_plate".equals(mode)) {

                // In car-plate search mode the registration date is formatted, or "-" when empty;
                // otherwise the clear status is shown.
                viewHolder.textRegDate.setText(!TextUtils.isEmpty(listingItem.registrationDate) ? DateUtils.formatDate(ListingItem.parseDateTime(listingItem.registrationDate)) : "-");
            } else viewHolder.textRegDate.setText(!TextUtils.isEmpty(listingItem.clearStatus) ? listingItem.clearStatus : viewHolder.itemView.getContext().getString(R.string.none));

            loadImage(viewHolder, listingItem != null ? listingItem.urlPath : "");

        } else if (item instanceof DeliveryItem) {

            DeliveryItem deliveryItem = (DeliveryItem) item;

            ListingItem listing = deliveryItem.listing;

            // Without a listing title, the delivery's car plate doubles as the title.
            viewHolder.title.setText(listing != null && !TextUtils.isEmpty(listing.title) ? listing.title :  deliveryItem.carPlate);

            viewHolder.textCarPlate.setText(deliveryItem.carPlate);

            // The driver line is hidden when there is no assignee name, and "-" replaces any
            // earlier name even though the line is hidden.
            if (deliveryItem.assignee != null && !TextUtils.isEmpty(deliveryItem.assignee.name)) {
                viewHolder.driver.setVisibility(View.VISIBLE);
                viewHolder.driver.setText(deliveryItem.assignee.name);
            } else {
                viewHolder.driver.setVisibility(View.GONE);
                viewHolder.driver.setText("-");
            }

            // For these optional fields the enabled state marks whether a value exists; when it is
            // absent the view is disabled and its text is left as it was.
            if(!TextUtils.isEmpty(deliveryItem.locationTo)) {
                viewHolder.locationTo.setText(deliveryItem.locationTo);
                viewHolder.locationTo.setEnabled(true);
            } else {
                viewHolder.locationTo.setEnabled(false);
            }

            if(!TextUtils.isEmpty(deliveryItem.timeStart)) {
                viewHolder.timeElapsed.setEnabled(true);
                viewHolder.timeElapsed.setText(deliveryItem.timeStart);
            } else {
                viewHolder.timeElapsed.setEnabled(false);
            }

            if (!TextUtils.isEmpty(deliveryItem.timeEnd)) {
                viewHolder.timeEnd.setText(deliveryItem.timeEnd);
                viewHolder.timeEnd.setEnabled(true);
            } else {
                viewHolder.timeEnd.setEnabled(false);
            }


            if(!TextUtils.isEmpty(deliveryItem.locationFrom)) {
                viewHolder.locationFrom.setText(deliveryItem.locationFrom);
                viewHolder.locationFrom.setEnabled(true);
            }
            else if(listing != null && listing.receivingReceipt != null && !TextUtils.isEmpty(listing.receivingReceipt.location)) {
                viewHolder.locationFrom.setText(deliveryItem.listing.receivingReceipt.location);
                viewHolder.locationFrom.setEnabled(true);
            } else {
                viewHolder.locationFrom.setEnabled(false);
            }

            loadImage(viewHolder, listing != null ? listing.urlPath : "");

        }
    }

    /**
     * Shows "Ended" when timeEnd is already past; otherwise starts a CountDownTimer that ticks
     * every 60 s until the end instant. parseDateTime must return a non-null Date here, because
     * endDate is used at once. endMillis holds the end time in epoch milliseconds.
     */
    private void updateTimeRemaining(final BidViewHolder viewHolder, AuctionItem auctionItem) {
        final Date endDate = ListingItem.parseDateTime(auctionItem.auctionMeta.timeEnd);
        long endMillis = endDate.getTime();
        long currentTime = Calendar.getInstance().getTimeInMillis();
        if(endMillis < currentTime){
            viewHolder.timeElapsed.setText("Ended");
        }else {
            try {
                // Refreshes the remaining time once a minute until the auction ends
                CountDownTimer timer = new CountDownTimer(endMillis - currentTime, 60000) {
                    public void onTick(long millisUntilFinished) {

                        // Each tick recomputes the gap from the wall clock rather than from
                        // millisUntilFinished. PeriodType.dayTime keeps days as the largest unit,
                        // with no weeks or months.
                        DateTime start = DateTime.now();
                        DateTime end = new DateTime(endDate);
                        Period p = new Period(start, end, PeriodType.dayTime());
                        // Prints days, hours and minutes with suffixes. Seconds are dropped and
                        // zero fields are skipped: 1 day 2 h 5 min prints "1d 2h 5m ", 3 h 10 min
                        // prints "3h 10m ", and under a minute prints "0m ".
                        PeriodFormatter formatter = new PeriodFormatterBuilder()
                                .appendDays()
                                .appendSuffix("d ")
                                .appendHours()
                                .appendSuffix("h ")
                                .appendMinutes()
                                .appendSuffix("m ")
                                .toFormatter();

                        viewHolder.timeElapsed.setText(formatter.print(p));

                    }

                    public void onFinish() {
                        viewHolder.timeElapsed.setText("Ended");
                    }
                };
                timer.start();
                // Stored on the holder so bindItemData can cancel it when the row is reused for
                // another item.
                viewHolder.timer = timer;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets the three indicator views from the configured mapping for label. An empty label, no
     * mapping, or an exception such as an unparseable hexaCode from Color.parseColor each reset
     * them to defaultColor, no icon and empty text.
     */
    private void applyColorMapping(String label, BidViewHolder viewHolder, int defaultColor){

        if (TextUtils.isEmpty(label)) {
            viewHolder.colorIndicator.setBackgroundColor(defaultColor);

            viewHolder.textIndicator.setImageResource(0);

            viewHolder.textIndicatorText.setText("");
        } else
            try {
                ConfigurationResponse.ColorMapping bidColorMapping = ConfigManager.getBidColorMapping(label);
                if (bidColorMapping != null) {

                    if (!TextUtils.isEmpty(bidColorMapping.hexaCode))
                        viewHolder.colorIndicator.setBackgroundColor(Color.parseColor(bidColorMapping.hexaCode));
                    else
                        viewHolder.colorIndicator.setBackgroundColor(defaultColor);

                    // The icon image comes from the mapping's pictureUrl, loaded by Glide and
                    // fitted inside the view.
                    if (!TextUtils.isEmpty(bidColorMapping.pictureUrl))
                        Glide.with(viewHolder.textIndicator.getContext())
                                .load(bidColorMapping.pictureUrl)
                                .apply(RequestOptions.fitCenterTransform()).into(viewHolder.textIndicator);
                    else {
                        viewHolder.textIndicator.setImageResource(0);
                    }

                    if (!TextUtils.isEmpty(bidColorMapping.label)) {
                        viewHolder.textIndicatorText.setText(bidColorMapping.label);
                    } else {
                        viewHolder.textIndicatorText.setText("");
                    }
                } else {
                    viewHolder.colorIndicator.setBackgroundColor(defaultColor);

                    viewHolder.textIndicator.setImageResource(0);

                    viewHolder.textIndicatorText.setText("");
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
                viewHolder.colorIndicator.setBackgroundColor(defaultColor);

                viewHolder.textIndicator.setImageResource(0);

                viewHolder.textIndicatorText.setText("");
            }
    }

    /**
     * Returns the id cached during bind; gives 0 for other payloads or before the first bind.
     */
    public int getAuctionId() {

        if (item instanceof AuctionItem || item instanceof BidHistoryItem) {
            return itemId;
        }
        return 0;
    }

    /**
     * Only a listing payload that carries a receiving receipt yields the receipt id; everything
     * else gives 0.
     */
    public int getReceivingReceiptId() {

        if(item instanceof ListingItem) {
            ListingItem listing = (ListingItem) item;
            if (listing.receivingReceipt != null)
                return listing.receivingReceipt.id;
        }

        return 0;
    }

    /**
     * Delivery payloads expose their nested listing, which may itself be null.
     */
    public ListingItem getListing() {

        if (item instanceof ListingItem) return (ListingItem) item;
        else if (item instanceof DeliveryItem) return ((DeliveryItem) item).listing;
        else return null;
    }

    /**
     * Layouts without an image view are skipped. The URL is the thumbnail prefix from
     * ConfigManager, or the CDN URL when that prefix is empty, followed by urlPath. The
     * placeholder shows while loading, and dontAnimate turns off Glide's transition.
     */
    private void loadImage(BidViewHolder viewHolder, String urlPath) {

        if (viewHolder.image != null) {
            RequestOptions options = new RequestOptions()
                    .fitCenter()
                    .placeholder(R.mipmap.picture_placeholder)
                    .dontAnimate();

            String imageUrl = (!TextUtils.isEmpty(ConfigManager.getThumbnailUrlAppend()) ? ConfigManager.getThumbnailUrlAppend() : ConfigManager.getCdnUrl()) + urlPath;

            Glide.with(viewHolder.image.getContext())
                    .load(imageUrl)
                    .apply(options)
                    .into(viewHolder.image);
        }

    }

    static class BidViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.image)
        ImageView image;

        @BindView(R.id.title)
        TextView title;

        @Nullable
        @BindView(R.id.opc)
        TextView opc;

        @Nullable
        @BindView(R.id.text_car_plate)
        TextView textCarPlate;

        @Nullable
        @BindView(R.id.text_mileage)
        TextView textMileage;

        @Nullable
        @BindView(R.id.text_reg_date)
        TextView textRegDate;

        @Nullable
        @BindView(R.id.text_highest)
        TextView highest;

        @Nullable
        @BindView(R.id.text_highest_bid)
        TextView textHighestBid;

        @Nullable
        @BindView(R.id.text_dealer)
        TextView textDealer;

        @Nullable
        @BindView(R.id.text_time_start)
        TextView timeElapsed;


        @Nullable
        @BindView(R.id.text_due_date)
        TextView textDueDate;

        @Nullable
        @BindView(R.id.red_dot)
        TextView redDot;

        @Nullable
        @BindView(R.id.view)
        View lineSeparator;

        @Nullable
        @BindView(R.id.color_indicator)
        RelativeLayout colorIndicator;

        @Nullable
        @BindView(R.id.text_indicator)
        ImageView textIndicator;

        @Nullable
        @BindView(R.id.text_indicator_text)
        TextView textIndicatorText;

        @Nullable
        @BindView(R.id.text_location_from)
        TextView locationFrom;

        @Nullable
        @BindView(R.id.text_location_to)
        TextView locationTo;

        @Nullable
        @BindView(R.id.text_time_end)
        TextView timeEnd;

        @Nullable
        @BindView(R.id.text_driver)
        TextView driver;

        /** The countdown this row shows, while one runs. */
        CountDownTimer timer;

        public BidViewHolder(View view) {

            super(view);

            ButterKnife.bind(this, view);
        }
    }

    /**
     * The one place where holders are created; getViewHolder routes through it.
     */
    public BidViewHolder newViewHolder(View view) {
        return new BidViewHolder(view);
    }

}
