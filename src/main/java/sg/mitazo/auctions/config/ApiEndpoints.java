/*
 * Builds the full request URLs the app calls, as strings. Most builders join getBaseUrl(), which
 * picks the default or alternative host from ConfigManager by the static useDefaultUrl switch,
 * with a path template looked up by key in ConfigManager.getApiV4(). They then fill {flavor} with
 * the current flavor and {id} or other placeholders with the given values. A few paths are written
 * inline, and logout goes to a host chosen by flavor alone. Every URL is rebuilt on each call, so
 * toggleHost and flavor changes reach all later URLs but not strings already built.
 */
package sg.mitazo.auctions.config;

import okhttp3.MediaType;

import sg.mitazo.auctions.AuctionApplication;

public class ApiEndpoints {

    /**
     * Starts true, so the default host is used until toggleHost is called. The flag lives only in
     * memory, so a new process starts on the default host again.
     */
    private static boolean useDefaultUrl = true;

    private static String cachedBaseUrl;
    /**
     * Computed once, when the class is initialised, from the flavor at that moment. The URL
     * builders read getFlavor() on every call, but this value does not follow later flavor
     * changes.
     */
    public static final int flavorHash = AuctionApplication.getFlavor().hashCode();
    /**
     * Parsed once; getJsonMediaType hands every caller this same instance.
     */
    private static final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");

    public static MediaType getJsonMediaType() {
        return jsonMediaType;
    }

    /**
     * The host is chosen on every call from useDefaultUrl, so a toggle takes effect on the next
     * URL built. The inline paths below begin with "/", so a base URL ending in "/" would give a
     * double slash.
     */
    public static String getBaseUrl() {
        cachedBaseUrl = useDefaultUrl ? ConfigManager.getDefaultUrl() : ConfigManager.getAlternativeUrl();
        return cachedBaseUrl;
    }

    /**
     * Flips between the two ConfigManager hosts, so two calls return to the default. Only URLs
     * built after the call change; strings callers already hold keep the old host.
     */
    public static void toggleHost() {
        useDefaultUrl = !useDefaultUrl;
        // resetting the cache
        cachedBaseUrl = "";
    }

    public static boolean isUsingDefaultUrl() {
        return useDefaultUrl;
    }

    /**
     * Uses a fixed path with the flavor inserted, so it needs no template from getApiV4.
     */
    public static String getConfigUrl() {
        return ApiEndpoints.getBaseUrl() + "/api/vx/config/" + AuctionApplication.getFlavor() + "/android/111";
    }

    /**
     * A fixed path on the current host; it follows toggleHost like the template builders.
     */
    public static String getAccountKitUrl() {
        return ApiEndpoints.getBaseUrl() + "/api/accountkit";
    }

    /**
     * Chooses a host by flavor name alone, ignoring useDefaultUrl and ConfigManager. Matching is
     * exact and case-sensitive. A null or unlisted flavor falls through to the last host.
     */
    private static String getFlavorHost() {
        if ("genie-x".equals(AuctionApplication.getFlavor())) {
            return "https://staging-x.bidhub.example";
        } else if ("genie-th".equals(AuctionApplication.getFlavor())) {
            return "https://staging-th.bidhub.example";
        } else if ("carro-express".equals(AuctionApplication.getFlavor())) {
            return "https://staging-express.autotrade.example";
        } else if ("audi".equals(AuctionApplication.getFlavor())) {
            return "https://partner-one.autotrade.example";
        } else if ("uber".equals(AuctionApplication.getFlavor())) {
            return "https://partner-two.autotrade.example";
        } else if ("mpm".equals(AuctionApplication.getFlavor())) {
            return "https://partner-three.autotrade.example";
        } else if ("carroid".equals(AuctionApplication.getFlavor())) {
            return "https://market.autotrade-id.example";
        } else if ("geniewholesale".equals(AuctionApplication.getFlavor())) {
            return "https://wholesale.bidhub.example";
        }
        return "https://staging.bidhub.example";
    }

    /**
     * Goes to getFlavorHost rather than getBaseUrl, so logout never follows toggleHost or the
     * ConfigManager hosts.
     */
    public static String getLogoutUrl() {
        return getFlavorHost() + "/api/logout";
    }

