/*
 * Shows the device number saved in the "generalInfo" preferences and a QR code of the stored
 * eventURL followed by that number. onCreate sets the label and value, using "Not Available" for
 * numbers shorter than three characters, then calls fetchData. fetchData builds the QR bitmap and
 * resizes two layout sections. The back button simply finishes the activity.
 */
package com.talterio.encore.tv;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import net.glxn.qrgen.android.QRCode;

public class SerialNumberActivity extends FragmentActivity {
    String name = "", key = "", serialNumber = "", userRegion = "";

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_serial);

        final TextView title = findViewById(R.id.title);
        final TextView value = findViewById(R.id.value);
        Button backBtn = findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            key = extras.getString("key");

        }
        title.setText("用戶編號");
        SharedPreferences prefs = getSharedPreferences("generalInfo", Context.MODE_PRIVATE);
        serialNumber = prefs.getString("deviceNumber", "");
        // For example, "" or "12" becomes "Not Available", and that text is then also what goes
        // into the QR URL.
        if (serialNumber.length() < 3) {
            serialNumber = "Not Available";
        }

        value.setText(serialNumber);

        fetchData(serialNumber);
    }

    public void fetchData(String dsn) {
        SharedPreferences prefs = getSharedPreferences("generalInfo", Context.MODE_PRIVATE);
        String eventUrl = prefs.getString("eventURL", "");
        // Plain concatenation; if eventURL was never stored, the QR code encodes only the number.
        String landingPageUrl = eventUrl + dsn;
        Log.d("LandingPageURL", landingPageUrl);
        // The bitmap is generated on the UI thread at the library's default size.
        Bitmap qrBitmap = QRCode.from(landingPageUrl).bitmap();
        ImageView qrImage = findViewById(R.id.imageView);
        LinearLayout pointSection = findViewById(R.id.pointSection);
        qrImage.setImageBitmap(qrBitmap);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) pointSection.getLayoutParams();
        // Both the height of 490 and the top margin of 70 are raw pixels, not dp, so their
        // apparent size varies with screen density.
        params.height = 490;
        pointSection.setLayoutParams(params);

        LinearLayout dsnSection = findViewById(R.id.dsnSection);
        LinearLayout.LayoutParams dsnSectionParam = (LinearLayout.LayoutParams) dsnSection.getLayoutParams();
        dsnSectionParam.topMargin = 70;
        dsnSection.setLayoutParams(dsnSectionParam);

    }

}
