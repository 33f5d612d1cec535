/*
 * Episode card: the constructor makes the card clickable and focusable, inflates item_episode into
 * it and keeps its image, title and info views. The setters fill those views; EpisodePresenter
 * passes null to clear them when a card is recycled.
 */
package com.talterio.encore.tv;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.BaseCardView;

import com.bumptech.glide.Glide;

public class EpisodeCardView extends BaseCardView {
	private ImageView _imageView;
	private TextView _titleView;
	private TextView _infoView;

	public EpisodeCardView(Context context) {
		super(context);
		this.buildCardView();
	}

	protected void buildCardView() {
		setClickable(true);
		setFocusable(true);
		setFocusableInTouchMode(true);

		LayoutInflater.from(getContext()).inflate(R.layout.item_episode, this);

		_imageView = findViewById(R.id.episode_image);
		_titleView = findViewById(R.id.episode_title);
		_infoView = findViewById(R.id.episode_info);
	}

	/**
	 * Glide loads the URL into the image view, center-cropped to fill it.
	 */
	public void setImage(String url) {
		Glide.with(getContext()).load(url).centerCrop().into(_imageView);
	}

	/**
	 * The title and info text are set together, so the presenter can clear both with one call.
	 */
	public void setText(String title, String info) {
		_titleView.setText(title);
		_infoView.setText(info);
	}
	
}
