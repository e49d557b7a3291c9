// Part of the stand-in for the app's backend server (which can't be had here): the auction lists
// (live auctions, auction history, my bids, my auctions to award, approvals) and the auction detail
// a list row is reloaded from.
//
// Stored: each "auctions" row as AuctionItem reads it, without listing and auction_meta (id,
// listing_id, time_start, time_end, created_at, updated_at, auction_type, auction_time_limit,
// status: active, ended, pending_approval, awarded, cancelled or restarted, and when cancelled
// cancel_reason, cancel_at, cancel_by); each "bids" row as BidHistoryItem reads it, without
// auction (id, auction_id, user_id, bid_amount, status: active or awarded, bidder_name,
// bidder_company, bidder_contact, created_at, updated_at, and for the awarded bid award_by,
// award_by_name, award_date). The nested listing and the auction_meta, which depend on the bids
// and on who asks, are computed per request by the methods below.
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class AuctionRoutes {

    static void register(final Backend backend) {
        listRoute(backend, "api.vX.mobile.auction.list", "auction_list");
        listRoute(backend, "api.vX.mobile.history.auction.list", "auction_history");
        listRoute(backend, "api.vX.mobile.my.auction.list", "award");
        listRoute(backend, "api.vX.mobile.approval.auction.list", "approval");
        listRoute(backend, "api.vX.mobile.my.bids.list", "bid_history");

        backend.route("GET", "api.vX.mobile.auction.detail", true, new Backend.Handler() {
            @Override
            public Object handle(Backend.Call call) {
                JsonObject auction = backend.find("auctions", call.getInt("id", 0));
                return auction == null ? Backend.Reply.error(404, "no_auction") : detailJson(backend, auction, call.user);
            }
        });
    }

    /** A list filtered by tag (see inList) and keyword, sorted by order_by and sort, paged by page and hits. */
    private static void listRoute(final Backend backend, String key, final String list) {
        backend.route("GET", key, true, new Backend.Handler() {
            @Override
            public Object handle(Backend.Call call) {
                String tag = call.get("tag") == null ? "all" : call.get("tag");
                List<JsonElement> rows = new ArrayList<>();
                for (JsonElement row : backend.table("auctions")) {
                    JsonObject auction = row.getAsJsonObject();
                    if (!matches(listingOf(backend, auction), call.get("keyword"))) {
                        continue;
                    }
                    if ("bid_history".equals(list)) {
                        JsonObject own = ownBid(backend, auction, call.user);
                        if (own != null && ("all".equals(tag) || tag.equals(outcome(backend, auction, call.user)))) {
                            rows.add(myBidJson(backend, own, call.user));
                        }
                    } else if (inList(backend, list, tag, auction, call.user)) {
                        rows.add(auctionJson(backend, auction, call.user));
                    }
                }
                return Backend.page(sorted(rows, call.get("order_by"), call.get("sort")), call.getInt("page", 1), call.getInt("hits", 10));
            }
        });
    }

    /** Whether an auction belongs to a tab (tag) of a list, for this user. */
    static boolean inList(Backend backend, String list, String tag, JsonObject auction, JsonObject user) {
        String status = auction.get("status").getAsString();
        boolean awarded = "pending_approval".equals(status) || "awarded".equals(status);
        switch (list) {
            case "auction_list":
                return "active".equals(status) && ("all".equals(tag) || "bidded".equals(tag) && ownBid(backend, auction, user) != null);
            case "auction_history":
                return !"active".equals(status) && ("all".equals(tag) || "awarded".equals(tag) && awarded || tag.equals(status));
            case "award":
                return isSeller(backend, auction, user)
                        && ("need_to_award".equals(tag) ? "ended".equals(status) : "awarded".equals(tag) && awarded);
            case "approval":
                return "pending".equals(tag) && "pending_approval".equals(status);
        }
        return false;
    }

    /** An auction as AuctionItem reads it: the stored row, its listing and the meta seen by user. */
    static JsonObject auctionJson(Backend backend, JsonObject auction, JsonObject user) {
        JsonObject json = auction.deepCopy();
        JsonObject listing = listingOf(backend, auction);
        json.add("listing", listing == null ? JsonNull.INSTANCE : listing.deepCopy());
        json.add("auction_meta", auctionMeta(backend, auction, user));
        return json;
    }

    /** AuctionItem.AuctionMeta: what the auction's bids and status show to this user. */
    static JsonObject auctionMeta(Backend backend, JsonObject auction, JsonObject user) {
        String status = auction.get("status").getAsString();
        List<JsonObject> bids = bidsOf(backend, auction);
        JsonObject highest = bids.isEmpty() ? null : bids.get(0);
        JsonObject own = ownBid(backend, auction, user);
        JsonObject awardedBid = awardedBid(backend, auction);
        JsonObject shown = awardedBid != null ? awardedBid : highest;
        boolean dealer = "dealer".equals(role(user));
        boolean seller = isSeller(backend, auction, user);

        JsonObject meta = new JsonObject();
        String caption = "active".equals(status) ? "time_end" : status;
        meta.addProperty("caption", caption);
        JsonObject captions = new JsonObject();
        captions.addProperty(caption, "active".equals(status) ? "Ends " + auction.get("time_end").getAsString()
                : Character.toUpperCase(status.charAt(0)) + status.substring(1).replace('_', ' '));
        meta.add("caption_informations", captions);
        meta.addProperty("time_end", auction.get("time_end").getAsString());
        meta.addProperty("number_of_bids", bids.size());
        meta.addProperty("history_to_show", dealer ? "own" : "all");

        JsonObject displayed = new JsonObject();
        displayed.addProperty("label", awardedBid != null ? "Awarded" : highest != null ? "Highest bid" : "No bids");
        if (shown != null) {
            displayed.add("bid_amount", shown.get("bid_amount"));
            displayed.addProperty("bidder_name", isOwn(shown, user) ? "You" : dealer ? "" : shown.get("bidder_name").getAsString());
        } else {
            displayed.addProperty("bid_note", "No bids yet");
        }
        displayed.addProperty("bid_color", own == null ? null : isOwn(shown, user) ? "green" : "red");
        meta.add("displayed_bid", displayed);

        JsonObject related = new JsonObject();
        if (highest != null) related.add("highest", highest.deepCopy());
        if (own != null) related.add("own", own.deepCopy());
        if (awardedBid != null) related.add("awarded", awardedBid.deepCopy());
        meta.add("related_bids", related);

        JsonObject actions = new JsonObject();
        actions.addProperty("allowed_to_bid", "active".equals(status) && dealer);
        actions.addProperty("allowed_to_award_bid", "ended".equals(status) && seller && !bids.isEmpty());
        for (String edit : new String[]{"simple_edit", "edit_car_plate", "edit_purchase_price", "edit_pa_number", "edit_sa_number"}) {
            actions.addProperty(edit, seller && !"cancelled".equals(status));
        }
        actions.addProperty("edit_cancel_auction", "active".equals(status) && seller);
        actions.addProperty("edit_cancel_award", awardedBid != null && seller);
        actions.addProperty("edit_uncancel_auction", "cancelled".equals(status) && seller);
        actions.addProperty("edit_cancelled_remarks", "cancelled".equals(status) && seller);
        actions.addProperty("restart_auction", ("ended".equals(status) || "cancelled".equals(status)) && seller);
        meta.add("available_actions", actions);

        meta.addProperty("is_current_purchaser", awardedBid != null && isOwn(awardedBid, user));
        JsonObject sellerUser = listingOf(backend, auction) == null ? null
                : backend.find("users", listingOf(backend, auction).get("seller_id").getAsInt());
        meta.add("seller", sellerUser == null ? JsonNull.INSTANCE : person(sellerUser.get("name"), sellerUser.get("phone")));
        meta.add("purchaser", awardedBid == null ? JsonNull.INSTANCE
                : person(awardedBid.get("bidder_name"), awardedBid.get("bidder_contact")));
        return meta;
    }

    /** A row of my bids as BidHistoryItem reads it: the user's bid, a label and its auction. */
    static JsonObject myBidJson(Backend backend, JsonObject bid, JsonObject user) {
        JsonObject auction = backend.find("auctions", bid.get("auction_id").getAsInt());
        String outcome = outcome(backend, auction, user);
        JsonObject json = bid.deepCopy();
        json.addProperty("display_label", "awarded".equals(outcome) ? "Won" : "lost".equals(outcome) ? "Lost"
                : !"active".equals(auction.get("status").getAsString()) ? "Your bid"
                : bid.get("id").equals(bidsOf(backend, auction).get(0).get("id")) ? "Highest" : "Outbid");
        json.add("auction", auctionJson(backend, auction, user));
        return json;
    }

    /**
     * AuctionDetailResponse: the auction, its bid histories and its photos, as user sees them, with
     * the calculator, the approval (the awarded bid) and the cancellation.
     */
    static JsonObject detailJson(Backend backend, JsonObject auction, JsonObject user) {
        JsonObject json = new JsonObject();
        json.addProperty("status", 200);
        json.add("auction", auctionJson(backend, auction, user));
        List<JsonObject> bids = bidsOf(backend, auction);
        JsonObject listing = listingOf(backend, auction);
        json.add("calculator", listing == null ? JsonNull.INSTANCE : calculatorJson(listing, bids.isEmpty() ? null : bids.get(0)));
        JsonObject awardedBid = awardedBid(backend, auction);
        json.add("approval_detail", awardedBid == null ? JsonNull.INSTANCE : awardedBid.deepCopy());
        JsonObject cancellation = null;
        if ("cancelled".equals(auction.get("status").getAsString())) {
            cancellation = new JsonObject();
            for (String field : new String[]{"cancel_at", "cancel_reason", "cancel_by"}) {
                cancellation.addProperty(field, text(auction, field));
            }
        }
        json.add("cancellation_detail", cancellation == null ? JsonNull.INSTANCE : cancellation);
        JsonArray own = new JsonArray();
        JsonArray all = new JsonArray();
        JsonArray awarded = new JsonArray();
        for (JsonObject bid : bids) {
            all.add(bid.deepCopy());
            if (isOwn(bid, user)) own.add(bid.deepCopy());
            if ("awarded".equals(bid.get("status").getAsString())) awarded.add(bid.deepCopy());
        }
        json.add("auction_own_bids_history", own);
        json.add("auction_all_bids_history", all);
        json.add("auction_awarded_bid", awarded);
        JsonArray photos = new JsonArray();
        if (listing != null && listing.has("all_thumbnails")) {
            for (JsonElement thumb : listing.getAsJsonArray("all_thumbnails")) {
                JsonObject photo = new JsonObject();
                photo.addProperty("id", thumb.getAsJsonObject().get("id").getAsInt());
                photo.add("full_path", thumb.getAsJsonObject().get("full_path"));
                photos.add(photo);
            }
        }
        json.add("auction_photos", photos);
        return json;
    }

    /**
     * AuctionDetailResponse.Calculator: the listing's ARF and COE expiry date, the highest bid and
     * its depreciation for a handover today; the amounts null when there is no bid or no result.
     */
    static JsonObject calculatorJson(JsonObject listing, JsonObject highest) {
        String arf = text(listing, "arf_paid");
        String expiry = text(listing, "coe_expiry_date");
        String amount = highest == null ? null : highest.get("bid_amount").getAsString();
        JsonObject result = amount == null ? null
                : AuctionDetailRoutes.depreciation(amount, null, arf, expiry, AuctionDetailRoutes.today());
        JsonObject calculator = new JsonObject();
        calculator.addProperty("arf", arf);
        calculator.addProperty("bid_amount", amount);
        calculator.addProperty("depreciation", result == null ? null : result.get("depreciation").getAsString());
        calculator.addProperty("registered_date", expiry);
        return calculator;
    }

    /** A field of a row as a string, or null when absent or null. */
    static String text(JsonObject row, String field) {
        JsonElement value = row.get(field);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    /** The auction's bids, highest first. */
    static List<JsonObject> bidsOf(Backend backend, JsonObject auction) {
        List<JsonObject> bids = new ArrayList<>();
        for (JsonElement row : backend.table("bids")) {
            if (row.getAsJsonObject().get("auction_id").getAsInt() == auction.get("id").getAsInt()) {
                bids.add(row.getAsJsonObject());
            }
        }
        Collections.sort(bids, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Integer.compare(b.get("bid_amount").getAsInt(), a.get("bid_amount").getAsInt());
            }
        });
        return bids;
    }

    /** The user's highest bid on the auction, or null. */
    static JsonObject ownBid(Backend backend, JsonObject auction, JsonObject user) {
        for (JsonObject bid : bidsOf(backend, auction)) {
            if (isOwn(bid, user)) return bid;
        }
        return null;
    }

    static JsonObject awardedBid(Backend backend, JsonObject auction) {
        for (JsonObject bid : bidsOf(backend, auction)) {
            if ("awarded".equals(bid.get("status").getAsString())) return bid;
        }
        return null;
    }

    /** For a bidder: "awarded" when their bid was awarded, "lost" when another one was, else null. */
    static String outcome(Backend backend, JsonObject auction, JsonObject user) {
        JsonObject awarded = awardedBid(backend, auction);
        return awarded == null ? null : isOwn(awarded, user) ? "awarded" : "lost";
    }

    static JsonObject listingOf(Backend backend, JsonObject auction) {
        return backend.find("listings", auction.get("listing_id").getAsInt());
    }

    /** The listing's seller, or an admin. */
    static boolean isSeller(Backend backend, JsonObject auction, JsonObject user) {
        JsonObject listing = listingOf(backend, auction);
        return "admin".equals(role(user))
                || listing != null && !listing.get("seller_id").isJsonNull() && listing.get("seller_id").getAsInt() == user.get("id").getAsInt();
    }

    static boolean isOwn(JsonObject bid, JsonObject user) {
        return bid != null && bid.get("user_id").getAsInt() == user.get("id").getAsInt();
    }

    static String role(JsonObject user) {
        return user.getAsJsonArray("roles").get(0).getAsString();
    }

    private static JsonObject person(JsonElement name, JsonElement phone) {
        JsonObject person = new JsonObject();
        person.add("name", name);
        person.add("phone", phone);
        return person;
    }

    /** Whether the listing's title, plate, make or model holds the keyword (any case). */
    static boolean matches(JsonObject listing, String keyword) {
        if (keyword == null || keyword.trim().isEmpty()) return true;
        if (listing == null) return false;
        for (String field : new String[]{"title", "car_plate", "make", "model"}) {
            JsonElement value = listing.get(field);
            if (value != null && !value.isJsonNull() && value.getAsString().toLowerCase().contains(keyword.trim().toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rows sorted by a field of the row, else of its auction, its listing or its displayed bid;
     * numbers as numbers, absent values lowest. No order_by: newest first.
     */
    static List<JsonElement> sorted(List<JsonElement> rows, String orderBy, String sort) {
        final String field = orderBy == null || orderBy.isEmpty() ? "created_at" : orderBy;
        final int direction = orderBy == null || orderBy.isEmpty() || "desc".equalsIgnoreCase(sort) ? -1 : 1;
        Collections.sort(rows, new Comparator<JsonElement>() {
            @Override
            public int compare(JsonElement a, JsonElement b) {
                String x = value(a.getAsJsonObject(), field);
                String y = value(b.getAsJsonObject(), field);
                if (x == null || y == null) return direction * (x == null ? (y == null ? 0 : -1) : 1);
                try {
                    return direction * Double.compare(Double.parseDouble(x), Double.parseDouble(y));
                } catch (NumberFormatException e) {
                    return direction * x.compareTo(y);
                }
            }
        });
        return rows;
    }

    private static String value(JsonObject row, String field) {
        JsonObject auction = row.has("auction") ? row.getAsJsonObject("auction") : row;
        JsonObject[] places = {row, auction, auction.getAsJsonObject("listing"),
                auction.getAsJsonObject("auction_meta").getAsJsonObject("displayed_bid")};
        for (JsonObject place : places) {
            JsonElement value = place == null ? null : place.get(field);
            if (value != null && !value.isJsonNull() && value.isJsonPrimitive()) return value.getAsString();
        }
        return null;
    }
}
