/*
 * Bridges a work-mode settings screen and the camera command channel: the screen calls the request
 * methods, and the camera's answers come back through onChannelEvent, which updates the activity's
 * list and dialogs. Choosing an option runs a chain: remember the scroll position, send the new
 * value, reload the primary menu for the activity's work mode, then scroll back. The presenter and
 * the activity share state through public activity fields such as currentClickItemName,
 * isSettingMenuItem, layoutManager and curFirstPosition. Screen changes are posted with
 * runOnUiThread because events arrive through the channel listener rather than from the screen.
 */
package com.ralvelix.ui.setting.mode_setting;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Toast;

import com.ralvelix.model.AmbaCmdModel;
import com.ralvelix.socket.AmbaProtocol;
import com.ralvelix.socket.AmbaRequestCallback;
import com.ralvelix.socket.IChannelListener;
import com.ralvelix.ui.LanguageUtil;
import com.ralvelix.ui.setting.AmbaSettingUtil;
import com.callario.xtugo.R;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.ui.config.CameraParmeras;

public class AmbaWorkSettingPresenter implements IChannelListener {


    private AmbaCmdModel ambaCmdModel;
    private AmbaWorkSettingActivity ambaWorkSettingActivity;

    public AmbaWorkSettingPresenter(AmbaWorkSettingActivity ambaWorkSettingActivity) {
        this.ambaWorkSettingActivity = ambaWorkSettingActivity;
        // Passes this presenter as the channel listener, so events for the default address and
        // command port are delivered to onChannelEvent.
        ambaCmdModel = AmbaCmdModel.getInstance(G.DEFAULTE_IP, AmbaProtocol.CMD_PORT, this);
    }


    public void disconnect() {
        ambaCmdModel.disConnect();
    }


