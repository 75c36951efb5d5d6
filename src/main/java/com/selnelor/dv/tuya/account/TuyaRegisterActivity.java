/*
 * Runs one screen for three account flows, chosen by the page-mode extra: registering, resetting a
 * password, and logging in with a phone code. The user types an account (phone or email), asks for
 * a verification code, then submits; text watchers on each field keep the submit button enabled
 * only while isRegisterPrepared passes. The activity is itself the callback for code requests,
 * which start a 60-second countdown on the code button. It is also the callback for registration,
 * which hands the account name back to the caller. A country dial code, loaded on start or picked
 * in CountrySelectActivity, goes with every TuyaHttp request.
 */
package com.selnelor.dv.tuya.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.callario.xtugo.R;
import com.google.android.material.textfield.TextInputLayout;
import com.selnelor.dv.tuya.TuyaHttp;
import com.selnelor.dv.tuya.TuyaUtils;
import com.selnelor.dv.tuya.home.TuyaDeviceListActivity;
import com.selnelor.dv.tuya.widget.CountrySelectView.CountryUtils;
import com.tuya.smart.android.user.api.ILoginCallback;
import com.tuya.smart.android.user.api.IRegisterCallback;
import com.tuya.smart.android.user.api.IResetPasswordCallback;
import com.tuya.smart.android.user.api.IValidateCallback;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.sdk.TuyaSdk;
import com.tuya.smart.sdk.api.IResultCallback;

import java.util.Objects;

public class TuyaRegisterActivity extends AppCompatActivity implements IValidateCallback, IRegisterCallback, IResultCallback {
    /**
     * Result extra key under which onSuccess(User) returns the typed account name to the caller
     * after a successful registration.
     */
    public static final String REGISTER_ACCOUNT_NAME = "register_account_name";
    public static final int REQUEST_CODE_REGISTER = 0x33A;
    /**
     * Intent extra key read in onCreate; its value must be one of the three MODE_ constants below
     * for any flow to run.
     */
    public static final String PAGE_MODE = "page_mode";
    public static final String MODE_REGISTER = "mode_tuya_register";
    public static final String MODE_RESET_PASSWORD = "mode_tuya_forget_password";
    public static final String MODE_PHONE_VALIDATE_LOGIN = "mode_tuya_phone_validate_login";

    /**
     * Dial code sent with every code, login, register and reset request. It is set by
     * initCountrySelect and replaced by a country picked in onActivityResult. It stays null if
     * neither found both a title and a code.
     */
    private String mCountryCode;
    private TextView tuya_register_country_name_code;
    private EditText tuya_register_name_edit;
    private EditText tuya_register_validate_edit;
    private Button tuya_register_validate_button;
    private EditText tuya_register_pwd_edit;
    private Button tuya_register_button;
    private Toolbar tuya_register_tool_bar;
    private TextInputLayout tuya_register_name_layout;
    private TextInputLayout tuya_register_validate_layout;
    private TextInputLayout tuya_register_pwd_layout;
    private ConstraintLayout tuya_register_country_select;

    private String pageMode;

    /**
     * Countdown for the code button. It is recreated on each successful code request and cancelled
     * in onDestroy so it stops updating the button after the screen is gone.
     */
    private ValidateCountDown mValidateTimer;

    /**
     * Locks the given button for the countdown and shows the remaining whole seconds on it. When
     * time runs out, it re-enables the button with its code label.
     */
    public static class ValidateCountDown extends CountDownTimer {
        private Button countDownButton;

