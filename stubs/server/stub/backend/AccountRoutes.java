// Part of the stand-in for the app's backend server (which can't be had here): the configuration,
// the phone login, the profile, logout, the store listing page and the files under /cdn/.
package stub.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.imageio.ImageIO;

class AccountRoutes {

    static void register(final Backend backend) {
        backend.route("GET", "/api/vx/config/{flavor}/android/{build}", false, new Backend.Handler() {
            @Override
            public Object handle(Backend.Call call) {
                JsonObject config = backend.data.getAsJsonObject("config").deepCopy();
                // Another flavour (an app switch target) gets the "hy" entries where it has none.
                for (Map.Entry<String, JsonElement> entry : config.entrySet()) {
                    JsonElement value = entry.getValue();
                    if (value.isJsonObject() && value.getAsJsonObject().has("hy") && !value.getAsJsonObject().has(call.get("flavor"))) {
                        value.getAsJsonObject().add(call.get("flavor"), value.getAsJsonObject().get("hy"));
                    }
                }
                JsonObject hosts = new JsonObject();
                hosts.addProperty("default", backend.url());
                hosts.addProperty("alternative", backend.url());
                JsonObject environment = new JsonObject();
                environment.add(call.get("flavor"), hosts);
                config.add("environment", environment);
                config.addProperty("cdn_url", backend.url() + "/cdn/");
                JsonObject result = new JsonObject();
                result.add("result", config);
                return result;
            }
        });

        // The phone login: the sign-in stand-in's access token is "phone:" and the number's digits.
        backend.route("POST", "/api/accountkit", false, new Backend.Handler() {
            @Override
            public Object handle(Backend.Call call) {
                String accessToken = call.get("access_token");
                String digits = accessToken != null && accessToken.startsWith("phone:") ? accessToken.substring(6) : "";
                for (JsonElement row : backend.table("users")) {
                    JsonObject user = row.getAsJsonObject();
                    if (!digits.isEmpty() && digits.equals(phoneDigits(user))) {
                        JsonObject result = new JsonObject();
                        result.addProperty("carro_token", backend.issueToken(user.get("id").getAsInt()));
                        return result;
                    }
                }
                return Backend.Reply.error(401, "No account for this phone number");
            }
        });

        backend.route("GET", "api.vX.mobile.my.profile.get", true, new Backend.Handler() {
            @Override
            public Object handle(Backend.Call call) {
                return call.user;
            }
        });

        // Logout ends the session of the token it was sent with.
        backend.route("POST", "/api/logout", false, new Backend.Handler() {
            @Override
            public Object handle(Backend.Call call) {
                backend.revokeToken(call.token);
                JsonObject result = new JsonObject();
                result.addProperty("success", "true");
                return result;
            }
        });

        backend.route("GET", "/store/apps/details", false, new Backend.Handler() {
            @Override
            public Object handle(Backend.Call call) {
                String page = "<html><body><h1>" + call.get("id") + "</h1>"
                        + "<div itemprop=\"softwareVersion\"> " + backend.data.get("store_version").getAsString()
                        + " </div></body></html>";
                return new Backend.Reply(200, "text/html", page.getBytes(StandardCharsets.UTF_8));
            }
        });

        // An uploaded file, or for a seeded name a picture of one colour made from the name; a name
        // deleted through the listing or receiving routes, or never held, is not found.
        seedPictures(backend, backend.data);
        backend.route("GET", "/cdn/{name}", false, new Backend.Handler() {
            @Override
            public Object handle(Backend.Call call) throws Exception {
                String name = call.get("name");
                if (!backend.files.containsKey(name)) {
                    return Backend.Reply.error(404, "Not found");
                }
                byte[] file = backend.files.get(name);
                return new Backend.Reply(200, "image/png", file != null ? file : picture(name));
            }
        });
    }

    /** Keeps each picture name the seed data holds (a name ending .png or .jpg) as a file to draw. */
    static void seedPictures(Backend backend, JsonElement element) {
        if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                seedPictures(backend, entry.getValue());
            }
        } else if (element.isJsonArray()) {
            for (JsonElement item : element.getAsJsonArray()) {
                seedPictures(backend, item);
            }
        } else if (element.isJsonPrimitive() && element.getAsString().matches("[\\w.-]+\\.(png|jpg)")) {
            backend.files.put(element.getAsString(), null);
        }
    }

    static String phoneDigits(JsonObject user) {
        return user.getAsJsonObject("facebook").getAsJsonObject("phone").get("number").getAsString().replaceAll("\\D", "");
    }

    static byte[] picture(String name) throws Exception {
        BufferedImage image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.5f, 0.8f));
        graphics.fillRect(0, 0, 160, 90);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
