/*
 * Shows the signed-in user's watch history as a three-column grid. onCreate sends the saved login
 * token to the fireTvGetHistory cloud function. The OkHttp callback, on a worker thread, turns
 * each element of the JSON array reply into a HistoryItem in historyList and, after the last one,
 * posts setupFragment to the UI thread to copy that list into the grid's adapter. Focusing a card
 * writes its parent and name text and its banner into the hosting activity's header, and clicking
 * opens SeriesActivity with the item id.
 */
package com.talterio.encore.tv;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.VerticalGridSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.VerticalGridPresenter;

import com.bumptech.glide.Glide;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryFragment extends VerticalGridSupportFragment {
    /**
     * Copied from the "name" argument; the history request does not depend on it.
     */
    String name = "";
    /**
     * Appended to by the network callback off the UI thread and read by setupFragment on it.
     */
    List<HistoryItem> historyList = new ArrayList<>();
    ArrayObjectAdapter mAdapter = new ArrayObjectAdapter(new HistoryActivityPresenter());
    OkHttpClient client = new OkHttpClient();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setOnItemViewSelectedListener(new ItemViewSelectedListener());
        setOnItemViewClickedListener(new ItemViewClickedListener());
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("Exclusive", "Parse DB");
        Bundle args = getArguments();
        if (args != null) {
            name = args.getString("name");
        }
        // Runs whether or not arguments were supplied.
        parseHistory();
        VerticalGridPresenter gridPresenter = new VerticalGridPresenter();
        // Three history cards per row.
        gridPresenter.setNumberOfColumns(3);
        setGridPresenter(gridPresenter);
    }

    /**
     * getActivity() is dereferenced straight away, so the fragment must be attached, which holds
     * when it is called from onCreate. A missing token makes the body {"t":"null"} through string
     * concatenation.
     */
    public void parseHistory(){
        SharedPreferences sPref = getActivity().getSharedPreferences("UserProfile", Context.MODE_PRIVATE);
        String token = sPref.getString("token", null);
        String jsonURL = getResources().getString(R.string.cloudFunctionDomain) + "fireTvGetHistory";
        MediaType JSON = MediaType.get("application/json");
        String json = "{\"t\":\""+ token+"\"}";
        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .url(jsonURL)
                .addHeader("Content-Type", "application/json")
                .method("POST", body)
                .build();
        OkHttpClient client = new OkHttpClient();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {}

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String jsonStr = response.body().string();
                    Log.d("Login JSON", jsonStr);
                    // A reply that is not a top-level array throws JSONException, which is caught
                    // below and leaves the grid unset.
                    JSONArray json = new JSONArray(jsonStr);
                    for(int i=0; i<json.length(); i++){
                        // Each element needs the keys n, p, pid and img. A missing key throws and
                        // ends the loop before setupFragment is posted, though items already
                        // parsed stay in historyList.
                        JSONObject obj = json.getJSONObject(i);
                        String name = obj.getString("n");
                        String program = obj.getString("p");
                        String id = obj.getString("pid");
                        String img = obj.getString("img");
                        // The fourth HistoryItem field is left empty for history entries.
                        HistoryItem history = new HistoryItem(name, program, id, "", img);
                        historyList.add(history);
                        // The grid is built once, after the last item. An empty array never sets
                        // an adapter.
                        // The screen may have been left before the reply arrived.
                        FragmentActivity activity = getActivity();
                        if (i == json.length() - 1 && activity != null) {
                            // onResponse runs on an OkHttp worker thread, and setAdapter must run
                            // on the UI thread. For a 4-element reply this post happens once, at i
                            // == 3.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setupFragment();
                                }
                            });
                        }
                    }
                }catch(JSONException e){Log.e("LOGIN-JSON", "FAILED - " + e);}
            }
        });
    }

    /**
     * Replaces the grid's adapter with a new one holding all of historyList in reply order.
     */
    private void setupFragment() {
        ArrayObjectAdapter mAdapter = new ArrayObjectAdapter(new HistoryActivityPresenter());
        for(int j=0; j<historyList.size(); j++){
            mAdapter.add(historyList.get(j));
        }
        setAdapter(mAdapter);
    }


    /**
     * The hosting activity's layout must provide title_content_description and
     * title_content_thumbnail, or the lookups return null and the calls below throw.
     */
    private final class ItemViewSelectedListener implements OnItemViewSelectedListener {
        @Override
        public void onItemSelected(
                Presenter.ViewHolder itemViewHolder,
                Object item,
                RowPresenter.ViewHolder rowViewHolder,
                Row row) {
            if (item != null && item instanceof HistoryItem) {
                String backgroundURL = ((HistoryItem) item).getBanner();
                String program = ((HistoryItem) item).getParent();
                String name = ((HistoryItem) item).getName();
                TextView description = getActivity().findViewById(R.id.title_content_description);
                ImageView thumb = getActivity().findViewById(R.id.title_content_thumbnail);
                // Example: a parent of "Drama A" and a name of "Ep 5" show as "Drama A | Ep 5".
                description.setText(program + " | "+ name);

                Glide.with(getActivity()).load(backgroundURL).fitCenter().into(thumb);
            }
        }
    }

    /**
     * Opens SeriesActivity with the item's id as the "id" extra.
     */
    private final class ItemViewClickedListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(
                Presenter.ViewHolder itemViewHolder,
                Object item,
                RowPresenter.ViewHolder rowViewHolder,
                Row row) {
            if (item instanceof HistoryItem) {
                Intent intent = new Intent(getActivity(), SeriesActivity.class);
                intent.putExtra("id", ((HistoryItem) item).getId());
                Log.d("Category", intent.toUri(0));
                // finish() only marks this activity to close, so startActivity still works here.
                // Going back from the series screen then does not return to the history grid.
                getActivity().finish();
                startActivity(intent);
            }
        }
    }
}