    /**
     * This is the pattern the template builders share. The template is looked up by key, then each
     * placeholder is replaced wherever it occurs. For a template "/api/v4/{flavor}/listing/{id}",
     * flavor "x" and listingPk 42, the result is the base URL plus "/api/v4/x/listing/42". If the
     * lookup yields null, the chained replace throws NullPointerException, so the template map
     * must hold every key before any builder runs.
     */
    public static String getUpdateListingUrl(int listingPk) {
        return getBaseUrl() + ConfigManager.getApiV4().get("api.vX.mobile.update.listing")
                .replace("{flavor}", AuctionApplication.getFlavor())
                .replace("{id}", String.valueOf(listingPk));
    }

    /**
     * Only {flavor} is filled. A template holding any other placeholder would keep it as literal
     * text.
     */
    public static String getCreateListingUrl() {
        return getBaseUrl() + ConfigManager.getApiV4().get("api.vX.mobile.create.listing").replace("{flavor}", AuctionApplication.getFlavor());
    }

    public static String getListingUploadUrl(int listingPK) {
        return getBaseUrl() + ConfigManager.getApiV4().get("api.vX.mobile.listing.upload")
                .replace("{id}", String.valueOf(listingPK))
                .replace("{flavor}", AuctionApplication.getFlavor());
    }

    /**
     * Built fresh on each call, so the flavor used is the one current when the URL is requested.
     */
    public static String getCreateBidUrl() {
        return getBaseUrl() + ConfigManager.getApiV4().get("api.vX.mobile.bid.create").replace("{flavor}", AuctionApplication.getFlavor());
    }

    public static String getAuctionDetailUrl(int auctionPK) {
        return getBaseUrl() + ConfigManager.getApiV4().get("api.vX.mobile.auction.detail")
                .replace("{id}", String.valueOf(auctionPK))
                .replace("{flavor}", AuctionApplication.getFlavor());
    }

    public static String getMyAuctionDetailUrl(int auctionPK) {
        return getBaseUrl() + ConfigManager.getApiV4().get("api.vX.mobile.my.auction.detail")
                .replace("{id}", String.valueOf(auctionPK))
                .replace("{flavor}", AuctionApplication.getFlavor());
    }

    public static String getMyBidsListUrl() {
        return getBaseUrl() + ConfigManager.getApiV4().get("api.vX.mobile.my.bids.list").replace("{flavor}", AuctionApplication.getFlavor());
    }

    /**
     * listingPK is already a String, so String.valueOf passes it through unchanged. A null becomes
     * the text "null" in the URL instead of throwing.
     */
    public static String getRequestLtaUrl(String listingPK) {
        return getBaseUrl() + ConfigManager.getApiV4().get("api.vX.mobile.listing.requestLTA")
                .replace("{id}", String.valueOf(listingPK))
                .replace("{flavor}", AuctionApplication.getFlavor());
    }

    public static String getQueryLtaUrl(String listingPK) {
        return getBaseUrl() + ConfigManager.getApiV4().get("api.vX.mobile.listing.queryLTA")
                .replace("{id}", String.valueOf(listingPK))
                .replace("{flavor}", AuctionApplication.getFlavor());
    }

    public static String getMessagesListUrl() {
        return getBaseUrl() + ConfigManager.getApiV4().get("api.vX.mobile.my.profile.messages.list").replace("{flavor}", AuctionApplication.getFlavor());
    }

    /**
     * Unlike the other builders, this fills {flavor} with the default flavor, so the profile URL
     * stays the same after switching to another flavor.
     */
    public static String getMyProfileUrl() {
        return getBaseUrl() + ConfigManager.getApiV4().get("api.vX.mobile.my.profile.get").replace("{flavor}", AuctionApplication.getDefaultFlavor());
    }

    public static String getCreateQuoteUrl() {
        return getBaseUrl() + ConfigManager.getApiV4().get("api.vX.mobile.create.quote").replace("{flavor}", AuctionApplication.getFlavor());
    }

