/*
 * Runs a Facebook live setup screen: the user signs in with Facebook, may pick a Wi-Fi network,
 * and enters a title, after which a live video is created through FacebookLivePresenter and its
 * stream URL is sent with the network details to QRShowActivity. The fields ssid, pwd, title and
 * accessToken hold the inputs, and isLivePrepared recomputes readiness and restyles the start
 * controls whenever one changes. onCreate must create callbackManager before initView and run
 * initView before authData, because authData writes into views found there. Destroying the screen
 * logs out of Facebook.
 */
package com.selnelor.dv.remote_live.facebook;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.callario.xtugo.R;
import com.google.gson.Gson;
import com.selnelor.dv.remote_live.GlideCircleTransform;
import com.selnelor.dv.remote_live.QRShowActivity;
import com.selnelor.dv.remote_live.ScanWifiActivity;
import com.selnelor.dv.remote_live.widget.ExpandSelectView;
import com.selnelor.dv.remote_live.widget.UserInfoView;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Objects;

public class FacebookLiveActivity extends AppCompatActivity {
    private TextView    facebook_live_wifi_name;
    private TextView    facebook_live_user_name;
    private EditText    facebook_live_title;
    private ConstraintLayout    facebook_login_constraint;
    private ExpandSelectView    rl_facebook_live_quality_expand;
    private LinearLayout    facebook_start_live;
    private ImageView       facebook_start_live_image;
    private TextView        facebook_start_live_text;
    private UserInfoView    facebook_user_info;

    private String ssid;
    private String pwd;
    private String title;

    private ConstraintLayout    facebook_live_wifi_scan;

    /**
     * Receives login results; this only works because onActivityResult forwards every result to
     * it.
     */
    private CallbackManager callbackManager;
    /**
     * Spinner dialog shown while a stream URL is requested; cancelling it does not stop the
     * request.
     */
    private AlertDialog alertDialog;

    /**
     * Null until a login succeeds, and reset to null at the start of each new login.
     */
    private AccessToken accessToken = null;

