package com.talterio.encore.tv;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.leanback.widget.BaseCardView;

/**
 * A text card from item_category, showing a genre's or a setting's name.
 */
public class CategoryCardView extends BaseCardView {
	private TextView _textView;

	public CategoryCardView(Context context) {
		super(context);

		this.buildCardView();
	}

	protected void buildCardView() {
		// Focus and click are needed for D-pad selection and click events in the row.
		setClickable(true);
		setFocusable(true);
		setFocusableInTouchMode(true);

		LayoutInflater.from(getContext()).inflate(R.layout.item_category, this);

		_textView = findViewById(R.id.category_text);
	}

	/**
	 * A null text is used on unbind to clear the card.
	 */
	public void setText(String text) {
		_textView.setText(text);
	}
}
