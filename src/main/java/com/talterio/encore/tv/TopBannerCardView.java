/*
 * Inflates the item_topbanner layout into a clickable, focusable leanback card and uses Glide to
 * load a channel logo into it from a URL, while the title view is always blanked.
 */
package com.talterio.encore.tv;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.BaseCardView;

import com.bumptech.glide.Glide;

public class TopBannerCardView extends BaseCardView {
    private ImageView _logoView;
    private TextView _titleView;

    public TopBannerCardView(Context context) {
        super(context);
        buildCardView();
    }

    /**
     * Runs from the constructor, and the inflate must come before the lookups, because setText and
     * setLogo use both view fields.
     */
    protected void buildCardView() {
        setClickable(true);
        setFocusable(true);
        setFocusableInTouchMode(true);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.item_topbanner, this);

        _titleView = findViewById(R.id.channel_title);
        _logoView = findViewById(R.id.channel_logo);
    }

    public void setText(String text) {
        // Banner cards show no title; the given text is ignored.
        _titleView.setText("");
    }

    /**
     * TopBannerPresenter passes the series banner here on bind and null on unbind.
     */
    public void setLogo(String logoUrl) {
        Glide.with(getContext())
            .load(logoUrl)
            .centerCrop()
            .into(_logoView);
    }
}
