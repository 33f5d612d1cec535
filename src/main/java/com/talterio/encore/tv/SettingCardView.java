package com.talterio.encore.tv;

import android.content.Context;

/**
 * A member or settings card: a text card like CategoryCardView, showing the card's name.
 */
public class SettingCardView extends CategoryCardView {

	public SettingCardView(Context context) {
		super(context);
	}
}
