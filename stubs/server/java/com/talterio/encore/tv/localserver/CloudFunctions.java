// The local server's replacement of the sign-in service and the app's cloud functions, which can't
// be had here. The users, their favourites and watch history come from users.json and are kept in
// memory while the server runs; a sign-in hands out a token, and a token that was never handed out
// gets no user's data. The players' pings are recorded as they came (GET /_pings lists them) when
// they name their device, or for the event minute a signed-in member.
package com.talterio.encore.tv.localserver;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps all state in memory for one server run. Tokens map to the users.json objects themselves,
 * so favourite and history edits change those objects and are lost when the server stops. Every
 * function runs under this object's lock, the same one pings() takes. Without a known token, the
 * functions that need a user answer an empty object or array, false, or success false.
 */
final class CloudFunctions {

    private final LocalServer server;
    private final JSONArray users;
    private final Map<String, JSONObject> sessions = new ConcurrentHashMap<>();
    private final JSONArray pings = new JSONArray();

    private interface Function {
        Object call(JSONObject request, JSONObject user) throws JSONException;
    }

    private CloudFunctions(LocalServer server) throws Exception {
        this.server = server;
        users = new JSONObject(server.read("users.json")).getJSONArray("users");
    }

    static void register(LocalServer server) throws Exception {
        CloudFunctions functions = new CloudFunctions(server);
        server.route("/functions/fireTvLogin", (path, query, body) -> functions.login(new JSONObject(body)));
        functions.function("getExclusive", (request, user) -> functions.exclusive());
        functions.function("fireTvGetAccount", (request, user) -> user == null ? new JSONObject()
                : new JSONObject().put("g", user.getString("gender")).put("e", user.getString("email"))
                        .put("n", user.getString("nickname")));
        functions.function("fireTvGetFav", (request, user) -> user == null ? new JSONArray() : functions.favourites(user));
        functions.function("fireTvCheckFav", (request, user) ->
                new JSONObject().put("isFav", user != null && LocalServer.indexOf(user.getJSONArray("favourites"), request.optString("pid")) >= 0));
        functions.function("fireTvFavThis", (request, user) -> {
            if (user == null) {
                return new JSONObject().put("success", false);
            }
            JSONArray favourites = user.getJSONArray("favourites");
            int index = LocalServer.indexOf(favourites, request.getString("pid"));
            // isFav is the state the viewer sees: a favourite is removed, anything else is added.
            if (request.getBoolean("isFav")) {
                if (index >= 0) {
                    favourites.remove(index);
                }
            } else if (index < 0) {
                favourites.put(request.getString("pid"));
            }
            return new JSONObject().put("success", true);
        });
        functions.function("fireTvGetHistory", (request, user) -> {
            JSONArray history = new JSONArray();
            for (int i = 0; user != null && i < user.getJSONArray("history").length(); i++) {
                JSONObject entry = user.getJSONArray("history").getJSONObject(i);
                history.put(new JSONObject().put("n", entry.getString("n")).put("p", entry.getString("p"))
                        .put("pid", entry.getString("pid"))
                        .put("img", entry.optString("img", LocalServer.BASE + "/images/poster/" + entry.getString("id") + ".png")));
            }
            return history;
        });
        functions.function("fireTvCheckHistory", (request, user) -> {
            JSONObject entry = user == null ? null : history(user, request.optString("pid"));
            return entry == null ? new JSONObject().put("hasHistory", false)
                    : new JSONObject().put("hasHistory", true).put("id", entry.getString("id")).put("t", entry.getInt("t"));
        });
        functions.function("fireTvRecordHistory", (request, user) -> {
            if (user == null) {
                return new JSONObject().put("success", false);
            }
            // History is keyed by pid, so recording the same programme again overwrites its video
            // id, time and other fields instead of adding a second entry.
            JSONObject entry = history(user, request.getString("pid"));
            if (entry == null) {
                entry = new JSONObject().put("pid", request.getString("pid"));
                user.getJSONArray("history").put(entry);
            }
            entry.put("id", request.getString("vid")).put("t", request.getInt("time")).put("n", request.getString("n"))
                    .put("p", request.getString("p")).put("img", request.getString("img")).put("d", request.getInt("d"));
            return new JSONObject().put("success", true);
        });
        functions.function("fireTvGenAdRequest", (request, user) -> new JSONObject().put("success", user != null));
        for (String ping : new String[] {"fireTvPing", "fireTvTimePing", "fireTvRebateMin", "fireTvLiveTimePing", "fireTvEventMin"}) {
            functions.function(ping, (request, user) -> functions.record(ping, request, user));
        }
        server.route("/_pings", (path, query, body) -> functions.pings());
    }

