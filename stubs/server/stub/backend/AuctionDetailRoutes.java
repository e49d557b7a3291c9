// Part of the stand-in for the app's backend server (which can't be had here): the auction detail
// seen from the history, bidding, the seller's actions on an auction (cancel, uncancel, edit the
// cancel reason, restart, edit the listing's plate, purchase price, PA and SA numbers) and the
// depreciation calculator. The actions follow the available_actions of AuctionRoutes.auctionMeta;
// each answers 422 with an error key when that action is not open to the user.
package stub.backend;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

class AuctionDetailRoutes {

    static void register(final Backend backend) {
        backend.route("GET", "api.vX.mobile.history.auction.detail", true, new Backend.Handler() {
            @Override
            public Object handle(Backend.Call call) {
                JsonObject auction = backend.find("auctions", call.getInt("id", 0));
                return auction == null ? Backend.Reply.error(404, "no_auction")
                        : AuctionRoutes.detailJson(backend, auction, call.user);
            }
        });

        backend.route("POST", "api.vX.mobile.bid.create", true, new Backend.Handler() {
            @Override
            public Object handle(Backend.Call call) {
                JsonObject auction = backend.find("auctions", call.getInt("auction_id", 0));
                if (auction == null || !"active".equals(auction.get("status").getAsString())) {
                    return Backend.Reply.error(422, "auction_not_active");
                }
                if (!"dealer".equals(AuctionRoutes.role(call.user))) {
                    return Backend.Reply.error(422, "not_allowed_to_bid");
                }
                Integer amount = wholeNumber(call.get("bid_amount"));
                if (amount == null || amount <= 0) {
                    return Backend.Reply.error(422, "invalid_bid_amount");
                }
                List<JsonObject> bids = AuctionRoutes.bidsOf(backend, auction);
                if (!bids.isEmpty() && amount <= bids.get(0).get("bid_amount").getAsInt()) {
                    return Backend.Reply.error(422, "bid_too_low");
                }
                String now = now();
                JsonObject bid = new JsonObject();
                bid.addProperty("id", backend.nextId("bids"));
                bid.addProperty("auction_id", auction.get("id").getAsInt());
                bid.addProperty("user_id", call.userId());
                bid.addProperty("bid_amount", amount);
                bid.addProperty("status", "active");
                bid.add("bidder_name", call.user.get("name"));
                bid.add("bidder_company", call.user.get("company"));
                bid.add("bidder_contact", call.user.get("phone"));
                bid.addProperty("created_at", now);
                bid.addProperty("updated_at", now);
                backend.table("bids").add(bid);
                return bid.deepCopy();
            }
        });

        backend.route("POST", "api.vX.mobile.auction.cancel", true, new Backend.Handler() {
            @Override
            public Object handle(Backend.Call call) {
                JsonObject auction = sellersAuction(backend, call, "active");
                if (auction == null) {
                    return Backend.Reply.error(422, "not_allowed_to_cancel_auction");
                }
                String now = now();
                auction.addProperty("status", "cancelled");
                auction.addProperty("cancel_reason", call.get("reason"));
                auction.addProperty("cancel_at", now);
                auction.add("cancel_by", call.user.get("name"));
                auction.addProperty("updated_at", now);
                return new JsonObject();
            }
        });

        backend.route("POST", "/api/v4/{flavor}/auction/{id}/uncancel", true, new Backend.Handler() {
            @Override
            public Object handle(Backend.Call call) {
                JsonObject auction = sellersAuction(backend, call, "cancelled");
                if (auction == null) {
                    return Backend.Reply.error(422, "not_allowed_to_uncancel_auction");
                }
                String now = now();
                // Both are "yyyy-MM-dd HH:mm:ss", so the text order is the time order.
                auction.addProperty("status", auction.get("time_end").getAsString().compareTo(now) > 0 ? "active" : "ended");
                auction.remove("cancel_reason");
                auction.remove("cancel_at");
                auction.remove("cancel_by");
                auction.addProperty("updated_at", now);
                return new JsonObject();
            }
        });

        backend.route("POST", "/api/v4/{flavor}/auction/{id}/cancel/editreason", true, new Backend.Handler() {
            @Override
            public Object handle(Backend.Call call) {
                JsonObject auction = sellersAuction(backend, call, "cancelled");
                if (auction == null) {
                    return Backend.Reply.error(422, "not_allowed_to_edit_reason");
                }
                auction.addProperty("cancel_reason", call.get("reason"));
                auction.addProperty("updated_at", now());
                return new JsonObject();
            }
        });

        backend.route("POST", "api.vX.mobile.auction.restart", true, new Backend.Handler() {
            @Override
            public Object handle(Backend.Call call) {
                JsonObject auction = sellersAuction(backend, call, "ended", "cancelled");
                if (auction == null) {
                    return Backend.Reply.error(422, "EA_007_not_allowed_to_restart_auction");
                }
                Date start = new Date();
                String now = format(start);
                JsonObject restarted = new JsonObject();
                int id = backend.nextId("auctions");
                restarted.addProperty("id", id);
                restarted.add("listing_id", auction.get("listing_id"));
                restarted.addProperty("time_start", now);
                restarted.addProperty("time_end", format(new Date(start.getTime() + TimeUnit.DAYS.toMillis(3))));
                restarted.addProperty("created_at", now);
                restarted.addProperty("updated_at", now);
                restarted.add("auction_type", auction.get("auction_type"));
                restarted.add("auction_time_limit", auction.get("auction_time_limit"));
                restarted.addProperty("status", "active");
                backend.table("auctions").add(restarted);
                auction.addProperty("status", "restarted");
                auction.addProperty("updated_at", now);
                JsonObject result = new JsonObject();
                result.addProperty("id", String.valueOf(id));
                return result;
            }
        });

        editRoute(backend, "api.vX.mobile.listing.car_plate.edit", "car_plate");
        editRoute(backend, "api.vX.mobile.listing.purchase_price.edit", "purchase_price");
        editRoute(backend, "api.vX.mobile.listing.pa_number.edit", "pa_number");
        editRoute(backend, "api.vX.mobile.listing.sa_number.edit", "sa_number");

        backend.route("GET", "api.vX.mobile.tool.depreciationCalculator", true, new Backend.Handler() {
            @Override
            public Object handle(Backend.Call call) {
                JsonObject result = depreciation(call.get("price"), call.get("depreciation"), call.get("arf"),
                        call.get("expiry_date"), call.get("handover_date"));
                return result == null ? Backend.Reply.error(422, "invalid_calculator_input") : result;
            }
        });
    }

