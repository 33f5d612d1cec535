/*
 * Browse screen with headers hidden that shows one horizontal row of Episode cards from the
 * serializable "episodes" argument. onCreate reads the episode list and the show details.
 * onActivityCreated installs a focus redirect and then calls loadRows, which fills the row and
 * hides the host activity's loading view. onCreateView moves the rows container to a fixed offset.
 * Clicking an episode starts BCOVSSAIPlayerActivity with the whole list, the clicked position and
 * the show details.
 */
package com.talterio.encore.tv;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.BrowseFrameLayout;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EpisodeFragment extends BrowseSupportFragment {
	private static final int GRID_ITEM_WIDTH = 480;
	private static final int GRID_ITEM_HEIGHT = 270;
	private ArrayObjectAdapter mRowsAdapter;
	List<Episode> episodeList = new ArrayList<>();
	ArrayObjectAdapter rowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
	/**
	 * Holds the episode ids in the same order as the row, so a clicked episode's index can be
	 * found by id.
	 */
	List<String> idList = new ArrayList<>();
	String title = "";
	String pid = "";

	String secondaryTitle = "";
	String legacyId = "";
	String playlistId = "";

	Boolean isUpdating = false;
	String banner = "";
	int adConfigType = 0 ;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHeadersState(BrowseSupportFragment.HEADERS_DISABLED);
		setOnItemViewClickedListener(new ItemViewClickedListener());

		final Bundle args = getArguments();

		if (args != null) {
			// getSerializable returns null when "episodes" is absent, and loadRows then throws on
			// size().
			episodeList = (List<Episode>) args.getSerializable("episodes");
			pid = args.getString("pid");
			title = args.getString("title");
			banner = args.getString("banner");
			// getInt returns 0 when "adconfig" is missing, which matches the field's default.
			adConfigType = args.getInt("adconfig");
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// This runs after onCreateView, so getView() already holds the layout that contains
		// browse_frame.
		workaroundFocus();
		super.onActivityCreated(savedInstanceState);
		loadRows();
	}

	/* Moving focus up from the rows goes to the play button */
	public void workaroundFocus(){
		if(getView()!=null){
			BrowseFrameLayout browseFrameLayout = getView().findViewById(R.id.browse_frame);
			browseFrameLayout.setOnFocusSearchListener(new BrowseFrameLayout.OnFocusSearchListener() {
				@Override
				public View onFocusSearch(View focused, int direction) {
					// Moving up jumps to the activity's playBtn; any other direction returns null,
					// which leaves the default focus search in charge.
					if(direction==View.FOCUS_UP){
						View viewToFocus = getActivity().findViewById(R.id.playBtn);
						return viewToFocus;
					}
					return null;
				}
			});
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		final FrameLayout containerDock = view.findViewById(R.id.browse_container_dock);
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) containerDock.getLayoutParams();
		final Resources res = inflater.getContext().getResources();
		final int newMarginTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, res.getDisplayMetrics());
		// The topMargin below cancels the default browse rows top margin and replaces it with
		// 40dp. For example, at density 2 it becomes -margin + 80px, and the left margin becomes
		// -60px.
		final int offsetToZero = -res.getDimensionPixelSize(R.dimen.lb_browse_rows_margin_top);
		final int newMarginLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -30, res.getDisplayMetrics());
		params.topMargin = offsetToZero + newMarginTop;
		params.leftMargin = newMarginLeft;
		containerDock.setLayoutParams(params);
		return view;
	}


	private void loadRows() {
		// A single ListRow holds every episode in list order, and each id is added to idList at
		// the same index.
		rowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
		EpisodePresenter cardPresenter = new EpisodePresenter();

		ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(cardPresenter);
		for (int j = 0; j < episodeList.size(); j++) {
			idList.add(episodeList.get(j).getId());
			listRowAdapter.add(episodeList.get(j));
		}

		rowsAdapter.add(new ListRow(listRowAdapter));
		// The host activity must contain fullLoadingView; it is hidden once the row is ready.
		FrameLayout loadingView = getActivity().findViewById(R.id.fullLoadingView);
		loadingView.setVisibility(View.GONE);
		setAdapter(rowsAdapter);
	}


	private final class ItemViewClickedListener implements OnItemViewClickedListener {
		@Override
		public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
			Intent intent = new Intent(getActivity(), BCOVSSAIPlayerActivity.class);
			// The row holds only Episode items, so this cast holds for any click.
			Episode episode = (Episode) item;
			// indexOf compares ids with equals, returns the first match when ids repeat, and
			// returns -1 when the id is not found.
			int position = idList.indexOf(episode.getId());
			Log.d("EpisodeFragment", "Position - " + position);
			intent.putExtra("id", episode.getId());
			// episodeList came from getSerializable, so it can be passed back as a Serializable
			// extra.
			intent.putExtra("episodes", (Serializable) episodeList);
			intent.putExtra("selectedIndex", position);
			intent.putExtra("parent", title);
			intent.putExtra("pid", pid);
			// The history extras are fixed at false and 0 for every click.
			intent.putExtra("hasHistory", false);
			intent.putExtra("historyTime", 0);
			intent.putExtra("banner",banner);
			intent.putExtra("adconfig",adConfigType);

			startActivity(intent);
		}
	}
}