    /**
     * Set when the spinner is cancelled and cleared at the start of each request, so a response
     * that arrives after a cancel does not open the QR screen.
     */
    private boolean isCancel = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_facebook_live);
        callbackManager = CallbackManager.Factory.create();
        initView();
        authData();
    }

    /**
     * Logs the Base64 SHA digest of each signing certificate of this package; a failed lookup or
     * digest only prints a stack trace.
     */
    private void getCode()
    {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName()
                    , PackageManager.GET_SIGNATURES);
            for (Signature s: info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(s.toByteArray());
                Log.d("yunqi_debug", "hashKey: " +
                        Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    private void authData()
    {
        // Fills the network label, ssid, pwd and title with fixed text, so readiness then waits
        // only on the Facebook login.
        facebook_live_wifi_name.setText("Automatically filled in for you");
        ssid = "Automatically filled in for you";
        pwd = "Automatically filled in for you";
        // setText fires the title watcher, and that watcher is what sets the title field.
        facebook_live_title.setText("Automatically filled in for you");
        isLivePrepared();
    }

    private void initView()
    {
        //toolbar
        Toolbar toolbar = findViewById(R.id.qr_facebook_toolbar);
        toolbar.setTitle(getString(R.string.rl_facebook_setting));
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        facebook_user_info = findViewById(R.id.facebook_user_info);
        // Stays hidden until a login returns a valid profile.
        facebook_user_info.setVisibility(View.GONE);
        // The panel's QR image starts a request directly, skipping the permission dialog that the
        // start button shows.
        facebook_user_info.getQr_image().setOnClickListener(v -> {
            if(isLivePrepared())
                getRTMP();
        });

        facebook_live_wifi_scan = findViewById(R.id.facebook_live_wifi_scan);
        facebook_live_wifi_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FacebookLiveActivity.this, ScanWifiActivity.class);
                // 718 is the request code that onActivityResult checks for the network result.
                startActivityForResult(intent, 718);
            }
        });
        facebook_live_wifi_name = findViewById(R.id.facebook_live_wifi_name);

        facebook_live_user_name = findViewById(R.id.facebook_live_user_name);

        facebook_live_title = findViewById(R.id.facebook_live_title);
        facebook_live_title.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Empty text is stored too; isLivePrepared treats "" as not ready.
                title = editable.toString();
                isLivePrepared();
            }
        });

        facebook_login_constraint = findViewById(R.id.facebook_login_constraint);
        facebook_login_constraint.setOnClickListener(view -> facebook_login());

        rl_facebook_live_quality_expand = findViewById(R.id.rl_facebook_live_quality_expand);
        rl_facebook_live_quality_expand.setTitle(getString(R.string.rl_live_quality));
        // Quality labels offered in the expandable selector.
        rl_facebook_live_quality_expand.addItem(new String[]{"480P", "720P", "1080P", "4K"});

        facebook_start_live = findViewById(R.id.facebook_start_live);
        facebook_start_live.setOnClickListener(view -> {
            // When ready, shows a dialog naming the permissions; Confirm requests the stream URL,
            // and Cancel only shows a toast.
            if(isLivePrepared()){
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Use Permission:").setMessage("\"publish_video\"\n" +
                        "\"Live Video API\"");
                builder.setPositiveButton("Confirm", (dialog, which) -> {
                    getRTMP();
                });

                builder.setNegativeButton("Cancel", (dialog, which) -> Toast.makeText(FacebookLiveActivity.this
                        , "Cancel get push URL", Toast.LENGTH_SHORT).show());
                builder.create().show();
            }
        });

        facebook_start_live_image = findViewById(R.id.facebook_start_live_image);
        facebook_start_live_text = findViewById(R.id.facebook_start_live_text);

        // Holds only a ProgressBar; it is built once and reused for every request.
        alertDialog = new AlertDialog.Builder(this,R.style.Theme_Design_BottomSheetDialog).create();
        ProgressBar progressBar = new ProgressBar(this);

        alertDialog.setView(progressBar);
        // Cancelling by back press or an outside tap only raises isCancel; the response handler
        // checks the flag later.
        alertDialog.setOnCancelListener(dialog -> {
            isCancel = true;
        });

        // Runs before authData, so the controls start in the not-ready style while ssid is still
        // null.
        isLivePrepared();
    }

    private void getRTMP() {
        // The spinner is shown and isCancel cleared before sending, so only a cancel during this
        // request blocks navigation.
        alertDialog.show();
        isCancel = false;
        // Passes the current token, the typed title and a fixed description; the response arrives
        // in the lambda below.
        FacebookLivePresenter
                .getInstance(this)
                .rtmp_facebook_user(accessToken,
                        title,
                        "Live From XTU GO",
                        response -> {
                            // Dismissing first means every exit path below, including a null
                            // response, clears the spinner.
                            if (alertDialog.isShowing())
                                alertDialog.dismiss();
                            if (response == null)
                                return;
                            Log.d("yunqi_debug", "onCompleted: " + response.toString());
                            FacebookBaseBean baseBean = new FacebookBaseBean(response.toString());
                            // Only a parsed code of exactly "200" continues; any other code, or
                            // none, shows the parsed error text as a toast.
                            if((baseBean.getResponseCode() == null) || ! baseBean.getResponseCode().equals("200"))
                            {
                                Toast.makeText(FacebookLiveActivity.this, baseBean.getError()
                                        , Toast.LENGTH_SHORT).show();
                                return;
                            }

                            Gson gson = new Gson();
                            // getGraphObject returns null when the graph object is null or has no
                            // "{", and Gson then returns null, which the next check catches.
                            FacebookLiveBean facebookLiveBean = gson.fromJson(baseBean.getGraphObject(), FacebookLiveBean.class);
                            if (facebookLiveBean == null) {
                                Toast.makeText(FacebookLiveActivity.this, baseBean.getError()
                                        , Toast.LENGTH_SHORT).show();
                                return;
                            }
                            Log.d("yunqi_debug", "facebookLiveBean: " + facebookLiveBean.getStream_url());

                            alertDialog.dismiss();
                            // After a cancel, the QR screen is not opened and the stream URL is
                            // only logged.
                            if(!isCancel) {
                                Intent qr_intent = new Intent(FacebookLiveActivity.this, QRShowActivity.class);
                                qr_intent.putExtra("ssid", ssid);
                                qr_intent.putExtra("pwd", pwd);
                                qr_intent.putExtra("url" ,facebookLiveBean.getStream_url());
                                startActivity(qr_intent);
                            }
                        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Logging out here means every visit to this screen starts signed out.
        FacebookLivePresenter.getInstance(this).logout_facebook();
    }

    public boolean isLivePrepared()
    {
        // Ready needs ssid, pwd and a non-empty title plus an active login reported by the
        // presenter; the && before title.equals keeps it from running on a null title. After
        // authData but before login this is false, so the QR image sits at half opacity.
        boolean isPrepared = ((ssid != null) & (pwd != null) & (title != null)) && (!title.equals(""))
                && FacebookLivePresenter.getInstance(this).is_facebook_login();
        if(isPrepared) {
            facebook_start_live.setBackgroundResource(R.drawable.live_platform_view_blue);
            facebook_start_live_image.setImageResource(R.mipmap.rl_start_live_white);
            facebook_start_live_text.setTextColor(Color.WHITE);
            facebook_user_info.getQr_image().setAlpha(1);
        } else {
            facebook_start_live.setBackgroundResource(R.drawable.live_platform_view_white);
            facebook_start_live_image.setImageResource(R.mipmap.rl_start_live_black);
            facebook_start_live_text.setTextColor(Color.BLACK);
            facebook_user_info.getQr_image().setAlpha((float)0.5);
        }

        return isPrepared;
    }

    /**
     * Shows or hides the user panel; the null check covers calls made before initView has found
     * the view.
     */
    public void isShowUserInfo(boolean show)
    {
        if(facebook_user_info == null)
            return;

        if(show)
            facebook_user_info.setVisibility(View.VISIBLE);
        else
            facebook_user_info.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the callback manager first, so the login flow can complete.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        // Only result code 7181 for request 718 with data updates the network; the password
        // arrives as the "password" extra.
        if((resultCode == 7181) & (data != null) & (requestCode == 718))
        {
            facebook_live_wifi_name.setText(data.getStringExtra("ssid"));
            ssid = data.getStringExtra("ssid");
            pwd = data.getStringExtra("password");
        }
        // Readiness is rechecked after any result, because a login may have changed it.
        isLivePrepared();
    }

    private void facebook_login()
    {
        // Clears the old token and hides the profile panel before logging in again, asking only
        // for the "email" permission.
        accessToken = null;
        facebook_user_info.setVisibility(View.GONE);
        FacebookLivePresenter.getInstance(this).logout_facebook();

        FacebookLivePresenter.getInstance(this).login_facebook(callbackManager,
                Arrays.asList("email"),
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        AccessToken mAccessToken = loginResult.getAccessToken();
                        // A success without a token is ignored, leaving accessToken null.
                        if(mAccessToken == null)
                            return;
                        accessToken = mAccessToken;

                        // Fetches the profile with the new token; the response is parsed the same
                        // way as the stream response.
                        FacebookLivePresenter.getInstance(FacebookLiveActivity.this).userInfo_facebook(mAccessToken, (object, response) -> {
                            Log.d("yunqi_debug", "onCompleted: " + response.toString());

                            FacebookBaseBean baseBean = new FacebookBaseBean(response.toString());

                            Log.d("yunqi_debug", "onSuccess: " + String.format("[code|%s]", baseBean.getResponseCode()));
                            Log.d("yunqi_debug", "onSuccess: " + String.format("[Graph object|%s]", baseBean.getGraphObject()));
                            if((baseBean.getResponseCode() == null) || ! baseBean.getResponseCode().equals("200"))
                            {
                                Toast.makeText(FacebookLiveActivity.this, baseBean.getError()
                                        , Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // A 200 response with no parseable graph object also shows the error
                            // text.
                            if((baseBean.getGraphObject() == null))
                            {
                                Toast.makeText(FacebookLiveActivity.this, baseBean.getError()
                                        , Toast.LENGTH_SHORT).show();
                                return;
                            }

                            facebook_user_info.setVisibility(View.VISIBLE);
                            Log.d("yunqi_debug", "onSuccess: " + Thread.currentThread());
                            Gson gson = new Gson();
                            FacebookLoginBean facebookLoginBean = gson.fromJson(baseBean.getGraphObject(), FacebookLoginBean.class);
                            Log.d("yunqi_debug", "onSuccess: picture: " + facebookLoginBean.getPicture().getData().getUrl());
                            Log.d("yunqi_debug", "onSuccess: name: " + facebookLoginBean.getName());
                            Log.d("yunqi_debug", "onSuccess: email: " + facebookLoginBean.getEmail());

                            String name = facebookLoginBean.getName();
                            // A name of 20 or more characters keeps its first 19 and gains "...";
                            // e.g. a 25-character name becomes 22 characters, while a 19-character
                            // name is unchanged. Email is shortened the same way when present.
                            if(name.length() >= 20)
                                name = name.substring(0, 19) + "...";

                            String  email = facebookLoginBean.getEmail();
                            if(email != null && email.length() >= 20)
                                email = email.substring(0, 19) + "...";
                            facebook_user_info.getUser_name().setText(name);
                            facebook_user_info.getUser_email().setText(email);

                            Log.d("yunqi_debug", "onSuccess: picture: " + facebookLoginBean.getPicture().getData().getUrl());
                            Log.d("yunqi_debug", "onSuccess: name: " + name);
                            Log.d("yunqi_debug", "onSuccess: email: " + email);

                            // The label outside the panel gets the full, untruncated name.
                            facebook_live_user_name.setText(facebookLoginBean.getName());
                                    // Loads the profile picture URL, center-cropped and made round
                                    // by GlideCircleTransform, into the panel avatar.
                                    Glide.with(FacebookLiveActivity.this)
                                            .load(facebookLoginBean.getPicture().getData().getUrl())
                                            .centerCrop()
                                            .transform(new GlideCircleTransform(FacebookLiveActivity.this))
                                            .into(facebook_user_info.getAvatar_image());

                        });
                    }

                    @Override
                    public void onCancel() {
                        Toast.makeText(FacebookLiveActivity.this, "facebook login cancel",
                                Toast.LENGTH_SHORT).show();
                        // Closes the spinner if one is showing.
                        if(alertDialog != null && alertDialog.isShowing())
                            alertDialog.dismiss();
                    }

                    @Override
                    public void onError(FacebookException error) {
                        Toast.makeText(FacebookLiveActivity.this, error.getMessage(),
                                Toast.LENGTH_SHORT).show();
                        Log.d("yunqi_debug", "onError: " + error);
                        if(alertDialog != null && alertDialog.isShowing())
                            alertDialog.dismiss();
                    }
                });
    }
}
