/*
 * Leanback presenter that turns HistoryItem objects into HistoryActivityCardView cards for the
 * history grid. Binding loads the item's banner into the card, and unbinding passes null to the
 * card's image loader.
 */
package com.talterio.encore.tv;

import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;

public class HistoryActivityPresenter extends Presenter {
    private static final String TAG = "HistoryPresenter";

    private static int sDefaultBackgroundColor;
    private static int sSelectedBackgroundColor;
    private static int sDefaultTextColor;
    private static int sSelectedTextColor;

    /**
     * Chooses the selected or default colour pair, then paints the card, its info_field child and
     * its title_text. The view passed in must contain both ids, or the lookups return null and the
     * calls throw.
     */
    private static void updateCardBackgroundColor(ImageCardView view, boolean selected) {
        int color = selected ? sSelectedBackgroundColor : sDefaultBackgroundColor;
        int textColor = selected ? sSelectedTextColor : sDefaultTextColor;

        view.setBackgroundColor(color);
        view.findViewById(R.id.info_field).setBackgroundColor(color);

        // Update the title text color
        TextView title = view.findViewById(R.id.title_text);
        title.setTextColor(textColor);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        Log.d(TAG, "onCreateViewHolder");
        HistoryActivityCardView cardView = new HistoryActivityCardView(parent.getContext());
        return new Presenter.ViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        // Items must be HistoryItem and views HistoryActivityCardView, or these casts throw
        // ClassCastException.
        HistoryItem historyItem = (HistoryItem) item;
        HistoryActivityCardView cardView = (HistoryActivityCardView) viewHolder.view;

        Log.d(TAG, "onBindViewHolder");
        // A null banner issues no image load, so the card keeps whatever image view it already
        // has.
        if (historyItem.getBanner() != null) {
            cardView.setImage(historyItem.getBanner());
        }
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        Log.d(TAG, "onUnbindViewHolder");
        HistoryActivityCardView cardView = (HistoryActivityCardView) viewHolder.view;
        cardView.setImage(null);
    }
}
