// Part of the stand-in for the app's backend server (which can't be had here): the new-car
// (wholesale) inventory and its orders. An inventory row holds variants, each with sub-variants
// that carry a unit "price" and a "stock" count; the stock shown for a car is the sum over its
// sub-variants. An order takes its cars out of that stock. Photos are stored as file names and sent
// as absolute /cdn/ addresses.
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Registers handlers on the given Backend that answer from its in-memory "inventories", "orders"
 * and "users" tables: inventory lists and details are built through inventory(), which works on a
 * deep copy so that counting stock and prefixing /cdn/ never touches the stored rows. Order
 * creation finds the chosen spec with spec() and child(), which return the stored sub-variant
 * object itself, so lowering its "stock" there changes what later list, analysis and order calls
 * see. The deposit is DEPOSIT_PERCENT of quantity times unit price, rounded down by integer
 * division (3 cars at 20,000 give 60,000 and a 6,000 deposit), and the deposit call and order
 * creation compute it the same way, so they agree. Order list and detail show only the caller's
 * own orders unless the caller has the "admin" role, and both lists are sorted newest first unless
 * an order_by is given.
 */
class WholesaleRoutes {

    static void register(final Backend backend) {
        backend.route("GET", "api.vX.mobile.inventories.list", true, new Backend.Handler() {
            @Override
            public Object handle(Backend.Call call) {
                String tag = call.get("tag");
                String keyword = call.get("keyword") == null ? "" : call.get("keyword").toLowerCase(Locale.ENGLISH);
                List<JsonElement> items = new ArrayList<>();
                for (JsonElement row : backend.table("inventories")) {
                    JsonObject car = row.getAsJsonObject();
                    boolean tagged = tag == null || tag.isEmpty() || "all".equals(tag)
                            || ("in_stock".equals(tag) && stock(car, null, null) > 0)
                            || tag.equals(text(car, "body_type"));
                    String words = (text(car, "title") + " " + text(car, "make") + " " + text(car, "model") + " "
                            + text(car, "description")).toLowerCase(Locale.ENGLISH);
                    if (tagged && words.contains(keyword)) {
                        items.add(inventory(backend, car));
                    }
                }
                sort(items, call.get("order_by"), call.get("sort"));
                return Backend.page(items, call.getInt("page", 1), call.getInt("hits", 10));
            }
        });

        backend.route("GET", "api.vX.mobile.inventory.detail", true, new Backend.Handler() {
            @Override
            public Object handle(Backend.Call call) {
                JsonObject car = backend.find("inventories", call.getInt("id", 0));
                return car == null ? Backend.Reply.error(404, "Not found") : data(inventory(backend, car));
            }
        });

        backend.route("POST", "api.vX.mobile.stock.sub.variants", true, new Backend.Handler() {
            @Override
            public Object handle(Backend.Call call) {
                JsonObject car = backend.find("inventories", call.getInt("vehicle_inventory_id", 0));
                JsonObject variant = car == null ? null : child(car, "variants", "variant_key", call.get("variant_key"));
                if (variant == null) {
                    return Backend.Reply.error(404, "Not found");
                }
                JsonArray specs = new JsonArray();
                for (JsonElement sub : variant.getAsJsonArray("sub_variants")) {
                    JsonObject spec = sub.getAsJsonObject().deepCopy();
                    spec.remove("price");
                    spec.remove("stock");
                    specs.add(spec);
                }
                return specs;
            }
        });

        // The cars in stock and their price range, for the whole car, a variant or one spec.
        backend.route("GET", "api.vX.mobile.inventory.analysis", true, new Backend.Handler() {
            @Override
            public Object handle(Backend.Call call) {
                JsonObject car = backend.find("inventories", call.getInt("id", 0));
                if (car == null) {
                    return Backend.Reply.error(404, "Not found");
                }
                String variantKey = call.get("variant_key");
                String subKey = call.get("sub_variant_key");
                int min = Integer.MAX_VALUE;
                int max = 0;
                for (JsonObject sub : subVariants(car, variantKey, subKey)) {
                    if (sub.get("stock").getAsInt() > 0) {
                        min = Math.min(min, sub.get("price").getAsInt());
                        max = Math.max(max, sub.get("price").getAsInt());
                    }
                }
                JsonObject range = new JsonObject();
                range.addProperty("quantity", stock(car, variantKey, subKey));
                range.addProperty("formatted_price_range", max == 0 ? "-"
                        : min == max ? money(backend, min) : money(backend, min) + " - " + money(backend, max));
                return data(range);
            }
        });

        backend.route("POST", "api.vX.mobile.order.calculate.deposit.amount", true, new Backend.Handler() {
            @Override
            public Object handle(Backend.Call call) {
                JsonObject spec = spec(backend, call);
                if (spec == null) {
                    return Backend.Reply.error(422, "EO_002_select_variant");
                }
                int quantity = call.getInt("quantity", 0);
                int price = spec.get("price").getAsInt();
                JsonObject amount = new JsonObject();
                amount.addProperty("final_unit_price", money(backend, price));
                amount.addProperty("order_amount", money(backend, quantity * price));
                amount.addProperty("deposit_note", "Deposit of " + money(backend, deposit(quantity * price))
                        + " (" + DEPOSIT_PERCENT + "%) is due when the order is placed");
                return data(amount);
            }
        });

        backend.route("POST", "api.vX.mobile.order.create", true, new Backend.Handler() {
            @Override
            public Object handle(Backend.Call call) {
                JsonObject spec = spec(backend, call);
                if (spec == null) {
                    return Backend.Reply.error(422, "EO_002_select_variant");
                }
                int quantity = call.getInt("quantity", 0);
                int stock = spec.get("stock").getAsInt();
                if (quantity < 1 || quantity > stock) {
                    return Backend.Reply.error(422, "EO_001_insufficient_stock");
                }
                spec.addProperty("stock", stock - quantity);
                int price = spec.get("price").getAsInt();
                String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
                JsonObject order = new JsonObject();
                order.addProperty("id", backend.nextId("orders"));
                order.addProperty("user_id", call.userId());
                order.addProperty("vehicle_inventory_id", call.getInt("vehicle_inventory_id", 0));
                order.addProperty("variant_key", call.get("variant_key"));
                order.addProperty("sub_variant_key", call.get("sub_variant_key"));
                order.addProperty("quantity", quantity);
                order.addProperty("unit_price", price);
                order.addProperty("deposit", deposit(quantity * price));
                order.addProperty("need_financing", call.getInt("need_financing", 0));
                order.addProperty("remarks", call.get("remarks"));
                order.addProperty("admin_remarks", "");
                order.addProperty("status", "pending_deposit");
                order.addProperty("created_at", now);
                order.addProperty("updated_at", now);
                backend.table("orders").add(order);
                return Backend.Reply.json(201, order);
            }
        });

        // The user's orders (every order for an admin), by status tag.
        backend.route("GET", "api.vX.mobile.orders.list", true, new Backend.Handler() {
            @Override
            public Object handle(Backend.Call call) {
                String tag = call.get("tag");
                List<JsonElement> items = new ArrayList<>();
                for (JsonElement row : backend.table("orders")) {
                    JsonObject order = row.getAsJsonObject();
                    if (visible(call, order) && (tag == null || tag.isEmpty() || "all".equals(tag) || tag.equals(text(order, "status")))) {
                        JsonObject item = new JsonObject();
                        item.addProperty("id", order.get("id").getAsString());
                        item.add("quantity", order.get("quantity"));
                        item.add("status", order.get("status"));
                        item.addProperty("deposit_amount", money(backend, order.get("deposit").getAsInt()));
                        item.add("created_at", order.get("created_at"));
                        item.add("order_inventory_meta", inventory(backend, backend.find("inventories", order.get("vehicle_inventory_id").getAsInt())));
                        items.add(item);
                    }
                }
                sort(items, call.get("order_by"), call.get("sort"));
                return Backend.page(items, call.getInt("page", 1), call.getInt("hits", 10));
            }
        });

        backend.route("GET", "api.vX.mobile.order.detail", true, new Backend.Handler() {
            @Override
            public Object handle(Backend.Call call) {
                JsonObject order = backend.find("orders", call.getInt("id", 0));
                if (order == null || !visible(call, order)) {
                    return Backend.Reply.error(404, "Not found");
                }
                JsonObject car = backend.find("inventories", order.get("vehicle_inventory_id").getAsInt());
                JsonObject variant = child(car, "variants", "variant_key", text(order, "variant_key"));
                JsonObject spec = child(variant, "sub_variants", "sub_variant_key", text(order, "sub_variant_key"));
                JsonObject user = backend.find("users", order.get("user_id").getAsInt());
                int quantity = order.get("quantity").getAsInt();
                int total = quantity * order.get("unit_price").getAsInt();
                int deposit = order.get("deposit").getAsInt();
                JsonObject item = new JsonObject();
                item.addProperty("vehicle_inventory_id", car.get("id").getAsString());
                item.addProperty("quantity", quantity);
                item.add("status", order.get("status"));
                item.addProperty("snapshot_price", money(backend, order.get("unit_price").getAsInt()));
                item.addProperty("sub_total", money(backend, total));
                item.add("admin_remarks", order.get("admin_remarks"));
                item.add("created_at", order.get("created_at"));
                item.add("updated_at", order.get("updated_at"));
                item.add("order_inventory_meta", inventory(backend, car));
                item.add("order_stock_meta", section(null, row("Variant", text(variant, "variant"), false),
                        row("Specs", text(spec, "sub_variant"), false)));
                item.add("order_user_meta", section(null, row("Ordered by", text(user, "name"), false),
                        row("Company", text(user, "company"), false), row("Remarks", text(order, "remarks"), false)));
                item.add("order_payment_meta", section(row("Total", money(backend, total), true),
                        row("Unit price", money(backend, order.get("unit_price").getAsInt()), false),
                        row("Quantity", String.valueOf(quantity), false),
                        row("Financing", order.get("need_financing").getAsInt() == 1 ? "Yes" : "No", false)));
                item.add("order_deposit_meta", section(row("Deposit due", money(backend, deposit), true),
                        row("Deposit (" + DEPOSIT_PERCENT + "%)", money(backend, deposit), true),
                        row("Balance on delivery", money(backend, total - deposit), false)));
                return data(item);
            }
        });
    }

