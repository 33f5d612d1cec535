/*
 * Builds a JSON body from the typed credentials and posts it asynchronously with OkHttp. A network
 * error or an unreadable reply shows login_failed, a non-2xx reply shows login_wrong, and a reply
 * with uid and token is saved before the activity finishes. OkHttp runs its callbacks off the main
 * thread, so every change to a view and the call to finish go through runOnUiThread.
 */
package com.talterio.encore.tv;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Member sign-in: posts the email and password to the fireTvLogin cloud function, and on success
 * stores the member's uid and token in UserProfile, which the member screens read, then closes.
 */
public class LoginActivity extends FragmentActivity {
    /**
     * Changed only on the UI thread, through showMessage.
     */
    private TextView messageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        final EditText emailInput = findViewById(R.id.emailInput);
        final EditText passwordInput = findViewById(R.id.passwordInput);
        messageView = findViewById(R.id.loginMessage);
        Button loginBtn = findViewById(R.id.loginBtn);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the email is trimmed; the password is sent exactly as typed, spaces
                // included.
                login(emailInput.getText().toString().trim(), passwordInput.getText().toString());
            }
        });
    }

    public void login(String email, String password) {
        String params;
        try {
            // On a JSONException nothing is sent and no message is shown.
            params = new JSONObject().put("e", email).put("p", password).toString();
        } catch (JSONException e) {
            return;
        }
        // The path is appended directly, so the cloudFunctionDomain string must end with "/".
        String url = getResources().getString(R.string.cloudFunctionDomain) + "fireTvLogin";
        RequestBody body = RequestBody.create(MediaType.get("application/json; charset=utf-8"), params);
        Request request = new Request.Builder().url(url).post(body).build();

        // enqueue returns at once, so each click sends its own request.
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                showMessage(R.string.login_failed);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body and closes it; this happens before the status
                // check.
                String json = response.body().string();
                // Any non-2xx status counts as a wrong login, so 401 and 500 both show
                // login_wrong.
                if (!response.isSuccessful()) {
                    showMessage(R.string.login_wrong);
                    return;
                }
                try {
                    // If uid or token is missing, getString throws before apply, so nothing is
                    // stored and login_failed is shown.
                    JSONObject jsonObj = new JSONObject(json);
                    SharedPreferences.Editor editor = getSharedPreferences("UserProfile", Context.MODE_PRIVATE).edit();
                    editor.putString("uid", jsonObj.getString("uid"));
                    editor.putString("token", jsonObj.getString("token"));
                    // apply updates the in-memory preferences at once and writes them to disk in
                    // the background.
                    editor.apply();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                } catch (JSONException e) {
                    showMessage(R.string.login_failed);
                }
            }
        });
    }

    /**
     * final, so the anonymous Runnable can capture it.
     */
    private void showMessage(final int message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                messageView.setText(message);
            }
        });
    }
}
