/*
 * Poster card for a series. The constructor makes the card clickable and focusable, inflates
 * item_category_series into it and keeps its series_image view. setImage loads a URL into that
 * view with Glide, center-cropped.
 */
package com.talterio.encore.tv;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;

import androidx.leanback.widget.BaseCardView;

import com.bumptech.glide.Glide;

public class CategorySeriesCardView extends BaseCardView {
	private ImageView _imageView;

	public CategorySeriesCardView(Context context) {
		super(context);

		this.buildCardView();
	}

	protected void buildCardView() {
		setClickable(true);
		setFocusable(true);
		setFocusableInTouchMode(true);

		LayoutInflater.from(getContext()).inflate(R.layout.item_category_series, this);

		_imageView = findViewById(R.id.series_image);
	}

	public void setImage(String url) {
		Glide.with(getContext()).load(url).centerCrop().into(_imageView);
	}
}
