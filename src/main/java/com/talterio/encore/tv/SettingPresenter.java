/*
 * Shows Setting items as SettingCardView cards in a leanback row. Leanback calls
 * onCreateViewHolder once per holder, then calls onBindViewHolder and onUnbindViewHolder again and
 * again as the same card is reused for different items. Binding writes the setting's name onto the
 * card, and unbinding clears it so a reused card starts blank.
 */
package com.talterio.encore.tv;

import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;

public class SettingPresenter extends Presenter {
    private static final String TAG = "SettingPresenter";

    private static final int CARD_WIDTH = 280;
    private static final int CARD_HEIGHT = 390;
    private static int sSelectedBackgroundColor;
    private static int sDefaultBackgroundColor;
    private static int sSelectedTextColor;
    private static int sDefaultTextColor;

    private static void updateCardBackgroundColor(ImageCardView view, boolean selected) {
        int color = selected ? sSelectedBackgroundColor : sDefaultBackgroundColor;
        int textColor = selected ? sSelectedTextColor : sDefaultTextColor;

        view.setBackgroundColor(color);
        view.findViewById(R.id.info_field).setBackgroundColor(color);
        TextView title = view.findViewById(R.id.title_text);
        title.setTextColor(textColor);
    }



    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        Log.d(TAG, "onCreateViewHolder");

        // The card is built without any item data; its text is filled in only when a setting is
        // bound.
        SettingCardView cardView = new SettingCardView(parent.getContext());
        return new Presenter.ViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        // The cast assumes the adapter using this presenter holds only Setting objects; any other
        // item throws ClassCastException.
        Setting setting = (Setting) item;
        SettingCardView cardView = (SettingCardView) viewHolder.view;

        Log.d(TAG, "onBindViewHolder");
        // A setting with a null name leaves the card's text as it is, which after an unbind is the
        // cleared text.
        if (setting.getName() != null) {
            cardView.setText(setting.getName());
        }
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        Log.d(TAG, "onUnbindViewHolder");
        SettingCardView cardView = (SettingCardView) viewHolder.view;
        cardView.setText(null);
    }
}
