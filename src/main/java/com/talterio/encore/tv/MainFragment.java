/*
 * Builds a Leanback TV home screen from one JSON string passed in the fragment arguments under
 * "json". onCreate starts a chain in which each parse method reads one section of that same JSON
 * into a field, then calls the next: top banners, home row titles and keys, each row's items,
 * genre categories, optionally live channels, then watch history from Firestore. When no section
 * fails to parse, the chain ends in loadRows, which turns the filled lists into ListRows and
 * installs the adapter, so every list must be complete before it runs. The click and selection
 * listeners then open another activity for the chosen item or toggle logo views in the host
 * activity.
 */
package com.talterio.encore.tv;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainFragment extends BrowseSupportFragment {
    /**
     * Raw JSON taken from the arguments; each parse stage builds its own JSONObject from this same
     * text.
     */
    private String json = "";
    /**
     * Working list for the row being built in parseCategoryItems; after each row it is stored in
     * entireList and this field is set to null.
     */
    private List<Object> dramaList = new ArrayList<>();
    private List<Series> bannerList = new ArrayList<>();
    /**
     * One item list per home row, in the same order as categoryName and categoryKeyword, so
     * loadRows can pair entireList.get(i) with the title categoryName.get(i).
     */
    private List<List<Object>> entireList = new ArrayList<>();
    /**
     * Filled by parseLayout together with categoryKeyword, so index i of both lists describes the
     * same row.
     */
    private ArrayList<String> categoryName = new ArrayList<>();
    private ArrayList<String> categoryKeyword = new ArrayList<>();
    private List<TopBannerSeries> topBannerList = new ArrayList<>();
    private List<Category> genreCategoryList = new ArrayList<>();
    private List<LiveChannel> channelList = new ArrayList<>();
    /**
     * Setting rows are added here inside loadRows, not by a parse stage.
     */
    private List<Setting> settingList = new ArrayList<>();
    private List<Setting> memberList = new ArrayList<>();
    /**
     * Filled only by the Firestore callback in parseWatchHistory, before it calls loadRows.
     */
    private List<HistoryItem> historyList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A restored fragment sets up again from its arguments. isCreateDone stops a second setup
        // on the same instance. The field is declared further down, but field initializers run
        // before onCreate, so it starts false.
        Log.d("CheckCreate", "Check - " + isCreateDone);

        if (isCreateDone) {
            return;
        }
        isCreateDone = true;

        Log.d("MainFragment", "On Create");

        // With headers disabled, the browse screen shows only the rows and no side header panel.
        setHeadersState(HEADERS_DISABLED);
        setOnItemViewClickedListener(new ItemViewClickedListener());
        setOnItemViewSelectedListener(new ItemViewSelectedListener());

        // Without arguments nothing is parsed and no adapter is ever set.
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.json = bundle.getString("json");
            // Starts the parse chain; when a history lookup is made, the rows appear later, from
            // its callback.
            parseTopBanner(json);
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        Resources res = inflater.getContext().getResources();
        // The dock view is a Leanback layout id, so super.onCreateView must have inflated the
        // browse layout first.
        FrameLayout containerDock = v.findViewById(R.id.browse_container_dock);
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) containerDock.getLayoutParams();
        // Converts 40dp to pixels; on a display with density 2.0 this gives 80px.
        int newHeaderMargin = (int)TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 40, res.getDisplayMetrics());
        // Negating Leanback's default rows margin and adding 40dp moves the rows so they start
        // 40dp below the top of the dock's parent, whatever the library default is.
        int offsetToZero = -res.getDimensionPixelSize(R.dimen.lb_browse_rows_margin_top);
        mlp.topMargin = offsetToZero + newHeaderMargin;
        containerDock.setLayoutParams(mlp);
        return v;
    }

    String serialNumber = "";

    private void parseTopBanner(String json) {
        try {
            JSONObject jsonObj = new JSONObject(json);
            // Replaced on each parse, so a repeat call does not pile up banners.
            this.topBannerList = new ArrayList<TopBannerSeries>();
            // A missing "TopBanner" array throws here; the catch below then ends the chain, and no
            // later stage or loadRows runs.
            JSONArray bannerArray = jsonObj.getJSONArray("TopBanner");
            Log.d("TopbannerArray", String.valueOf(bannerArray.length()));
            for (int i = 0; i < bannerArray.length(); i++) {
                JSONObject jObject = bannerArray.getJSONObject(i);
                String name = jObject.optString("n");
                String id = jObject.optString("pid");
                String banner = jObject.optString("ub");

                // Image service request: base64-encoded JSON naming the bucket, key and resize edits
                String imageRequest = "{\"bucket\":\"tvbaw-na\",\"key\":\"" + banner + "\",\"edits\":{\"resize\": {\"fit\":\"cover\"} }}";
                // NO_WRAP keeps the Base64 text on one line so it can be appended directly to the
                // imageDomain string.
                String bannerUrl = getResources().getString(R.string.imageDomain) + Base64.encodeToString(imageRequest.getBytes(), Base64.NO_WRAP);
                Log.d("TopBanner", bannerUrl);

                // Only entries with a banner are shown
                if (banner.length() > 1) {
                    // The length check needs at least two characters, so both "" and a
                    // one-character ub such as "x" are dropped. Only the name, id and the built
                    // URL are passed; the other three arguments are empty strings.
                    TopBannerSeries drama = new TopBannerSeries(name, "", id, "", bannerUrl, "");
                    this.topBannerList.add(drama);
                }
            }

            // This runs only after every banner entry has parsed. A missing n, pid or ub reads as
            // "", and an entry without ub is not shown.
            parseLayout(json);

        } catch (final JSONException e) {
            e.printStackTrace();
        }
    }

    private void parseLayout(String json) {

        // Both lists are reset together so their indexes stay aligned.
        this.categoryKeyword = new ArrayList<String>();
        this.categoryName = new ArrayList<String>();

        try {
            JSONObject jsonObj = new JSONObject(json);

            JSONArray layoutArray = jsonObj.getJSONArray("HomeFragment");
            // For an empty array this is -1, the loop body never runs, and parseCategoryItems is
            // never reached, so no rows appear.
            int lastItem = layoutArray.length() - 1;

            for (int i = 0; i < layoutArray.length(); i++) {
                JSONObject categoryObject = layoutArray.getJSONObject(i);
                // Unlike the optString calls for banners, getString throws when "title" or "key"
                // is absent, which ends the chain.
                String name = categoryObject.getString("title");
                String keyword = categoryObject.getString("key");

                this.categoryKeyword.add(keyword);
                this.categoryName.add(name);

                if (i == lastItem) {
                    // Called from inside the loop only once the last title and key are stored, so
                    // the next stage sees complete lists.
                    parseCategoryItems(json);
                }
            }

        } catch (final JSONException e) {
            e.printStackTrace();
        }
    }

    public void parseCategoryItems(String json) {
        try {
            JSONObject jsonObj = new JSONObject(json);
            // Rebuilt from scratch, one entry per keyword, in keyword order.
            this.entireList = new ArrayList<List<Object>>();
            for (int j = 0; j < categoryKeyword.size(); j++) {

                dramaList = new ArrayList<Object>();

                // Each row's key must name a top-level array; a missing one throws and ends the
                // chain for all rows.
                JSONArray itemArray = jsonObj.getJSONArray(categoryKeyword.get(j));

                for (int i = 0; i < itemArray.length(); i++) {
                    JSONObject jObject = itemArray.getJSONObject(i);
                    String name = jObject.getString("n");
                    String pid = jObject.getString("pid");
                    String poster = jObject.getString("p");
                    // Poster requests ask the image service for a 315 by 450 cover resize.
                    String imageRequest = "{\"bucket\":\"tvbaw-na\",\"key\":\"" + poster + "\",\"edits\":{\"resize\": {\"width\":315,\"height\":450,\"fit\":\"cover\"} }}";
                    // Holds only the encoded request, without the imageDomain prefix that banner
                    // URLs get.
                    String imgUrl = Base64.encodeToString(imageRequest.getBytes(), Base64.NO_WRAP);
                    Series drama = new Series(name, "", pid, imgUrl, "", "");
                    // A row keeps at most eight Series. Example: 12 items give 8 Series plus a
                    // MoreButton; exactly 8 items give 8 Series and no button; 9 items give 8
                    // Series plus a button, and the ninth item is not shown.
                    if (i < 8) {
                        dramaList.add(drama);
                    }
                    if (i == 8) {
                        // The button carries the row's title and key so a click can open the full
                        // list for that row.
                        MoreButton moreBtn = new MoreButton(categoryName.get(j), categoryKeyword.get(j));
                        dramaList.add(moreBtn);
                    }
                }
                // entireList keeps the list itself, so clearing the field on the next line does
                // not lose the items.
                this.entireList.add(this.dramaList);
                dramaList = null;

                // The next stage runs only after the last row has been built.
                if (j == (categoryKeyword.size() - 1)) {
                    parseGenreCategory(json);
                }
            }

        } catch (final JSONException e) {
            e.printStackTrace();
        }
    }

    public void parseGenreCategory(String json) {
        try {
            JSONObject jsonObj = new JSONObject(json);
            JSONArray genreArray = jsonObj.getJSONArray("CategoryFragment");
            // As in parseLayout, an empty array means the next stage is never called.
            int lastItem = genreArray.length() - 1;
            for (int i = 0; i < genreArray.length(); i++) {
                JSONObject jObject = genreArray.getJSONObject(i);
                String name = jObject.getString("title");
                String key = jObject.getString("key");

                Log.d("MainFragment", name);
                Category category = new Category(name, "", key);
                // Appended without clearing; onCreate's isCreateDone check keeps this to one pass
                // per instance.
                this.genreCategoryList.add(category);

                if (i == lastItem) {
                    // The liveChannelEnabled resource chooses whether channels are parsed before
                    // history.
                    boolean channelEnabled = getResources().getBoolean(R.bool.liveChannelEnabled);
                    if (channelEnabled) {
                        parseChannelList(json);
                    } else {
                        parseWatchHistory();
                    }
                }

            }


        } catch (final JSONException e) {
            e.printStackTrace();
        }
    }

    public void parseChannelList(String json) {
        try {
            JSONObject jsonObj = new JSONObject(json);
            // All six channel keys are read with getString; one missing key throws, drops the
            // remaining channels and skips parseWatchHistory.
            JSONArray channelArray = jsonObj.getJSONArray("LiveChannel");
            for (int i = 0; i < channelArray.length(); i++) {
                JSONObject channelObject = channelArray.getJSONObject(i);
                String name = channelObject.getString("name");
                String img = channelObject.getString("img");
                String url = channelObject.getString("feed");
                String banner = channelObject.getString("banner");
                String videoId = channelObject.getString("videoId");
                // The "firetv" value is stored as the channel's adConfigId and later passed to the
                // player under that name.
                String adConfigId = channelObject.getString("firetv");

                Log.d("LiveChannel - Banner", banner);
                Log.d("LiveChannel - Img", img);

                LiveChannel channel = new LiveChannel(name,img, url, banner, adConfigId, videoId);
                this.channelList.add(channel);

            }
            // Also runs for an empty channel array.
            parseWatchHistory();

        } catch (final JSONException e) {
            e.printStackTrace();
        }
    }

    public void parseWatchHistory(){
        // Runs inside the onCreate chain while the fragment is attached; "deviceNumber" defaults
        // to "".
        serialNumber = getActivity().getSharedPreferences("generalInfo", Context.MODE_PRIVATE).getString("deviceNumber", "");
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        Log.d("RecordHistory", "SN - " + serialNumber);

        if (serialNumber == null) {
            loadRows();
        } else {
            // Values shorter than two characters, including the default "", skip the Firestore
            // lookup and build the rows at once without history.
            if (serialNumber.length() < 2) {
                loadRows();
            } else {
                // Reads user/{serialNumber}/history newest-first by "d". Firestore applies the limit after
                // ordering regardless of call order, so this yields the eight most recent entries.
                db.collection("user").document(serialNumber)
                        .collection("history").limit(8)
                        .orderBy("d", Query.Direction.DESCENDING)
                        .get()
                        .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                            @Override
                            public void onComplete(Task<QuerySnapshot> task) {
                                // Each branch of this callback calls loadRows exactly once.
                                if (task.isSuccessful()) {

                                    if (task.getResult().isEmpty()) {
                                        Log.d("WatchHistory", "Result is Empty");
                                        loadRows();
                                    } else {
                                        QuerySnapshot snapshot = task.getResult();
                                        for (int i = 0; i < snapshot.size(); i++) {
                                            DocumentSnapshot doc = snapshot.getDocuments().get(i);
                                            Log.d("WatchHistory", "count - " + (i + 1) + " - " + snapshot.size() + " - " + doc.getString("id"));
                                            // A document is kept when at least one of "b", "p" or
                                            // "n" is present. Example: with three documents where
                                            // the second has none of them, historyList ends with
                                            // two items.
                                            if (doc.getString("b") != null || doc.getString("p") != null || doc.getString("n") != null) {
                                                HistoryItem item = new HistoryItem(doc.getString("n"), doc.getString("p"), doc.getString("pid"), doc.getString("t"), doc.getString("b"));
                                                historyList.add(item);
                                            }
                                            // loadRows runs after the last document whether or not
                                            // that document was kept.
                                            if (i == (snapshot.size() - 1)) {
                                                Log.d("WatchHistory", "Done - " + historyList.size());
                                                loadRows();
                                            }
                                        }
                                    }


                                } else {
                                    // A failed query is logged, and the rows are built without history.
                                    Log.d("WatchHistory", "Error getting documents: ", task.getException());
                                    loadRows();
                                }
                            }
                        });
            }
        }
    }

    /**
     * Walks the home rows in order and inserts the fixed rows at set positions. Example with five
     * rows, live channels, members and history all present: banner, row 0, live, row 1, member,
     * history, row 2, row 3, genre, row 4, settings.
     */
    private void loadRows() {
        ArrayObjectAdapter rowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
        SeriesPresenter seriesPresenter = new SeriesPresenter();
        CategoryPresenter categoryPresenter = new CategoryPresenter();
        HistoryPresenter historyPresenter = new HistoryPresenter();
        SettingPresenter settingPresenter = new SettingPresenter();
        LivePresenter livePresenter = new LivePresenter();
        TopBannerPresenter topBannerPresenter = new TopBannerPresenter();



        for (int i = 0; i < categoryName.size(); i++) {

            //Top Banner
            if (i == 0) {
                // The banner row sits before row 0 and is added without a header.
                ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(topBannerPresenter);
                for (int j = 0; j < topBannerList.size(); j++) {
                    listRowAdapter.add(topBannerList.get(j));
                }
                HeaderItem header = new HeaderItem(0, "");
                rowsAdapter.add(new ListRow(listRowAdapter));
            }

            //Live Channel
            if (i == 1) {
                // Re-reads the same flag that decided whether parseChannelList ran, so an empty
                // channelList is only shown when the flag is on.
                boolean channelEnabled = getResources().getBoolean(R.bool.liveChannelEnabled);
                if (channelEnabled) {
                    ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(livePresenter);
                    for (int j = 0; j < channelList.size(); j++) {
                        listRowAdapter.add(channelList.get(j));
                    }
                    HeaderItem header = new HeaderItem(0, "直播頻道");
                    rowsAdapter.add(new ListRow(header, listRowAdapter));
                }
            }

            //Watch History
            if (i == 2) {
                // The continue-watching row is left out entirely when no history was loaded.
                if (historyList.size() > 0) {
                    ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(historyPresenter);
                    for (int j = 0; j < historyList.size(); j++) {
                        Log.d("MainFragment", "Add - " + historyList.get(j).getName());
                        listRowAdapter.add(historyList.get(j));
                    }
                    HeaderItem header = new HeaderItem(0, getResources().getString(R.string.continueWatching));
                    rowsAdapter.add(new ListRow(header, listRowAdapter));
                }
            }

            //Genre Categories
            if (i == 4) {
                ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(categoryPresenter);
                for (int j = 0; j < genreCategoryList.size(); j++) {
                    Log.d("MainFragment", "Add - " + genreCategoryList.get(j).getName());
                    listRowAdapter.add(genreCategoryList.get(j));
                }
                HeaderItem header = new HeaderItem(0, getResources().getString(R.string.category));
                rowsAdapter.add(new ListRow(header, listRowAdapter));
            }

            //Dramas Category
            ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(seriesPresenter);
            // entireList.get(i) exists for each i because parseCategoryItems builds one list per
            // keyword.
            for (int j = 0; j < entireList.get(i).size(); j++) {
                listRowAdapter.add(entireList.get(i).get(j));
            }
            // Home rows use their index as the header id, while the inserted rows use 0.
            HeaderItem header = new HeaderItem(i, categoryName.get(i));
            rowsAdapter.add(new ListRow(header, listRowAdapter));

            //Member
            if (i == 1) {
                boolean isMemberEnabled = getResources().getBoolean(R.bool.memberEnabled);
                if (isMemberEnabled) {
                    // These keys are the ones ItemViewClickedListener checks to decide whether a
                    // login is needed.
                    memberList.add(new Setting("我的帳號", "account"));
                    memberList.add(new Setting("獨家節目", "exclusive"));
                    memberList.add(new Setting("跨平台觀看紀錄","history"));
                    memberList.add(new Setting("我的收藏","fav"));
                    listRowAdapter = new ArrayObjectAdapter(settingPresenter);
                    Log.d("Setting", "memberList Size - " + memberList.size());
                    for (int k = 0; k < memberList.size(); k++) {
                        listRowAdapter.add(memberList.get(k));
                        Log.d("Setting", "Setting - " + memberList.get(k).getName());
                    }
                    header = new HeaderItem(0, "會員專區");
                    rowsAdapter.add(new ListRow(header, listRowAdapter));
                }
            }

            //Settings
            if (i == (categoryName.size() - 1)) {
                settingList.add(new Setting(getResources().getString(R.string.search), "search"));
                boolean otherLanguage = getResources().getBoolean(R.bool.otherLanguage);
                // When otherLanguage is true, the "about" entry is left out and the list has three
                // items.
                if (!otherLanguage) {
                    settingList.add(new Setting(getResources().getString(R.string.settingId), "about"));
                }
                settingList.add(new Setting(getResources().getString(R.string.settingTerms), "t&c"));
                settingList.add(new Setting(getResources().getString(R.string.settingPrivacy), "privacy"));

                listRowAdapter = new ArrayObjectAdapter(settingPresenter);
                Log.d("Setting", "Setting Size - " + settingList.size());
                for (int k = 0; k < settingList.size(); k++) {
                    listRowAdapter.add(settingList.get(k));
                    Log.d("Setting", "Setting - " + settingList.get(k).getName());
                }
                header = new HeaderItem(0, getResources().getString(R.string.moreSetting));
                rowsAdapter.add(new ListRow(header, listRowAdapter));
            }


        }
        // The adapter is installed only once all rows are added, so the screen stays empty until
        // this point.
        setAdapter(rowsAdapter);
    }

    boolean isCreateDone=false;

    /**
     * Dispatches on the clicked item's type; the checks are independent ifs, so an item matching
     * more than one type would start more than one activity.
     */
    private final class ItemViewClickedListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                  RowPresenter.ViewHolder rowViewHolder, Row row) {

            // Series, TopBannerSeries and HistoryItem all open SeriesActivity with just the "id"
            // extra.
            if (item instanceof Series) {
                Intent intent = new Intent(getActivity(), SeriesActivity.class);
                Series series = (Series) item;

                intent.putExtra("id", series.getId());
                startActivity(intent);
            }

            if (item instanceof TopBannerSeries) {
                Intent intent = new Intent(getActivity(), SeriesActivity.class);
                TopBannerSeries topBannerSeries = (TopBannerSeries) item;

                intent.putExtra("id", topBannerSeries.getId());
                startActivity(intent);
            }

            if (item instanceof MoreButton) {
                Intent intent = new Intent(getActivity(), CategoryActivity.class);
                MoreButton btn = (MoreButton) item;

                intent.putExtra("name", btn.getName());
                // type 0 marks a list opened from a home row's MoreButton; Category clicks below
                // send type 1.
                intent.putExtra("type", 0);
                intent.putExtra("key", btn.getKey());
                startActivity(intent);
            }

            if (item instanceof HistoryItem) {
                Intent intent = new Intent(getActivity(), SeriesActivity.class);
                HistoryItem historyItem = (HistoryItem) item;

                intent.putExtra("id", historyItem.getId());
                Log.d("WatchHistory", "History - " + historyItem.getId());
                startActivity(intent);
            }

            if (item instanceof Category) {
                Intent intent = new Intent(getActivity(), CategoryActivity.class);
                Category category = (Category) item;

                intent.putExtra("name", category.getName());
                intent.putExtra("key", category.getKey());
                intent.putExtra("type", 1);
                startActivity(intent);
            }

            if (item instanceof LiveChannel) {
                // The channel's name, image, ad config id, video id and feed url are all passed as
                // extras.
                Intent intent = new Intent(getActivity(), BCOVLivePlayerActivity.class);
                LiveChannel channel = (LiveChannel) item;

                intent.putExtra("name", channel.getName());
                intent.putExtra("img", channel.getImg());
                intent.putExtra("adConfigId", channel.getAdConfigId());
                intent.putExtra("videoId", channel.getVideoId());
                intent.putExtra("url", channel.getUrl());

                startActivity(intent);
            }

            if (item instanceof Setting) {
                Setting setting = (Setting) item;

                // uid and token default to null, which the branches below take as meaning no user
                // is logged in.
                SharedPreferences sp = getActivity().getSharedPreferences("UserProfile", Context.MODE_PRIVATE);
                final String uid = sp.getString("uid", null);
                final String token = sp.getString("token", null);

                Log.d("Login", "uid - " + uid);
                Log.d("Login", "token present - " + (token != null));

                // Writing null with putString removes the keys, so later reads with a null default
                // return null.
                if (setting.getKey() == "logout") {
                    Toast.makeText(getActivity(), "已成功登出帳戶", Toast.LENGTH_SHORT).show();
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("uid", null);
                    editor.putString("token", null);
                    editor.apply();
                } else if (setting.getKey() == "account") {
                    // The account, exclusive, fav and history entries send a user without a uid to
                    // LoginActivity instead.
                    if (uid == null) {
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), AccountActivity.class);
                        intent.putExtra("name", setting.getName());
                        startActivity(intent);
                    }
                } else if (setting.getKey() == "exclusive") {
                    if (uid == null) {
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), ExclusiveActivity.class);
                        intent.putExtra("name", setting.getName());
                        startActivity(intent);
                    }
                } else if (setting.getKey() == "fav") {
                    if (uid == null) {
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                    } else {
                        // "fav" opens ExclusiveActivity as well; only the name extra tells it
                        // apart from "exclusive".
                        Intent intent = new Intent(getActivity(), ExclusiveActivity.class);
                        intent.putExtra("name", setting.getName());
                        startActivity(intent);
                    }
                } else if (setting.getKey() == "history") {
                    if (uid == null) {
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), HistoryActivity.class);
                        intent.putExtra("name", setting.getName());
                        startActivity(intent);
                    }
                } else if (setting.getKey() == "search") {
                    Intent intent = new Intent(getActivity(), SearchActivity.class);
                    intent.putExtra("name", setting.getName());
                    intent.putExtra("key", setting.getKey());
                    startActivity(intent);
                } else if (setting.getKey() == "about") {
                    Intent intent = new Intent(getActivity(), SerialNumberActivity.class);
                    intent.putExtra("name", setting.getName());
                    intent.putExtra("key", setting.getKey());
                    startActivity(intent);
                } else {
                    // Keys with no branch of their own, such as "t&c" and "privacy", open
                    // InfoActivity with their name and key.
                    Intent intent = new Intent(getActivity(), InfoActivity.class);
                    intent.putExtra("name", setting.getName());
                    intent.putExtra("key", setting.getKey());
                    startActivity(intent);
                }
            }
        }

    }

    /**
     * Shows the home logo and version while a top banner is focused and hides them while a row
     * poster is focused; any other item type leaves them as they are.
     */
    private final class ItemViewSelectedListener implements OnItemViewSelectedListener {

        @Override
        public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                                   RowPresenter.ViewHolder rowViewHolder, Row row) {
            if (item instanceof Series) {
                Log.d("MainFragment", "Is Not Null");
                // Both views are looked up in the host activity, so its layout must contain
                // homeLogo and homeVersion.
                ImageView homeLogo = getActivity().findViewById(R.id.homeLogo);
                TextView homeVersion = getActivity().findViewById(R.id.homeVersion);
                homeLogo.setVisibility(View.GONE);
                homeVersion.setVisibility(View.GONE);
            }
            if (item instanceof TopBannerSeries) {
                Log.d("MainFragment", "Is Not Null");
                ImageView homeLogo = getActivity().findViewById(R.id.homeLogo);
                TextView homeVersion = getActivity().findViewById(R.id.homeVersion);
                homeLogo.setVisibility(View.VISIBLE);
                homeVersion.setVisibility(View.VISIBLE);

            }


        }
    }

}
