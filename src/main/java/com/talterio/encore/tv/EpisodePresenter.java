/*
 * Presenter that draws Episode items as EpisodeCardView cards with image, name and description.
 * onBindViewHolder fills the card only when the episode has an id. onUnbindViewHolder clears the
 * image and both texts so a recycled card shows nothing stale.
 */
package com.talterio.encore.tv;

import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;

public class EpisodePresenter extends Presenter {
	private static final String TAG = "CardPresenter";

	public EpisodePresenter() {

	}

	private static final int CARD_WIDTH = 360;
	private static final int CARD_HEIGHT = 200;
	private static int sSelectedBackgroundColor;
	private static int sDefaultBackgroundColor;
	private static int sSelectedTextColor;
	private static int sDefaultTextColor;

	/**
	 * Chooses the selected or the default colors and applies them to the card background, the
	 * info_field background, and the title_text and content_text colors.
	 */
	private static void updateCardBackgroundColor(ImageCardView view, boolean selected) {
		int color = selected ? sSelectedBackgroundColor : sDefaultBackgroundColor;
		int textColor = selected ? sSelectedTextColor : sDefaultTextColor;

		view.setBackgroundColor(color);
		view.findViewById(R.id.info_field).setBackgroundColor(color);
		((TextView) view.findViewById(R.id.title_text)).setTextColor(textColor);
		((TextView) view.findViewById(R.id.content_text)).setTextColor(textColor);
	}

	@Override
	public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
		Log.d(TAG, "onCreateViewHolder");

		EpisodeCardView cardView = new EpisodeCardView(parent.getContext());
		return new Presenter.ViewHolder(cardView);
	}

	@Override
	public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
		// The cast requires the row adapter to hold only Episode items, which
		// EpisodeFragment.loadRows ensures.
		Episode episode = (Episode) item;
		EpisodeCardView cardView = (EpisodeCardView) viewHolder.view;

		// An episode without an id stays blank, because unbind already cleared the card.
		if (episode.getId() != null) {
			cardView.setImage(episode.getImage());
			cardView.setText(episode.getName(), episode.getDescription());
		}
	}

	@Override
	public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
		Log.d(TAG, "onUnbindViewHolder");
		EpisodeCardView cardView = (EpisodeCardView) viewHolder.view;

		// Image and text are both reset, so a reused card never shows the previous episode.
		cardView.setImage(null);
		cardView.setText(null, null);
	}
}
