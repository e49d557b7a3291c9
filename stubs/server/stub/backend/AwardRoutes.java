// Part of the stand-in for the app's backend server (which can't be had here): awarding and
// approval. The seller awards a bid of an ended auction (the auction goes to pending_approval), an
// approver or admin approves (awarded) or rejects it (back to ended, the bid active again), and the
// seller may cancel an award (back to ended as well). Each action answers 422 with an error key
// when it is not open to the user; approve and reject, whose errors the app shows as they come,
// with a sentence.
package stub.backend;

import com.google.gson.JsonObject;

class AwardRoutes {

    /** The approval screen shows an approval's error as it comes, so it is a sentence, not a message key. */
    static final String NOT_PENDING = "This auction is not waiting for your approval";

    static void register(final Backend backend) {
        backend.route("GET", "api.vX.mobile.my.auction.detail", true, new Backend.Handler() {
            @Override
            public Object handle(Backend.Call call) {
                JsonObject auction = backend.find("auctions", call.getInt("id", 0));
                return auction == null || !AuctionRoutes.isSeller(backend, auction, call.user)
                        ? Backend.Reply.error(404, "no_auction") : AuctionRoutes.detailJson(backend, auction, call.user);
            }
        });

        backend.route("POST", "api.vX.mobile.my.auction.awardBid", true, new Backend.Handler() {
            @Override
            public Object handle(Backend.Call call) {
                JsonObject auction = backend.find("auctions", call.getInt("auction_id", 0));
                JsonObject bid = backend.find("bids", call.getInt("bid_id", 0));
                if (auction == null || !"ended".equals(auction.get("status").getAsString())
                        || !AuctionRoutes.isSeller(backend, auction, call.user)
                        || bid == null || bid.get("auction_id").getAsInt() != auction.get("id").getAsInt()) {
                    return Backend.Reply.error(422, "not_allowed_to_award");
                }
                String now = AuctionDetailRoutes.now();
                bid.addProperty("status", "awarded");
                bid.addProperty("award_by", call.userId());
                bid.add("award_by_name", call.user.get("name"));
                bid.addProperty("award_date", now);
                bid.addProperty("updated_at", now);
                auction.addProperty("status", "pending_approval");
                auction.addProperty("updated_at", now);
                JsonObject result = new JsonObject();
                result.addProperty("success", true);
                return result;
            }
        });

        backend.route("GET", "api.vX.mobile.approval.auction.detail", true, new Backend.Handler() {
            @Override
            public Object handle(Backend.Call call) {
                JsonObject auction = backend.find("auctions", call.getInt("id", 0));
                return auction == null ? Backend.Reply.error(404, "no_auction") : AuctionRoutes.detailJson(backend, auction, call.user);
            }
        });

        backend.route("POST", "api.vX.mobile.approval.auction.approve", true, new Backend.Handler() {
            @Override
            public Object handle(Backend.Call call) {
                JsonObject auction = pending(backend, call);
                if (auction == null) {
                    return Backend.Reply.error(422, NOT_PENDING);
                }
                auction.addProperty("status", "awarded");
                auction.addProperty("updated_at", AuctionDetailRoutes.now());
                return new JsonObject();
            }
        });

        backend.route("POST", "api.vX.mobile.approval.auction.reject", true, new Backend.Handler() {
            @Override
            public Object handle(Backend.Call call) {
                JsonObject auction = pending(backend, call);
                if (auction == null) {
                    return Backend.Reply.error(422, NOT_PENDING);
                }
                unaward(backend, auction);
                return new JsonObject();
            }
        });

        backend.route("POST", "api.vX.mobile.auction.unaward", true, new Backend.Handler() {
            @Override
            public Object handle(Backend.Call call) {
                JsonObject auction = backend.find("auctions", call.getInt("id", 0));
                if (auction == null || AuctionRoutes.awardedBid(backend, auction) == null
                        || !AuctionRoutes.isSeller(backend, auction, call.user)) {
                    return Backend.Reply.error(422, "not_allowed_to_cancel_award");
                }
                unaward(backend, auction);
                return new JsonObject();
            }
        });
    }

    /** The auction {id} when it awaits approval and the user is an approver or an admin, else null. */
    private static JsonObject pending(Backend backend, Backend.Call call) {
        JsonObject auction = backend.find("auctions", call.getInt("id", 0));
        String role = AuctionRoutes.role(call.user);
        return auction != null && "pending_approval".equals(auction.get("status").getAsString())
                && ("approver".equals(role) || "admin".equals(role)) ? auction : null;
    }

    /** Takes the award back: the awarded bid is active again without its award fields, the auction ended. */
    private static void unaward(Backend backend, JsonObject auction) {
        String now = AuctionDetailRoutes.now();
        JsonObject bid = AuctionRoutes.awardedBid(backend, auction);
        if (bid != null) {
            bid.addProperty("status", "active");
            bid.remove("award_by");
            bid.remove("award_by_name");
            bid.remove("award_date");
            bid.addProperty("updated_at", now);
        }
        auction.addProperty("status", "ended");
        auction.addProperty("updated_at", now);
    }
}
