// Part of the stand-in for the app's backend server (which can't be had here): vehicle receiving.
// The cars to receive are the listings with status "sold"; a row of "receivings" is the receiving
// form of one car, "received" until it is archived or cancelled. A car is served with its current
// form (the latest one not cancelled), and its clear_status and location follow that form.
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class ReceivingRoutes {

    private static final String[] FIELDS = {"listing_id", "auction_id", "car_plate", "location", "delivery_date",
            "receiver_id", "owner_manual", "service_book", "spare_tyre", "spare_tools", "car_jack", "has_original_id",
            "lta_pin", "total_number_of_keys", "need_transport", "car_condition", "remarks"};

    static void register(final Backend backend) {
        // The cars of a tab (pending, received, archived) whose title or plate holds the keyword.
        backend.route("GET", "api.vX.mobile.receiving.listing.list", true, new Backend.Handler() {
            @Override
            public Object handle(Backend.Call call) {
                String tag = call.get("tag");
                String keyword = call.get("keyword") == null ? "" : call.get("keyword").toLowerCase(Locale.ENGLISH);
                List<JsonElement> items = new ArrayList<>();
                for (JsonElement row : backend.table("listings")) {
                    JsonObject listing = row.getAsJsonObject();
                    JsonObject form = currentForm(backend, listing.get("id").getAsInt());
                    String state = form == null ? "pending" : form.get("status").getAsString();
                    String text = (text(listing, "title") + " " + text(listing, "car_plate")).toLowerCase(Locale.ENGLISH);
                    if ("sold".equals(text(listing, "status")) && (tag == null || tag.equals(state)) && text.contains(keyword)) {
                        items.add(car(backend, listing));
                    }
                }
                final String orderBy = call.get("order_by");
                final boolean descending = "desc".equalsIgnoreCase(call.get("sort"));
                if (orderBy != null) {
                    Collections.sort(items, new Comparator<JsonElement>() {
                        @Override
                        public int compare(JsonElement a, JsonElement b) {
                            int order = text(a.getAsJsonObject(), orderBy).compareTo(text(b.getAsJsonObject(), orderBy));
                            return descending ? -order : order;
                        }
                    });
                }
                return Backend.page(items, call.getInt("page", 1), call.getInt("hits", 10));
            }
        });

        backend.route("GET", "api.vX.mobile.receiving.detail", true, new Backend.Handler() {
            @Override
            public Object handle(Backend.Call call) {
                JsonObject form = backend.find("receivings", call.getInt("id", 0));
                if (form == null) {
                    return Backend.Reply.error(404, "Receiving form not found");
                }
                JsonObject listing = backend.find("listings", form.get("listing_id").getAsInt());
                JsonObject result = new JsonObject();
                result.add("auction_id", listing.get("current_auction_id"));
                result.add("listing", car(backend, listing));
                result.add("receiving_receipt", view(form));
                return result;
            }
        });

        backend.route("POST", "api.vX.mobile.receiving.list", true, new Backend.Handler() {
            @Override
            public Object handle(Backend.Call call) {
                JsonObject listing = backend.find("listings", call.getInt("listing_id", 0));
                if (listing == null || !"sold".equals(text(listing, "status"))) {
                    return Backend.Reply.error(422, "This car is not waiting to be received");
                }
                if (currentForm(backend, listing.get("id").getAsInt()) != null) {
                    return Backend.Reply.error(422, "This car has been received already");
                }
                if (backend.find("users", call.getInt("receiver_id", 0)) == null) {
                    return Backend.Reply.error(422, "Choose who received the car");
                }
                JsonObject form = new JsonObject();
                form.addProperty("id", backend.nextId("receivings"));
                form.addProperty("status", "received");
                form.add("photos", new JsonArray());
                form.addProperty("created_at", now());
                fill(form, call);
                backend.table("receivings").add(form);
                return view(form);
            }
        });

        backend.route("PUT", "api.vX.mobile.receiving.detail", true, new Backend.Handler() {
            @Override
            public Object handle(Backend.Call call) {
                JsonObject form = backend.find("receivings", call.getInt("id", 0));
                if (form == null || !"received".equals(text(form, "status"))) {
                    return Backend.Reply.error(form == null ? 404 : 422, "This receiving form can't be changed");
                }
                if (call.get("receiver_id") != null && backend.find("users", call.getInt("receiver_id", 0)) == null) {
                    return Backend.Reply.error(422, "Choose who received the car");
                }
                call.json.remove("listing_id");
                fill(form, call);
                return view(form);
            }
        });

        backend.route("GET", "api.vX.mobile.receiving.detail.archive", true, new Backend.Handler() {
            @Override
            public Object handle(Backend.Call call) {
                return close(backend, call.getInt("id", 0), "archived");
            }
        });

        backend.route("GET", "api.vX.mobile.receiving.detail.cancel", true, new Backend.Handler() {
            @Override
            public Object handle(Backend.Call call) {
                return close(backend, call.getInt("id", 0), "cancelled");
            }
        });

        // {"file": "data:image/...;base64,..."}: kept under /cdn/ and added to the form's photos.
        backend.route("POST", "api.vX.mobile.receiving.upload", true, new Backend.Handler() {
            @Override
            public Object handle(Backend.Call call) {
                JsonObject form = backend.find("receivings", call.getInt("id", 0));
                String file = call.get("file");
                if (form == null) {
                    return Backend.Reply.error(404, "Receiving form not found");
                }
                if (file == null || !file.contains("base64,") || file.endsWith("base64,")) {
                    return Backend.Reply.error(422, "No picture was sent");
                }
                int fileId = 1;
                for (JsonElement other : backend.table("receivings")) {
                    for (JsonElement photo : other.getAsJsonObject().getAsJsonArray("photos")) {
                        fileId = Math.max(fileId, photo.getAsJsonObject().get("id").getAsInt() + 1);
                    }
                }
                String name = "receiving-" + form.get("id").getAsInt() + "-" + fileId + ".jpg";
                backend.files.put(name, Base64.getDecoder().decode(file.substring(file.indexOf("base64,") + 7)));
                JsonObject photo = new JsonObject();
                photo.addProperty("id", String.valueOf(fileId));
                photo.addProperty("full_path", name);
                form.getAsJsonArray("photos").add(photo);
                return photo;
            }
        });

        backend.route("DELETE", "/api/v4/{flavor}/receiving/{id}/file/{fileId}", true, new Backend.Handler() {
            @Override
            public Object handle(Backend.Call call) {
                JsonObject form = backend.find("receivings", call.getInt("id", 0));
                JsonArray photos = form == null ? new JsonArray() : form.getAsJsonArray("photos");
                for (int i = 0; i < photos.size(); i++) {
                    if (text(photos.get(i).getAsJsonObject(), "id").equals(call.get("fileId"))) {
                        backend.files.remove(text(photos.remove(i).getAsJsonObject(), "full_path"));
                        JsonObject result = new JsonObject();
                        result.addProperty("success", true);
                        return result;
                    }
                }
                return Backend.Reply.error(404, "Picture not found");
            }
        });

        // The people who receive cars: the users with the receiver role.
        backend.route("GET", "api.vX.mobile.receiving.purchasers.list", true, new Backend.Handler() {
            @Override
            public Object handle(Backend.Call call) {
                JsonArray people = new JsonArray();
                for (JsonElement row : backend.table("users")) {
                    JsonObject user = row.getAsJsonObject();
                    if (user.getAsJsonArray("roles").toString().contains("\"receiver\"")) {
                        JsonObject person = new JsonObject();
                        person.add("id", user.get("id"));
                        person.add("name", user.get("name"));
                        person.add("dealer_company_name", user.get("company"));
                        people.add(person);
                    }
                }
                return people;
            }
        });
    }

    /** The latest form of a car that is not cancelled, or null. */
    static JsonObject currentForm(Backend backend, int listingId) {
        JsonObject current = null;
        for (JsonElement row : backend.table("receivings")) {
            JsonObject form = row.getAsJsonObject();
            if (form.get("listing_id").getAsInt() == listingId && !"cancelled".equals(text(form, "status"))) {
                current = form;
            }
        }
        return current;
    }

    /** A car as the list and the form read it: with its current form, status and location. */
    static JsonObject car(Backend backend, JsonObject listing) {
        JsonObject car = listing.deepCopy();
        JsonObject form = currentForm(backend, listing.get("id").getAsInt());
        car.addProperty("clear_status", form == null ? "To receive" : "received".equals(text(form, "status")) ? "Received" : "Archived");
        if (form != null) {
            car.add("current_receiving_receipt", view(form));
            if (!text(form, "location").isEmpty()) {
                car.add("location", form.get("location"));
            }
        }
        return car;
    }

    /** A form with what its state allows: a received form is updated, archived or cancelled. */
    static JsonObject view(JsonObject form) {
        JsonObject view = form.deepCopy();
        boolean open = "received".equals(text(form, "status"));
        JsonObject meta = new JsonObject();
        meta.addProperty("primary_action", open ? "update" : null);
        JsonObject actions = new JsonObject();
        actions.addProperty("archive", open);
        actions.addProperty("cancel", open);
        meta.add("available_actions", actions);
        view.add("receipt_meta", meta);
        return view;
    }

    static Object close(Backend backend, int id, String status) {
        JsonObject form = backend.find("receivings", id);
        if (form == null || !"received".equals(text(form, "status"))) {
            return Backend.Reply.error(form == null ? 404 : 422, "This receiving form is closed already");
        }
        form.addProperty("status", status);
        form.addProperty("updated_at", now());
        JsonObject result = new JsonObject();
        result.addProperty("success", true);
        return result;
    }

    static void fill(JsonObject form, Backend.Call call) {
        for (String field : FIELDS) {
            if (call.json.has(field)) {
                form.add(field, call.json.get(field));
            }
        }
        form.addProperty("updated_at", now());
    }

    static String text(JsonObject row, String name) {
        JsonElement value = row.get(name);
        return value == null || value.isJsonNull() ? "" : value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
    }
}
