/*
 * Loads a catalogue JSON in the background when the activity starts and turns it into a flat list
 * of searchable series. Each button press then filters that list by case-insensitive substring
 * match against the typed text. onCreate starts ContentTask, whose onPostExecute runs on the UI
 * thread and fills seriesList through parseSearchJson. searchContent only reads seriesList, drops
 * repeated ids, and passes the matches to a new SearchFragment as a Serializable argument. A
 * search pressed before the download has been parsed finds an empty list and shows an empty row.
 */
package com.talterio.encore.tv;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchActivity extends FragmentActivity {
    EditText searchInput;
    String name = "", key = "";
    JSONObject contentObject;
    JSONArray contentArray;
    /**
     * Filled once by parseSearchJson and never cleared, so every search scans the whole downloaded
     * catalogue.
     */
    List<SearchSeries> seriesList = new ArrayList<>();
    /**
     * Both lists are cleared at the start of each search; resultIdList holds the ids already added
     * so a series that appears under several JSON keys is shown only once.
     */
    List<SearchSeries> resultList = new ArrayList<>();
    List<String> resultIdList = new ArrayList<>();
    MainApplication mApp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        ContentTask cTask = new ContentTask();
        cTask.execute();

        searchInput = findViewById(R.id.searchInput);
        mApp = (MainApplication)this.getApplicationContext();
        Button searchBtn = findViewById(R.id.searchBtn);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchContent();
            }
        });
    }

    private void searchContent() {
        resultIdList.clear();
        resultList.clear();
        // Linear scan, so the cost grows with the catalogue size times the number of matches
        // checked in resultIdList.
        for (int i = 0; i < seriesList.size(); i++) {
            SearchSeries checkDrama = seriesList.get(i);
            String keyword = checkDrama.getKeyword().toLowerCase();
            // An empty query matches every keyword because contains("") is true, so an empty
            // search lists every distinct series.
            String query = searchInput.getText().toString().toLowerCase();
            if (keyword.contains(query)) {
                // For example, with id "A" listed under two keys, the first entry is added and the
                // second only logs "Duplicate".
                if (resultIdList.contains(checkDrama.getId())) {
                    Log.d("Search Result", "Duplicate");
                } else {
                    Log.d("Search Result", "Should Add");
                    resultList.add(checkDrama);
                    resultIdList.add(checkDrama.getId());
                }

            }
        }
        SearchFragment searchFragment = new SearchFragment();
        Bundle bundle = new Bundle();
        // The cast works because resultList is an ArrayList; SearchFragment reads it back under
        // the same "result" key.
        bundle.putSerializable("result", (Serializable) resultList);
        searchFragment.setArguments(bundle);
        // Each search replaces the previous result fragment in the container.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, searchFragment, "BrowseFragment").commit();

    }

    /**
     * Expects a top-level object whose every value is an array of series objects; the arrays are
     * appended in key iteration order. A missing field or a non-array value throws, the exception
     * is printed, and parsing stops with the entries read so far left in seriesList.
     */
    private void parseSearchJson(String json) {
        try {
            contentObject = new JSONObject(json);
            Iterator<String> keys= contentObject.keys();
            while(keys.hasNext()) {
                String keyValue = keys.next();
                contentArray = contentObject.getJSONArray(keyValue);
                Log.d("Search", contentArray.toString());
                for (int i = 0; i < contentArray.length(); i++) {
                    JSONObject cObject = contentArray.getJSONObject(i);
                    // The title and English-name field names come from string resources, not
                    // literals, so they must match the backend's keys.
                    String title = cObject.getString(getString(R.string.chinese_backend));
                    String eng = cObject.getString(getString(R.string.secondary_backend));
                    String thumb = cObject.getString("thumb");
                    String id = cObject.getString("pid");
                    String keyword = cObject.getString("keyword");
                    SearchSeries searchSeries = new SearchSeries(title, eng, id, thumb, keyword);
                    Log.d("Initial Search", title);
                    seriesList.add(searchSeries);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the catalogue with a GET to the content_url resource off the UI thread; any
     * exception yields null, which is then handed to parseSearchJson and ends in its catch block.
     */
    public class ContentTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                OkHttpClient client = new OkHttpClient();
                String url = getResources().getString(R.string.content_url);
                Request request = new Request.Builder().url(url).build();
                Response response = client.newCall(request).execute();
                return response.body().string();
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            parseSearchJson(result);
        }
    }

}