    public static String getCancelQuoteUrl(String quotePK) {
        return getBaseUrl() + ConfigManager.getApiV4().get("api.vX.mobile.cancel.quote")
                .replace("{id}", String.valueOf(quotePK))
                .replace("{flavor}", AuctionApplication.getFlavor());
    }

    public static String getPurchasersListUrl() {
        return getBaseUrl() + ConfigManager.getApiV4().get("api.vX.mobile.listing.purchasers.list").replace("{flavor}", AuctionApplication.getFlavor());
    }

    public static String getSellersListUrl() {
        return getBaseUrl() + ConfigManager.getApiV4().get("api.vX.mobile.listing.sellers.list").replace("{flavor}", AuctionApplication.getFlavor());
    }

    /**
     * The list builders carry only {flavor}; paging or filters are not part of these URLs.
     */
    public static String getAuctionListUrl() {
        return getBaseUrl() + ConfigManager.getApiV4().get("api.vX.mobile.auction.list").replace("{flavor}", AuctionApplication.getFlavor());
    }

    public static String getMyAuctionListUrl() {
        return getBaseUrl() + ConfigManager.getApiV4().get("api.vX.mobile.my.auction.list").replace("{flavor}", AuctionApplication.getFlavor());
    }

    public static String getAwardBidUrl() {
        return getBaseUrl() + ConfigManager.getApiV4().get("api.vX.mobile.my.auction.awardBid").replace("{flavor}", AuctionApplication.getFlavor());
    }

    public static String getCarPlateToolUrl() {
        return getBaseUrl() + ConfigManager.getApiV4().get("api.vX.mobile.tool.carplate").replace("{flavor}", AuctionApplication.getFlavor());
    }

    public static String getSetThumbnailUrl(String listingPK) {
        return getBaseUrl() + ConfigManager.getApiV4().get("api.vX.mobile.listing.setThumbnail")
                .replace("{id}", String.valueOf(listingPK))
                .replace("{flavor}", AuctionApplication.getFlavor());
    }

    public static String getUnreadMessagesUrl() {
        return getBaseUrl() + ConfigManager.getApiV4().get("api.vX.mobile.my.profile.messages.unread").replace("{flavor}", AuctionApplication.getFlavor());
    }

    /**
     * Fills two distinct placeholders. A null listingId or fileId makes String.replace throw
     * NullPointerException.
     */
    public static String getDeleteListingFileUrl(String listingId, String fileId) {
        return getBaseUrl() + ConfigManager.getApiV4().get("api.vX.mobile.listing.file.delete")
                .replace("{listing_id}", listingId)
                .replace("{file_id}", fileId)
                .replace("{flavor}", AuctionApplication.getFlavor());
    }

    public static String getUnawardAuctionUrl(String auctionPK) {
        return getBaseUrl() + ConfigManager.getApiV4().get("api.vX.mobile.auction.unaward")
                        .replace("{id}", String.valueOf(auctionPK))
                        .replace("{flavor}", AuctionApplication.getFlavor());
    }

    public static String getCancelAuctionUrl(String auctionPK) {
        return getBaseUrl() + ConfigManager.getApiV4().get("api.vX.mobile.auction.cancel")
                .replace("{id}", String.valueOf(auctionPK))
                .replace("{flavor}", AuctionApplication.getFlavor());
    }

    public static String getRestartAuctionUrl(String auctionPk) {
        return getBaseUrl() + ConfigManager.getApiV4().get("api.vX.mobile.auction.restart")
                .replace("{id}", String.valueOf(auctionPk))
                .replace("{flavor}", AuctionApplication.getFlavor());
    }

    /**
     * listingId goes straight to replace, so null throws NullPointerException here. Builders that
     * wrap the id in String.valueOf put "null" in the URL instead.
     */
    public static String getEditCarPlateUrl(String listingId) {
        return getBaseUrl() + ConfigManager.getApiV4().get("api.vX.mobile.listing.car_plate.edit")
                .replace("{id}", listingId)
                .replace("{flavor}", AuctionApplication.getFlavor());
    }

    public static String getEditPurchasePriceUrl(String listingId) {
        return getBaseUrl() + ConfigManager.getApiV4().get("api.vX.mobile.listing.purchase_price.edit")
                .replace("{id}", listingId)
                .replace("{flavor}", AuctionApplication.getFlavor());
    }