    @Override
    public void onChannelEvent(int eventType, Object data, String... param) {
        switch (eventType) {
            // primary menu items and their current values
            case AmbaProtocol.EVENT_GET_PRIMARY_MENU_ITEM: {
                // Both lists arrive comma-separated: item names in param[0], current values in
                // param[1].
                String[] settingItems = param[0].split(",");
                String[] currentValues = param[1].split(",");
                // The item models are handed to the activity before the UI post, so
                // initRecycleView reads the new list. For example, "A,B" and "1,2" split into two
                // names and two values.
                ambaWorkSettingActivity.setSettingItemModels(new AmbaSettingUtil().getModeItem(settingItems, currentValues, ambaWorkSettingActivity));
                ambaWorkSettingActivity.runOnUiThread(() -> {
                    ambaWorkSettingActivity.initRecycleView(G.dv.Strmode);
                    ambaWorkSettingActivity.dismissProgressDialog();
                });
            }
            break;

            // a setting item was refreshed
            case AmbaProtocol.EVENT_SET_CUR_PARAMETER: {
                String success = param[0];
                String item = param[1];
                // The match ignores case, so "SUCCESS" and "Success" both refresh the item. Any
                // other status leaves the list unchanged.
                if (success.toLowerCase().equals("success")) {
                    ambaWorkSettingActivity.notifyData(item);
                }
            }
            break;
            // option values of the clicked item
            case AmbaProtocol.EVENT_GET_SECOND_MENU_ITEM: {
                int index = 0;
                // The options arrive as a String array in data, and the camera's current value
                // arrives in param[0].
                final String[] values = ((String[]) data);
                String currentValue = param[0];
                if (ambaWorkSettingActivity.currentClickItemName == null) {
                    // This return leaves onChannelEvent entirely, so no dialog opens unless an
                    // item was clicked first.
                    return;
                }
                // Localized copies are only for display. The comparison and the value that is sent
                // both use the raw values entry at the same position, because both arrays have the
                // same length and order.
                final String[] localValues = new String[values.length];
                String currentValueLocalStr = LanguageUtil.getInstance().replaceLocaleString(currentValue);
                while (index < values.length) {
                    localValues[index] = LanguageUtil.getInstance().replaceLocaleString(values[index]);
                    index++;
                }

                ambaWorkSettingActivity.runOnUiThread(() -> {
                    new AmbaSettingUtil().showSelectItemDialog(ambaWorkSettingActivity, localValues,
                            LanguageUtil.getInstance().replaceLocaleString(ambaWorkSettingActivity.currentClickItemName), currentValueLocalStr, (parent, view, index1, id) -> {
                                // Picking the current value again sends nothing and only clears
                                // isSettingMenuItem.
                                if (currentValue.equals(values[index1])) {
                                    ambaWorkSettingActivity.isSettingMenuItem = false;
                                    return;
                                }


                                if (ambaWorkSettingActivity.layoutManager != null) {
                                    // Saves the first visible row before the list is rebuilt, so
                                    // the success chain below can scroll back to it.
                                    ambaWorkSettingActivity.curFirstPosition = ambaWorkSettingActivity.layoutManager.findFirstVisibleItemPosition();
                                }
                                // The value is sent under G.dv.Strmode, but the refresh after
                                // success uses the activity's workMode. If workMode is empty,
                                // nothing is reloaded. Failures at either step are ignored, and
                                // isSettingMenuItem is not cleared on this path.
                                setCurParameter(G.dv.Strmode, ambaWorkSettingActivity.currentClickItemName, values[index1], new AmbaRequestCallback() {
                                    @Override
                                    public void success() {
                                        if (!TextUtils.isEmpty(ambaWorkSettingActivity.workMode)) {
                                            getPrimaryMenuItem(ambaWorkSettingActivity.workMode, new AmbaRequestCallback() {
                                                @Override
                                                public void success() {
                                                    if (ambaWorkSettingActivity.layoutManager != null) {

                                                        ambaWorkSettingActivity.runOnUiThread(() -> {
                                                            // Offset 0 puts the saved row at the top edge of the
                                                            // list.
                                                            ambaWorkSettingActivity.layoutManager.scrollToPositionWithOffset(ambaWorkSettingActivity.curFirstPosition, 0);
                                                        });

                                                    }
                                                }

                                                @Override
                                                public void failure() {

                                                }
                                            });
                                        }
                                    }

                                    @Override
                                    public void failure() {

                                    }
                                });

                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Both the button and the cancel listener clear
                                    // isSettingMenuItem, so the screen can accept another item
                                    // click however the dialog is closed.
                                    ambaWorkSettingActivity.isSettingMenuItem = false;
                                    dialog.dismiss();
                                }
                            }, new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    ambaWorkSettingActivity.isSettingMenuItem = false;
                                }
                            });
                });


            }
            break;

            // error state from the camera; -34 means the parameter is not supported
            case AmbaProtocol.EVENT_ERROR_REPORT: {
                // The code unboxes data as an int, so this event must carry an Integer. Every code
                // other than the not-supported one is ignored here.
                int laststate = (int) data;
                if (laststate == AmbaProtocol.RVAL_PARAM_NOT_SUPPORTED) {
                    ambaWorkSettingActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ambaWorkSettingActivity.isSettingMenuItem = false;
                            Toast.makeText(ambaWorkSettingActivity, ambaWorkSettingActivity.getString(R.string.setting_failure_not_support_param), Toast.LENGTH_SHORT).show();

                        }
                    });
                }
            }
            break;

        }
    }

    public void getPrimaryMenuItem(String workMode, AmbaRequestCallback requestCallback) {
        // A null or empty mode fails at once through the callback, without sending anything to the
        // camera.
        if (TextUtils.isEmpty(workMode)) {
            requestCallback.failure();
            return;
        }
        ambaCmdModel.getPrimaryMenuItem(workMode, requestCallback);
    }

    public void getSecondMenuItem(String workMode, String primaryMenuItem, AmbaRequestCallback requestCallback) {
        // If either argument is null or empty, the callback fails and no request is made.
        if (TextUtils.isEmpty(workMode) | TextUtils.isEmpty(primaryMenuItem)) {
            requestCallback.failure();
            return;
        }
        ambaCmdModel.getSecondMenuItem(workMode, primaryMenuItem, requestCallback);
    }


    public void setCurParameter(String workMode, String item, String value, AmbaRequestCallback requestCallback) {
        // The request is sent only when all three strings are non-empty. Otherwise the callback's
        // failure runs at once.
        if (TextUtils.isEmpty(workMode) | TextUtils.isEmpty(item) | TextUtils.isEmpty(value)) {
            requestCallback.failure();
            return;
        }
        ambaCmdModel.setCurParameter(workMode, item, value, requestCallback);
    }


    /**
     * Maps a mode name to the label of the parameter requested for it, for example NewBurst to
     * "Number". NewPhotoLapse and NewTimeLapseVideo both give "Time Lapse", and any other name
     * gives an empty string.
     */
    public String currentRequestParam(String namePath) {
        if (namePath.equals(CameraParmeras.NewPhotoLapse)) {
            return "Time Lapse";
        }

        if (namePath.equals(CameraParmeras.NewTimerPhoto)) {
            return "Self-Timer";
        } else if (namePath.equals(CameraParmeras.NewBurst)) {
            return "Number";

        } else if (namePath.equals(CameraParmeras.NewTimeLapseVideo)) {
            return "Time Lapse";
        } else if (namePath.equals(CameraParmeras.NewQuickStories)) {
            return "Duration";

        } else {
            return "";


        }


    }

}
