// Part of the stand-in for the app's backend server (which can't be had here): the inbox. A message
// is a row of "messages" addressed to the user in "receiverId", with "status" "unread" or "read".
// Reading a page of the inbox marks the messages on it read; the unread count counts the user's
// messages still unread.
package stub.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class InboxRoutes {

    static void register(final Backend backend) {
        // The user's messages, newest first, one page of them.
        backend.route("GET", "api.vX.mobile.my.profile.messages.list", true, new Backend.Handler() {
            @Override
            public Object handle(Backend.Call call) {
                JsonObject page = Backend.page(messagesOf(backend, call.userId()), call.getInt("page", 1), call.getInt("hits", 50));
                JsonObject sent = page.deepCopy();
                for (JsonElement row : page.getAsJsonArray("data")) {
                    row.getAsJsonObject().addProperty("status", "read");
                }
                return sent;
            }
        });

        backend.route("GET", "api.vX.mobile.my.profile.messages.unread", true, new Backend.Handler() {
            @Override
            public Object handle(Backend.Call call) {
                int unread = 0;
                for (JsonElement row : messagesOf(backend, call.userId())) {
                    unread += "unread".equals(row.getAsJsonObject().get("status").getAsString()) ? 1 : 0;
                }
                JsonObject result = new JsonObject();
                result.addProperty("messages", unread);
                return result;
            }
        });
    }

    static List<JsonElement> messagesOf(Backend backend, int userId) {
        List<JsonElement> rows = new ArrayList<>();
        for (JsonElement row : backend.table("messages")) {
            if (row.getAsJsonObject().get("receiverId").getAsInt() == userId) {
                rows.add(row);
            }
        }
        Collections.reverse(rows);
        return rows;
    }

    /**
     * The server sending a message: it is stored unread in the user's inbox, and the data of its
     * push message (subject, body, auction_id) is returned.
     */
    public static Map<String, String> send(Backend backend, int userId, String subject, String body, int auctionId) {
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        JsonObject row = new JsonObject();
        synchronized (backend) {
            row.addProperty("id", backend.nextId("messages"));
            row.addProperty("receiverId", userId);
            row.addProperty("subject", subject);
            row.addProperty("body", body);
            row.addProperty("auction_id", auctionId);
            row.addProperty("status", "unread");
            row.addProperty("sent_at", now);
            row.addProperty("send_by", now);
            row.addProperty("created_at", now);
            backend.table("messages").add(row);
        }
        Map<String, String> data = new LinkedHashMap<>();
        data.put("subject", subject);
        data.put("body", body);
        data.put("auction_id", String.valueOf(auctionId));
        return data;
    }
}