    /** Views, ad requests, minutes and rebate minutes come with a device number (sn or dsn). */
    private JSONObject record(String ping, JSONObject request, JSONObject user) throws JSONException {
        // For example, {"dsn":"42"} is recorded because a missing sn falls back to dsn, but
        // {"sn":"","dsn":"42"} is not, because the empty sn is used as it is.
        boolean known = ping.equals("fireTvEventMin") ? user != null : !request.optString("sn", request.optString("dsn")).isEmpty();
        if (known) {
            // Stores a copy of the request, tagged with the function name.
            pings.put(new JSONObject(request.toString()).put("function", ping));
        }
        return new JSONObject().put("success", known);
    }

    private synchronized LocalServer.Response pings() {
        return LocalServer.Response.json(pings);
    }

    private void function(String name, Function function) {
        server.route("/functions/" + name, (path, query, body) -> {
            // A JSON body, or a form (the event minute's), whose fields come with the query's.
            JSONObject request = body.startsWith("{") ? new JSONObject(body) : new JSONObject(query);
            // A request without t finds no session, because only UUID strings are ever put in as
            // tokens.
            JSONObject user = sessions.get(request.optString("t"));
            Object answer;
            synchronized (this) {
                answer = function.call(request, user);
            }
            return LocalServer.Response.json(answer);
        });
    }

    private LocalServer.Response login(JSONObject request) throws JSONException {
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            // The email matches ignoring case and the password must match exactly. Each sign-in
            // adds a new token, and earlier tokens stay valid.
            if (user.getString("email").equalsIgnoreCase(request.optString("e"))
                    && user.getString("password").equals(request.optString("p"))) {
                String token = UUID.randomUUID().toString();
                sessions.put(token, user);
                return LocalServer.Response.json(new JSONObject().put("uid", user.getString("uid")).put("token", token));
            }
        }
        return LocalServer.Response.text(401, "application/json", new JSONObject().put("error", "wrong email or password").toString());
    }

    private JSONArray exclusive() throws JSONException {
        JSONArray exclusive = new JSONArray();
        for (int i = 0; i < server.programs.length(); i++) {
            JSONObject program = server.programs.getJSONObject(i);
            if (program.getBoolean("exclusive")) {
                exclusive.put(card(program));
            }
        }
        return exclusive;
    }

    private JSONArray favourites(JSONObject user) throws JSONException {
        JSONArray favourites = new JSONArray();
        JSONArray pids = user.getJSONArray("favourites");
        for (int i = 0; i < pids.length(); i++) {
            favourites.put(card(server.program(pids.getString(i))));
        }
        return favourites;
    }

    /** A programme card of the exclusive and favourites grids: name, image, id and length. */
    private static JSONObject card(JSONObject program) throws JSONException {
        // The length is the first episode's duration in whole minutes. For example, 2700000 ms
        // gives "45" followed by the minutes label.
        JSONObject first = program.getJSONArray("episodes").getJSONObject(0);
        return new JSONObject().put("n", program.getString("title"))
                .put("i", LocalServer.BASE + "/images/poster/" + program.getString("pid") + ".png")
                .put("pid", program.getString("pid"))
                .put("d", first.getLong("duration") / 60000 + " 分鐘");
    }

    private static JSONObject history(JSONObject user, String pid) throws JSONException {
        return LocalServer.find(user.getJSONArray("history"), "pid", pid);
    }
}
