/*
 * Presenter that draws Series items as CategorySeriesCardView posters for CategoryFragment's grid.
 * Binding loads the series thumbnail. Unbinding passes null to setImage so a recycled card does
 * not keep its old poster.
 */
package com.talterio.encore.tv;

import android.util.Log;
import android.view.ViewGroup;

import androidx.leanback.widget.Presenter;

public class CategorySeriesPresenter extends Presenter {
	private static final String TAG = "CategorySeriesPresenter";

	public CategorySeriesPresenter() {

	}
	
	@Override
	public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
		Log.d(TAG, "onCreateViewHolder");

		CategorySeriesCardView cardView = new CategorySeriesCardView(parent.getContext());
		return new Presenter.ViewHolder(cardView);
	}

	@Override
	public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
		Series series = (Series) item;
		CategorySeriesCardView cardView = (CategorySeriesCardView) viewHolder.view;

		Log.d(TAG, "onBindViewHolder");
		// The guard checks the id, but it is the thumb URL that gets loaded; a null id leaves the
		// card without a poster.
		if (series.getId() != null) {
			cardView.setImage(series.getThumb());
		}
	}

	@Override
	public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
		Log.d(TAG, "onUnbindViewHolder");
		CategorySeriesCardView cardView = (CategorySeriesCardView) viewHolder.view;

		cardView.setImage(null);
	}
}