    /**
     * The deposit is a share of the order amount. Financing doesn't change it: the app asks for
     * the deposit with the quantity and the chosen spec only, so the order must agree with that.
     */
    static final int DEPOSIT_PERCENT = 10;

    static int deposit(int amount) {
        return amount * DEPOSIT_PERCENT / 100;
    }

    /** A car as the app reads it: its stock counted, photo names made addresses, variants without specs. */
    static JsonObject inventory(Backend backend, JsonObject car) {
        JsonObject out = car.deepCopy();
        out.addProperty("total_in_stock_available_count", stock(car, null, null));
        out.addProperty("thumbnail", backend.url() + "/cdn/" + text(car, "thumbnail"));
        for (JsonElement photo : out.getAsJsonArray("inventory_photos")) {
            JsonObject p = photo.getAsJsonObject();
            p.addProperty("full_path", backend.url() + "/cdn/" + text(p, "full_path"));
        }
        for (JsonElement variant : out.getAsJsonArray("variants")) {
            variant.getAsJsonObject().remove("sub_variants");
        }
        return out;
    }

    /** The specs of a car, narrowed to a variant and a spec when their keys are given. */
    static List<JsonObject> subVariants(JsonObject car, String variantKey, String subKey) {
        List<JsonObject> specs = new ArrayList<>();
        for (JsonElement variant : car.getAsJsonArray("variants")) {
            if (variantKey == null || variantKey.isEmpty() || variantKey.equals(text(variant.getAsJsonObject(), "variant_key"))) {
                for (JsonElement sub : variant.getAsJsonObject().getAsJsonArray("sub_variants")) {
                    if (subKey == null || subKey.isEmpty() || subKey.equals(text(sub.getAsJsonObject(), "sub_variant_key"))) {
                        specs.add(sub.getAsJsonObject());
                    }
                }
            }
        }
        return specs;
    }

