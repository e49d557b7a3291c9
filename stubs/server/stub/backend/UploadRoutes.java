// Part of the stand-in for the app's backend server (which can't be had here): quotes, the car
// plate checksum, purchasers and sellers, listing create and update, the update of a listing in an
// active auction and its simple edit data, the LTA look-up behind a captcha (state "lta_records"
// and "lta_captchas") and listing photos.
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

class UploadRoutes {

    private static final String CAPTCHA_LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final Random RANDOM = new Random();

    static void register(final Backend backend) {
        // Singapore plates: prefix letters, up to four digits and a check letter computed from the
        // last two prefix letters and the digits.
        backend.route("GET", "api.vX.mobile.tool.carplate", true, new Backend.Handler() {
            @Override
            public Object handle(Backend.Call call) {
                String plate = upper(call.get("carplate"));
                JsonObject result = new JsonObject();
                result.addProperty("checksum_result", plate.matches("[A-Z]{1,3}\\d{1,4}[A-Z]")
                        && plate.charAt(plate.length() - 1) == checkLetter(plate.substring(0, plate.length() - 1)));
                JsonObject body = new JsonObject();
                body.add("result", result);
                return body;
            }
        });

        backend.route("POST", "api.vX.mobile.create.quote", true, new Backend.Handler() {
            @Override
            public Object handle(Backend.Call call) {
                String plate = upper(call.get("car_plate"));
                if (plate.isEmpty()) {
                    return Backend.Reply.error(422, "The vehicle number is required");
                }
                JsonObject listing = listingByPlate(backend, plate);
                JsonObject quote = new JsonObject();
                quote.addProperty("id", backend.nextId("quotes"));
                quote.add("listing_id", listing == null ? JsonNull.INSTANCE : listing.get("id"));
                quote.addProperty("car_plate", plate);
                for (String key : new String[]{"customer_id_type", "customer_id_information", "country_code",
                        "dealer_name", "dealer_offer", "sales_executive_name", "sales_executive_branch"}) {
                    quote.addProperty(key, call.get(key));
                }
                int amount = call.getInt("quote_amount", -1);
                quote.add("amount", amount < 0 ? JsonNull.INSTANCE : new JsonPrimitive(amount));
                quote.addProperty("active", 1);
                quote.addProperty("purchaser", call.user.get("name").getAsString());
                quote.addProperty("purchaser_id", call.userId());
                quote.addProperty("updated_at", now());
                backend.table("quotes").add(quote);
                return quoteResponse(backend, listing, quote, plate);
            }
        });

        backend.route("GET", "api.vX.mobile.cancel.quote", true, new Backend.Handler() {
            @Override
            public Object handle(Backend.Call call) {
                JsonObject quote = backend.find("quotes", call.getInt("id", 0));
                if (quote == null) {
                    return Backend.Reply.error(404, "Quote not found");
                }
                if (quote.get("purchaser_id").getAsInt() != call.userId()) {
                    return Backend.Reply.error(403, "You can only cancel your own quotes");
                }
                quote.addProperty("active", 0);
                quote.addProperty("updated_at", now());
                return success();
            }
        });

        // An admin submits for any purchaser; anyone else only for themselves.
        backend.route("GET", "api.vX.mobile.listing.purchasers.list", true, new Backend.Handler() {
            @Override
            public Object handle(Backend.Call call) {
                return people(backend, hasRole(call.user, "admin") ? "dealer" : null, call.userId());
            }
        });

        backend.route("GET", "api.vX.mobile.listing.sellers.list", true, new Backend.Handler() {
            @Override
            public Object handle(Backend.Call call) {
                return people(backend, "seller", -1);
            }
        });

        backend.route("POST", "api.vX.mobile.create.listing", true, new Backend.Handler() {
            @Override
            public Object handle(Backend.Call call) {
                String plate = upper(call.get("car_plate"));
                if (plate.isEmpty()) {
                    return Backend.Reply.error(422, "The vehicle number is required");
                }
                if (listingByPlate(backend, plate) != null) {
                    return Backend.Reply.error(422, "A listing for " + plate + " already exists");
                }
                JsonObject listing = new JsonObject();
                listing.addProperty("id", backend.nextId("listings"));
                listing.addProperty("status", "pending");
                listing.addProperty("created_at", now());
                listing.add("all_thumbnails", new JsonArray());
                listing.add("thumbnail", JsonNull.INSTANCE);
                listing.add("current_auction_id", JsonNull.INSTANCE);
                listing.addProperty("purchaser_id", call.userId());
                copyFields(call, listing, backend);
                backend.table("listings").add(listing);
                JsonObject result = new JsonObject();
                result.add("listing", listing);
                return result;
            }
        });

        backend.route("POST", "api.vX.mobile.update.listing", true, new Backend.Handler() {
            @Override
            public Object handle(Backend.Call call) {
                JsonObject listing = backend.find("listings", call.getInt("id", 0));
                if (listing == null) {
                    return Backend.Reply.error(404, "Listing not found");
                }
                if (!mayEdit(call, listing)) {
                    return Backend.Reply.error(403, "This listing belongs to another purchaser");
                }
                copyFields(call, listing, backend);
                JsonObject result = new JsonObject();
                result.add("id", listing.get("id"));
                return result;
            }
        });

        // The auction's own fields go to the auction, the rest to its listing.
        backend.route("POST", "api.vX.mobile.auction.update", true, new Backend.Handler() {
            @Override
            public Object handle(Backend.Call call) {
                JsonObject auction = backend.find("auctions", call.getInt("id", 0));
                JsonObject listing = auction == null ? null : backend.find("listings", auction.get("listing_id").getAsInt());
                if (listing == null) {
                    return Backend.Reply.error(404, "Auction not found");
                }
                if (!mayEdit(call, listing)) {
                    return Backend.Reply.error(403, "This listing belongs to another purchaser");
                }
                for (String key : new String[]{"time_end", "auction_type", "auction_time_limit"}) {
                    if (call.json.has(key)) {
                        auction.add(key, call.json.remove(key));
                    }
                }
                auction.addProperty("updated_at", now());
                copyFields(call, listing, backend);
                JsonObject result = new JsonObject();
                result.add("id", listing.get("id"));
                return result;
            }
        });

        backend.route("GET", "api.vX.mobile.auction.simpleedit", true, new Backend.Handler() {
            @Override
            public Object handle(Backend.Call call) {
                JsonObject listing = backend.find("listings", call.getInt("id", 0));
                if (listing == null) {
                    return Backend.Reply.error(404, "Listing not found");
                }
                if (!mayEdit(call, listing)) {
                    return Backend.Reply.error(403, "This listing belongs to another purchaser");
                }
                JsonObject latest = null;
                for (JsonElement row : backend.table("quotes")) {
                    if (row.getAsJsonObject().get("listing_id").equals(listing.get("id"))) {
                        latest = row.getAsJsonObject();
                    }
                }
                return quoteResponse(backend, listing, latest, listing.get("car_plate").getAsString());
            }
        });

        backend.route("GET", "api.vX.mobile.listing.requestLTA", true, new Backend.Handler() {
            @Override
            public Object handle(Backend.Call call) throws Exception {
                JsonObject listing = backend.find("listings", call.getInt("id", 0));
                if (listing == null) {
                    return Backend.Reply.error(404, "Listing not found");
                }
                return captcha(backend, "listing-" + call.get("id"), listing.get("car_plate").getAsString(),
                        string(listing, "customer_id_information"));
            }
        });

        backend.route("PUT", "api.vX.mobile.listing.queryLTA", true, new Backend.Handler() {
            @Override
            public Object handle(Backend.Call call) {
                return answer(backend, "listing-" + call.get("id"), call.get("captcha"), null);
            }
        });

        backend.route("GET", "api.vX.mobile.tool.lta.getCaptcha", true, new Backend.Handler() {
            @Override
            public Object handle(Backend.Call call) throws Exception {
                if (upper(call.get("car_plate")).isEmpty()) {
                    return Backend.Reply.error(422, "The vehicle number is required");
                }
                String key = "temp-" + (100000 + RANDOM.nextInt(900000));
                JsonObject result = captcha(backend, key, upper(call.get("car_plate")), call.get("customer_id_information"));
                result.addProperty("temp_listing_id", key);
                return result;
            }
        });

        backend.route("GET", "api.vX.mobile.tool.lta.submitCaptcha", true, new Backend.Handler() {
            @Override
            public Object handle(Backend.Call call) {
                return answer(backend, call.get("temp_listing_id"), call.get("captcha"), call.get("customer_id_information"));
            }
        });

        backend.route("POST", "api.vX.mobile.listing.upload", true, new Backend.Handler() {
            @Override
            public Object handle(Backend.Call call) {
                JsonObject listing = backend.find("listings", call.getInt("id", 0));
                String file = call.get("file");
                if (listing == null) {
                    return Backend.Reply.error(404, "Listing not found");
                }
                if (file == null || !file.contains("base64,")) {
                    return Backend.Reply.error(422, "The file must be a base64 data URI");
                }
                int fileId = 1;
                for (JsonElement row : backend.table("listings")) {
                    for (JsonElement photo : photos(row.getAsJsonObject())) {
                        fileId = Math.max(fileId, photo.getAsJsonObject().get("id").getAsInt() + 1);
                    }
                }
                String name = "listing-" + listing.get("id").getAsString() + "-" + fileId + ".jpg";
                backend.files.put(name, Base64.getMimeDecoder().decode(file.substring(file.indexOf("base64,") + 7)));
                JsonObject photo = new JsonObject();
                photo.addProperty("id", String.valueOf(fileId));
                photo.addProperty("full_path", name);
                photos(listing).add(photo);
                if (string(listing, "thumbnail") == null) {
                    listing.addProperty("thumbnail", name);
                }
                return photo;
            }
        });

        backend.route("DELETE", "api.vX.mobile.listing.file.delete", true, new Backend.Handler() {
            @Override
            public Object handle(Backend.Call call) {
                JsonObject listing = backend.find("listings", call.getInt("listing_id", 0));
                JsonObject photo = listing == null ? null : photo(listing, call.get("file_id"));
                if (photo == null) {
                    return Backend.Reply.error(404, "Photo not found");
                }
                photos(listing).remove(photo);
                backend.files.remove(photo.get("full_path").getAsString());
                if (photo.get("full_path").getAsString().equals(string(listing, "thumbnail"))) {
                    listing.add("thumbnail", photos(listing).size() == 0 ? JsonNull.INSTANCE
                            : photos(listing).get(0).getAsJsonObject().get("full_path"));
                }
                return success();
            }
        });

        backend.route("POST", "api.vX.mobile.listing.setThumbnail", true, new Backend.Handler() {
            @Override
            public Object handle(Backend.Call call) {
                JsonObject listing = backend.find("listings", call.getInt("id", 0));
                JsonObject photo = listing == null ? null : photo(listing, call.get("file_id"));
                if (photo == null) {
                    return Backend.Reply.error(404, "Photo not found");
                }
                listing.add("thumbnail", photo.get("full_path"));
                return listing;
            }
        });
    }

