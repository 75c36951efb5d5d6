/*
 * Changes the camera's Wi-Fi name and password. The SSID is prefilled from the phone's current
 * connection, and Apply with a password of at least 8 characters starts threadModifyWifi. That
 * thread hands ssid and pwd to G.dv.setWifiSsidPassword off the main thread, then signals the
 * handler. The handler forgets the last connected device and returns to HomeActivity.
 */
package com.selnelor.dv.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.callario.xtugo.R;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.biz.HiWifiManager;

public class ModifyWifiActivity extends Activity {
	private final static String TAG = "ModifyWifiActivity";
	private static final int MSG_MODIFY_RESULT = 0;
	private TextView txtWifiStart;
	private EditText etSSID;
	private EditText etPassword;
	private Button btnApply;
	private Button btnCancel;
	private String ssid;
	private String pwd;
	/**
	 * A single Thread object serves the screen's lifetime and can run only once, which the Apply
	 * handler checks.
	 */
	private Thread threadModifyWifi = new Thread() {
		@Override
		public void run() {
			G.dv.setWifiSsidPassword(ssid, pwd);
			handler.sendEmptyMessage(MSG_MODIFY_RESULT);
		}
	};
	/**
	 * Created with the no-argument constructor while the activity is built, so messages run on the
	 * main thread, where views and startActivity may be used.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
	           case MSG_MODIFY_RESULT:
	        	   HiWifiManager hiWifiManager = new HiWifiManager(ModifyWifiActivity.this);
	        	   String strSSID = hiWifiManager.getLastConnectDeviceInfo();
	        	   // The SSID comes from the manager's record of the last device, not from the new
	        	   // ssid field, so the entries removed are those used for the old connection.
	        	   hiWifiManager.clearConfigure(strSSID);
	        	   hiWifiManager.removeDeviceInfo(strSSID);
	        	   Log.d(TAG, "strSSID:" + strSSID);
	        	   Intent toHomeView = new Intent(
			                       ModifyWifiActivity.this,
			                       HomeActivity.class);
			   				   toHomeView.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			   				   startActivity(toHomeView);
			   				   finish();
	             break; 
		   }
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_modify_wifi);
		txtWifiStart = (TextView) findViewById(R.id.txtWifiStart);
		etSSID = (EditText) findViewById(R.id.etSSID);
		etPassword = (EditText) findViewById(R.id.etPassword);
		btnApply = (Button) findViewById(R.id.btnDialogApply);
		btnCancel = (Button) findViewById(R.id.btnDialogCancel);
		Log.d("78524210", "onCreate:  -------------------    启动此页面");
		WifiManager wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		final String lastssid = wifiInfo.getSSID();
		// getSSID returns the name in double quotes, which are stripped before it is shown.
		etSSID.setText(lastssid.replace("\"", ""));

		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		btnApply.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ssid = etSSID.getText().toString().trim();
				pwd = etPassword.getText().toString();
				// Shorter passwords are ignored without feedback; 8 is the WPA minimum passphrase
				// length.
				if (pwd.length() >= 8)
				{
				// a Thread can only be started once
				if (threadModifyWifi.getState() == Thread.State.NEW) {
					threadModifyWifi.start();
				}
				}
			}
		});
		System.out.println("=======================================sssssss");
		etSSID.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Apply is enabled only while the SSID field is non-empty. The watcher is added
				// after the prefill, so the initial state comes from the layout.
				btnApply.setEnabled(s.length() > 0);
				System.out.println("=======================================sssssss:"+s);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {

				}
		});

	}
	@Override
	protected void onResume() {
		super.onResume();
	}
}