        public ValidateCountDown(long millisInFuture, long countDownInterval, Button button) {
            super(millisInFuture, countDownInterval);
            this.countDownButton = button;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Disabling on every tick keeps the button locked for the whole countdown, not only
            // from the first tick.
            this.countDownButton.setEnabled(false);
            // Integer division truncates: with 42,300 ms left the button reads 42 followed by the
            // seconds suffix.
            this.countDownButton.setText(String.format("%s秒", millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            this.countDownButton.setEnabled(true);
            this.countDownButton.setText("验证码");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tuya_register);

        // The page mode picks register, reset-password or phone-code login. Without it the
        // activity closes before any view is set up, because later code calls pageMode.equals and
        // would throw on null.
        pageMode = getIntent().getStringExtra(PAGE_MODE);
        if (TextUtils.isEmpty(pageMode)) {
            finish();
            return;
        }

        // Views must exist before addData, because resetView writes to the toolbar, hints and
        // button that initView looks up.
        initView();

        addData();
    }

    private void addData() {
        // The country label is filled before resetView only changes texts, so the row is correct
        // in every mode.
        initCountrySelect();

        resetView();
    }

    /**
     * Register mode needs nothing here and keeps the title set in initView. The other two modes
     * overwrite the title, hint and button text. Phone-code login also hides the password field,
     * which is why isRegisterPrepared skips the password in that mode.
     */
    private void resetView() {
        if (pageMode.equals(MODE_RESET_PASSWORD)) {
            getSupportActionBar().setTitle("重置密码");
            tuya_register_pwd_layout.setHint("新密码");
            tuya_register_button.setText("重置密码");
        } else if (pageMode.equals(MODE_PHONE_VALIDATE_LOGIN)) {
            getSupportActionBar().setTitle("手机验证码登录");
            tuya_register_name_layout.setHint("手机号码");
            tuya_register_pwd_layout.setVisibility(View.GONE);
            tuya_register_button.setText("登录");
        }
    }

    private void initCountrySelect() {
        // Uses the stored country key if there is one, else the default key. The title and the
        // dial code are both looked up from that key.
        String key = CountryUtils.getCountryKey(TuyaSdk.getApplication());
        if (TextUtils.isEmpty(key)) {
            key = CountryUtils.getCountryDefault(TuyaSdk.getApplication());
        }

        String title = CountryUtils.getCountryTitle(key);
        String code = CountryUtils.getCountryNum(key);
        // The non-short-circuit | still evaluates both checks. If either value is missing, the
        // label and mCountryCode are left unchanged.
        if (title == null | code == null) {
            return;
        }

        mCountryCode = code;
        tuya_register_country_name_code.setText(String.format("%s +%s", title, code));
    }

    /**
     * A single no-argument onSuccess serves both IValidateCallback and IResultCallback, so any
     * successful code request starts a fresh 60-second countdown, ticking each second, on the code
     * button.
     */
    @Override
    public void onSuccess() {
        mValidateTimer = new ValidateCountDown(60 * 1000, 1000, tuya_register_validate_button);
        mValidateTimer.start();
    }

    @Override
    protected void onDestroy() {
        if (mValidateTimer != null) {
            mValidateTimer.cancel();
            mValidateTimer = null;
        }
        super.onDestroy();
    }

    /**
     * Registration callback. It returns RESULT_OK with the account name, read from the field at
     * callback time, and closes, so the caller can prefill its login form.
     */
    @Override
    public void onSuccess(User user) {
        Intent intent = new Intent();
        intent.putExtra(REGISTER_ACCOUNT_NAME, tuya_register_name_edit.getText().toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Shared error handler for code requests and registration. It only shows the server message;
     * the countdown is not started, so the code button stays usable.
     */
    @Override
    public void onError(String code, String error) {
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
    }

    private void initView() {
        tuya_register_tool_bar = findViewById(R.id.tuya_register_tool_bar);
        // The title is set on the toolbar before it becomes the action bar. resetView later
        // replaces it through getSupportActionBar for the non-register modes.
        tuya_register_tool_bar.setTitle("注册");
        setSupportActionBar(tuya_register_tool_bar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        tuya_register_country_select = findViewById(R.id.tuya_register_country_select);
        // Opens the country picker with request code 825, the same code onActivityResult checks
        // before reading the picked country.
        tuya_register_country_select.setOnClickListener(v -> startActivityForResult(new Intent(this, CountrySelectActivity.class), 825));
        tuya_register_country_name_code = findViewById(R.id.tuya_register_country_name_code);

        tuya_register_name_layout = findViewById(R.id.tuya_register_name_layout);
        tuya_register_name_edit = findViewById(R.id.tuya_register_name_edit);
        tuya_register_name_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // setError turns the layout's error state on and setErrorEnabled(false) turns it
                // off. isRegisterPrepared reads that state, so these watchers decide whether the
                // submit button can be enabled.
                if (TextUtils.isEmpty(s)) {
                    tuya_register_name_layout.setError("账号为空");
                } else {
                    tuya_register_name_layout.setErrorEnabled(false);
                }

                if (isRegisterPrepared()) {
                    tuya_register_button.setEnabled(true);
                } else {
                    tuya_register_button.setEnabled(false);
                }
            }
        });

        tuya_register_validate_layout = findViewById(R.id.tuya_register_validate_layout);
        tuya_register_validate_edit = findViewById(R.id.tuya_register_validate_edit);
        tuya_register_validate_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s)) {
                    tuya_register_validate_layout.setError("验证码为空");
                } else {
                    tuya_register_validate_layout.setErrorEnabled(false);
                }

