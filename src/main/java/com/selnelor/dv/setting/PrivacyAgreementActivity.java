/*
 * Shows the privacy agreement layout as a read-only page: the action bar is hidden, the
 * agreement's control area and the welcome tip are set to GONE, and tapping the back area finishes
 * the activity.
 */
package com.selnelor.dv.setting;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callario.xtugo.R;

import java.util.Objects;

public class PrivacyAgreementActivity extends Activity {

    private LinearLayout pa_activity_content;
    private LinearLayout pa_back;

    private LinearLayout pa_control;
    private TextView welcome_pr_tip;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireNonNull throws if the activity has no action bar, so this screen needs a theme
        // that provides one.
        Objects.requireNonNull(getActionBar()).hide();
        setContentView(R.layout.activity_privacy_agreement);
        initView();
        pa_back.setOnClickListener(view -> finish());

    }

    private void initView() {
        pa_activity_content = findViewById(R.id.pa_activity_content);
        pa_back = findViewById(R.id.pa_back);
        // The control area is looked up inside the content view, so it has to be a descendant of
        // it in the layout.
        pa_control = pa_activity_content.findViewById(R.id.pa_control);
        pa_control.setVisibility(View.GONE);
        welcome_pr_tip = findViewById(R.id.welcome_pr_tip);
        welcome_pr_tip.setVisibility(View.GONE);
    }
}
