/*
 * Binds TopBannerSeries items to TopBannerCardView cards. Each new holder gets a fresh card,
 * binding loads the series' banner URL as the card logo, and unbinding passes null so a reused
 * card does not keep the previous image.
 */
package com.talterio.encore.tv;

import android.util.Log;
import android.view.ViewGroup;

import androidx.leanback.widget.Presenter;

public class TopBannerPresenter extends Presenter {
    private static final String TAG = "TopBannerPresenter";

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        Log.d(TAG, "onCreateViewHolder");

        TopBannerCardView cardView = new TopBannerCardView(parent.getContext());
        return new Presenter.ViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        // The cast assumes this presenter's adapter holds only TopBannerSeries objects; any other
        // item throws ClassCastException.
        TopBannerSeries series = (TopBannerSeries) item;
        TopBannerCardView cardView = (TopBannerCardView) viewHolder.view;

        cardView.setLogo(((TopBannerSeries) item).getBanner());
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        Log.d(TAG, "onUnbindViewHolder");
        TopBannerCardView cardView = (TopBannerCardView) viewHolder.view;
        cardView.setLogo(null);
    }
}
