/*
 * Lets the user pick a Wi-Fi network from a live scan list, or type a name for a hotspot, then
 * enter a password, and hands both back to the caller. Scan results arrive through a broadcast
 * receiver that is registered in onStart and unregistered in onStop. Each broadcast rebuilds the
 * shared data list behind the list adapter. Tapping a list row or the hotspot row sets the type
 * field before the dialog opens, and type then decides which fields the dialog shows, when its
 * positive button is enabled, and which views onPositiveClick reads. When onPositiveClick runs, it
 * sets result code 0x1c0d, adds "ssid" and "password" extras if both were filled in, and closes
 * the screen.
 */
package com.selnelor.dv.remote_live;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.callario.xtugo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ScanWifiActivity extends AppCompatActivity implements TextWatcher{
    /**
     * ONLY_PWD shows a fixed network name taken from a list row and asks only for a password.
     * SSID_PWD lets the user type both.
     */
    private static final int SCAN_WIFI_DIALOG_TYPE_ONLY_PWD = 0;
    private static final int SCAN_WIFI_DIALOG_TYPE_SSID_PWD = 1;

    private Toolbar scan_wifi_toolbar;
    private WifiManager manager;
    private ListView scan_wifi_list;
    private LinearLayout scan_wifi_hot_point;
    private AlertDialog alertDialog;

    /**
     * Backing rows for the list. Each map holds the network name under scan_wifi_list_item_name
     * and a signal icon resource id under scan_wifi_list_item_strength. The list is cleared and
     * refilled on every scan broadcast.
     */
    private ArrayList<HashMap<String,Object>> data = new ArrayList<>();
    private SimpleAdapter simpleAdapter;
    private ScanWifiReceiver scanWifiReceiver;
    /**
     * These dialog views are rebound each time inputInfoDialog inflates a new dialog, so they
     * always point at the latest dialog.
     */
    private EditText scan_wifi_dialog_ssid_edit;
    private EditText scan_wifi_dialog_pwd_edit;
    private TextView scan_wifi_dialog_positive;
    private TextView scan_wifi_dialog_ssid_text;
    /**
     * Written by the two click listeners before the dialog opens. It is later read by the dialog
     * builder, both text watchers and onPositiveClick.
     */
    private int type = SCAN_WIFI_DIALOG_TYPE_SSID_PWD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_wifi);

        // Location permission is requested on API 23 and above because Wi-Fi scan results require
        // it there.
        if (Build.VERSION.SDK_INT >= 23) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 727);
        }

        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int wifiState = wifiManager.getWifiState();
        // Only a warning toast is shown; the screen still opens when Wi-Fi is off.
        if (wifiState != WifiManager.WIFI_STATE_ENABLED) {//判断是否开着wifi
            Toast.makeText(ScanWifiActivity.this, getString(R.string.rl_wifi_open_please), Toast.LENGTH_SHORT).show();
        }

        initView();

        // This must be set in onCreate, because onStart runs afterwards and calls
        // manager.startScan().
        manager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_scan_wifi_refresh,menu);
        return true;
    }

    private void initView() {
        scan_wifi_toolbar = findViewById(R.id.scan_wifi_toolbar);
        scan_wifi_toolbar.setTitle(R.string.rl_live_wifi);
        setSupportActionBar(scan_wifi_toolbar);
        Objects.requireNonNull(getSupportActionBar());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        scan_wifi_list = findViewById(R.id.scan_wifi_list);
        // The adapter binds the two map keys to the row's name and icon views. Changes to data
        // show up only after notifyDataSetChanged.
        simpleAdapter = new SimpleAdapter(ScanWifiActivity.this,data,R.layout.layout_scan_wifi_list_item,new String[]{"scan_wifi_list_item_name","scan_wifi_list_item_strength"},
                new int[]{R.id.scan_wifi_list_item_name,R.id.scan_wifi_list_item_strength});
        scan_wifi_list.setAdapter(simpleAdapter);
        scan_wifi_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row tap passes that row's network name, which the dialog shows read-only.
                type = SCAN_WIFI_DIALOG_TYPE_ONLY_PWD;
                inputInfoDialog(String.valueOf(data.get(position).get("scan_wifi_list_item_name")));
            }
        });

        scan_wifi_hot_point = findViewById(R.id.scan_wifi_hot_point);
        scan_wifi_hot_point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For the hotspot, a null name is passed and the user types the name in the
                // dialog.
                type = SCAN_WIFI_DIALOG_TYPE_SSID_PWD;
                inputInfoDialog(null);
            }
        });
    }

    /**
     * Closes the dialog first. If both the name and the password are non-empty, they go into the
     * result intent. If not, the intent carries no extras, but the result code is still set and
     * the screen still closes. An unknown type returns without doing either.
     */
    public void onPositiveClick(View view){
        alertDialog.dismiss();
        String ssid;
        String pwd;
        Intent intent = new Intent();
        switch (type){
            case SCAN_WIFI_DIALOG_TYPE_SSID_PWD:
                if(scan_wifi_dialog_ssid_edit!=null&&!TextUtils.isEmpty(scan_wifi_dialog_ssid_edit.getText())&
                                scan_wifi_dialog_pwd_edit!=null&&!TextUtils.isEmpty(scan_wifi_dialog_pwd_edit.getText())){
                    ssid = scan_wifi_dialog_ssid_edit.getText().toString();
                    pwd = scan_wifi_dialog_pwd_edit.getText().toString();
                    intent.putExtra("ssid",ssid);
                    intent.putExtra("password",pwd);
                }
                break;
            case SCAN_WIFI_DIALOG_TYPE_ONLY_PWD:
                if(scan_wifi_dialog_ssid_text!=null&&!TextUtils.isEmpty(scan_wifi_dialog_ssid_text.getText())&
                        scan_wifi_dialog_pwd_edit!=null&&!TextUtils.isEmpty(scan_wifi_dialog_pwd_edit.getText())){
                    ssid = scan_wifi_dialog_ssid_text.getText().toString();
                    pwd = scan_wifi_dialog_pwd_edit.getText().toString();
                    intent.putExtra("ssid",ssid);
                    intent.putExtra("password",pwd);
                }
                break;
            default:
                return;
        }
        setResult(0x1c0d,intent);
        finish();
    }

    /**
     * Inflates a fresh dialog on every call and rebinds the shared view fields. It installs the
     * input filter and text watchers, sets the starting button state, hides the row that the
     * current type does not use, and shows the dialog.
     */
    private void inputInfoDialog(String name){
        View dialog = getLayoutInflater().inflate(R.layout.layout_wifi_dialog,null);

        scan_wifi_dialog_ssid_text = dialog.findViewById(R.id.scan_wifi_dialog_ssid_text);
        LinearLayout scan_wifi_ssid_linear = dialog.findViewById(R.id.scan_wifi_ssid_linear);
        scan_wifi_dialog_ssid_edit = dialog.findViewById(R.id.scan_wifi_dialog_ssid_edit);
        scan_wifi_dialog_pwd_edit = dialog.findViewById(R.id.scan_wifi_dialog_pwd_edit);
        final ImageView scan_wifi_dialog_pwd_visibility = dialog.findViewById(R.id.scan_wifi_dialog_pwd_visibility);
        TextView scan_wifi_dialog_negative = dialog.findViewById(R.id.scan_wifi_dialog_negative);
        scan_wifi_dialog_positive = dialog.findViewById(R.id.scan_wifi_dialog_positive);

        // Drops an inserted chunk only when every character in it falls in the U+4E00 to U+9FA5
        // range, because matches() must cover the whole source. Mixed input such as "a中" passes
        // through unchanged. Returning null keeps the input as typed.
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                Pattern chinese = Pattern.compile("[\\u4e00-\\u9fa5]+");
                Matcher matcher = chinese.matcher(source.toString());
                if (matcher.matches()){
                    return "";
                }else  return null;

            }
        };
        // This replaces any filters the layout set on the password field.
        scan_wifi_dialog_pwd_edit.setFilters(new InputFilter[]{filter});

        // Sets the button state for the text already present, before any typing, so a dialog with
        // an empty password starts dimmed.
        positive_listener_pwd(type, scan_wifi_dialog_pwd_edit.getText());
        if(type == SCAN_WIFI_DIALOG_TYPE_SSID_PWD){
            // Edits to the name do not fire the password watcher, so this watcher re-checks the
            // same rule. For example, name "cam" with password "1234567" (7 chars) dims the
            // button, and "12345678" enables it.
            scan_wifi_dialog_ssid_edit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    Editable pwdEdit = scan_wifi_dialog_pwd_edit.getText();
                    if(!(TextUtils.isEmpty(s))&!(TextUtils.isEmpty(pwdEdit)|pwdEdit.toString().length()<8)){
                        setPositiveClickable(true);
                    }else {
                        setPositiveClickable(false);
                    }
                }
            });
        }
        // The activity itself is the password watcher; its afterTextChanged passes the new text to
        // positive_listener_pwd.
        scan_wifi_dialog_pwd_edit.addTextChangedListener(this);

        // In SSID_PWD mode the fixed name label is hidden. In ONLY_PWD mode the label shows the
        // passed name and the typed-name row is hidden. Any other type returns before the dialog
        // is built.
        if(type == SCAN_WIFI_DIALOG_TYPE_SSID_PWD){
            scan_wifi_dialog_ssid_text.setVisibility(View.GONE);
        }else if(type == SCAN_WIFI_DIALOG_TYPE_ONLY_PWD){
            scan_wifi_dialog_ssid_text.setText(name);
            scan_wifi_ssid_linear.setVisibility(View.GONE);
        }else {
            return;
        }


        // Only the exact VISIBLE_PASSWORD value counts as shown, so a tap masks the text. Any
        // other input type, including the masked one set here, switches to visible on the next
        // tap, and the icon follows.
        scan_wifi_dialog_pwd_visibility.setOnClickListener(v -> {
            if (scan_wifi_dialog_pwd_edit.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                scan_wifi_dialog_pwd_edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                scan_wifi_dialog_pwd_visibility.setImageResource(R.mipmap.rl_pwd_invisible);
            } else {
                scan_wifi_dialog_pwd_edit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                scan_wifi_dialog_pwd_visibility.setImageResource(R.mipmap.rl_pwd_visible);
            }
        });

        // Kept in a field so onPositiveClick and the negative button can dismiss it.
        alertDialog = new AlertDialog.Builder(this)
                .setView(dialog)
                .create();

        alertDialog.show();

        scan_wifi_dialog_negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

    }

    /**
     * ONLY_PWD needs a password of at least 8 characters. SSID_PWD also needs a non-empty typed
     * name. For example, "abc12345" (8 chars) enables the button and "abc1234" does not.
     */
    private void positive_listener_pwd(int dialogType, Editable editable){
        if(dialogType == SCAN_WIFI_DIALOG_TYPE_ONLY_PWD){
            if(TextUtils.isEmpty(editable)|editable.length()<8){
                setPositiveClickable(false);
            }else {
                setPositiveClickable(true);
            }
        }else if(dialogType == SCAN_WIFI_DIALOG_TYPE_SSID_PWD){
            if(TextUtils.isEmpty(scan_wifi_dialog_ssid_edit.getText())){
                setPositiveClickable(false);
            } else if(TextUtils.isEmpty(editable)|editable.length()<8){
                setPositiveClickable(false);
            }else {
                setPositiveClickable(true);
            }
        }
    }

    /**
     * A disabled button is marked unclickable and drawn at 40% alpha.
     */
    private void setPositiveClickable(boolean set){
        if(set){
            scan_wifi_dialog_positive.setClickable(true);
            scan_wifi_dialog_positive.setAlpha(1.0f);
        }else {
            scan_wifi_dialog_positive.setClickable(false);
            scan_wifi_dialog_positive.setAlpha(0.4f);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            finish();
        }else if(item.getItemId() == R.id.scan_wifi_refresh){
            if(isOpenGPSLocation()){
                manager.startScan();
            }else {
                Toast.makeText(ScanWifiActivity.this, getString(R.string.rl_location_not_turn_on), Toast.LENGTH_SHORT).show();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The receiver is registered before startScan so the results of this scan are caught. Each
        // onStart creates a new receiver, and onStop unregisters the current one.
        scanWifiReceiver = new ScanWifiReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        registerReceiver(scanWifiReceiver, filter);
        manager.startScan();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(scanWifiReceiver!=null){
            unregisterReceiver(scanWifiReceiver);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        positive_listener_pwd(type, s);
    }

    /**
     * Returns true if either the network or the GPS location provider is enabled. The
     * non-short-circuit | queries both.
     */
    public boolean isOpenGPSLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) | locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }



    /**
     * Rebuilds the list from the manager's latest scan results whenever a results-available
     * broadcast arrives.
     */
    private class ScanWifiReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(Objects.requireNonNull(intent.getAction()).equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)){
                List<ScanResult> scanResults = manager.getScanResults();
                // The list is cleared first so it shows only the latest scan.
                data.clear();
                for(ScanResult scanResult : scanResults){
                    // Keeps networks with a non-empty name whose frequency in MHz starts with the
                    // digit 2. For example, 2437 is kept and 5180 is dropped. Several access
                    // points sharing one name each get their own row.
                    if(!scanResult.SSID.equals("") & (String.valueOf(scanResult.frequency)).startsWith("2")){//不为空，显示2.4G
                        HashMap<String,Object> map = new HashMap<>();
                        map.put("scan_wifi_list_item_name",scanResult.SSID);
                        // The signal level is bucketed into 0 to 3, and buckets 0 to 3 pick icons
                        // 1 to 4. Any other value leaves the row without an icon key.
                        int strength = WifiManager.calculateSignalLevel(scanResult.level, 4);
                        switch (strength){
                            case 0:
                                map.put("scan_wifi_list_item_strength",R.mipmap.rl_wifi_strength_1);
                                break;
                            case 1:
                                map.put("scan_wifi_list_item_strength",R.mipmap.rl_wifi_strength_2);
                                break;
                            case 2:
                                map.put("scan_wifi_list_item_strength",R.mipmap.rl_wifi_strength_3);
                                break;
                            case 3:
                                map.put("scan_wifi_list_item_strength",R.mipmap.rl_wifi_strength_4);
                                break;
                            default:
                                break;
                        }
                        data.add(map);
                    }
                }
                // Refreshes the list once, after the whole rebuild.
                simpleAdapter.notifyDataSetChanged();
            }
        }
    }
}
