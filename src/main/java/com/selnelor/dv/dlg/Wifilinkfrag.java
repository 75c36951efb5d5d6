/*
 * Builds a title-less dialog from the arguments that newInstance packs, draws one key/value row
 * per key, and picks which buttons show from two flags. Every button except Cancel goes through
 * reply, which closes the dialog first and then, if a handler was set with setHanlder, posts one
 * Message to it. The handler is kept only in a field and not in the arguments, so it has to be set
 * on each instance before a button is pressed. Without it the dialog still closes but nothing is
 * reported.
 */
package com.selnelor.dv.dlg;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callario.xtugo.R;

import java.util.ArrayList;

/**
 * Shows the details of a Wi-Fi network (rows of key and value) and what can be done with it. Replies
 * on the handler:
 * <ul>
 * <li>the joined network (hasPwd false, in range): "Disconnect" what 1; "Verify" what 4; "Forget" what 2
 * with arg1 1 (the camera leaves this network and returns to its own access point);</li>
 * <li>a saved network in range (hasPwd true): "Connect" what 2, arg1 2, obj null (the saved password is
 * used); "Forget" what 3, obj the SSID;</li>
 * <li>a saved network out of range (notInRange true): "Forget" what 3, obj the SSID.</li>
 * </ul>
 * "Cancel" only closes the dialog.
 */
@SuppressWarnings("deprecation")
public class Wifilinkfrag extends DialogFragment {

    /**
     * MSG_CONNECT_OR_AP (2) is sent both by Connect with ARG_CONNECT and by Forget on the joined
     * network with ARG_AP_MODE. A receiver must read arg1 to tell these two requests apart.
     */
    public static final int MSG_DISCONNECT = 1;
    public static final int MSG_CONNECT_OR_AP = 2;
    public static final int MSG_FORGET = 3;
    public static final int MSG_VERIFY = 4;
    public static final int ARG_CONNECT = 2;
    public static final int ARG_AP_MODE = 1;

    /**
     * These are the argument keys; keeping the content in the arguments lets the framework rebuild
     * the fragment with the same rows and buttons.
     */
    private static final String ARG_KEYS = "keys";
    private static final String ARG_VALUES = "values";
    private static final String ARG_HAS_PASSWORD = "hasPassword";
    private static final String ARG_NOT_IN_RANGE = "notInRange";
    private static final String ARG_SSID = "SSID";

    /**
     * This is set only through setHanlder and is not restored when the fragment is recreated;
     * while it is null, every button only closes the dialog.
     */
    private Handler mHandler;

    /**
     * keys and values are parallel lists, so value i belongs to key i, and either may be null.
     * hasPassword and notInRange choose the button set in onCreateView.
     */
    public static Wifilinkfrag newInstance(ArrayList<String> keys, ArrayList<String> values,
                                           boolean hasPassword, boolean notInRange, String ssid) {
        Wifilinkfrag frag = new Wifilinkfrag();
        Bundle args = new Bundle();
        args.putStringArrayList(ARG_KEYS, keys);
        args.putStringArrayList(ARG_VALUES, values);
        args.putBoolean(ARG_HAS_PASSWORD, hasPassword);
        args.putBoolean(ARG_NOT_IN_RANGE, notInRange);
        args.putString(ARG_SSID, ssid);
        frag.setArguments(args);
        return frag;
    }

    public void setHanlder(Handler handler) {
        mHandler = handler;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title bar must be removed before the dialog's content is shown; asking here, before
        // the view from onCreateView is attached, is early enough.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dlg_wifi_link, container, false);
        Bundle args = getArguments();
        final String ssid = args.getString(ARG_SSID);
        boolean hasPassword = args.getBoolean(ARG_HAS_PASSWORD);
        boolean notInRange = args.getBoolean(ARG_NOT_IN_RANGE);
        ArrayList<String> keys = args.getStringArrayList(ARG_KEYS);
        ArrayList<String> values = args.getStringArrayList(ARG_VALUES);

        ((TextView) view.findViewById(R.id.tvWifiLinkTitle)).setText(ssid);

        LinearLayout layoutItems = (LinearLayout) view.findViewById(R.id.layoutWifiLinkItems);
        // Null keys give a dialog with no rows. Each row is inflated with attachToRoot false, so
        // the addView below adds it exactly once.
        if (keys != null) {
            for (int i = 0; i < keys.size(); i++) {
                View row = inflater.inflate(R.layout.dlg_wifi_link_item, layoutItems, false);
                ((TextView) row.findViewById(R.id.tvWifiLinkKey)).setText(keys.get(i));
                // the value list may be one shorter than the key list (no signal level)
                ((TextView) row.findViewById(R.id.tvWifiLinkValue)).setText(
                        values != null && i < values.size() ? values.get(i) : "");
                layoutItems.addView(row);
            }
        }

        Button btnConnect = (Button) view.findViewById(R.id.btnWifiLinkConnect);
        Button btnDisconnect = (Button) view.findViewById(R.id.btnWifiLinkDisconnect);
        Button btnVerify = (Button) view.findViewById(R.id.btnWifiLinkVerify);
        Button btnForget = (Button) view.findViewById(R.id.btnWifiLinkForget);
        Button btnCancel = (Button) view.findViewById(R.id.btnWifiLinkCancel);

        // For example, hasPassword false and notInRange false make joined true, showing Disconnect
        // and Verify. hasPassword true and in range shows Connect instead. Any notInRange true
        // leaves only Forget and Cancel, which are visible in every state.
        final boolean joined = !hasPassword && !notInRange;
        btnConnect.setVisibility(hasPassword && !notInRange ? View.VISIBLE : View.GONE);
        btnDisconnect.setVisibility(joined ? View.VISIBLE : View.GONE);
        btnVerify.setVisibility(joined ? View.VISIBLE : View.GONE);

        btnConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reply(MSG_CONNECT_OR_AP, ARG_CONNECT, null);
            }
        });
        btnDisconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reply(MSG_DISCONNECT, 0, null);
            }
        });
        btnVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reply(MSG_VERIFY, 0, null);
            }
        });
        btnForget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // joined is fixed when the view is built, so Forget on the joined network asks to
                // switch to the camera's access point instead of sending the SSID.
                if (joined) {
                    reply(MSG_CONNECT_OR_AP, ARG_AP_MODE, null);
                } else {
                    reply(MSG_FORGET, 0, ssid);
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    /**
     * dismiss runs first, so the dialog closes even when no handler is set. obtainMessage takes a
     * pooled Message that already targets mHandler.
     */
    private void reply(int what, int arg1, Object obj) {
        dismiss();
        if (mHandler == null) {
            return;
        }
        Message msg = mHandler.obtainMessage();
        msg.what = what;
        msg.arg1 = arg1;
        msg.obj = obj;
        mHandler.sendMessage(msg);
    }
}