    public static String getEditPaNumberUrl(String listingId) {
        return getBaseUrl() + ConfigManager.getApiV4().get("api.vX.mobile.listing.pa_number.edit")
                .replace("{id}", listingId)
                .replace("{flavor}", AuctionApplication.getFlavor());
    }

    public static String getEditSaNumberUrl(String listingId) {
        return getBaseUrl() + ConfigManager.getApiV4().get("api.vX.mobile.listing.sa_number.edit")
                .replace("{id}", listingId)
                .replace("{flavor}", AuctionApplication.getFlavor());
    }

    /**
     * The history, receiving, delivery, approval, inventory and order builders below all need
     * their keys present in getApiV4. Since each lookup happens per call, a change to the template
     * map is picked up by the next URL built.
     */
    public static String getHistoryAuctionListUrl() {
        return getBaseUrl() + ConfigManager.getApiV4().get("api.vX.mobile.history.auction.list")
                .replace("{flavor}", AuctionApplication.getFlavor());
    }

    /**
     * A null Integer goes through String.valueOf(Object) and becomes "null" in the URL, where an
     * int parameter could not be null.
     */
    public static String getHistoryAuctionDetailUrl(Integer auctionPk) {
        return getBaseUrl() + ConfigManager.getApiV4().get("api.vX.mobile.history.auction.detail")
                .replace("{id}", String.valueOf(auctionPk))
                .replace("{flavor}", AuctionApplication.getFlavor());
    }

    public static String getSimpleEditAuctionUrl(String auctionPk) {
        return getBaseUrl() + ConfigManager.getApiV4().get("api.vX.mobile.auction.simpleedit")
                .replace("{id}", String.valueOf(auctionPk))
                .replace("{flavor}", AuctionApplication.getFlavor());
    }

    public static String getUpdateAuctionUrl(String id) {
        return getBaseUrl() + ConfigManager.getApiV4().get("api.vX.mobile.auction.update")
                .replace("{id}", String.valueOf(id))
                .replace("{flavor}", AuctionApplication.getFlavor());
    }

    public static String getReceivingListUrl() {
        return getBaseUrl() + ConfigManager.getApiV4().get("api.vX.mobile.receiving.list")
                .replace("{flavor}", AuctionApplication.getFlavor());
    }

    public static String getReceivingListingListUrl() {
        return getBaseUrl() + ConfigManager.getApiV4().get("api.vX.mobile.receiving.listing.list")
                .replace("{flavor}", AuctionApplication.getFlavor());
    }

    public static String getReceivingDetailUrl(String id) {
        return getBaseUrl() + ConfigManager.getApiV4().get("api.vX.mobile.receiving.detail")
                .replace("{id}", id)
                .replace("{flavor}", AuctionApplication.getFlavor());
    }

    public static String getReceivingPurchasersListUrl() {
        return getBaseUrl() + ConfigManager.getApiV4().get("api.vX.mobile.receiving.purchasers.list")
                .replace("{flavor}", AuctionApplication.getFlavor());
    }

    public static String getReceivingUploadUrl(String id) {
        return getBaseUrl() + ConfigManager.getApiV4().get("api.vX.mobile.receiving.upload")
                .replace("{id}", id)
                .replace("{flavor}", AuctionApplication.getFlavor());
    }

    /**
     * The delivery builders below each use their own key. The ones taking an id pass it straight
     * to replace, so a null id throws.
     */
    public static String getDeliveryListUrl() {
        return getBaseUrl() + ConfigManager.getApiV4().get("api.vX.mobile.delivery.list").replace("{flavor}", AuctionApplication.getFlavor());
    }

    public static String getDeliveryAssignUrl(String listingId) {
        return getBaseUrl() + ConfigManager.getApiV4().get("api.vX.mobile.delivery.assign")
                .replace("{id}", listingId)
                .replace("{flavor}", AuctionApplication.getFlavor());
    }

