/*
 * Shows a title-less dialog with the SSID from its arguments and a password field whose masking
 * follows a checkbox. Connect reads the text, closes the dialog and, if a handler was set, posts
 * one Message to it. Touching outside the dialog does not close it. The handler lives only in a
 * field, so it must be set again on a recreated instance.
 */
package com.selnelor.dv.dlg;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.callario.xtugo.R;

/**
 * Asks for the password of a Wi-Fi network. "Connect" replies on the handler with what 2, obj the
 * password and arg1 2 (connect); "Cancel" only closes the dialog.
 */
@SuppressWarnings("deprecation")
public class Wifipasswdinputfrag extends DialogFragment {

    /**
     * Both values are 2, the same as Wifilinkfrag's MSG_CONNECT_OR_AP and ARG_CONNECT. A handler
     * serving both dialogs tells this reply apart only because obj holds the password instead of
     * null.
     */
    public static final int MSG_PASSWORD = 2;
    public static final int ARG_CONNECT = 2;
    private static final String ARG_SSID = "SSID";

    private Handler mHandler;

    public static Wifipasswdinputfrag newInstance(String ssid) {
        Wifipasswdinputfrag frag = new Wifipasswdinputfrag();
        Bundle args = new Bundle();
        args.putString(ARG_SSID, ssid);
        frag.setArguments(args);
        return frag;
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A stray touch outside cannot throw away a half-typed password; Back still cancels the
        // dialog.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dlg_wifi_passwd_input, container, false);
        TextView tvTitle = (TextView) view.findViewById(R.id.tvWifiPasswdTitle);
        final EditText etPassword = (EditText) view.findViewById(R.id.etWifiPasswd);
        CheckBox cbShow = (CheckBox) view.findViewById(R.id.cbWifiPasswdShow);
        Button btnCancel = (Button) view.findViewById(R.id.btnWifiPasswdCancel);
        Button btnConnect = (Button) view.findViewById(R.id.btnWifiPasswdConnect);

        Bundle args = getArguments();
        // args is null only when the fragment was made without newInstance, and then the title is
        // left empty.
        tvTitle.setText(args != null ? args.getString(ARG_SSID) : "");

        cbShow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The variation has to be combined with TYPE_CLASS_TEXT. For example, checked
                // gives TEXT plus VISIBLE_PASSWORD, which shows the characters, and unchecked
                // masks them again.
                etPassword.setInputType(InputType.TYPE_CLASS_TEXT | (isChecked
                        ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                        : InputType.TYPE_TEXT_VARIATION_PASSWORD));
                // This keeps the cursor at the end of the text after the input type changes.
                etPassword.setSelection(etPassword.getText().length());
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        btnConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read before dismiss, while the view still exists. An empty password
                // is sent as it is, with no check.
                String password = etPassword.getText().toString();
                dismiss();
                if (mHandler == null) {
                    return;
                }
                Message msg = mHandler.obtainMessage();
                msg.what = MSG_PASSWORD;
                msg.arg1 = ARG_CONNECT;
                msg.obj = password;
                mHandler.sendMessage(msg);
            }
        });
        return view;
    }
}
