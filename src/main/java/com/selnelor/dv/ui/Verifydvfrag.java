/*
 * Asks the user, in a dialog with no title, to verify or cancel a connection to a given SSID, and
 * reports the choice to a Handler the caller supplies. newInstance stores the SSID in the fragment
 * arguments, and onCreateView shows it as the title text. Each button dismisses the dialog and
 * then sends one message, MSG_DISCONNECT or MSG_VERIFY from Wifilinkfrag, with a null obj.
 */
package com.selnelor.dv.ui;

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
import android.widget.TextView;

import com.callario.xtugo.R;
import com.selnelor.dv.dlg.Wifilinkfrag;

public class Verifydvfrag extends DialogFragment {
    private Handler mHandler;

    /**
     * Passing the SSID through the arguments Bundle lets the framework restore it when the
     * fragment is recreated.
     */
    public static Verifydvfrag newInstance(String ssid) {
        Verifydvfrag frag = new Verifydvfrag();
        Bundle args = new Bundle();
        args.putString("SSID",ssid);
        frag.setArguments(args);
        return frag;
    }

    /**
     * With no handler set, both buttons only dismiss the dialog and report nothing.
     */
    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A touch outside the dialog leaves it open.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wifi_verify_device, container, false);
        Bundle b  = getArguments();
        TextView tvSSID = (TextView) view.findViewById(R.id.tvDialogTitle);
        // Expects the fragment to come from newInstance, which supplies the arguments read here.
        tvSSID.setText(b.getString("SSID"));

        Button btnCancel = (Button) view.findViewById(R.id.ibUndo);
        Button btnVerify = (Button) view.findViewById(R.id.ibverify);

        btnCancel.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                dismiss();
                if(mHandler == null){
                    return;
                }
                // obtainMessage takes a Message from the shared pool with its target already set
                // to mHandler.
                Message msg = mHandler.obtainMessage();
                msg.what = Wifilinkfrag.MSG_DISCONNECT; // 取消
                msg.obj = null;
                mHandler.sendMessage(msg);
            }
        });

        btnVerify.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                dismiss();
                if(mHandler == null){
                    return;
                }
                Message msg = mHandler.obtainMessage();
                msg.what = Wifilinkfrag.MSG_VERIFY; // 验证
                msg.obj = null;
                mHandler.sendMessage(msg);
            }
        });

        return view;
    }
}
