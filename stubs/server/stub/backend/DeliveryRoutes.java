// Part of the stand-in for the app's backend server (which can't be had here): vehicle delivery
// jobs. A job moves draft (tab "unassigned") -> assigned ("need_delivery") -> in_progress ->
// delivered; a cancel takes a running job back to assigned. Users with create_delivery_jobs see,
// create and assign every job (they are the assigners); a driver sees the jobs assigned to them and
// starts, checks in, completes or cancels them. Check-ins are kept in the job's check_ins with
// their time.
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class DeliveryRoutes {

    static final String[][] TAGS = {{"unassigned", "draft"}, {"need_delivery", "assigned"},
            {"in_progress", "in_progress"}, {"delivered", "delivered"}};

    static void register(final Backend backend) {
        backend.route("GET", "api.vX.mobile.delivery.list", true, new Backend.Handler() {
            @Override
            public Object handle(Backend.Call call) {
                String status = null;
                for (String[] tag : TAGS) {
                    status = tag[0].equals(call.get("tag")) ? tag[1] : status;
                }
                String keyword = call.get("keyword") == null ? "" : call.get("keyword").toLowerCase(Locale.ENGLISH);
                List<JsonElement> items = new ArrayList<>();
                for (JsonElement row : backend.table("deliveries")) {
                    JsonObject job = expand(backend, row.getAsJsonObject());
                    String found = text(job, "car_plate") + " " + text(job, "location_from") + " " + text(job, "location_to")
                            + " " + (job.get("listing").isJsonObject() ? text(job.getAsJsonObject("listing"), "title") : "");
                    if ((status == null || status.equals(text(job, "status"))) && sees(call.user, job)
                            && found.toLowerCase(Locale.ENGLISH).contains(keyword)) {
                        items.add(job);
                    }
                }
                final String field = call.get("order_by") == null ? "id" : call.get("order_by");
                final int direction = "asc".equals(call.get("sort")) ? 1 : -1;
                Collections.sort(items, new Comparator<JsonElement>() {
                    @Override
                    public int compare(JsonElement a, JsonElement b) {
                        String x = text(a.getAsJsonObject(), field), y = text(b.getAsJsonObject(), field);
                        int byField = field.equals("id") ? Integer.compare(Integer.parseInt(x), Integer.parseInt(y)) : x.compareTo(y);
                        return direction * byField;
                    }
                });
                return Backend.page(items, call.getInt("page", 1), call.getInt("hits", 10));
            }
        });

        backend.route("POST", "api.vX.mobile.delivery.list", true, new Backend.Handler() {
            @Override
            public Object handle(Backend.Call call) {
                if (!can(call.user, "create_delivery_jobs")) {
                    return Backend.Reply.error(403, "You may not create delivery jobs");
                }
                if (empty(call.get("car_plate"))) {
                    return Backend.Reply.error(422, "The car plate is required");
                }
                JsonObject job = new JsonObject();
                job.addProperty("id", backend.nextId("deliveries"));
                job.addProperty("status", "draft");
                job.addProperty("created_at", now());
                fill(job, call);
                backend.table("deliveries").add(job);
                return job;
            }
        });

        backend.route("GET", "api.vX.mobile.delivery.detail", true, new Backend.Handler() {
            @Override
            public Object handle(Backend.Call call) {
                JsonObject row = backend.find("deliveries", call.getInt("id", 0));
                if (row == null || !sees(call.user, row)) {
                    return Backend.Reply.error(404, "Delivery job not found");
                }
                JsonObject job = expand(backend, row);
                boolean driver = call.userId() == id(job, "assigned_for");
                boolean assigner = can(call.user, "create_delivery_jobs");
                String status = text(job, "status");
                List<String> primary = new ArrayList<>();
                List<String> available = new ArrayList<>();
                if (assigner && status.equals("draft")) {
                    primary.add("assign");
                } else if (driver && status.equals("assigned")) {
                    primary.add("start");
                } else if (driver && status.equals("in_progress")) {
                    primary.add("complete");
                    available.add("cancel");
                    available.add("check_in");
                } else if (assigner && status.equals("assigned")) {
                    primary.add("update");
                }
                available.addAll(0, primary);
                if (driver) {
                    available.add("call_assigned_by");
                } else if (job.get("assignee").isJsonObject()) {
                    available.add("call_assigned_for");
                }
                JsonObject result = new JsonObject();
                result.add("delivery_job", job);
                result.add("listing", job.get("listing"));
                JsonElement listing = job.get("listing");
                result.add("photos", listing.isJsonObject() ? listing.getAsJsonObject().get("all_thumbnails") : new JsonArray());
                result.add("primary_action", Backend.GSON.toJsonTree(primary));
                result.add("available_actions", Backend.GSON.toJsonTree(available));
                return result;
            }
        });

        backend.route("PUT", "api.vX.mobile.delivery.assign", true, new Backend.Handler() {
            @Override
            public Object handle(Backend.Call call) {
                return move(backend, call, "draft assigned", "assigned", null);
            }
        });
        backend.route("PUT", "api.vX.mobile.delivery.start", true, new Backend.Handler() {
            @Override
            public Object handle(Backend.Call call) {
                return move(backend, call, "assigned", "in_progress", "time_start");
            }
        });
        backend.route("PUT", "api.vX.mobile.delivery.complete", true, new Backend.Handler() {
            @Override
            public Object handle(Backend.Call call) {
                return move(backend, call, "in_progress", "delivered", "time_end");
            }
        });
        backend.route("PUT", "api.vX.mobile.delivery.cancel", true, new Backend.Handler() {
            @Override
            public Object handle(Backend.Call call) {
                return move(backend, call, "in_progress", "assigned", null);
            }
        });
        backend.route("PUT", "api.vX.mobile.delivery.check_in", true, new Backend.Handler() {
            @Override
            public Object handle(Backend.Call call) {
                JsonObject job = backend.find("deliveries", call.getInt("id", 0));
                if (job == null || !"in_progress".equals(text(job, "status")) || call.userId() != id(job, "assigned_for")) {
                    return Backend.Reply.error(422, "This job is not running");
                }
                JsonObject checkIn = new JsonObject();
                checkIn.addProperty("location", call.get("location"));
                checkIn.addProperty("created_at", now());
                if (!job.has("check_ins")) {
                    job.add("check_ins", new JsonArray());
                }
                job.getAsJsonArray("check_ins").add(checkIn);
                job.addProperty("coordinates_log", call.get("location"));
                return job;
            }
        });

        backend.route("GET", "api.vX.mobile.delivery.drivers.list", true, new Backend.Handler() {
            @Override
            public Object handle(Backend.Call call) {
                return people(backend, "driver");
            }
        });
        backend.route("GET", "api.vX.mobile.delivery.assigners.list", true, new Backend.Handler() {
            @Override
            public Object handle(Backend.Call call) {
                return people(backend, null);
            }
        });

        backend.route("GET", "api.vX.mobile.delivery.check_car_plate", true, new Backend.Handler() {
            @Override
            public Object handle(Backend.Call call) {
                String plate = call.get("car_plate") == null ? "" : call.get("car_plate").toUpperCase(Locale.ENGLISH);
                List<JsonElement> items = new ArrayList<>();
                for (JsonElement row : backend.table("listings")) {
                    if (text(row.getAsJsonObject(), "car_plate").toUpperCase(Locale.ENGLISH).contains(plate)) {
                        items.add(row);
                    }
                }
                return Backend.page(items, call.getInt("page", 1), call.getInt("hits", 10));
            }
        });
    }

    /** Moves a job in one of the from states to the to state, stamping the time field; answers {id, ...}. */
    static Object move(Backend backend, Backend.Call call, String from, String to, String stamp) {
        JsonObject job = backend.find("deliveries", call.getInt("id", 0));
        if (job == null || !sees(call.user, job)) {
            return Backend.Reply.error(404, "Delivery job not found");
        }
        boolean assigning = stamp == null && to.equals("assigned") && !from.equals("in_progress");
        boolean allowed = assigning ? can(call.user, "create_delivery_jobs") : call.userId() == id(job, "assigned_for");
        if (!allowed || !(" " + from + " ").contains(" " + text(job, "status") + " ")) {
            return Backend.Reply.error(422, "This action is not allowed for this job");
        }
        if (assigning) {
            if (empty(call.get("assigned_for"))) {
                return Backend.Reply.error(422, "A driver is required");
            }
            fill(job, call);
        }
        if (from.equals("in_progress") && to.equals("assigned")) {
            job.add("time_start", null);
        }
        if (stamp != null) {
            job.addProperty(stamp, now());
        }
        job.addProperty("status", to);
        job.addProperty("updated_at", now());
        return job;
    }

    /** Copies the form fields the app sends on create and assign. */
    static void fill(JsonObject job, Backend.Call call) {
        for (String key : new String[]{"car_plate", "location_from", "location_to", "due_date"}) {
            if (call.get(key) != null) {
                job.addProperty(key, call.get(key));
            }
        }
        for (String key : new String[]{"listing_id", "assigned_by", "assigned_for"}) {
            if (!empty(call.get(key))) {
                job.addProperty(key, call.getInt(key, 0));
            }
        }
        if (!job.has("assigned_by")) {
            job.addProperty("assigned_by", call.userId());
        }
        job.addProperty("updated_at", now());
    }

    /**
     * A copy of the job with its listing, assignee and assigner, as the app reads it. The listing
     * comes with its current receiving form, as the receiving routes serve the car.
     */
    static JsonObject expand(Backend backend, JsonObject row) {
        JsonObject job = row.deepCopy();
        job.remove("check_ins");
        JsonElement listingId = job.get("listing_id");
        JsonObject listing = listingId == null || listingId.isJsonNull() ? null : backend.find("listings", listingId.getAsInt());
        job.add("listing", listing == null ? null : ReceivingRoutes.car(backend, listing));
        job.add("assignee", person(backend, job.get("assigned_for")));
        job.add("assigner", person(backend, job.get("assigned_by")));
        return job;
    }

    static JsonElement person(Backend backend, JsonElement id) {
        JsonObject user = id == null || id.isJsonNull() ? null : backend.find("users", id.getAsInt());
        if (user == null) {
            return null;
        }
        JsonObject person = new JsonObject();
        for (String key : new String[]{"id", "name", "email", "app"}) {
            person.add(key, user.get(key));
        }
        person.addProperty("phone", AccountRoutes.phoneDigits(user));
        person.addProperty("role", user.getAsJsonArray("roles").get(0).getAsString());
        return person;
    }

    /** Users of a role, or with role null those who may create and assign jobs, as VRDPerson rows. */
    static JsonArray people(Backend backend, String role) {
        JsonArray people = new JsonArray();
        for (JsonElement row : backend.table("users")) {
            JsonObject user = row.getAsJsonObject();
            if (role == null ? can(user, "create_delivery_jobs") : user.getAsJsonArray("roles").toString().contains("\"" + role + "\"")) {
                JsonObject person = new JsonObject();
                person.add("id", user.get("id"));
                person.add("name", user.get("name"));
                person.add("dealer_company_name", user.get("company"));
                people.add(person);
            }
        }
        return people;
    }

    static boolean sees(JsonObject user, JsonObject job) {
        return can(user, "create_delivery_jobs")
                || id(job, "assigned_for") == user.get("id").getAsInt() && !"draft".equals(text(job, "status"));
    }

    static int id(JsonObject object, String key) {
        return text(object, key).isEmpty() ? 0 : object.get(key).getAsInt();
    }

    static boolean can(JsonObject user, String permission) {
        return user.getAsJsonArray("permissions").toString().contains("\"" + permission + "\"");
    }

    static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    static boolean empty(String value) {
        return value == null || value.trim().isEmpty();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
    }
}