    static int stock(JsonObject car, String variantKey, String subKey) {
        int stock = 0;
        for (JsonObject sub : subVariants(car, variantKey, subKey)) {
            stock += sub.get("stock").getAsInt();
        }
        return stock;
    }

    /** The spec a deposit or an order names, or null when the car, variant or spec is not chosen. */
    static JsonObject spec(Backend backend, Backend.Call call) {
        JsonObject car = backend.find("inventories", call.getInt("vehicle_inventory_id", 0));
        JsonObject variant = car == null ? null : child(car, "variants", "variant_key", call.get("variant_key"));
        return variant == null ? null : child(variant, "sub_variants", "sub_variant_key", call.get("sub_variant_key"));
    }

    static JsonObject child(JsonObject parent, String array, String key, String value) {
        for (JsonElement element : parent.getAsJsonArray(array)) {
            if (value != null && !value.isEmpty() && value.equals(text(element.getAsJsonObject(), key))) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    static boolean visible(Backend.Call call, JsonObject order) {
        return order.get("user_id").getAsInt() == call.userId()
                || call.user.getAsJsonArray("roles").contains(new JsonPrimitive("admin"));
    }

    /** Sorts by one field, numbers by value and text alphabetically; "desc" reverses. Newest first by default. */
    static void sort(List<JsonElement> items, String orderBy, String direction) {
        final String field = orderBy == null || orderBy.isEmpty() ? "created_at" : orderBy;
        Collections.sort(items, new Comparator<JsonElement>() {
            @Override
            public int compare(JsonElement a, JsonElement b) {
                JsonElement x = a.getAsJsonObject().get(field);
                JsonElement y = b.getAsJsonObject().get(field);
                if (x == null || y == null || x.isJsonNull() || y.isJsonNull()) {
                    return x == null || x.isJsonNull() ? (y == null || y.isJsonNull() ? 0 : -1) : 1;
                }
                return x.getAsJsonPrimitive().isNumber() ? Double.compare(x.getAsDouble(), y.getAsDouble())
                        : x.getAsString().compareTo(y.getAsString());
            }
        });
        if ("desc".equalsIgnoreCase(direction) || orderBy == null || orderBy.isEmpty()) {
            Collections.reverse(items);
        }
    }

    static String money(Backend backend, int amount) {
        String currency = backend.data.getAsJsonObject("config").getAsJsonObject("app_rules")
                .getAsJsonObject("hy").get("currency").getAsString();
        return currency + " " + String.format(Locale.ENGLISH, "%,d", amount);
    }

    static String text(JsonObject object, String name) {
        JsonElement value = object == null ? null : object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    static JsonObject data(JsonElement element) {
        JsonObject result = new JsonObject();
        result.add("data", element);
        return result;
    }

    static JsonObject row(String label, String value, boolean highlight) {
        JsonObject row = new JsonObject();
        row.addProperty("label", label);
        row.addProperty("value", value);
        row.addProperty("highlight", highlight);
        return row;
    }

    /** A detail section: its rows and, when given, its total row. */
    static JsonObject section(JsonObject total, JsonObject... rows) {
        JsonArray items = new JsonArray();
        for (JsonObject row : rows) {
            items.add(row);
        }
        JsonObject section = new JsonObject();
        section.add("items", items);
        if (total != null) {
            section.add("total", total);
        }
        return section;
    }
}
