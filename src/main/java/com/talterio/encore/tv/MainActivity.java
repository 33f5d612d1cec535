package com.talterio.encore.tv;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Home screen. It fetches the layout JSON and then adds MainFragment with that JSON.
 */
public class MainActivity extends FragmentActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);

        // The fetch runs off the main thread. Until it finishes, fragment_container stays empty.
        // A MainFragment restored with the activity keeps its layout in its arguments, so there is
        // no fetch then.
        if (getSupportFragmentManager().findFragmentByTag("MainFragment") == null) {
            new LayoutTask().execute();
        }

        // These settings are only logged here. The defaults are used when a key is unset, e.g.
        // MidRoll 3.
        SharedPreferences adSetting = getSharedPreferences("generalInfo", MODE_PRIVATE);
        Log.d("Initializze", "Ad Rule - " + adSetting.getString("AdRuleURL", ""));
        Log.d("Initializze", "MidRoll - " + adSetting.getInt("MidRoll", 3));
        Log.d("Initializze", "memberEnabled - " + adSetting.getBoolean("memberEnabled", false));
        Log.d("Initializze", "URL - " + adSetting.getString("url", ""));
    }

        /**
         * Downloads the layout_url resource with a blocking call on the task's background thread.
         */
        public class LayoutTask extends AsyncTask<String,Void,String>{
            @Override
            protected String doInBackground(String... params){
                try{
                    OkHttpClient client = new OkHttpClient();
                    String layoutURL = getResources().getString(R.string.layout_url);
                    Request request = new Request.Builder().url(layoutURL).build();
                    Response response = client.newCall(request).execute();
                    return response.body().string();
                }catch (Exception e)
                {
                    // Any failure, network or parsing, yields null, and MainFragment then receives
                    // null as "json".
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // Hand the layout JSON to the main fragment. The layout may arrive after the
                // activity's state was saved, so the fragment is added even then.
                MainFragment mainFragment = new MainFragment();
                Bundle bundle = new Bundle();
                bundle.putString("json", s);
                mainFragment.setArguments(bundle);

                getSupportFragmentManager().beginTransaction().add(R.id.fragment_container,
                        mainFragment, "MainFragment").commitAllowingStateLoss();
            }
        }

     }