                if (isRegisterPrepared()) {
                    tuya_register_button.setEnabled(true);
                } else {
                    tuya_register_button.setEnabled(false);
                }
            }
        });

        tuya_register_validate_button = findViewById(R.id.tuya_register_validate_button);
        // The account is classified as a phone number first, then as an email. Phone numbers
        // always get an SMS code, whatever the mode. Emails get a reset or registration code
        // depending on the mode, and are refused in phone-code login.
        tuya_register_validate_button.setOnClickListener(v -> {
            Editable editable = tuya_register_name_edit.getText();
            if (!TextUtils.isEmpty(editable)) {
                // phone email
                if (TuyaUtils.isPhoneLegal(editable.toString())) {
                    TuyaHttp.phoneValidateCode(mCountryCode, editable.toString(), this);
                } else if (TuyaUtils.isEmailLegal(editable.toString())) {
                    // Phone-code login needs an SMS code, so an email account gets a prompt to
                    // enter a phone number instead.
                    if (pageMode.equals(MODE_PHONE_VALIDATE_LOGIN)) {
                        Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (pageMode.equals(MODE_RESET_PASSWORD)) {
                        TuyaHttp.emailValidateCode(mCountryCode, editable.toString(), this);
                    } else if (pageMode.equals(MODE_REGISTER)) {
                        TuyaHttp.emailRegisterValidateCode(mCountryCode, editable.toString(), this);
                    }
                } else {
                    // Text that is neither a phone nor an email gets a mode-specific prompt: phone
                    // only for phone-code login, phone or email otherwise.
                    if(pageMode.equals(MODE_PHONE_VALIDATE_LOGIN)) {
                        Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, "请输入正确的手机号/邮箱", Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
            } else {
                Toast.makeText(this, "账号为空", Toast.LENGTH_SHORT).show();
            }
        });

        tuya_register_pwd_layout = findViewById(R.id.tuya_register_pwd_layout);
        tuya_register_pwd_edit = findViewById(R.id.tuya_register_pwd_edit);
        tuya_register_pwd_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s)) {
                    tuya_register_pwd_layout.setError("密码为空");
                } else {
                    tuya_register_pwd_layout.setErrorEnabled(false);
                }

                if (isRegisterPrepared()) {
                    tuya_register_button.setEnabled(true);
                } else {
                    tuya_register_button.setEnabled(false);
                }
            }
        });

        tuya_register_button = findViewById(R.id.tuya_register_button);
        // Starts disabled, because all fields are empty until a watcher runs isRegisterPrepared.
        tuya_register_button.setEnabled(false);
        tuya_register_button.setOnClickListener(v -> {
            Editable name_edit = tuya_register_name_edit.getText();
            Editable validate_edit = tuya_register_validate_edit.getText();
            Editable pwd_edit = tuya_register_pwd_edit.getText();
            // Readiness is checked again on click, since the button state only changes when a
            // watched field's text changes.
            if (isRegisterPrepared()) {
                // validate to login
                if (pageMode.equals(MODE_PHONE_VALIDATE_LOGIN)) {
                    TuyaHttp.loginWithPhone(mCountryCode, name_edit.toString(), validate_edit.toString(), new ILoginCallback() {
                        @Override
                        public void onSuccess(User user) {
                            startActivity(new Intent(TuyaRegisterActivity.this, TuyaDeviceListActivity.class));
                            finish();
                        }

                        @Override
                        public void onError(String code, String error) {
                            Toast.makeText(TuyaRegisterActivity.this, error, Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }

                // Register and reset share the classification used for code requests. An account
                // that is neither a phone nor an email sends no request.
                if (TuyaUtils.isPhoneLegal(name_edit.toString())) {
                    // normal register
                    if (pageMode.equals(MODE_REGISTER)) {
                        TuyaHttp.registerAccountWithPhone(mCountryCode, name_edit.toString(), pwd_edit.toString(), validate_edit.toString(), this);
                    } else if (pageMode.equals(MODE_RESET_PASSWORD)) {
                        // The reset call takes the code before the password, while the register
                        // call takes the password before the code.
                        TuyaHttp.resetPhonePassword(mCountryCode, name_edit.toString(), validate_edit.toString(), pwd_edit.toString(), new IResetPasswordCallback() {
                            @Override
                            public void onSuccess() {
                                // A successful reset only shows a toast. The screen stays open and
                                // no result is set.
                                Toast.makeText(TuyaRegisterActivity.this, "reset password success", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onError(String code, String error) {
                                Toast.makeText(TuyaRegisterActivity.this, error, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } else if (TuyaUtils.isEmailLegal(name_edit.toString())) {
                    if (pageMode.equals(MODE_REGISTER)) {
                        TuyaHttp.registerAccountWithEmail(mCountryCode, name_edit.toString(), pwd_edit.toString(), validate_edit.toString(), this);
                    } else if (pageMode.equals(MODE_RESET_PASSWORD)) {
                        TuyaHttp.resetEmailPassword(mCountryCode, name_edit.toString(), validate_edit.toString(), pwd_edit.toString(), new IResetPasswordCallback() {
                            @Override
                            public void onSuccess() {
                                Toast.makeText(TuyaRegisterActivity.this, "reset password success", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onError(String code, String error) {
                                Toast.makeText(TuyaRegisterActivity.this, error, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Returns true only when no checked field shows an error and none is empty. Phone-code login
     * checks only the account and code, because its password field is hidden. The other modes also
     * require the password. A field never typed in has no error shown, so the empty checks are
     * what block it.
     */
    private boolean isRegisterPrepared() {
        Editable name_edit = tuya_register_name_edit.getText();
        Editable validate_edit = tuya_register_validate_edit.getText();
        Editable pwd_edit = tuya_register_pwd_edit.getText();

        if (pageMode.equals(MODE_PHONE_VALIDATE_LOGIN)) {
            // The non-short-circuit & evaluates every check. The result is the same as with &&
            // because all of them are side-effect-free reads.
            boolean prepared = !tuya_register_name_layout.isErrorEnabled() & !tuya_register_validate_layout.isErrorEnabled();
            prepared = prepared & !TextUtils.isEmpty(name_edit) & !TextUtils.isEmpty(validate_edit);

            return prepared;
        }

        boolean prepared = !tuya_register_name_layout.isErrorEnabled() & !tuya_register_validate_layout.isErrorEnabled()
                & !tuya_register_pwd_layout.isErrorEnabled();
        prepared = prepared & !TextUtils.isEmpty(name_edit) & !TextUtils.isEmpty(validate_edit) & !TextUtils.isEmpty(pwd_edit);

        return prepared;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The & evaluates data != null even for cancelled results. Only an OK result with data is
        // used, and only for the country-picker request.
        if (resultCode == RESULT_OK & data != null) {
            if (requestCode == 825) {
                // The picker returns the dial code and country name as separate extras. Both must
                // be present before the code and label are replaced, so the shown country and the
                // code sent to the server stay in step.
                String code = data.getStringExtra("PHONE_CODE");
                String title = data.getStringExtra("COUNTRY_NAME");
                if (code == null | title == null) {
                    return;
                }

                mCountryCode = code;
                tuya_register_country_name_code.setText(String.format("%s +%s", title, code));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen with no result set. The event is still passed
        // on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
