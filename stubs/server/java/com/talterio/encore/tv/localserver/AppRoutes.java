// The local server's replacement of the app's own backend: the home layout that MainFragment and
// CategoryFragment parse, built from layout.json and the programmes of programs.json.
package com.talterio.encore.tv.localserver;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class AppRoutes {

    private AppRoutes() {
    }

    static void register(LocalServer server) {
        server.route("/app/layout", (path, query, body) -> LocalServer.Response.json(layout(server)));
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
                if (program.getJSONArray("genres").toString().contains("\"" + genre + "\"")) {
                    items.add(item(program));
                }
            }
            layout.put(genreKey(genre), new JSONArray(items));
        }
        layout.put("CategoryFragment", categories);

        JSONArray channels = new JSONArray();
        JSONArray liveChannels = source.getJSONArray("LiveChannel");
        for (int i = 0; i < liveChannels.length(); i++) {
            JSONObject channel = liveChannels.getJSONObject(i);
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
