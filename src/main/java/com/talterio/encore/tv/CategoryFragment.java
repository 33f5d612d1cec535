/*
 * Shows a five-column grid of series parsed from the JSON text passed in the fragment arguments,
 * reading the array named by the "key" argument. onCreate reads the arguments and calls
 * parseLayout. parseLayout builds one Series per entry, skips entries flagged for the user's
 * region, and after the last entry hands the list to setupFragment to fill the grid adapter.
 * Selecting a card loads its banner into the host activity's thumbnail view and writes its name
 * into the description view. Clicking a card closes the host activity and opens SeriesActivity
 * with the series id.
 */
package com.talterio.encore.tv;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.app.VerticalGridSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.VerticalGridPresenter;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryFragment extends VerticalGridSupportFragment {
	/**
	 * json, key and userRegion keep these empty defaults only when the fragment has no arguments.
	 */
	String json = "";
	String key = "";
	/**
	 * Entries are appended on every parseLayout call and never cleared, so parsing again would add
	 * duplicates.
	 */
	List<Series> dramaList = new ArrayList<>();
	ArrayObjectAdapter mAdapter = new ArrayObjectAdapter(new CategorySeriesPresenter());
	String userRegion = "";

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

		final Bundle args = getArguments();
		if (args != null) {
			json = args.getString("json");
			key = args.getString("key");
			userRegion = args.getString("userRegion");

			Log.d("User", "Region - " + userRegion);
			parseLayout(json);
		}

		final VerticalGridPresenter gridPresenter = new VerticalGridPresenter();
		// Five cards per grid row; the 315x450 image request in parseLayout sets the poster shape
		// for each cell.
		gridPresenter.setNumberOfColumns(5);

		setGridPresenter(gridPresenter);
	}

	public void parseLayout(String result) {
		try {
			JSONObject contentObject = new JSONObject(result);

			// getJSONArray throws JSONException when the key is missing; the catch below then
			// leaves the grid with no adapter.
			JSONArray categoryLayout = contentObject.getJSONArray(key);
			// For an empty array lastItem is -1, so the loop never runs and setupFragment is never
			// called.
			int lastItem = categoryLayout.length() - 1;
			for (int count = 0; count < categoryLayout.length(); count++) {
				JSONObject jObject = categoryLayout.getJSONObject(count);
				String name = jObject.getString("n");
				String subtitle = jObject.getString("e");
				String id = jObject.getString("pid");
				String thumb = jObject.getString("p");

				// Builds a JSON image request that names the bucket, uses the entry's "p" value as
				// the key, and asks for a 315x450 cover resize.
				String imagePath = "{\"bucket\":\"tvbaw-na\",\"key\":\"" + thumb + "\",\"edits\":{\"resize\": {\"width\":315,\"height\":450,\"fit\":\"cover\"} }}";

				// The request is Base64-encoded with NO_WRAP so the URL holds no line breaks, then
				// appended to the imageDomain string resource.
				String encodedImage = getResources().getString(R.string.imageDomain) + Base64.encodeToString(imagePath.getBytes(), Base64.NO_WRAP);
				String info = "";


				/* Check geoblock */
				if (((userRegion.equals("CA")) && (jObject.getInt("bc") == 1)) || ((userRegion.equals("US")) && (jObject.getInt("bu") == 1))){
					Log.d("Category","Block - "+name);
				}else {
					// The otherLanguage flag swaps which of "n" and "e" becomes the Series name
					// and which becomes the subtitle.
					if (getResources().getBoolean(R.bool.otherLanguage)) {
						Series drama = new Series(subtitle, name, id, encodedImage, "", info);
						dramaList.add(drama);
					} else {
						Series drama = new Series(name, subtitle, id, encodedImage, "", info);
						dramaList.add(drama);
					}
				}
				// This runs after the last entry even when that entry was blocked, so the grid
				// gets every entry kept before it.
				if (count == lastItem) {
					setupFragment();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void setupFragment() {
		ArrayObjectAdapter mAdapter = new ArrayObjectAdapter(new CategorySeriesPresenter());
		for (int i = 0; i < dramaList.size(); i++) {
			mAdapter.add(dramaList.get(i));
		}

		setAdapter(mAdapter);
	}

	private final class ItemViewSelectedListener implements OnItemViewSelectedListener {
		@Override
		public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
			// item is null when the selection is cleared, and the header views then keep their
			// last content.
			if (item != null) {
				if (item instanceof Series) {
					Log.d("CategoryFragment", "Is Not Null");
					String url = ((Series) item).getBanner();
					String title = ((Series) item).getName();
					String info = ((Series) item).getInfo();

					TextView nameView = getActivity().findViewById(R.id.title_content_name);
					TextView infoView = getActivity().findViewById(R.id.title_content_description);
					ImageView imageView = getActivity().findViewById(R.id.title_content_thumbnail);

					infoView.setText(title);

					Glide.with(getActivity()).load(url).fitCenter().into(imageView);
				}
			}
		}
	}

	private final class ItemViewClickedListener implements OnItemViewClickedListener {
		@Override
		public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
			if (item instanceof Series) {
				Intent intent = new Intent(getActivity(), SeriesActivity.class);
				Series series = (Series) item;
				intent.putExtra("id", series.getId());

				Log.d("Category", intent.toUri(0));
				// The host activity finishes before SeriesActivity starts, so Back from the series
				// does not return to this grid.
				getActivity().finish();
				startActivity(intent);
			}
		}
	}
}
