/*
 * Runs a filtered catalogue query by year, cast member or genre, chosen by the "type" extra, and
 * shows the returned series in a grid. onCreate maps the type to a title label and an API URL,
 * then starts SearchTask, which POSTs the "value" extra as a form field. Back on the UI thread,
 * the JSON array response becomes Series entries, skipping those blocked for the stored user
 * region. After the last element is processed, a SearchResultFragment is added with the list and
 * the region.
 */
package com.talterio.encore.tv;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchResultActivity extends FragmentActivity {

    JSONArray contentArray;
    /**
     * Defaults to 0, the year search, when no extras arrive; a type other than 0–2 leaves apiUrl
     * empty, the request build throws, and the task returns null.
     */
    int type = 0;
    String apiUrl = "";
    String value = "";
    List<Series> seriesList = new ArrayList<>();
    String userRegion = "";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            type = extras.getInt("type");
            value = extras.getString("value");
        }

        SharedPreferences prefs = getSharedPreferences("generalInfo", Context.MODE_PRIVATE);
        // An empty region, when none was stored, matches neither "CA" nor "US", so nothing is
        // blocked.
        userRegion = prefs.getString("userRegion", "");

        String typeWording = "";
        switch (type) {
            case 0:
                typeWording = getResources().getString(R.string.year);
                apiUrl = getResources().getString(R.string.year_api_url);
                break;
            case 1:
                typeWording = getResources().getString(R.string.actor);
                apiUrl = getResources().getString(R.string.cast_api_url);
                break;
            case 2:
                typeWording = getResources().getString(R.string.genres);
                apiUrl = getResources().getString(R.string.genre_api_url);
                break;
        }

        TextView searchTitleView = findViewById(R.id.searchTitle);
        searchTitleView.setText(getResources().getString(R.string.search) + " " + typeWording + " - " + value);

        SearchTask searchTask = new SearchTask();
        searchTask.execute();
    }

    private void searchContent() {
        SearchResultFragment searchResultFragment = new SearchResultFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("result", (Serializable) seriesList);
        bundle.putString("userRegion", userRegion);
        searchResultFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, searchResultFragment, "SearchResultFragment").commit();
    }

    private void parseSearchJson(String json) {
        try {
            contentArray = new JSONArray(json);
            Log.d("Search", contentArray.toString());
            for (int i = 0; i < contentArray.length(); i++) {
                JSONObject cObject = contentArray.getJSONObject(i);
                String title = cObject.optString("title");
                String poster = cObject.optString("poster");
                String id = cObject.optString("pid");

                // Image service request: bucket, key and resize options, Base64-encoded into the URL path
                String bannerBody = "{\"bucket\":\"tvbaw-na\",\"key\":\"" + poster + "\",\"edits\":{\"resize\": {\"width\":472,\"height\":675,\"fit\":\"cover\"} }}";
                // The JSON is Base64-encoded with NO_WRAP so no line breaks enter the URL, then
                // appended to the imageDomain resource; the poster key is inserted without
                // escaping.
                final String encodedBanner = getResources().getString(R.string.imageDomain) + Base64.encodeToString(bannerBody.getBytes(), Base64.NO_WRAP);
                // optBoolean defaults to false, so an item missing its block flag is shown. &&
                // binds tighter than ||, so each region is paired only with its own flag.
                if ((userRegion.equals("CA") && cObject.optBoolean("blockInCA")) || userRegion.equals("US") && cObject.optBoolean("blockInUSA")) {
                    Log.d("Region", "Block - " + title);
                } else {
                    Series series = new Series(title, "", id, encodedBanner, "", "");
                    seriesList.add(series);
                }
                // The fragment is added from inside the loop once the last index has been handled.
                // An empty array, or an exception before the end, never reaches this point, so no
                // grid is shown.
                if (i + 1 == contentArray.length()) {
                    searchContent();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class SearchTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                OkHttpClient client = new OkHttpClient();
                RequestBody formBody = new FormBody.Builder()
                        .add("value", value)
                        .build();

                // apiUrl was chosen by the type switch in onCreate, and the search term travels as
                // the "value" form field.
                Request request = new Request.Builder().post(formBody).url(apiUrl).build();
                Response response = client.newCall(request).execute();
                return response.body().string();
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A null result from a failed request makes new JSONArray throw, and the catch in
            // parseSearchJson swallows it.
            parseSearchJson(result);

        }
    }
}
