/*
 * Activity that inflates the activity_net_config layout on creation and adds no other behaviour or
 * state.
 */
package com.selnelor.dv.tuya.netconfig;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.callario.xtugo.R;

public class NetConfigActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_net_config);
    }
}
