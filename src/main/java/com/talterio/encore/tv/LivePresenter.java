/*
 * Leanback presenter that shows LiveChannel objects as LiveChannelCardView cards, binding the logo
 * and clearing the card on release.
 */
package com.talterio.encore.tv;

import android.util.Log;
import android.view.ViewGroup;

import androidx.leanback.widget.Presenter;

public class LivePresenter extends Presenter {
    private static final String TAG = "LivePresenter";

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        Log.d(TAG, "onCreateViewHolder");
        LiveChannelCardView cardView = new LiveChannelCardView(parent.getContext());
        return new Presenter.ViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        // Items must be LiveChannel and views LiveChannelCardView, or these casts throw
        // ClassCastException.
        LiveChannel channel = (LiveChannel) item;
        LiveChannelCardView cardView = (LiveChannelCardView) viewHolder.view;

        // Only the logo is bound, from getImg; the title text is not set on bind.
        cardView.setLogo(channel.getImg());
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        Log.d(TAG, "onUnbindViewHolder");
        LiveChannelCardView cardView = (LiveChannelCardView) viewHolder.view;
        // On release both title and logo are reset by passing null.
        cardView.setText(null);
        cardView.setLogo(null);
    }
}
