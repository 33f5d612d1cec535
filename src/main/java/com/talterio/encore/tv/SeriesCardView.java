/*
 * A leanback card that shows one poster image and an optional text label, inflated from
 * item_series. The constructor builds the layout and keeps the image view. setImage loads
 * imageDomain followed by the given key with Glide, center-cropped. setTxt and setTxtVisibility
 * look up the label again on each call, so they work in either order.
 */
package com.talterio.encore.tv;

import android.content.Context;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.BaseCardView;

import com.bumptech.glide.Glide;

public class SeriesCardView extends BaseCardView {
    private ImageView _imageView;
    private TextView _txtView;

    public SeriesCardView(Context context) {
        super(context);
        buildCardView();
    }

    protected void buildCardView() {
        // Clickable and focusable, so the card can be selected with the remote and receive clicks
        // inside leanback rows.
        setClickable(true);
        setFocusable(true);
        setFocusableInTouchMode(true);

        LayoutInflater.from(getContext()).inflate(R.layout.item_series, this);

        _imageView = findViewById(R.id.series_image);
    }

    public void setTxt(String content) {
        _txtView = findViewById(R.id.moreBtnText);
        _txtView.setText(content);
    }

    public void setTxtVisibility(Boolean val) {
        _txtView = findViewById(R.id.moreBtnText);
        if (val) {
            _txtView.setVisibility(View.VISIBLE);
        } else {
            _txtView.setVisibility(View.GONE);
        }
    }

    public void setImage(String url) {
        String rawPostImageUrl = "{\"bucket\":\"tvbaw-na\",\"key\":\"" + url + "\",\"edits\":{\"resize\": {\"fit\":\"cover\"} }}";
        String imageDomain = getResources().getString(R.string.imageDomain);
        String encodedPostImageUrl = imageDomain + Base64.encodeToString(rawPostImageUrl.getBytes(), Base64.NO_WRAP);
        // Example: key "a/b.jpg" loads imageDomain followed by "a/b.jpg".
        String originUrl = imageDomain + url;

        Glide.with(getContext())
                .load(originUrl)
                .centerCrop()
                .into(_imageView);
    }
}
