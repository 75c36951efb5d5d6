/*
 * Builds the row models for the camera's mode and device settings screens from parallel arrays of
 * command names and current values, and shows a single-choice dialog for picking a new value. Both
 * builders localize each name and value through LanguageUtil and attach a value widget made by the
 * helpers below (a TextView or a WeChatSwitchButton) to each SettingItemModel. The first integer
 * passed to SettingItemModel is the row type the adapter draws: 1 is an arrow-only row, 2 is a
 * value-text row and 3 is a switch row.
 */
package com.ralvelix.ui.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.util.TypedValue;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvelix.base.IjkBaseActivity;
import com.ralvelix.ui.LanguageUtil;
import com.callario.xtugo.R;
import com.selnelor.dv.ui.data.SetDataUtils;
import com.selnelor.dv.ui.model.SettingItemModel;
import com.selnelor.dv.ui.weight.WeChatSwitchButton;

import java.util.ArrayList;
import java.util.HashMap;

public class AmbaSettingUtil {

    /**
     * Makes one type-2 row per command, using i as its index, so values must have at least
     * cmdArray.length entries. Every row gets true as the final model flag, except ImageStabilize,
     * which gets the current auto_video.
     */
    public ArrayList<SettingItemModel> getModeItem(String[] cmdArray, String[] values, Context mContext) {
        ArrayList<SettingItemModel> items = new ArrayList<>();
        // Once a high-frame-rate Resolution is seen, auto_video turns false and never turns back,
        // so only an ImageStabilize entry placed after Resolution is affected. With
        // ["Resolution","ImageStabilize"] and ["1080P120","ON"] it gets false, but with the two
        // entries in the reverse order it still gets true.
        boolean auto_video = true;
        for (int i = 0; i < cmdArray.length; i++) {
            String cmdLocalStr = LanguageUtil.getInstance().replaceLocaleString(cmdArray[i]);
            String currentValueLocalStr = LanguageUtil.getInstance().replaceLocaleString(values[i]);

            TextView textViewValue = SetDataUtils.getInstance().creatTextView(mContext);
            textViewValue.setText(currentValueLocalStr);
            if (cmdArray[i].equals("Resolution") && (
                    values[i].equals("720P100") ||
                            values[i].equals("720P200") ||
                            values[i].equals("1080P100") ||
                            values[i].equals("1080P200") ||
                            values[i].equals("720P120") ||
                            values[i].equals("720P240") ||
                            values[i].equals("1080P120") ||
                            values[i].equals("1080P240")
            )) {
                auto_video = false;
            }
            if (cmdArray[i].equals("ImageStabilize"))
                items.add(new SettingItemModel(2, i, cmdArray[i], values[i], cmdLocalStr, currentValueLocalStr, textViewValue, auto_video));
            else
                items.add(new SettingItemModel(2, i, cmdArray[i], values[i], cmdLocalStr, currentValueLocalStr, textViewValue, true));
        }
        return items;
    }


    /**
     * Only commands with an option list in deviceSettingItem produce a row, but each row keeps its
     * original index i, so indexes can skip numbers. The branches below choose the row type from
     * the value and the number of options, and together they cover every value. For example, "ON"
     * with options ["ON","OFF"] becomes a switch, "ON" with three options becomes a text row, and
     * a null value becomes an arrow-only row.
     */
    public static ArrayList<SettingItemModel> getDeviceItem(Context mContext, String[] cmdArray, String[] values, HashMap<String, String[]> deviceSettingItem) {
        ArrayList<SettingItemModel> items = new ArrayList<>();
        for (int i = 0; i < cmdArray.length; i++) {

            String[] itemsTemp = deviceSettingItem.get(cmdArray[i]);
            if (itemsTemp != null) {
                String cmdLocalStr = LanguageUtil.getInstance().replaceLocaleString(cmdArray[i]);
                String currentValueLocalStr = LanguageUtil.getInstance().replaceLocaleString(values[i]);

                //文本类型
                if (values[i] != null && !values[i].equals("") && !values[i].equals("ON") && !values[i].equals("OFF")) {
                    TextView textViewValue = creatTextView(mContext);
                    textViewValue.setText(currentValueLocalStr);
                    items.add(new SettingItemModel(2, i, cmdArray[i], values[i], cmdLocalStr, currentValueLocalStr, textViewValue, true));
                }
                //开关类型
                else if (("ON".equals(values[i]) || "OFF".equals(values[i])) && itemsTemp.length <= 2) {
                    WeChatSwitchButton switchButton = createSwitch(mContext, values[i].equals("ON"));
                    items.add(new SettingItemModel(3, i, cmdArray[i], values[i], cmdLocalStr, currentValueLocalStr, switchButton, true));
                }
                //文本跳转类型
                else if (("ON".equals(values[i]) || "OFF".equals(values[i])) && itemsTemp.length > 2) {
                    TextView textViewValue = creatTextView(mContext);
                    textViewValue.setText(currentValueLocalStr);
                    items.add(new SettingItemModel(2, i, cmdArray[i], values[i], cmdLocalStr, currentValueLocalStr, textViewValue, true));
                }
                //跳转类型
                else if (values[i] == null || values[i].equals("")) {
                    // A null or empty value has nothing to display, so the row carries no value
                    // view.
                    items.add(new SettingItemModel(1, i, cmdArray[i], values[i], cmdLocalStr, currentValueLocalStr, null, true));
                }
            }
        }
        return items;
    }

    /**
     * The switch wraps its content, has 5-pixel padding on every side and is created
     * non-clickable.
     */
    public static WeChatSwitchButton createSwitch(Context mContext, boolean isOpen) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        WeChatSwitchButton switchButton = new WeChatSwitchButton(mContext, isOpen);
        switchButton.setLayoutParams(lp);
        switchButton.setClickable(false);
        switchButton.setPadding(5, 5, 5, 5);
        return switchButton;
    }

    /**
     * This is the value label for text rows: it wraps its content and shows white 16 sp text.
     */
    public static TextView creatTextView(Context mContext) {
        TextView textViewValue = new TextView(mContext);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        textViewValue.setLayoutParams(lp);
        textViewValue.setTextColor(mContext.getResources().getColor(R.color.white));
        textViewValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        return textViewValue;
    }


    /**
     * context must be an IjkBaseActivity because of the cast below. If that activity is finishing,
     * no dialog is built and none of the listeners is ever called. The only button is the negative
     * one: it is labelled with R.string.cancel and receives mOnOkButtonClickListener. Picking an
     * entry calls itemListener, and the dialog then dismisses itself. The check mark appears only
     * when curSelected equals one of the entries.
     */
    public void showSelectItemDialog(Context context, String[] entries, String title, String curSelected, AdapterView.OnItemClickListener itemListener, DialogInterface.OnClickListener mOnOkButtonClickListener, DialogInterface.OnCancelListener mOnCancelListener) {
        Log.d("yunqi_debug", "showSelectItemDialog: " + curSelected);
        ShowItemDialog.Builder mDialog = new ShowItemDialog.Builder(context);
        mDialog.setTitle(title);
        mDialog.setNegativeButton(R.string.cancel, mOnOkButtonClickListener);
        mDialog.setCurSelected(curSelected);
        mDialog.setEntres(entries, itemListener);
        if (!((IjkBaseActivity) context).isFinishing()) {
            ShowItemDialog dialog = mDialog.create();
            dialog.setOnCancelListener(mOnCancelListener);
            dialog.show();
        } else {
            Log.d("yunqi_debug", "showSelectItemDialog: " + context.getClass().getSimpleName());
        }
    }
}
