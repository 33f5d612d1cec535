// The local server's replacement of the app's own backend, built from layout.json and the
// programmes of programs.json: the home layout that MainFragment and CategoryFragment parse, the
// search catalogue, the year, cast and genre searches, each programme's page, and the live
// channels' feed documents.
package com.talterio.encore.tv.localserver;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rebuilds each answer on every request from the programmes, the channels and layout.json, which
 * is read again for every layout request. The TopBanner and home rows follow the pids listed in
 * layout.json. The genre rows, the catalogue and the searches scan every programme. A programme
 * page's bcov is always "PL" followed by its pid.
 */
final class AppRoutes {

    private AppRoutes() {
    }

    static void register(LocalServer server) {
        server.route("/app/layout", (path, query, body) -> LocalServer.Response.json(layout(server)));
        server.route("/app/content", (path, query, body) -> LocalServer.Response.json(catalogue(server)));
        // A request with no value parameter is searched with the empty string.
        server.route("/app/search/(year|cast|genre)", (path, query, body) ->
                LocalServer.Response.json(search(server, path.group(1), query.getOrDefault("value", ""))));
        server.route("/app/channel/([^/]+)", (path, query, body) -> {
            JSONObject channel = LocalServer.find(server.channels, "id", path.group(1));
            return channel == null ? LocalServer.Response.text(404, "text/plain", "no channel")
                    : LocalServer.Response.json(new JSONObject().put("fields", new JSONObject()
                            .put("banner", new JSONObject().put("stringValue", LocalServer.BASE + "/images/channel/" + path.group(1) + "-banner.png"))
                            .put("firetv", new JSONObject().put("stringValue", channel.getString("firetv")))
                            .put("videoId", new JSONObject().put("stringValue", channel.getString("videoId")))));
        });
        server.route("/app/program/([^/]+)", (path, query, body) -> {
            JSONObject program = server.program(path.group(1));
            return program == null ? LocalServer.Response.text(404, "text/plain", "no programme")
                    : LocalServer.Response.json(programPage(program));
        });
    }

    /** The search catalogue: each programme under each of its genres, with its keywords. */
    static JSONObject catalogue(LocalServer server) throws JSONException {
        JSONObject catalogue = new JSONObject();
        for (int i = 0; i < server.programs.length(); i++) {
            JSONObject program = server.programs.getJSONObject(i);
            JSONArray genres = program.getJSONArray("genres");
            for (int j = 0; j < genres.length(); j++) {
                JSONArray items = catalogue.optJSONArray(genres.getString(j));
                if (items == null) {
                    items = new JSONArray();
                    catalogue.put(genres.getString(j), items);
                }
                items.put(new JSONObject().put("n", program.getString("title")).put("e", program.getString("subtitle"))
                        .put("thumb", "poster/" + program.getString("pid") + ".png")
                        .put("pid", program.getString("pid")).put("keyword", program.getString("keyword")));
            }
        }
        return catalogue;
    }

    /** The programmes of that year, with that cast member or of that genre. */
    static JSONArray search(LocalServer server, String type, String value) throws JSONException {
        JSONArray results = new JSONArray();
        for (int i = 0; i < server.programs.length(); i++) {
            JSONObject program = server.programs.getJSONObject(i);
            // The route's pattern lets only year, cast or genre through: year must equal the
            // programme's year string, cast looks in its char array, and genre looks in its
            // genres.
            boolean match = type.equals("year") ? program.getString("year").equals(value)
                    : LocalServer.indexOf(program.getJSONArray(type.equals("cast") ? "char" : "genres"), value) >= 0;
            if (match) {
                results.put(new JSONObject().put("title", program.getString("title"))
                        .put("poster", "poster/" + program.getString("pid") + ".png")
                        .put("pid", program.getString("pid"))
                        .put("blockInCA", program.getBoolean("blockInCA"))
                        .put("blockInUSA", program.getBoolean("blockInUSA")));
            }
        }
        return results;
    }

