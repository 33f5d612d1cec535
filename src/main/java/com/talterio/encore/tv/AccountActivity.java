/*
 * Shows the signed-in account's gender, email and nickname and lets the user sign out. onCreate
 * inflates the layout and calls parseAccount, which posts the token stored in the UserProfile
 * preferences to the account cloud function. The OkHttp callback parses the reply on a background
 * thread and hands the values to the UI thread to fill the three text views. The logout button
 * removes the same uid and token entries that parseAccount reads, then finishes the activity.
 */
package com.talterio.encore.tv;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountActivity extends FragmentActivity {

    /**
     * These are filled only from the account response; they keep their layout text when the
     * request fails or the reply cannot be parsed.
     */
    TextView genderValue;
    TextView emailValue;
    TextView nicknameValue;

    String name="";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        parseAccount();

        genderValue=findViewById(R.id.genderValue);
        emailValue=findViewById(R.id.emailValue);
        nicknameValue=findViewById(R.id.nicknameValue);

        Button logoutBtn=findViewById(R.id.logoutBtn);
        logoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clear the stored login and close the screen.
                SharedPreferences settings;
                settings = getSharedPreferences("UserProfile", Context.MODE_PRIVATE);
                Toast.makeText(getApplicationContext(), "已成功登出帳戶", Toast.LENGTH_SHORT).show();
                SharedPreferences.Editor editor = settings.edit();
                // Putting null for a key in SharedPreferences removes it, so later reads of uid
                // and token fall back to their defaults, such as the null default in parseAccount.
                editor.putString("uid", null);
                editor.putString("token", null);
                // apply changes the in-memory values at once and writes to disk in the background.
                editor.apply();

                finish();
            }
        });



    }

    public void parseAccount()  {

        SharedPreferences settings = getSharedPreferences("UserProfile", Context.MODE_PRIVATE);
        String token = settings.getString("token", null);

        String url = getResources().getString(R.string.cloudFunctionDomain)+"fireTvGetAccount";
        MediaType JSON = MediaType.get("application/json");
        // With no stored token, string concatenation gives the body {"t":"null"}.
        String params="{\"t\":\""+token+"\"}";
        RequestBody body = RequestBody.create(JSON, params);
        Request request = new Request.Builder()
                .url(url)
                .addHeader("Content-Type", "application/json")
                .method("POST",  body)
                .build();

        final OkHttpClient client = new OkHttpClient();
        client.newCall(request).enqueue(new Callback() {
            // Network failures are dropped, so the text views keep whatever they showed.
            @Override
            public void onFailure(Call call, IOException e) {
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // This callback runs on an OkHttp worker thread, so the views are touched only
                    // inside runOnUiThread.
                    final String json=response.body().string();
                    Log.d("Login JSON",json);
                    JSONObject jsonObj = new JSONObject(json);
                    // optString with an empty default shows a missing key as blank instead of
                    // failing; for example {"g":"M"} shows M and leaves email and nickname empty.
                    final String gender=jsonObj.optString("g","");
                    final String email=jsonObj.optString("e","");
                    final String nickname=jsonObj.optString("n","");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            genderValue.setText(gender);
                            emailValue.setText(email);
                            nicknameValue.setText(nickname);
                        }});
                } catch (JSONException e) {
                    // A body that is not a JSON object lands here and is only logged.
                    Log.e("LOGIN-JSON","FAILED - "+e);
                }
            }
        });
    }
    @Override
    public void onPause() {
        super.onPause();
    }
}
