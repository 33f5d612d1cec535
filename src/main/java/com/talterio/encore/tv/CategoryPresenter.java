/*
 * Leanback presenter that draws Category items as CategoryCardView cards showing the category
 * name. onBindViewHolder casts each item to Category and sets the name when it is not null.
 * onUnbindViewHolder clears the text, so a recycled card starts blank.
 */
package com.talterio.encore.tv;

import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;

public class CategoryPresenter extends Presenter {
	private static final String TAG = "CategoryPresenter";

	private static final int CARD_WIDTH = 280;
	private static final int CARD_HEIGHT = 390;
	private static int sSelectedBackgroundColor;
	private static int sDefaultBackgroundColor;
	private static int sSelectedTextColor;
	private static int sDefaultTextColor;

	/**
	 * Chooses the selected or the default colors and applies the background to the card and its
	 * info_field, and the text color to title_text.
	 */
	private static void updateCardBackgroundColor(ImageCardView view, boolean selected) {
		int color = selected ? sSelectedBackgroundColor : sDefaultBackgroundColor;
		int textColor = selected ? sSelectedTextColor : sDefaultTextColor;

		view.setBackgroundColor(color);
		view.findViewById(R.id.info_field).setBackgroundColor(color);
		((TextView) view.findViewById(R.id.title_text)).setTextColor(textColor);
	}

	@Override
	public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
		Log.d(TAG, "onCreateViewHolder");
		
		CategoryCardView cardView = new CategoryCardView(parent.getContext());
		return new Presenter.ViewHolder(cardView);
	}

	@Override
	public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
		// The cast requires the adapter to hold only Category items; any other type throws
		// ClassCastException.
		Category category = (Category) item;
		CategoryCardView cardView = (CategoryCardView) viewHolder.view;

		Log.d(TAG, "onBindViewHolder");
		// A null name leaves the text that unbind cleared, so the card shows blank.
		if(category.getName() != null) {
			cardView.setText(category.getName());
		}
	}

	@Override
	public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
		Log.d(TAG, "onUnbindViewHolder");
		CategoryCardView cardView = (CategoryCardView) viewHolder.view;
		
		cardView.setText(null);
	}
}
