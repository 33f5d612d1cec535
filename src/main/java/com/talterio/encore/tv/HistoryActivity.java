/*
 * Hosts the watch-history grid in the activity_exclusive layout. It passes the launching intent's
 * "name" extra to a new HistoryFragment and shows it as the screen title.
 */
package com.talterio.encore.tv;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

public class HistoryActivity extends FragmentActivity {
    String name = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exclusive);
        Intent intent = getIntent();
        Bundle args = intent.getExtras();
        if (args != null){
            name = args.getString("name");
        }

        HistoryFragment mainFragment = new HistoryFragment();
        Bundle bundle = new Bundle();
        mainFragment.setArguments(bundle);

        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container,
                mainFragment, "HistoryFragment").commit();
        // commit() only schedules the transaction, so the fragment's onCreate, which reads this
        // bundle, runs after this method has returned.
        bundle.putString("name",name);
        TextView titleView = findViewById(R.id.title_content_name);
        titleView.setText(name);
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
