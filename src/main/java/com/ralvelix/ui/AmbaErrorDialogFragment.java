/*
 * Shows a network-error alert with the caller's message. Reload asks the command-channel model for
 * the default camera IP and command port to reload, passing on the stored channel listener. Exit
 * returns to the home screen and closes the current activity.
 */
package com.ralvelix.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.ralvelix.model.AmbaCmdModel;
import com.ralvelix.socket.AmbaProtocol;
import com.ralvelix.socket.IChannelListener;
import com.callario.xtugo.R;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.ui.HomeActivity;

import java.util.Objects;

/**
 * @description: 提示用户弹窗
 */
public class AmbaErrorDialogFragment extends DialogFragment {
    private String errorMessage;
    private IChannelListener iChannelListener;

    /**
     * The framework needs a public no-argument constructor to recreate the fragment; an instance
     * made this way has a null message and listener, since only the other constructor sets them.
     */
    public AmbaErrorDialogFragment() {
    }

    public AmbaErrorDialogFragment(String errorMessage, IChannelListener iChannelListener) {
        this.errorMessage = errorMessage;
        this.iChannelListener = iChannelListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle("Network Error")
                .setMessage(errorMessage)
                .setPositiveButton(R.string.amba_reload, (dialog, which) -> {

                    //重连
                    AmbaCmdModel.getInstance(G.DEFAULTE_IP, AmbaProtocol.CMD_PORT, iChannelListener)
                            .reLoad();
                })
                .setNegativeButton(R.string.amba_exit, (dialog, which) -> {
                    Intent intent = new Intent(getActivity(), HomeActivity.class);
                    // CLEAR_TOP removes any activities that sit above an existing HomeActivity in
                    // the task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    Objects.requireNonNull(getActivity()).finish();
                })
                .create();
    }
}
