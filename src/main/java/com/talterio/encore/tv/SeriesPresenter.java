/*
 * Binds grid items to SeriesCardView. A Series item shows its thumbnail and hides the label; a
 * MoreButton item shows the label with fixed text. Both item types share one card class, so each
 * bind sets the label's visibility. On unbind, setImage is called with null.
 */
package com.talterio.encore.tv;

import android.util.Log;
import android.view.ViewGroup;

import androidx.leanback.widget.Presenter;

public class SeriesPresenter extends Presenter {
    private static final String TAG = "SeriesPresenter";

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        Log.d(TAG, "onCreateViewHolder");
        return new ViewHolder(new SeriesCardView(viewGroup.getContext()));
    }



    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        if (item instanceof Series) {
            Series series = (Series) item;
            SeriesCardView cardView = (SeriesCardView)viewHolder.view;

            // A Series without an id gets no image load, so the card keeps whatever image it last
            // showed.
            if (series.getId() != null) {
                cardView.setImage(series.getThumb());
            }
            cardView.setTxtVisibility(false);
        }


        if (item instanceof MoreButton) {
            SeriesCardView cardView = (SeriesCardView)viewHolder.view;
            cardView.setTxt("顯示更多");
            cardView.setTxtVisibility(true);
        }

    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        if (viewHolder.view instanceof SeriesCardView) {
            ((SeriesCardView) viewHolder.view).setImage(null);
        }
    }
}
