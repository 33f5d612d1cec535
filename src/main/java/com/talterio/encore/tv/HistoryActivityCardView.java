/*
 * A focusable, clickable leanback card that inflates item_history_activity into itself and shows
 * one image, loaded with Glide and center-cropped into history_thumb.
 */
package com.talterio.encore.tv;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;

import androidx.leanback.widget.BaseCardView;

import com.bumptech.glide.Glide;

public class HistoryActivityCardView extends BaseCardView {
    private ImageView _imageView;

    public HistoryActivityCardView(Context context) {
        super(context);
        buildCardView();
    }

    /**
     * Runs from the constructor, so _imageView is set before any setImage call; the inflated
     * layout must contain history_thumb.
     */
    protected void buildCardView() {
        setClickable(true);
        setFocusable(true);
        setFocusableInTouchMode(true);
        LayoutInflater.from(getContext()).inflate(R.layout.item_history_activity, this);

        _imageView = findViewById(R.id.history_thumb);
    }

    public void setImage(String imageURL) {
        Glide.with(getContext())
                .load(imageURL)
                .centerCrop()
                .into(_imageView);
    }
}