    /** A programme's page; its episodes are the catalog playlist named under "bcov". */
    static JSONObject programPage(JSONObject program) throws JSONException {
        return new JSONObject()
                .put("title", program.getString("title"))
                .put("subtitle", program.getString("subtitle"))
                .put("large", LocalServer.BASE + "/images/large/" + program.getString("pid") + ".png")
                .put("status", program.getString("status"))
                .put("year", program.getString("year"))
                .put("synopsis", program.getString("synopsis"))
                .put("char", program.getJSONArray("char"))
                .put("genres", program.getJSONArray("genres"))
                .put("bcov", "PL" + program.getString("pid"))
                .put("adConfig", program.getInt("adConfig"))
                .put("blockInCA", program.getBoolean("blockInCA"))
                .put("blockInUSA", program.getBoolean("blockInUSA"));
    }

    /** A programme as a layout item: names, id, poster key and its blocks for Canada and the US. */
    static JSONObject item(JSONObject program) throws JSONException {
        return new JSONObject()
                .put("n", program.getString("title"))
                .put("e", program.getString("subtitle"))
                .put("pid", program.getString("pid"))
                .put("p", "poster/" + program.getString("pid") + ".png")
                .put("bc", program.getBoolean("blockInCA") ? 1 : 0)
                .put("bu", program.getBoolean("blockInUSA") ? 1 : 0);
    }

    static String genreKey(String genre) {
        return "genre" + genre;
    }

    static JSONObject layout(LocalServer server) throws Exception {
        JSONObject source = new JSONObject(server.read("layout.json"));
        JSONObject layout = new JSONObject();
        JSONArray banners = new JSONArray();
        JSONArray bannerPids = source.getJSONArray("TopBanner");
        for (int i = 0; i < bannerPids.length(); i++) {
            JSONObject program = server.program(bannerPids.getString(i));
            banners.put(new JSONObject().put("n", program.getString("title")).put("pid", program.getString("pid"))
                    .put("ub", "banner/" + program.getString("pid") + ".png"));
        }
        layout.put("TopBanner", banners);

        JSONArray rows = new JSONArray();
        JSONArray homeRows = source.getJSONArray("HomeFragment");
        for (int i = 0; i < homeRows.length(); i++) {
            JSONObject row = homeRows.getJSONObject(i);
            rows.put(new JSONObject().put("title", row.getString("title")).put("key", row.getString("key")));
            JSONArray items = new JSONArray();
            JSONArray pids = row.getJSONArray("pids");
            for (int j = 0; j < pids.length(); j++) {
                items.put(item(server.program(pids.getString(j))));
            }
            layout.put(row.getString("key"), items);
        }
        layout.put("HomeFragment", rows);

        // One genre entry for each genre of the programmes, in the order they first appear.
        Set<String> genres = new LinkedHashSet<>();
        for (int i = 0; i < server.programs.length(); i++) {
            JSONArray programGenres = server.programs.getJSONObject(i).getJSONArray("genres");
            for (int j = 0; j < programGenres.length(); j++) {
                genres.add(programGenres.getString(j));
            }
        }
        JSONArray categories = new JSONArray();
        for (String genre : genres) {
            categories.put(new JSONObject().put("title", genre).put("key", genreKey(genre)));
            List<JSONObject> items = new ArrayList<>();
            for (int i = 0; i < server.programs.length(); i++) {
                JSONObject program = server.programs.getJSONObject(i);
                if (LocalServer.indexOf(program.getJSONArray("genres"), genre) >= 0) {
                    items.add(item(program));
                }
            }
            layout.put(genreKey(genre), new JSONArray(items));
        }
        layout.put("CategoryFragment", categories);

        JSONArray channels = new JSONArray();
        for (int i = 0; i < server.channels.length(); i++) {
            JSONObject channel = server.channels.getJSONObject(i);
            String id = channel.getString("id");
            channels.put(new JSONObject().put("name", channel.getString("name"))
                    .put("img", LocalServer.BASE + "/images/channel/" + id + ".png")
                    .put("feed", LocalServer.BASE + "/app/channel/" + id)
                    .put("banner", LocalServer.BASE + "/images/channel/" + id + "-banner.png")
                    .put("videoId", channel.getString("videoId"))
                    .put("firetv", channel.getString("firetv")));
        }
        layout.put("LiveChannel", channels);
        return layout;
    }
}