    static char checkLetter(String prefixAndDigits) {
        String letters = prefixAndDigits.replaceAll("\\d", "");
        String digits = prefixAndDigits.replaceAll("\\D", "");
        letters = letters.length() > 2 ? letters.substring(letters.length() - 2) : letters;
        int[] values = new int[6];
        for (int i = 0; i < letters.length(); i++) {
            values[2 - letters.length() + i] = letters.charAt(i) - 'A' + 1;
        }
        for (int i = 0; i < digits.length(); i++) {
            values[6 - digits.length() + i] = digits.charAt(i) - '0';
        }
        int[] weights = {9, 4, 5, 4, 3, 2};
        int sum = 0;
        for (int i = 0; i < 6; i++) {
            sum += values[i] * weights[i];
        }
        return "AZYXUTSRPMLKJHGEDCB".charAt(sum % 19);
    }

    /** The QuoteResponse of a car: its listing, whether it is in an active auction, its active quotes. */
    static JsonObject quoteResponse(Backend backend, JsonObject listing, JsonObject latest, String plate) {
        JsonObject auction = null;
        if (listing != null) {
            for (JsonElement row : backend.table("auctions")) {
                if (row.getAsJsonObject().get("listing_id").equals(listing.get("id"))
                        && "active".equals(string(row.getAsJsonObject(), "status"))) {
                    auction = row.getAsJsonObject();
                }
            }
            listing = listing.deepCopy();
            JsonArray auctions = new JsonArray();
            if (auction != null) {
                auctions.add(auction);
                listing.add("current_auction_id", auction.get("id"));
            }
            listing.add("auctions", auctions);
        }
        JsonArray quotes = new JsonArray();
        List<JsonElement> rows = new ArrayList<>();
        for (JsonElement row : backend.table("quotes")) {
            rows.add(0, row);
        }
        for (JsonElement row : rows) {
            if (plate.equals(string(row.getAsJsonObject(), "car_plate")) && row.getAsJsonObject().get("active").getAsInt() == 1) {
                quotes.add(row);
            }
        }
        JsonObject result = new JsonObject();
        result.add("listing", listing);
        result.add("your_latest_quote", latest);
        result.addProperty("active_auction", auction != null);
        result.addProperty("listing_exist", listing != null);
        result.add("quotes", quotes);
        return result;
    }

