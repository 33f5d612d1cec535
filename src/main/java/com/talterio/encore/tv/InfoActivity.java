/*
 * Fills a title view and a text view from the extras of the launching intent.
 */
package com.talterio.encore.tv;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

/**
 * Shows the terms ("t&c") or the privacy policy ("privacy") under the passed name.
 */
public class InfoActivity extends FragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_info);
		Intent i = getIntent();
		// A missing extra gives null here, which leaves the title empty.
		String name = i.getStringExtra("name");
		String key = i.getStringExtra("key");

		TextView titleView = findViewById(R.id.infoTitle);
		titleView.setText(name);
		TextView textView = findViewById(R.id.infoText);
		// Any key other than "privacy" shows the terms text, and that includes a missing key.
		textView.setText("privacy".equals(key) ? R.string.privacy_text : R.string.terms_text);
	}
}