    /** An edit of one field of an auction's listing; {id} is the auction's id and only its seller may. */
    private static void editRoute(final Backend backend, String key, final String field) {
        backend.route("POST", key, true, new Backend.Handler() {
            @Override
            public Object handle(Backend.Call call) {
                JsonObject auction = backend.find("auctions", call.getInt("id", 0));
                JsonObject listing = auction == null ? null : AuctionRoutes.listingOf(backend, auction);
                if (listing == null || !AuctionRoutes.isSeller(backend, auction, call.user)) {
                    return Backend.Reply.error(422, "not_allowed_to_edit");
                }
                if ("purchase_price".equals(field)) {
                    Integer price = wholeNumber(call.get(field));
                    if (price == null) {
                        return Backend.Reply.error(422, "invalid_purchase_price");
                    }
                    listing.addProperty("purchase_price", price);
                    listing.addProperty("purchase_price_value", price);
                } else {
                    listing.addProperty(field, call.get(field));
                }
                listing.addProperty("updated_at", now());
                return new JsonObject();
            }
        });
    }

    /** The auction {id} when the user is its seller and its status is one of statuses, else null. */
    private static JsonObject sellersAuction(Backend backend, Backend.Call call, String... statuses) {
        JsonObject auction = backend.find("auctions", call.getInt("id", 0));
        if (auction == null || !AuctionRoutes.isSeller(backend, auction, call.user)) {
            return null;
        }
        for (String status : statuses) {
            if (status.equals(auction.get("status").getAsString())) return auction;
        }
        return null;
    }

    /**
     * The depreciation calculator, from a price or else a depreciation, the ARF, the COE expiry
     * date and the handover date (yyyy-MM-dd): months_left is the whole months from handover to
     * expiry, scrap_value half the ARF, and depreciation = (price - scrap_value) / (months_left /
     * 12). Amounts are whole-number strings. Null when an input is missing or unreadable or no
     * month is left.
     */
    static JsonObject depreciation(String price, String depreciation, String arf, String expiryDate, String handoverDate) {
        Double givenPrice = amount(price);
        Double givenDepreciation = givenPrice == null ? amount(depreciation) : null;
        Double arfPaid = amount(arf);
        LocalDate expiry = date(expiryDate);
        LocalDate handover = date(handoverDate);
        if (givenPrice == null && givenDepreciation == null || arfPaid == null || expiry == null || handover == null) {
            return null;
        }
        long monthsLeft = ChronoUnit.MONTHS.between(handover, expiry);
        if (monthsLeft <= 0) {
            return null;
        }
        long scrapValue = Math.round(arfPaid / 2);
        double years = monthsLeft / 12.0;
        long resultPrice = givenPrice != null ? Math.round(givenPrice) : Math.round(givenDepreciation * years + scrapValue);
        long resultDepreciation = givenPrice != null ? Math.round((givenPrice - scrapValue) / years) : Math.round(givenDepreciation);
        JsonObject result = new JsonObject();
        result.addProperty("depreciation", String.valueOf(resultDepreciation));
        result.addProperty("arf", String.valueOf(Math.round(arfPaid)));
        result.addProperty("expiry_date", expiry.toString());
        result.addProperty("months_left", (int) monthsLeft);
        result.addProperty("scrap_value", String.valueOf(scrapValue));
        result.addProperty("price", String.valueOf(resultPrice));
        return result;
    }

    /** A number, or null when absent or unreadable. */
    private static Double amount(String value) {
        try {
            double number = value == null ? Double.NaN : Double.parseDouble(value.trim());
            return Double.isNaN(number) || Double.isInfinite(number) ? null : number;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The date of a "yyyy-MM-dd" value (a time after a space is ignored), or null. */
    private static LocalDate date(String value) {
        try {
            return value == null ? null : LocalDate.parse(value.trim().split(" ")[0]);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    /** A whole number, or null when absent or not one. */
    static Integer wholeNumber(String value) {
        try {
            return value == null ? null : Integer.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static String today() {
        return LocalDate.now().toString();
    }

    static String now() {
        return format(new Date());
    }

    static String format(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(date);
    }
}
