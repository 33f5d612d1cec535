/*
 * Shows the matches from SearchActivity as one unlabelled horizontal row in a leanback browse
 * fragment with headers hidden. onCreate reads the "result" list from the arguments.
 * onActivityCreated installs a focus override and then builds the row adapter from that list.
 * onCreateView moves the rows container dock. Clicking a card closes the host activity and opens
 * SeriesActivity with the card's id.
 */
package com.talterio.encore.tv;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.BrowseFrameLayout;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends BrowseSupportFragment {
    /**
     * Starts empty so loadRows still builds an empty row when the fragment has no arguments.
     */
    List<SearchSeries> searchList = new ArrayList<SearchSeries>();
    ArrayObjectAdapter rowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
    List<String> idList = new ArrayList<>();

    String title = "";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHeadersState(HEADERS_DISABLED);

        // Set OnItemViewClickedListener
        setOnItemViewClickedListener(new ItemViewClickedListener());

        Bundle args = getArguments();
        if (args != null) {
            searchList = (List<SearchSeries>) args.getSerializable("result");
        }
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView, so getView() is non-null and browse_frame can be found; the
        // null check only skips the override if there is no view.
        workaroundFocus();
        super.onActivityCreated(savedInstanceState);
        loadRows();
    }
    public void workaroundFocus() {
        if (getView() != null) {
            BrowseFrameLayout browseFrame = getView().findViewById(R.id.browse_frame);
            // Pressing up returns whatever the activity finds for playBtn; a null result, or any
            // other direction, lets leanback do its normal focus search.
            browseFrame.setOnFocusSearchListener(new BrowseFrameLayout.OnFocusSearchListener() {
                @Override
                public View onFocusSearch(View focused, int direction) {
                    View customFocusView = null;
                    if (direction == View.FOCUS_UP) {
                        customFocusView = getActivity().findViewById(R.id.playBtn);
                        return customFocusView;
                    }
                    return null;
                }
            });
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        FrameLayout containerDock = view.findViewById(R.id.browse_container_dock);
        ViewGroup.MarginLayoutParams params =
                (ViewGroup.MarginLayoutParams) containerDock.getLayoutParams();
        Resources res = inflater.getContext().getResources();
        // The top margin first cancels leanback's default rows top margin and then adds 40dp. For
        // example, with a default margin of d px at density 2, topMargin = -d + 80.
        int newHeaderMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 40, res.getDisplayMetrics());
        int offsetToZero = -res.getDimensionPixelSize(R.dimen.lb_browse_rows_margin_top);
        // -30dp is -60px at density 2, which shifts the rows left past their container edge.
        int newLeftMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, -30, res.getDisplayMetrics());
        params.topMargin = offsetToZero + newHeaderMargin;
        params.leftMargin = newLeftMargin;
        containerDock.setLayoutParams(params);

        return view;
    }

    private void loadRows() {

        // A fresh adapter is built so that a repeated call does not append a second row to the old
        // one.
        rowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());

        SearchSeriesPresenter presenter = new SearchSeriesPresenter();
        ArrayObjectAdapter listRowAdapter;
        listRowAdapter = new ArrayObjectAdapter(presenter);
        for (int j = 0; j < searchList.size(); j++) {
            idList.add(searchList.get(j).getId());
            listRowAdapter.add(searchList.get(j));
        }
        // The header text is blank because headers are disabled and only one row exists.
        HeaderItem header = new HeaderItem(0, "  ");

        rowsAdapter.add(new ListRow(header, listRowAdapter));
        setAdapter(rowsAdapter);

    }
    private final class ItemViewClickedListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
            // The host activity is finished before SeriesActivity starts, so Back from the series
            // screen does not return to the search screen.
            getActivity().finish();
            Intent seriesActivity = new Intent(getActivity(), SeriesActivity.class);
            SearchSeries curItem = ((SearchSeries)item);
            String id = curItem.getId();
            seriesActivity.putExtra("id", id);
            startActivity(seriesActivity);
        }
    }
}
