package com.selnelor.dv.live;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callario.xtugo.R;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.net.HttpProxy;
import com.selnelor.dv.ui.BaseActivity;
import com.selnelor.dv.ui.config.CameraParmeras;
import com.selnelor.dv.ui.data.FileUtils;
import com.selnelor.dv.ui.weight.GeneralPopupWindow;
import java.util.Locale;
import java.util.TreeMap;

/**
 * 实况主界面
 */
public class MainActivity extends BaseActivity {

    //capture菜单
    private RelativeLayout layoutSetCapture;

    private final MsgHandler handler = new MsgHandler(this);

    //全屏延时器
    private FullScreenTask fullScreenTask = null;

    private PopupWindow mWindow = null;
    //Capture菜单对应信息显示位置
    private TextView tvCaptureInfo;

    // ----------------------------- Capture菜单 --------------------------------//
    //capture相关项的设置，点击capture按钮调用
    class CaptureSettingListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Stops the pending full-screen switch while the menu is open. onDismiss re-arms it
            // through resetFullScreenTask.
            handler.removeCallbacks(fullScreenTask);
            hidePopwinMenu(3);
            // New-app devices describe the choice as a comma-separated GeneralPurposeValuesList
            // with a current value. Old-app devices are dispatched on Nomode instead.
            if (CameraParmeras.IsNewAPP) {
                //新项目使用通用弹窗
                if (G.dv.modeConfig.GeneralPurposeValuesList != null
                        && (G.dv.Strmode.equals(CameraParmeras.Burst) | G.dv.Strmode.equals(CameraParmeras.NewBurst) | G.dv.Strmode.equals(CameraParmeras.PhotoLapse) | G.dv.Strmode.equals(CameraParmeras.NewPhotoLapse)
                        | G.dv.Strmode.equals(CameraParmeras.NewNightTimeLapsePhoto) | G.dv.Strmode.equals(CameraParmeras.TimerPhoto) | G.dv.Strmode.equals(CameraParmeras.NewTimerPhoto) | G.dv.Strmode.equals(CameraParmeras.VideoLapse)
                        | G.dv.Strmode.equals(CameraParmeras.NewTimeLapseVideo) | G.dv.Strmode.equals(CameraParmeras.NewQuickStories) | G.dv.Strmode.endsWith(CameraParmeras.NewLapseBurst))) {
                    mWindow = new GeneralPopupWindow(MainActivity.this,
                            G.dv.modeConfig.GeneralPurposeValuesList.split(","),
                            G.dv.modeConfig.GeneralPurposeCurrentValue);
                }
            } else {
                // 1 and 11 both use the time menu, with the timer countdown and the timelapse
                // interval respectively. 10 uses burst and 22 uses record timelapse.
                switch (G.dv.Nomode) {
                    case 1:
                        mWindow = new PopupWindowTime(MainActivity.this, G.dv.prefer.timerCountDown);
                        break;
                    case 10:
                        mWindow = new PopupWindowBurst(MainActivity.this, G.dv.prefer.burstTime, G.dv.prefer.burstCount);
                        break;
                    case 11:
                        mWindow = new PopupWindowTime(MainActivity.this, G.dv.prefer.timelapseInterval);
                        break;
                    case 22:
                        mWindow = new PopupWindowRecordTimelapse(MainActivity.this, G.dv.prefer.recordTimelapse);
                        break;
                }
            }
            if (mWindow != null) {
                mWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    //弹窗关闭时重置全屏延时任务
                    @Override
                    public void onDismiss() {
                        Log.d("MainActivity", "PopupWindow onDismiss()");
                        resetFullScreenTask();
                        if (G.dv.Strmode.equals(CameraParmeras.NewQuickStories)) {//快速故事 QuickStories
                            // Posted to the main looper so tvCaptureInfo is changed on the UI
                            // thread. It runs one second after the menu closes.
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // 刷新"快速故事"模式下Capture信息显示，与当前选中值保持一致
                                    tvCaptureInfo.setText(FileUtils.getInstance().changeStr(G.dv.modeConfig.GeneralPurposeCurrentValue,
                                            Locale.getDefault().getLanguage()));
                                }
                            }, 1000);
                        }
                    }
                });
                // In landscape the menu opens to the right of the capture layout, offset by its
                // width and 32 px above the bottom. In portrait it drops down below it.
                if (getResources().getConfiguration().orientation
                        == Configuration.ORIENTATION_LANDSCAPE) {
                    mWindow.showAtLocation(layoutSetCapture, Gravity.LEFT | Gravity.BOTTOM,
                            layoutSetCapture.getWidth(), 32);
                } else {
                    mWindow.showAsDropDown(layoutSetCapture, 0, 0);
                }
            }
        }
    }

    //设置Timer相关项的内容
    class PopupWindowTime extends PopupWindow {
        /**
         * Menu of eight second values: 1, 3, 5, 10, 15, 30, 45 and 60. It is used for the timer
         * countdown and the photo timelapse interval.
         */
        private LinearLayout[] layoutTimeRows;

        private ImageView[] ivSelectedMarks;
        private TreeMap<String, Integer> map;
        private String[] values;
        private String valuesString;

        public PopupWindowTime(Context context, int current) {
            super(LayoutInflater.from(context).inflate(
                    R.layout.menu_time, null), LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT, true);
            View popupWindowView = getContentView();
            layoutTimeRows = new LinearLayout[8];
            ivSelectedMarks = new ImageView[8];
            // Maps the text of each second value to its row index in layoutTimeRows and
            // ivSelectedMarks, so the current value's check mark can be found.
            map = new TreeMap<String, Integer>();
            map.put("1", 0);
            map.put("3", 1);
            map.put("5", 2);
            map.put("10", 3);
            map.put("15", 4);
            map.put("30", 5);
            map.put("45", 6);
            map.put("60", 7);
            layoutTimeRows[0] = (LinearLayout) popupWindowView
                    .findViewById(R.id.layoutRowTime_1);
            layoutTimeRows[1] = (LinearLayout) popupWindowView
                    .findViewById(R.id.layoutRowTime_3);
            layoutTimeRows[2] = (LinearLayout) popupWindowView
                    .findViewById(R.id.layoutRowTime_5);
            layoutTimeRows[3] = (LinearLayout) popupWindowView
                    .findViewById(R.id.layoutRowTime_10);
            layoutTimeRows[4] = (LinearLayout) popupWindowView
                    .findViewById(R.id.layoutRowTime_15);
            layoutTimeRows[5] = (LinearLayout) popupWindowView
                    .findViewById(R.id.layoutRowTime_30);
            layoutTimeRows[6] = (LinearLayout) popupWindowView
                    .findViewById(R.id.layoutRowTime_45);
            layoutTimeRows[7] = (LinearLayout) popupWindowView
                    .findViewById(R.id.layoutRowTime_60);
            // The tag type must match the comparison used later. Strings are compared with equals
            // against the cleaned list entries and parsed back with Integer.parseInt on click.
            // Integers are compared with the old-app parsed value.
            if (CameraParmeras.IsNewAPP) {
                layoutTimeRows[0].setTag("1");
                layoutTimeRows[1].setTag("3");
                layoutTimeRows[2].setTag("5");
                layoutTimeRows[3].setTag("10");
                layoutTimeRows[4].setTag("15");
                layoutTimeRows[5].setTag("30");
                layoutTimeRows[6].setTag("45");
                layoutTimeRows[7].setTag("60");
            } else {
                layoutTimeRows[0].setTag(1);
                layoutTimeRows[1].setTag(3);
                layoutTimeRows[2].setTag(5);
                layoutTimeRows[3].setTag(10);
                layoutTimeRows[4].setTag(15);
                layoutTimeRows[5].setTag(30);
                layoutTimeRows[6].setTag(45);
                layoutTimeRows[7].setTag(60);

            }

            ivSelectedMarks[0] = (ImageView) popupWindowView
                    .findViewById(R.id.ivTime1Selected);
            ivSelectedMarks[1] = (ImageView) popupWindowView
                    .findViewById(R.id.ivTime3Selected);
            ivSelectedMarks[2] = (ImageView) popupWindowView
                    .findViewById(R.id.ivTime5Selected);
            ivSelectedMarks[3] = (ImageView) popupWindowView
                    .findViewById(R.id.ivTime10Selected);
            ivSelectedMarks[4] = (ImageView) popupWindowView
                    .findViewById(R.id.ivTime15Selected);
            ivSelectedMarks[5] = (ImageView) popupWindowView
                    .findViewById(R.id.ivTime30Selected);
            ivSelectedMarks[6] = (ImageView) popupWindowView
                    .findViewById(R.id.ivTime45Selected);
            ivSelectedMarks[7] = (ImageView) popupWindowView
                    .findViewById(R.id.ivTime60Selected);

            // The value list is read on a worker thread. A row becomes visible only when the
            // device list offers its value.
            new Thread() {
                @Override
                public void run() {
                    if (CameraParmeras.IsNewAPP) {
                        valuesString = G.dv.modeConfig.GeneralPurposeValuesList;
                    } else {
                        if (G.dv.Nomode == 11) {
                            valuesString = G.dv.modeConfig.multiTimelapseIntervalValues;
                        } else {
                            valuesString = G.dv.modeConfig.photoTimerTimeValues;
                        }
                    }
                    // With no value list the rows stay as inflated and values stays null.
                    if (null == valuesString) return;
                    values = valuesString.split(",");
                    // Each list entry is cleaned and then compared against the rows in order. The
                    // first row it matches becomes visible, and then the next entry is taken.
                    for (String value : values) {
                        for (LinearLayout layoutTimeRow : layoutTimeRows) {
                            // 去除时间数值中的S，并将1MIN换成60
                            value = value.replace("S", "");
                            // For example " 1MIN" becomes "60" and "10S" becomes "10", so the
                            // entry lines up with the row tags.
                            value = value.replace("1MIN", "60");
                            if (value.contains(" ")) {
                                value = value.replaceAll(" ", "");
                            }
                            if (CameraParmeras.IsNewAPP) {
                                if (value.equals(layoutTimeRow.getTag())) {
                                    layoutTimeRow.setVisibility(View.VISIBLE);
                                    break;
                                }
                            } else {
                                // A non-numeric entry makes parseInt throw. That ends this thread,
                                // and rows for later entries stay as laid out.
                                int index = Integer.parseInt(value);
                                if (index == (Integer) layoutTimeRow.getTag()) {
                                    layoutTimeRow.setVisibility(View.VISIBLE);
                                    break;
                                }
                            }
                        }
                    }
                }
            }.start();

            setOutsideTouchable(true);
            setTouchable(true);
            // A background drawable lets the window receive outside touches, so tapping outside
            // dismisses it.
            setBackgroundDrawable(new ColorDrawable(0));

            // current must be one of the eight map keys. Any other value gives a null index, and
            // unboxing it throws.
            ivSelectedMarks[map.get(Integer.toString(current))].setVisibility(View.VISIBLE);

            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row id gives the chosen seconds. An unknown id falls back to the value
                    // already stored for the current mode.
                    final int newTime;
                    switch (v.getId()) {
                        case R.id.layoutRowTime_1:
                            newTime = 1;
                            break;
                        case R.id.layoutRowTime_3:
                            newTime = 3;
                            break;
                        case R.id.layoutRowTime_5:
                            newTime = 5;
                            break;
                        case R.id.layoutRowTime_10:
                            newTime = 10;
                            break;
                        case R.id.layoutRowTime_15:
                            newTime = 15;
                            break;
                        case R.id.layoutRowTime_30:
                            newTime = 30;
                            break;
                        case R.id.layoutRowTime_45:
                            newTime = 45;
                            break;
                        case R.id.layoutRowTime_60:
                            newTime = 60;
                            break;
                        default:
                            if (G.dv.Nomode == 1) {
                                newTime = G.dv.prefer.timerCountDown;
                            } else {
                                newTime = G.dv.prefer.timelapseInterval;
                            }
                            break;
                    }
                    // In the old app, picking the value that is already set only closes the menu,
                    // and nothing is sent to the device.
                    if (!CameraParmeras.IsNewAPP) {
                        if (G.dv.Nomode == 11) {
                            if (newTime == G.dv.prefer.timelapseInterval) {
                                MainActivity.PopupWindowTime.this.dismiss();
                                return;
                            }
                        } else if (G.dv.Nomode == 1) {
                            if (newTime == G.dv.prefer.timerCountDown) {
                                MainActivity.PopupWindowTime.this.dismiss();
                                return;
                            }
                        }
                    }
                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            int result = -1;
                            if (CameraParmeras.IsNewAPP) {
                                String string = "";
                                for (int i = 0; i < values.length; i++) {
                                    // The first raw entry whose text contains the tag wins, so
                                    // list order decides between entries such as "1S" and "10S"
                                    // when the tag is "1".
                                    if (values[i].contains(v.getTag() + "")) {
                                        string = values[i];
                                        break;
                                    }
                                }
                                // Only timer and photo-lapse modes store a new preference here.
                                // Any other mode leaves result at -1.
                                if (G.dv.Strmode.equals(CameraParmeras.TimerPhoto) ||
                                        G.dv.Strmode.equals(CameraParmeras.NewTimerPhoto)) {
                                    if (HttpProxy.setModelPamarsStr(
                                            string,
                                            G.dv.modeConfig.GeneralPurposeItemName,
                                            0)) {
                                        // In the new app the tag is a String such as "10", so it
                                        // is parsed rather than cast.
                                        G.dv.prefer.timerCountDown = Integer.parseInt((String) v.getTag());
                                        result = 0;
                                    }
                                } else if (G.dv.Strmode.equals(CameraParmeras.PhotoLapse) || G.dv.Strmode.equals(CameraParmeras.NewPhotoLapse)) {
                                    if (HttpProxy.setModelPamarsStr(string,
                                            G.dv.modeConfig.GeneralPurposeItemName,
                                            0)) {
                                        G.dv.prefer.timelapseInterval = Integer.parseInt((String) v
                                                .getTag());
                                        result = 0;
                                    }
                                }
                            } else {
                                if (G.dv.Nomode == 11) {
                                    result = G.dv.setTimelapseInfo(newTime);
                                    if (result == 0) {
                                        G.dv.prefer.timelapseInterval = newTime;
                                    }
                                } else if (G.dv.Nomode == 1) {
                                    result = G.dv.setTimerInfo(newTime);
                                    if (result == 0) {
                                        G.dv.prefer.timerCountDown = newTime;
                                    }
                                }
                            }
                            // what 4 carries the outcome to MsgHandler on the UI thread. arg1 is 0
                            // on success and -1 or the device result otherwise.
                            Message msg = handler.obtainMessage();
                            msg.what = 4;
                            msg.arg1 = result;
                            handler.sendMessage(msg);
                        }
                    };
                    thread.start();
                    // The menu closes at once without waiting for the device reply. The dismiss
                    // listener then re-arms the full-screen task.
                    PopupWindowTime.this.dismiss();
                }
            };
            for (int i = 0; i < layoutTimeRows.length; i++) {
                layoutTimeRows[i].setOnClickListener(listener);
            }
        }
    }

    /**
     * Menu of ten record-timelapse values. The first row stands for half a second.
     */
    class PopupWindowRecordTimelapse extends PopupWindow {
        private LinearLayout[] layoutTimeRows;

        private ImageView[] ivSelectedMarks;
        private String[] values;

        public PopupWindowRecordTimelapse(Context context, int current) {
            super(LayoutInflater.from(context).inflate(
                    R.layout.menu_timelapse, null), LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT, true);
            View popupWindowView = getContentView();
            layoutTimeRows = new LinearLayout[10];
            ivSelectedMarks = new ImageView[10];
            layoutTimeRows[0] = (LinearLayout) popupWindowView
                    .findViewById(R.id.layoutRowTimelapse_0);
            layoutTimeRows[1] = (LinearLayout) popupWindowView
                    .findViewById(R.id.layoutRowTimelapse_1);
            layoutTimeRows[2] = (LinearLayout) popupWindowView
                    .findViewById(R.id.layoutRowTimelapse_2);
            layoutTimeRows[3] = (LinearLayout) popupWindowView
                    .findViewById(R.id.layoutRowTimelapse_3);
            layoutTimeRows[4] = (LinearLayout) popupWindowView
                    .findViewById(R.id.layoutRowTimelapse_5);
            layoutTimeRows[5] = (LinearLayout) popupWindowView
                    .findViewById(R.id.layoutRowTimelapse_10);
            layoutTimeRows[6] = (LinearLayout) popupWindowView
                    .findViewById(R.id.layoutRowTimelapse_15);
            layoutTimeRows[7] = (LinearLayout) popupWindowView
                    .findViewById(R.id.layoutRowTimelapse_30);
            layoutTimeRows[8] = (LinearLayout) popupWindowView
                    .findViewById(R.id.layoutRowTimelapse_45);
            layoutTimeRows[9] = (LinearLayout) popupWindowView
                    .findViewById(R.id.layoutRowTimelapse_60);
            if (CameraParmeras.IsNewAPP) {
                layoutTimeRows[0].setTag("0.5");
                layoutTimeRows[1].setTag("1");
                layoutTimeRows[2].setTag("2");
                layoutTimeRows[3].setTag("3");
                layoutTimeRows[4].setTag("5");
                layoutTimeRows[5].setTag("10");
                layoutTimeRows[6].setTag("15");
                layoutTimeRows[7].setTag("30");
                layoutTimeRows[8].setTag("45");
                layoutTimeRows[9].setTag("60");
            } else {
                // In the old app the first row carries 0, the same value kept in recordTimelapse
                // for that row, so a tag can be compared directly with the preference.
                layoutTimeRows[0].setTag(0);
                layoutTimeRows[1].setTag(1);
                layoutTimeRows[2].setTag(2);
                layoutTimeRows[3].setTag(3);
                layoutTimeRows[4].setTag(5);
                layoutTimeRows[5].setTag(10);
                layoutTimeRows[6].setTag(15);
                layoutTimeRows[7].setTag(30);
                layoutTimeRows[8].setTag(45);
                layoutTimeRows[9].setTag(60);
            }

            ivSelectedMarks[0] = (ImageView) popupWindowView
                    .findViewById(R.id.ivTimelapse0Selected);
            ivSelectedMarks[1] = (ImageView) popupWindowView
                    .findViewById(R.id.ivTimelapse1Selected);
            ivSelectedMarks[2] = (ImageView) popupWindowView
                    .findViewById(R.id.ivTimelapse2Selected);
            ivSelectedMarks[3] = (ImageView) popupWindowView
                    .findViewById(R.id.ivTimelapse3Selected);
            ivSelectedMarks[4] = (ImageView) popupWindowView
                    .findViewById(R.id.ivTimelapse5Selected);
            ivSelectedMarks[5] = (ImageView) popupWindowView
                    .findViewById(R.id.ivTimelapse10Selected);
            ivSelectedMarks[6] = (ImageView) popupWindowView
                    .findViewById(R.id.ivTimelapse15Selected);
            ivSelectedMarks[7] = (ImageView) popupWindowView
                    .findViewById(R.id.ivTimelapse30Selected);
            ivSelectedMarks[8] = (ImageView) popupWindowView
                    .findViewById(R.id.ivTimelapse45Selected);
            ivSelectedMarks[9] = (ImageView) popupWindowView
                    .findViewById(R.id.ivTimelapse60Selected);

            new Thread() {
                @Override
                public void run() {
                    String valuesString;
                    // Old-app devices list the video timelapse intervals, while new-app devices
                    // use the general value list.
                    if (!CameraParmeras.IsNewAPP) {//非新项目，IsNewAPP为false
                        valuesString = G.dv.modeConfig.videoTimelapseIntervalValues;
                    } else {//新项目，IsNewAPP为true
                        valuesString = G.dv.modeConfig.GeneralPurposeValuesList;
                    }
                    if (null == valuesString) return;
                    values = valuesString.split(",");
                    for (String value : values) {
                        for (LinearLayout layoutTimeRow : layoutTimeRows) {
                            if (value.contains(" ")) {
                                value = value.replaceAll(" ", "");
                            }
                            // Strips the seconds suffix so "30S" compares equal to the tag "30".
                            value = value.replaceAll("S", "");
                            if (CameraParmeras.IsNewAPP) {
                                String string = value.replace("S", "");
                                if (string.equals(layoutTimeRow.getTag())) {
                                    layoutTimeRow.setVisibility(View.VISIBLE);
                                    break;
                                }
                            } else {
                                int index = Integer.parseInt(value);
                                if (index == (Integer) layoutTimeRow.getTag()) {
                                    layoutTimeRow.setVisibility(View.VISIBLE);
                                    break;
                                }
                            }
                        }
                    }
                }
            }.start();
            // 点击外边可消失
            setOutsideTouchable(true);
            setTouchable(true);
            setBackgroundDrawable(new ColorDrawable(0));
            String strCurrent = current + "";
            for (int i = 0; i < ivSelectedMarks.length; i++) {
                // 标签可能是String或Integer，统一按字符串比较
                if (strCurrent.equals(String.valueOf(layoutTimeRows[i].getTag()))) {
                    ivSelectedMarks[i].setVisibility(View.VISIBLE);
                    break;
                }
            }
            View.OnClickListener listener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!CameraParmeras.IsNewAPP) {//非新项目，IsNewAPP为false
                        // Old-app tags are Integers, so the cast unboxes the stored seconds value.
                        final int newTime = (int) v.getTag();
                        // Picking the value that is already set only closes the menu.
                        if ((G.dv.Nomode == 22)
                                && (newTime == G.dv.prefer.recordTimelapse)) {
                            MainActivity.PopupWindowRecordTimelapse.this.dismiss();
                            return;
                        }
                        Thread thread = new Thread() {
                            @Override
                            public void run() {
                                int result = G.dv.setRecordTimelapseInfo(newTime);
                                if (result == 0) {
                                    G.dv.prefer.recordTimelapse = newTime;
                                }
                                Message msg = handler.obtainMessage();
                                msg.what = 4;
                                msg.arg1 = result;
                                handler.sendMessage(msg);
                            }
                        };
                        thread.start();
                    } else {//新项目，IsNewAPP为true
                        // Sends the full list entry back, since the device expects its own wording
                        // rather than the tag.
                        Thread thread = new Thread() {
                            @Override
                            public void run() {
                                String string = "";
                                for (int i = 0; i < values.length; i++) {
                                    if (values[i].contains(v.getTag() + "")) {
                                        string = values[i];
                                        break;
                                    }
                                }
                                // Unlike the timer menu, result starts at 0 here and becomes -1
                                // only when the request fails.
                                int result = 0;
                                if (HttpProxy.setModelPamarsStr(
                                        string,
                                        G.dv.modeConfig.GeneralPurposeItemName,
                                        0)) {
                                    // The row tagged "0.5" is stored as 0 because recordTimelapse
                                    // is an int. For example "0.5" gives 0 and "30" gives 30. This
                                    // matches the old-app tag 0 on the same row.
                                    int videoTimelapse = v.getTag().toString().equals("0.5") ? 0 : Integer.parseInt((String) v.getTag());
                                    G.dv.prefer.recordTimelapse = videoTimelapse;
                                } else {
                                    result = -1;
                                }
                                Message msg = handler.obtainMessage();
                                msg.what = 4;
                                msg.arg1 = result;
                                handler.sendMessage(msg);
                            }
                        };
                        thread.start();
                    }

                    PopupWindowRecordTimelapse.this.dismiss();
                }
            };
            for (int i = 0; i < layoutTimeRows.length; i++) {
                layoutTimeRows[i].setOnClickListener(listener);
            }
        }
    }
}
