/*
 * Displays the series from SearchResultActivity in a five-column vertical grid. onCreate reads
 * "result" and "userRegion" from the arguments, fills the adapter and sets the grid presenter.
 * onActivityCreated attaches the listeners. Selecting a card writes its name into the activity's
 * series_title view; clicking opens SeriesActivity with the series id and finishes the host.
 */
package com.talterio.encore.tv;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.leanback.app.VerticalGridSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.VerticalGridPresenter;

import java.util.ArrayList;
import java.util.List;

public class SearchResultFragment extends VerticalGridSupportFragment {

    List<Series> searchList = new ArrayList<Series>();
    String userRegion = "";
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // Set OnItemViewClickedListener
        setOnItemViewClickedListener(new ItemViewClickedListener());
        setOnItemViewSelectedListener(new ItemViewSelectedListener());
    }
    @Override
    public void onPause() {
        super.onPause();

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            searchList = (List<Series>) args.getSerializable("result");
            // The region is only logged here; blocked items were already removed by
            // SearchResultActivity.
            userRegion = args.getString("userRegion");
            Log.d("User", "Search Result - Region - " + userRegion);
            setupFragment();
        }
        // The presenter is set even without arguments, leaving an empty grid rather than none.
        VerticalGridPresenter gridPresenter = new VerticalGridPresenter();
        gridPresenter.setNumberOfColumns(5);
        setGridPresenter(gridPresenter);
    }

    private void setupFragment() {
        // Each item is drawn by CategorySeriesPresenter; the list order from the activity is kept.
        ArrayObjectAdapter mAdapter = new ArrayObjectAdapter(new CategorySeriesPresenter());
        for (int i = 0; i < searchList.size(); i++) {
            mAdapter.add(searchList.get(i));
        }
        setAdapter(mAdapter);
    }
    private final class ItemViewClickedListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
            // The instanceof check ignores anything in the grid that is not a Series.
            if (item instanceof Series) {
                Intent seriesIntent = new Intent(getActivity(), SeriesActivity.class);
                Series curSeries = (Series) item;
                seriesIntent.putExtra("id", curSeries.getId());
                // finish() only schedules the host's teardown, so startActivity on the next line
                // still runs from this fragment.
                getActivity().finish();
                startActivity(seriesIntent);
            }
        }
    }

    private final class ItemViewSelectedListener implements OnItemViewSelectedListener {
        public void onItemSelected(
                Presenter.ViewHolder itemViewHolder,
                Object item,
                RowPresenter.ViewHolder rowViewHolder,
                Row row) {
            // Looks up series_title in the host activity each time, so the host layout must
            // contain that TextView or setText fails.
            if (item != null && item instanceof Series) {
                Log.d("CategoryFragment", "Is Not Null");
                String title = ((Series)item).getName();
                TextView seriesTitleView = getActivity().findViewById(R.id.series_title);
                seriesTitleView.setText(title);
            }
        }
    }


}
