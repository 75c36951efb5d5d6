/*
 * Activity that only shows the activity_layout_videoview layout and adds no behaviour of its own.
 */
package com.selnelor.dv.localimage;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.callario.xtugo.R;

public class VideoPlayerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_layout_videoview);
    }
}