    /** A new captcha for key: its answer is kept with the car it unlocks, the image shows it. */
    static JsonObject captcha(Backend backend, String key, String plate, String ownerId) throws Exception {
        StringBuilder answer = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            answer.append(CAPTCHA_LETTERS.charAt(RANDOM.nextInt(CAPTCHA_LETTERS.length())));
        }
        JsonObject stored = new JsonObject();
        stored.addProperty("answer", answer.toString());
        stored.addProperty("car_plate", plate);
        stored.addProperty("customer_id_information", ownerId);
        captchas(backend).add(key, stored);

        BufferedImage image = new BufferedImage(200, 60, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, 200, 60);
        graphics.setColor(Color.DARK_GRAY);
        graphics.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 32));
        graphics.drawString(answer.toString(), 30, 44);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        JsonObject result = new JsonObject();
        result.addProperty("captcha", "data:image/png;base64," + Base64.getEncoder().encodeToString(out.toByteArray()));
        return result;
    }

    /** Checks a captcha answer (each captcha is answered once) and gives the car's LTA record. */
    static Object answer(Backend backend, String key, String given, String ownerId) {
        JsonElement stored = key == null ? null : captchas(backend).remove(key);
        if (stored == null || given == null || !given.trim().equalsIgnoreCase(string(stored.getAsJsonObject(), "answer"))) {
            return Backend.Reply.error(422, "redo_captcha");
        }
        String plate = string(stored.getAsJsonObject(), "car_plate");
        for (JsonElement row : backend.table("lta_records")) {
            JsonObject record = row.getAsJsonObject();
            if (plate.equals(string(record, "car_plate"))) {
                String owner = ownerId != null ? ownerId : string(stored.getAsJsonObject(), "customer_id_information");
                if (owner != null && !owner.equalsIgnoreCase(string(record, "customer_id_information"))) {
                    return Backend.Reply.error(422, "The owner ID does not match the LTA record of " + plate);
                }
                JsonObject result = new JsonObject();
                result.add("data", record);
                return result;
            }
        }
        return Backend.Reply.error(404, "No LTA record for " + plate);
    }

    static JsonObject captchas(Backend backend) {
        if (!backend.data.has("lta_captchas")) {
            backend.data.add("lta_captchas", new JsonObject());
        }
        return backend.data.getAsJsonObject("lta_captchas");
    }

    /** The submitted fields onto a listing; a quote_id links that quote to the listing. */
    static void copyFields(Backend.Call call, JsonObject listing, Backend backend) {
        for (Map.Entry<String, JsonElement> entry : call.json.entrySet()) {
            if (!entry.getKey().equals("id") && !entry.getKey().equals("quote_id")) {
                listing.add(entry.getKey(), entry.getValue());
            }
        }
        if (listing.has("car_plate")) {
            listing.addProperty("car_plate", upper(listing.get("car_plate").getAsString()));
        }
        listing.addProperty("updated_at", now());
        JsonObject quote = backend.find("quotes", call.getInt("quote_id", 0));
        if (quote != null) {
            quote.add("listing_id", listing.get("id"));
        }
    }

    static boolean mayEdit(Backend.Call call, JsonObject listing) {
        JsonElement purchaser = listing.get("purchaser_id");
        return purchaser == null || purchaser.isJsonNull() || purchaser.getAsInt() == call.userId() || hasRole(call.user, "admin");
    }

    static JsonArray people(Backend backend, String role, int userId) {
        JsonArray result = new JsonArray();
        for (JsonElement row : backend.table("users")) {
            JsonObject user = row.getAsJsonObject();
            if (user.get("id").getAsInt() == userId || role != null && hasRole(user, role)) {
                JsonObject person = new JsonObject();
                person.add("id", user.get("id"));
                person.add("name", user.get("name"));
                result.add(person);
            }
        }
        return result;
    }

    static boolean hasRole(JsonObject user, String role) {
        for (JsonElement each : user.getAsJsonArray("roles")) {
            if (each.getAsString().equals(role)) {
                return true;
            }
        }
        return false;
    }

    static JsonObject listingByPlate(Backend backend, String plate) {
        for (JsonElement row : backend.table("listings")) {
            if (plate.equals(upper(string(row.getAsJsonObject(), "car_plate")))) {
                return row.getAsJsonObject();
            }
        }
        return null;
    }

    static JsonArray photos(JsonObject listing) {
        if (!listing.has("all_thumbnails") || !listing.get("all_thumbnails").isJsonArray()) {
            listing.add("all_thumbnails", new JsonArray());
        }
        return listing.getAsJsonArray("all_thumbnails");
    }

    static JsonObject photo(JsonObject listing, String fileId) {
        for (JsonElement photo : photos(listing)) {
            if (photo.getAsJsonObject().get("id").getAsString().equals(fileId)) {
                return photo.getAsJsonObject();
            }
        }
        return null;
    }

    static JsonObject success() {
        JsonObject result = new JsonObject();
        result.addProperty("success", true);
        return result;
    }

    static String string(JsonObject row, String key) {
        JsonElement value = row.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    static String upper(String value) {
        return value == null ? "" : value.trim().toUpperCase(Locale.ENGLISH);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
    }
}