    public static String getDeliveryDetailUrl(String id) {
        return getBaseUrl() + ConfigManager.getApiV4().get("api.vX.mobile.delivery.detail")
                .replace("{id}", id)
                .replace("{flavor}", AuctionApplication.getFlavor());
    }

    public static String getDeliveryStartUrl(String id) {
        return getBaseUrl() + ConfigManager.getApiV4().get("api.vX.mobile.delivery.start")
                .replace("{id}", id)
                .replace("{flavor}", AuctionApplication.getFlavor());
    }

    public static String getDeliveryCompleteUrl(String id) {
        return getBaseUrl() + ConfigManager.getApiV4().get("api.vX.mobile.delivery.complete")
                .replace("{id}", id)
                .replace("{flavor}", AuctionApplication.getFlavor());
    }

    public static String getDeliveryCancelUrl(String id) {
        return getBaseUrl() + ConfigManager.getApiV4().get("api.vX.mobile.delivery.cancel")
                .replace("{id}", id)
                .replace("{flavor}", AuctionApplication.getFlavor());
    }

    public static String getDeliveryCheckInUrl(String id) {
        return getBaseUrl() + ConfigManager.getApiV4().get("api.vX.mobile.delivery.check_in")
                .replace("{id}", id)
                .replace("{flavor}", AuctionApplication.getFlavor());
    }

    public static String getDeliveryDriversListUrl() {
        return getBaseUrl() + ConfigManager.getApiV4().get("api.vX.mobile.delivery.drivers.list")
                .replace("{flavor}", AuctionApplication.getFlavor());
    }

    public static String getDeliveryAssignersListUrl() {
        return getBaseUrl() + ConfigManager.getApiV4().get("api.vX.mobile.delivery.assigners.list")
                .replace("{flavor}", AuctionApplication.getFlavor());
    }

    public static String getDeliveryCheckCarPlateUrl() {
        return getBaseUrl() + ConfigManager.getApiV4().get("api.vX.mobile.delivery.check_car_plate")
                .replace("{flavor}", AuctionApplication.getFlavor());
    }

    /**
     * Built inline instead of from a template, so it stays the same whatever getApiV4 holds. The
     * ids are inserted as given, so they must already be fit for a URL path; null becomes "null".
     */
    public static String getReceivingFileUrl(String receivingId, String fileId) {
        return getBaseUrl() + "/api/v4/" + AuctionApplication.getFlavor() +
                "/receiving/" + receivingId + "/file/" + fileId;
    }

    /**
     * Inline like getReceivingFileUrl: with listingId "15" and flavor "x" the result ends in
     * "/api/v4/x/auction/15/uncancel".
     */
    public static String getUncancelAuctionUrl(String listingId) {
        return getBaseUrl() + "/api/v4/" + AuctionApplication.getFlavor() +
                "/auction/" + listingId + "/uncancel";
    }

    public static String getCancelEditReasonUrl(String listingId) {
        return getBaseUrl() + "/api/v4/" + AuctionApplication.getFlavor() +
                "/auction/" + listingId + "/cancel/editreason";
    }

    /**
     * Fills {flavor} before {id}, the reverse of most builders; the order matters only if the
     * flavor text itself contains "{id}".
     */
    public static String getArchiveReceivingUrl(String id) {
        return getBaseUrl() + ConfigManager.getApiV4().get("api.vX.mobile.receiving.detail.archive")
                .replace("{flavor}", AuctionApplication.getFlavor())
                .replace("{id}", String.valueOf(id));
    }

    public static String getCancelReceivingUrl(String id) {
        return getBaseUrl() + ConfigManager.getApiV4().get("api.vX.mobile.receiving.detail.cancel")
                .replace("{flavor}", AuctionApplication.getFlavor())
                .replace("{id}", String.valueOf(id));
    }

    /**
     * final on a static method only stops a subclass from hiding it; calls work the same as for
     * the other builders.
     */
    public static final String getDepreciationCalculatorUrl() {
        return getBaseUrl() + ConfigManager.getApiV4().get("api.vX.mobile.tool.depreciationCalculator")
                .replace("{flavor}", AuctionApplication.getFlavor());
    }

