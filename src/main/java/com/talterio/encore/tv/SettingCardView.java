package com.talterio.encore.tv;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.leanback.widget.BaseCardView;

/**
 * A member or settings card from item_setting, showing the card's name.
 */
public class SettingCardView extends BaseCardView {
	private TextView _textView;

	public SettingCardView(Context context) {
		super(context);

		this.buildCardView();
	}

	protected void buildCardView() {
		// Focus and click are needed for D-pad selection and click events in the row.
		setClickable(true);
		setFocusable(true);
		setFocusableInTouchMode(true);

		LayoutInflater.from(getContext()).inflate(R.layout.item_setting, this);

		_textView = (TextView) findViewById(R.id.setting_text);
	}

	/**
	 * A null text is used on unbind to clear the card.
	 */
	public void setText(String text) {
		_textView.setText(text);
	}
}
