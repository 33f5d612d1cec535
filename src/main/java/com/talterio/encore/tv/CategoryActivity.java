package com.talterio.encore.tv;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The grid of one home row ("type" 0, a HomeFragment key) or one genre ("type" 1, a
 * CategoryFragment key). It fetches the layout JSON, as MainActivity does, and hands it to
 * CategoryFragment with the key and the device's region.
 */
public class CategoryActivity extends FragmentActivity {
	String name = "";
	String key = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_exclusive);
		Intent i = getIntent();
		Bundle extras = i.getExtras();

		if (extras != null) {
			name = extras.getString("name");
			key = extras.getString("key");
		}

		TextView nameView = findViewById(R.id.title_content_name);
		nameView.setText(name);

		new LayoutTask().execute();
	}

	/**
	 * Downloads the layout_url resource on the task's background thread; a failure gives null.
	 */
	public class LayoutTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			try {
				OkHttpClient client = new OkHttpClient();
				Request request = new Request.Builder().url(getResources().getString(R.string.layout_url)).build();
				Response response = client.newCall(request).execute();
				return response.body().string();
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			// CategoryFragment can't parse a missing layout, so nothing is shown without one.
			if (s == null || isFinishing()) {
				return;
			}
			SharedPreferences settings = getSharedPreferences("generalInfo", Context.MODE_PRIVATE);

			CategoryFragment categoryFragment = new CategoryFragment();
			Bundle bundle = new Bundle();
			bundle.putString("json", s);
			bundle.putString("key", key);
			bundle.putString("userRegion", settings.getString("userRegion", ""));
			categoryFragment.setArguments(bundle);

			getSupportFragmentManager().beginTransaction().add(R.id.fragment_container,
					categoryFragment, "CategoryFragment").commit();
		}
	}
}
