/*
 * Runs the screen that sets up a YouTube live stream. The user picks a Wi-Fi network, signs in
 * with Google, enters a title, and chooses quality and privacy, and the screen then hands the new
 * event's ingestion address with the Wi-Fi name and password to a QR screen. A successful sign-in
 * stores an OAuth credential. getRTMP builds a YouTube client from that credential and runs a
 * background task that creates an event, lists events, and on success opens QRShowActivity. The
 * fields ssid, pwd, title and credential are shared across callbacks, and isLivePrepared gates
 * every start. Results return through onActivityResult under request codes 718 (Wi-Fi scan), 804
 * (sign-in) and 8102 (consent).
 */
package com.selnelor.dv.remote_live.youtube;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.callario.xtugo.R;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.youtube.YouTube;
import com.selnelor.dv.remote_live.GlideCircleTransform;
import com.selnelor.dv.remote_live.QRShowActivity;
import com.selnelor.dv.remote_live.ScanWifiActivity;
import com.selnelor.dv.remote_live.widget.ExpandSelectView;
import com.selnelor.dv.remote_live.widget.UserInfoView;
import com.selnelor.dv.ui.config.CameraParmeras;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class YouTubeLiveActivity extends AppCompatActivity {
    private Toolbar youtube_toolbar;
    private UserInfoView youtube_live_head;
    private ConstraintLayout youtube_live_wifi_scan;
    private TextView youtube_live_wifi_name;
    private TextView youtube_live_account_name;
    private ConstraintLayout youtube_login_constraint;
    private EditText youtube_live_live_title;
    private ExpandSelectView rl_youtube_live_quality_expand;
    private ExpandSelectView rl_youtube_live_public_expand;
    private LinearLayout youtube_start_live;
    private ImageView youtube_start_live_image;
    private TextView youtube_start_live_text;
    /**
     * Shared busy indicator: shown while sign-in or the event task runs, and dismissed on every
     * activity result and when the task finishes.
     */
    private AlertDialog loding_progress_dialog;

    /**
     * Set only after a successful sign-in in onActivityResult, and getRTMP builds the YouTube
     * client from it, so it stays null until then.
     */
    private GoogleAccountCredential credential;
    private YouTube youtube;

    /**
     * Wi-Fi name and password come from the scan screen's result, and title mirrors the title
     * field; readiness needs all three non-null and a non-empty title.
     */
    private String ssid;
    private String pwd;
    private String title;

    /**
     * Kept so that cancelling the progress dialog can cancel the running task.
     */
    private YouTubeLiveEventTask youTubeLiveEventTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_you_tube_live);

        initView();
    }

    /**
     * Requests GET_ACCOUNTS under request code 1804, and onRequestPermissionsResult continues to
     * sign-in when it is granted; below API 23 this does nothing.
     */
    private void permission_get_account(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            requestPermissions(new String[]{Manifest.permission.GET_ACCOUNTS},1804);
        }
    }

    /**
     * Maps the selected privacy label, matched against several translated spellings, to the API
     * values public, private or unlisted; for example "частный" becomes "private", while any label
     * not listed is returned unchanged.
     */
    private String getPrivacyStatus(){
        String public_status = rl_youtube_live_public_expand.getCurrQuality();
        if ((public_status.equals("公开")||public_status.equals("公開")||public_status.equals("общественности"))){
            public_status = "public";
        }else if ((public_status.equals("私有")||public_status.equals("частный")||public_status.equals("公開しない"))){
            public_status = "private";
        }else if ((public_status.equals("未列出") || public_status.equals("Нет в списке") || public_status.equals("リストにありません"))){
            public_status = "unlisted";
        }
        return public_status;
    }

    /**
     * Returns the selected label as shown, one of the 480p, 720p, 1080p or 4k entries added in
     * initView, and passes it straight to event creation.
     */
    private String getPushQuality(){
        return rl_youtube_live_quality_expand.getCurrQuality();
    }


    /**
     * Builds a new YouTube client from the credential set after sign-in, then runs the event task.
     * Callers check readiness first; onPostExecute checks readiness again before it opens the QR
     * screen.
     */
    private void getRTMP(){
        Log.d("tomas_debug", "onClick: tomas");
        // A fresh client is built on each run, so the credential from the latest sign-in is the
        // one used.
        youtube = new YouTube.Builder(
                AndroidHttp.newCompatibleTransport(), new GsonFactory(), credential)
                .setApplicationName("XTU GO").build();

        // A new task is created per call because an AsyncTask instance can execute only once; the
        // field lets the dialog's cancel listener reach it.
        youTubeLiveEventTask = new YouTubeLiveEventTask();
        youTubeLiveEventTask.execute();
    }

    private void initView() {
        youtube_toolbar = findViewById(R.id.youtube_toolbar);
        youtube_toolbar.setTitle(getString(R.string.rl_live_setting));
        setSupportActionBar(youtube_toolbar);
        // Up navigation is handled in onOptionsItemSelected, which finishes the activity.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);


        youtube_live_head = findViewById(R.id.youtube_live_head);

        // Tapping the QR image is a second start trigger, gated by the same readiness check as the
        // start button.
        youtube_live_head.getQr_image().setOnClickListener(view -> {
            if (isLivePrepared()){
                getRTMP();
            }
        });

        youtube_live_wifi_scan = findViewById(R.id.youtube_live_wifi_scan);
        youtube_live_wifi_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(YouTubeLiveActivity.this, ScanWifiActivity.class);
                // The result returns with result code 7181 and ssid and password extras, and is
                // handled in onActivityResult.
                startActivityForResult(intent, 718);
            }
        });
        youtube_live_wifi_name = findViewById(R.id.youtube_live_wifi_name);

        youtube_live_account_name = findViewById(R.id.youtube_live_account_name);

        youtube_login_constraint = findViewById(R.id.youtube_login_constraint);
        youtube_login_constraint.setOnClickListener(v -> {
          /*From API 23 on, the account permission must be requested at runtime*/
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                if (checkSelfPermission(Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED){
                    login_youtube();
                }else {
                    permission_get_account();
                }
            }else {
                login_youtube();
            }
        });

        youtube_live_live_title = findViewById(R.id.youtube_live_live_title);
        youtube_live_live_title.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit updates title and re-runs isLivePrepared, so the start button's style
                // tracks readiness; an empty title makes the screen not ready.
                title = s.toString();
                isLivePrepared();
            }
        });

        rl_youtube_live_quality_expand = findViewById(R.id.rl_youtube_live_quality_expand);
        rl_youtube_live_quality_expand.setTitle(getString(R.string.rl_live_quality));
        rl_youtube_live_quality_expand.addItem(new String[]{"480p", "720p", "1080p", "4k"});

        rl_youtube_live_public_expand = findViewById(R.id.rl_youtube_live_public_expand);
        rl_youtube_live_public_expand.setTitle(getString(R.string.rl_live_public));
        // These labels are what getPrivacyStatus later maps to API privacy values.
        rl_youtube_live_public_expand.addItem(new String[]{getString(R.string.rl_live_public_public), getString(R.string.rl_live_public_private), getString(R.string.rl_live_public_unlisted)});

        youtube_start_live = findViewById(R.id.youtube_start_live);
        youtube_start_live.setOnClickListener((view)->{
            if (isLivePrepared()){
                getRTMP();
            }
        });
        youtube_start_live_image = findViewById(R.id.youtube_start_live_image);
        youtube_start_live_text = findViewById(R.id.youtube_start_live_text);

        initProgressDialog();
    }

    private void initProgressDialog() {
        loding_progress_dialog = new AlertDialog.Builder(this, R.style.Theme_Design_BottomSheetDialog).create();
        ProgressBar progressBar = new ProgressBar(this);
        loding_progress_dialog.setView(progressBar);
        // Backing out of the dialog interrupts the event task; a cancelled AsyncTask skips
        // onPostExecute, so no QR screen or toast follows.
        loding_progress_dialog.setOnCancelListener(dialog -> {
            if (youTubeLiveEventTask != null){
                youTubeLiveEventTask.cancel(true);
            }
        });
    }

    private void login_youtube(){
        // The account header is hidden until a sign-in succeeds, and onActivityResult shows it
        // again.
        youtube_live_head.setVisibility(View.GONE);
        String clientToken;
        // The client token depends on the app type; any other type returns early, so no sign-in
        // starts and the header stays hidden.
        if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_XTU) {
            clientToken = getString(R.string.xtugo_youtube_id_token);
        } else if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_YUTU) {
            clientToken = getString(R.string.yutupro_youtube_id_token);
        } else {
            return;
        }
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(
                GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(clientToken)
                .requestEmail()
                .build();
        GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(YouTubeLiveActivity.this, gso);

        // Clears any account signed in before, so each tap starts a new sign-in instead of reusing
        // the last account.
        googleSignInClient.signOut();

        // The result arrives in onActivityResult under request code 804.
        startActivityForResult(googleSignInClient.getSignInIntent(), 804);
        loding_progress_dialog.show();
    }

    /**
     * Checks that the Wi-Fi name, password and a non-empty title are set, and as a side effect
     * restyles the controls: ready gives a blue button with white icon and text and a fully opaque
     * QR image, and not ready gives white with black and half opacity. Sign-in is not part of the
     * check.
     */
    private boolean isLivePrepared(){
        boolean isLivePrepared = ssid != null & pwd != null & title != null && !title.equals("");
        if (isLivePrepared){
            youtube_start_live.setBackgroundResource(R.drawable.live_platform_view_blue);
            youtube_start_live_image.setImageResource(R.mipmap.rl_start_live_white);
            youtube_start_live_text.setTextColor(Color.WHITE);
            youtube_live_head.getQr_image().setAlpha(1f);
        }else {
            youtube_start_live.setBackgroundResource(R.drawable.live_platform_view_white);
            youtube_start_live_image.setImageResource(R.mipmap.rl_start_live_black);
            youtube_start_live_text.setTextColor(Color.BLACK);
            youtube_live_head.getQr_image().setAlpha(0.5f);
        }
        return isLivePrepared;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dismissed first for every result, which covers both the sign-in flow and a return from
        // the scan screen.
        loding_progress_dialog.dismiss();
        // A scan result counts only with the scan screen's own result code 7181 and non-null data.
        if (resultCode == 7181 & requestCode == 718 & data != null){
            youtube_live_wifi_name.setText(data.getStringExtra("ssid"));
            ssid = data.getStringExtra("ssid");
            pwd = data.getStringExtra("password");
            isLivePrepared();
        }else if (requestCode == 804){
            GoogleSignInResult googleSignInResult = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (resultCode == RESULT_OK &data != null){
                if (googleSignInResult != null){
                    if (googleSignInResult.isSuccess()){
                        //google
                        String email = googleSignInResult.getSignInAccount().getEmail();
                        if (!TextUtils.isEmpty(email)){
                            // Long values are cut for display: a 25-character email keeps its
                            // first 19 characters plus an ellipsis, 22 in all, and one of exactly
                            // 20 characters is cut too.
                            if (email.length() >= 20){
                                email = email.substring(0, 19) + "...";
                            }
                            youtube_live_head.getUser_email().setText(email);
                        }
                        String user_name = googleSignInResult.getSignInAccount().getDisplayName();
                        if (!TextUtils.isEmpty(user_name)){
                            if (user_name.length() >= 20){
                                user_name = user_name.substring(0, 19) + "...";
                            }
                            youtube_live_head.getUser_name().setText(user_name);
                            youtube_live_account_name.setText(user_name);
                        }
                        Uri user_header = googleSignInResult.getSignInAccount().getPhotoUrl();
                        if (user_header != null){
                            Glide.with(YouTubeLiveActivity.this).load(user_header).centerCrop()
                                    .transform(new GlideCircleTransform(YouTubeLiveActivity.this))
                                    .into(youtube_live_head.getAvatar_image());
                        }

                        youtube_live_head.setVisibility(View.VISIBLE);

                        //youtube
                        credential = GoogleAccountCredential.usingOAuth2(
                                getApplicationContext(), Arrays.asList("profile", "https://www.googleapis.com/auth/youtube"))
                                .setBackOff(new ExponentialBackOff());
                        credential.setSelectedAccount(googleSignInResult.getSignInAccount().getAccount());
                    }else {
                        Log.d("tomas_debug", "onActivityResult: login youtube failed");
                    }
                }
            }else if (googleSignInResult != null){
                Log.d("tomas_debug", "onActivityResult: " + googleSignInResult.getStatus().toString());
            }
        }else if(requestCode == 8102 && resultCode == RESULT_OK){
            getRTMP();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1804){
            // Sign-in starts for each granted GET_ACCOUNTS entry, and a denial leaves the screen
            // unchanged.
            for (int i = 0; i < grantResults.length; i++){
                if (permissions[i].equals(Manifest.permission.GET_ACCOUNTS) & grantResults[i] == PackageManager.PERMISSION_GRANTED){
                    login_youtube();
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Creates the event off the main thread, then lists events for onPostExecute; null means no
     * request was made or one failed.
     */
    private class YouTubeLiveEventTask extends AsyncTask<Void, Void, List<EventData>> {
        protected void onPreExecute() {
            loding_progress_dialog.show();
        }

        protected List<EventData> doInBackground(Void... params) {
            try {
                List<EventData> EventDataList = null;
                String public_status = getPrivacyStatus();
                String quality = getPushQuality();
                // All three inputs must be non-empty; otherwise nothing is sent and null is
                // returned.
                if (!TextUtils.isEmpty(title) & !TextUtils.isEmpty(public_status) & !TextUtils.isEmpty(quality)) {
                    YouTubeApi.createLiveEvent(youtube, title, public_status, quality);
                    // Fetched after creation, passing a fixed description string.
                    EventDataList = YouTubeApi.getLiveEvents(youtube, "Live From XTU");
                }
                return EventDataList;
            } catch (UserRecoverableAuthIOException e) {
                startActivityForResult(e.getIntent(), 8102);
            } catch (IOException e) {
                Log.d("tomas_debug", "doInBackground: " + e.getMessage());
            }
            return null;
        }

        protected void onPostExecute(List<EventData> output) {
            loding_progress_dialog.dismiss();
            // A null or empty list, from any failure or missing input, shows the not-enabled toast
            // instead.
            if (output != null && output.size() > 0) {
                for (EventData eventData : output) {
                    Log.d("tomas_debug", "onPostExecute: " + eventData.getTitle());
                    Log.d("tomas_debug", "onPostExecute: " + eventData.getIngestionAddress());
                }

                // Checked again in case the inputs changed while the task ran.
                if (isLivePrepared()) {
                    // start live
                    Intent intent = new Intent(YouTubeLiveActivity.this, QRShowActivity.class);
                    intent.putExtra("ssid", ssid);
                    intent.putExtra("pwd", pwd);
                    // The last event in the list supplies the ingestion URL sent to the QR screen
                    // with the Wi-Fi name and password.
                    intent.putExtra("url", output.get(output.size() - 1).getIngestionAddress());
                    startActivity(intent);
                }

            } else {
                Toast.makeText(YouTubeLiveActivity.this, getString(R.string.rl_youtube_user_not_enable_live), Toast.LENGTH_SHORT).show();
            }
        }
    }

}
