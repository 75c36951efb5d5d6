/*
 * Collects a Wi-Fi network, picked on the scan screen, and an RTMP address typed by the user, then
 * opens the QR screen with "ssid", "pwd" and "url" extras. Every input change reruns
 * isLivePrepared, which both decides readiness and restyles the start button, so the button's look
 * tracks the three fields. The start button opens the QR screen only when that same check passes
 * at tap time.
 */
package com.selnelor.dv.remote_live.custom;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.callario.xtugo.R;
import com.selnelor.dv.remote_live.QRShowActivity;
import com.selnelor.dv.remote_live.ScanWifiActivity;

import java.util.Objects;

public class CustomLiveActivity extends AppCompatActivity {
    private TextView    custom_live_wifi_name;
    private Toolbar     custom_live_toolbar;
    private EditText    custom_live_rtmp_edit;

    private ConstraintLayout    custom_live_wifi_scan;

    private LinearLayout    start_live_button;
    private ImageView       rl_start_live_image;
    private TextView        rl_start_live_text;

    /**
     * Each stays null until its source supplies it: ssid and pwd come from the network scan
     * result, and url comes from the text field.
     */
    private String ssid;
    private String pwd;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_custom_live);
        initView();
    }

    private void initView()
    {
        custom_live_wifi_name = findViewById(R.id.custom_live_wifi_name);

        custom_live_toolbar = findViewById(R.id.custom_live_toolbar);
        custom_live_toolbar.setTitle(R.string.rl_custom_setting);
        setSupportActionBar(custom_live_toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        custom_live_wifi_scan = findViewById(R.id.custom_live_wifi_scan);
        custom_live_wifi_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CustomLiveActivity.this, ScanWifiActivity.class);
                // Request code 718 must match the check in onActivityResult, or the picked network
                // is ignored.
                startActivityForResult(intent, 718);
            }
        });

        rl_start_live_image = findViewById(R.id.rl_start_live_image);
        rl_start_live_text = findViewById(R.id.rl_start_live_text);

        start_live_button = findViewById(R.id.start_live_button);
        start_live_button.setOnClickListener(v -> {
            // Readiness is checked again on tap, so tapping the white (not ready) button does
            // nothing.
            if(isLivePrepared()) {
                Intent qr_intent = new Intent(CustomLiveActivity.this, QRShowActivity.class);
                qr_intent.putExtra("ssid", ssid);
                qr_intent.putExtra("pwd", pwd);
                qr_intent.putExtra("url", url);
                startActivity(qr_intent);
            }
        });

        custom_live_rtmp_edit = findViewById(R.id.custom_live_rtmp_edit);
        custom_live_rtmp_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field leaves url at its previous value, so deleting all the text does
                // not by itself make the screen unready.
                if(!TextUtils.isEmpty(s))
                {
                    url = custom_live_rtmp_edit.getText().toString();
                }
                isLivePrepared();
            }
        });
    }

    /**
     * Decides readiness and sets the start button to blue with white content when ready, or white
     * with black content when not, then returns the decision.
     */
    private boolean isLivePrepared()
    {
        boolean isPrepared = ((ssid != null) & (pwd != null) & (url != null))
                && (url.startsWith("rtmp"));
        if(isPrepared) {
            start_live_button.setBackgroundResource(R.drawable.live_platform_view_blue);
            rl_start_live_image.setImageResource(R.mipmap.rl_start_live_white);
            rl_start_live_text.setTextColor(Color.WHITE);
        } else {
            start_live_button.setBackgroundResource(R.drawable.live_platform_view_white);
            rl_start_live_image.setImageResource(R.mipmap.rl_start_live_black);
            rl_start_live_text.setTextColor(Color.BLACK);
        }
        return isPrepared;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only result code 7181 for request 718 with data present is accepted; any other result
        // leaves ssid, pwd and the label unchanged.
        if((resultCode == 7181) & (data != null) & (requestCode == 718)) {
            custom_live_wifi_name.setText(data.getStringExtra("ssid"));
            ssid = data.getStringExtra("ssid");
            // The password arrives as the "password" extra but is forwarded to the QR screen under
            // "pwd".
            pwd = data.getStringExtra("password");
            isLivePrepared();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen; the item is still passed on to the superclass.
        if(item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }
}
