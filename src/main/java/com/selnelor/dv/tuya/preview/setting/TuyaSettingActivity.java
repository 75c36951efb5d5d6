/*
 * Minimal settings screen that installs its toolbar as the action bar with an up arrow and writes
 * the "device_id" string from the launching intent into a text view. The up arrow only finishes
 * the activity.
 */
package com.selnelor.dv.tuya.preview.setting;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.callario.xtugo.R;

import java.util.Objects;

/**
 * Settings page of one Tuya camera (extra "device_id"): shows which device it is.
 */
public class TuyaSettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tuya_setting);
        Toolbar toolbar = findViewById(R.id.tuya_setting_tool_bar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        TextView deviceIdText = findViewById(R.id.tuya_setting_device_id);
        // A missing extra gives null, which TextView shows as empty text.
        deviceIdText.setText(getIntent().getStringExtra("device_id"));
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
