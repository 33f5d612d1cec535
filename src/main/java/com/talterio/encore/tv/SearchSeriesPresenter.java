/*
 * Renders SearchSeries items as SeriesCardView cards in the search results row. Binding loads the
 * item's thumbnail only when its id is non-null, and unbinding clears the image so a recycled card
 * does not keep showing the previous thumbnail.
 */
package com.talterio.encore.tv;

import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;

public class SearchSeriesPresenter extends Presenter {
    private static final String TAG = "SeriesPresenter";

    private static final int CARD_WIDTH = 280;
    private static final int CARD_HEIGHT = 390;
    private static int sSelectedBackgroundColor;
    private static int sDefaultBackgroundColor;
    private static int sSelectedTextColor;
    private static int sDefaultTextColor;

    /**
     * Chooses the selected or default colour pair and applies the background to the card and its
     * info_field and the text colour to title_text.
     */
    private static void updateCardBackgroundColor(ImageCardView view, boolean selected) {
        int color = selected ? sSelectedBackgroundColor : sDefaultBackgroundColor;
        int color2 = selected ? sSelectedTextColor : sDefaultTextColor;

        view.setBackgroundColor(color);
        view.findViewById(R.id.info_field).setBackgroundColor(color);

        TextView txtTitle = view.findViewById(R.id.title_text);
        txtTitle.setTextColor((color2));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        Log.d(TAG, "onCreateViewHolder");

        SeriesCardView cardView = new SeriesCardView(parent.getContext());

        return new ViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        // The cast relies on the adapter holding only SearchSeries, which is all SearchFragment
        // adds.
        SearchSeries series = (SearchSeries)item;
        SeriesCardView cardView = (SeriesCardView)viewHolder.view;
        Log.d(TAG, "onBindViewHolder");
        // An item with a null id keeps whatever image the card already had, or none after an
        // unbind.
        if (series.getId() != null) {
            cardView.setImage(series.getThumb());
        }
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        Log.d(TAG, "onUnbindViewHolder");
        SeriesCardView cardView = (SeriesCardView) viewHolder.view;
        cardView.setImage(null);
    }
}