    /**
     * The captcha fetch and submit URLs use separate keys, so each needs its own template entry.
     */
    public static String getLtaCaptchaUrl() {
        return getBaseUrl() + ConfigManager.getApiV4().get("api.vX.mobile.tool.lta.getCaptcha").replace("{flavor}", AuctionApplication.getFlavor());
    }

    public static String getSubmitLtaCaptchaUrl() {
        return getBaseUrl() + ConfigManager.getApiV4().get("api.vX.mobile.tool.lta.submitCaptcha").replace("{flavor}", AuctionApplication.getFlavor());
    }

    /**
     * Takes only the flavor; the approval detail, approve and reject builders below add the
     * auction id.
     */
    public static String getApprovalAuctionListUrl() {
        return getBaseUrl() + ConfigManager.getApiV4().get("api.vX.mobile.approval.auction.list")
                .replace("{flavor}", AuctionApplication.getFlavor());
    }

    public static String getApprovalAuctionDetailUrl(int auctionPk) {
        return getBaseUrl() + ConfigManager.getApiV4().get("api.vX.mobile.approval.auction.detail")
                .replace("{id}", String.valueOf(auctionPk))
                .replace("{flavor}", AuctionApplication.getFlavor());
    }

    /**
     * The id is an int, so it always appears as digits in the URL. Approve and reject differ only
     * by template key.
     */
    public static String getApproveAuctionUrl(int auctionPk) {
        return getBaseUrl() + ConfigManager.getApiV4().get("api.vX.mobile.approval.auction.approve")
                .replace("{id}", String.valueOf(auctionPk))
                .replace("{flavor}", AuctionApplication.getFlavor());
    }

    public static String getRejectAuctionUrl(int auctionPk) {
        return getBaseUrl() + ConfigManager.getApiV4().get("api.vX.mobile.approval.auction.reject")
                .replace("{id}", String.valueOf(auctionPk))
                .replace("{flavor}", AuctionApplication.getFlavor());
    }

    public static String getInventoriesListUrl() {
        return getBaseUrl() + ConfigManager.getApiV4().get("api.vX.mobile.inventories.list").replace("{flavor}", AuctionApplication.getFlavor());
    }

    public static String getInventoryDetailUrl(String inventoryId) {
        return getBaseUrl() + ConfigManager.getApiV4().get("api.vX.mobile.inventory.detail")
                .replace("{id}", String.valueOf(inventoryId))
                .replace("{flavor}", AuctionApplication.getFlavor());
    }

    /**
     * Has no id placeholder, only {flavor}.
     */
    public static String getStockSubVariantsUrl() {
        return getBaseUrl() + ConfigManager.getApiV4().get("api.vX.mobile.stock.sub.variants")
                .replace("{flavor}", AuctionApplication.getFlavor());
    }

    public static String getCalculateDepositUrl() {
        return getBaseUrl() + ConfigManager.getApiV4().get("api.vX.mobile.order.calculate.deposit.amount")
                .replace("{flavor}", AuctionApplication.getFlavor());
    }

    public static String getCreateOrderUrl() {
        return getBaseUrl() + ConfigManager.getApiV4().get("api.vX.mobile.order.create")
                .replace("{flavor}", AuctionApplication.getFlavor());
    }

    public static String getOrdersListUrl() {
        return getBaseUrl() + ConfigManager.getApiV4().get("api.vX.mobile.orders.list")
                .replace("{flavor}", AuctionApplication.getFlavor());
    }

    /**
     * orderId goes straight to replace, so a null id throws NullPointerException.
     */
    public static String getOrderDetailUrl(String orderId) {
        return getBaseUrl() + ConfigManager.getApiV4().get("api.vX.mobile.order.detail")
                .replace("{id}", orderId)
                .replace("{flavor}", AuctionApplication.getFlavor());
    }

    /**
     * String.valueOf leaves a String id unchanged apart from turning null into "null".
     */
    public static String getInventoryAnalysisUrl(String inventoryId) {
        return getBaseUrl() + ConfigManager.getApiV4().get("api.vX.mobile.inventory.analysis")
                .replace("{id}", String.valueOf(inventoryId))
                .replace("{flavor}", AuctionApplication.getFlavor());
    }
}
