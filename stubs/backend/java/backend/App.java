/*
 * Stand-in backend, start-up part: the init JSON that names this server as every base URL, the
 * location lookup (refused from countries the data does not allow), sessions, the tenant config,
 * countries and system features.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class App {

    private App() {
    }

    static void register(BackendStandIn b) {
        // The SDK asks for its init file under the path of its hard-coded init URL.
        b.openRoute("GET", "*init*", r -> {
            JsonElement init = b.json("init.json").getAsJsonObject().get(r.path);
            return init == null ? new BackendStandIn.Reply(404, "", "application/json") : BackendStandIn.raw(init);
        });
        b.openRoute("GET", "app/location", r -> {
            JsonObject location = b.json("location.json").getAsJsonObject();
            location.getAsJsonObject("ipInfo").addProperty("countryCode", b.clientCountry);
            if (b.latestVersion != null) {
                location.getAsJsonObject("clientInfo").addProperty("versionNumber", b.latestVersion);
                location.getAsJsonObject("clientInfo").addProperty("updateType", b.forcedUpdate ? 1 : 0);
            }
            if (!b.json("config.json").getAsJsonObject().getAsJsonObject("configs")
                    .get("allowedCountriesList").getAsString().contains(b.clientCountry)) {
                return null;
            }
            return BackendStandIn.raw(location);
        });
        b.openRoute("POST", "session", r -> {
            if (r.q("deviceId") == null || r.q("tenantCode") == null) {
                return BackendStandIn.fail(400, "deviceId and tenantCode are required");
            }
            JsonObject session = new JsonObject();
            session.addProperty("sessionId", b.newSession(r.q("deviceId")).id);
            return BackendStandIn.ok(session);
        });
        // The static pages that config.json's page URLs name (about, contact, FAQ, help, privacy, terms, sign-up).
        for (String page : new String[]{"about", "contact", "faq", "help", "privacy", "terms", "signup"}) {
            b.openRoute("GET", "static/" + page + ".html",
                    r -> new BackendStandIn.Reply(200, BackendStandIn.data("static/" + page + ".html", b.url()), "text/html; charset=utf-8"));
        }
        b.route("GET", "app/config", r -> {
            com.google.gson.JsonObject config = b.json("config.json").getAsJsonObject();
            b.configs.forEach(config.getAsJsonObject("configs")::addProperty);
            return BackendStandIn.ok(config);
        });
        b.route("GET", "app/countries", r -> BackendStandIn.ok(b.json("countries.json")));
        b.route("GET", "app/system/features", r -> BackendStandIn.ok(b.json("features.json")));
    }
}
