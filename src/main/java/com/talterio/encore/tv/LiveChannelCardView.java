/*
 * A focusable, clickable leanback card for a live channel that inflates item_channel into itself.
 * It exposes a title text and a logo image, with the logo loaded by Glide and center-cropped.
 */
package com.talterio.encore.tv;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.BaseCardView;

import com.bumptech.glide.Glide;

public class LiveChannelCardView extends BaseCardView {
    private ImageView _logoView;
    private TextView _titleView;

    public LiveChannelCardView(Context context) {
        super(context);
        buildCardView();
    }

    /**
     * Called from the constructor, so both views are found before any setter; item_channel must
     * contain channel_title and channel_logo.
     */
    protected void buildCardView() {
        setClickable(true);
        setFocusable(true);
        setFocusableInTouchMode(true);
        LayoutInflater.from(getContext()).inflate(R.layout.item_channel, this);

        _titleView = findViewById(R.id.channel_title);
        _logoView = findViewById(R.id.channel_logo);
    }

    public void setText(String text) {
        _titleView.setText(text);
    }

    public void setLogo(String logoURL) {
        Glide.with(getContext())
                .load(logoURL)
                .centerCrop()
                .into(_logoView);
    }
}
