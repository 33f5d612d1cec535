/*
 * Screen that adds an ExclusiveFragment to fragment_container and shows the "name" extra in the
 * title_content_name view. The same name is also put into the fragment's argument bundle.
 */
package com.talterio.encore.tv;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

public class ExclusiveActivity extends FragmentActivity {
	String name = "";
	MainApplication mApp;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_exclusive);
		Intent i = getIntent();
		Bundle extras = i.getExtras();

		if (extras != null) {
			// name stays "" when the intent has no extras; it can become null when the extras lack
			// "name".
			name = extras.getString("name");
		}

		ExclusiveFragment mainFragment = new ExclusiveFragment();
		Bundle bundle = new Bundle();
		mainFragment.setArguments(bundle);

		getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, mainFragment, "ExclusiveFragment").commit();

		bundle.putString("name", name);
		TextView nameView = findViewById(R.id.title_content_name);
		nameView.setText(name);

	}


	@Override
	public void onPause() {
		super.onPause();
	}

}
