// API stand-in: the IFTTT side that the IFTTT SDK stand-in (stubs/libraries) asks, on host ifttt.airmonitor.example.
// Written from the contract in the project's helper rules; not IFTTT's code.
package standin.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * GET /user, GET /applets?service=..., POST /applets/{id}/enable|disable, authorized by the user token the app gets
 * from GET ifttttoken. Applets come from applets.json; each account's applet states and the enabled counts are kept.
 */
final class Ifttt {
    private final Store store;

    Ifttt(Store store) {
        this.store = store;
    }

    void handle(Call c) {
        Store.Account a = user(c);
        if (c.path.equals("user") && c.method.equals("GET")) {
            JsonObject o = new JsonObject();
            o.addProperty("userLogin", a.username);
            c.json(o);
        } else if (c.path.equals("applets") && c.method.equals("GET")) {
            String service = c.field("service");
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : store.read("applets.json").getAsJsonArray()) {
                JsonObject applet = e.getAsJsonObject();
                // An applet without "service" in applets.json belongs to the app's own service, whatever its id.
                if (service == null || !applet.has("service") || service.equals(applet.get("service").getAsString())) {
                    list.add(view(a, applet));
                }
            }
            if ("enabled_count_asc".equals(c.field("order"))) {
                list.sort(Comparator.comparingInt(o -> o.get("enabledCount").getAsInt()));
            }
            JsonArray array = new JsonArray();
            list.forEach(array::add);
            c.json(array);
        } else if (c.path.matches("applets/[^/]+/(enable|disable)") && c.method.equals("POST")) {
            String[] parts = c.path.split("/");
            JsonObject applet = applet(parts[1]);
            boolean enable = parts[2].equals("enable");
            String key = a.username.toLowerCase() + "/" + parts[1];
            Boolean was = store.appletsEnabled.get(key);
            if (enable && !Boolean.TRUE.equals(was)) {
                store.appletsEnabled.put(key, true);
                enabledCounts(parts[1], 1);
            } else if (!enable && Boolean.TRUE.equals(was)) {
                store.appletsEnabled.put(key, false);
                enabledCounts(parts[1], -1);
            } else if (!enable && was == null) {
                throw new Call.Failure(400, "This applet was never enabled.");
            }
            c.json(view(a, applet));
        } else {
            throw new Call.Failure(404, "No such resource: " + c.method + " /" + c.path);
        }
    }

    private Store.Account user(Call c) {
        if (c.bearer != null) {
            for (Store.Account a : store.accounts.values()) {
                if (c.bearer.equals(a.iftttToken)) return a;
            }
        }
        throw new Call.Failure(401, "The user token is missing or not valid.");
    }

    private JsonObject applet(String id) {
        for (JsonElement e : store.read("applets.json").getAsJsonArray()) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        throw new Call.Failure(404, "No applet " + id + ".");
    }

    private void enabledCounts(String id, int change) {
        store.appletCountChanges.merge(id, change, Integer::sum);
    }

    /** An applet as the SDK stand-in reads it, with this account's status and the count of accounts that enabled it. */
    private JsonObject view(Store.Account a, JsonObject applet) {
        JsonObject o = new JsonObject();
        String id = applet.get("id").getAsString();
        o.addProperty("id", id);
        o.addProperty("name", applet.get("name").getAsString());
        Boolean enabled = store.appletsEnabled.get(a.username.toLowerCase() + "/" + id);
        o.addProperty("status", enabled == null ? "never_enabled" : enabled ? "enabled" : "disabled");
        o.addProperty("enabledCount", applet.get("enabledCount").getAsInt() + store.appletCountChanges.getOrDefault(id, 0));
        o.addProperty("embedUrl", applet.get("embedUrl").getAsString());
        o.add("services", applet.get("services"));
        return o;
    }
}
