/*
 * Shows the mode settings as a RecyclerView list, loading items on a worker thread, translating
 * their names and rebuilding the adapter through Handler messages 0 and 1. Tapping a row looks up
 * the command's supported values off the main thread, then opens a selection dialog on the main
 * thread. Values arriving as MessageEventModel events of type 3 update the row, toggle whether
 * ImageStabilize can be clicked, and trigger a reload. curFirstPosition restores the scroll
 * position across rebuilds, and IsBackFromDeviceSet reloads once after returning from
 * PreferDeviceActivityStr.
 */
package com.selnelor.dv.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.callario.xtugo.R;
import com.selnelor.dv.Event.DvDisconnectionEvent;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.ui.adapter.PreferRecyAdapter;
import com.selnelor.dv.ui.data.FileUtils;
import com.selnelor.dv.ui.data.SetDataUIUtils;
import com.selnelor.dv.ui.data.SetDataUtils;
import com.selnelor.dv.ui.model.MessageEventModel;
import com.selnelor.dv.ui.model.SettingItemModel;

import java.util.ArrayList;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PreferModelActivityStr extends BaseActivity {
    ImageView icBack;
    TextView modeSetTv;
    RecyclerView recyModel;
    TextView deviceSetTv;

    private ArrayList<SettingItemModel> list = new ArrayList<>();
    /**
     * Holds the latest load result; getList then points list at this same object.
     */
    private ArrayList<SettingItemModel> list1 = new ArrayList<>();
    private PreferRecyAdapter adapter;

    /**
     * The first visible row, recorded on each row tap, so initRecycle can scroll back to it after
     * a rebuild.
     */
    int curFirstPosition = 0;

    /**
     * Set when the device settings page is opened, so onResume reloads once on return and then
     * clears it.
     */
    private boolean IsBackFromDeviceSet = false;
    /**
     * Created on the main thread during construction, so handleMessage and its runOnUiThread calls
     * run there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initRecycle();
                        }
                    });
                    break;
                case 1:
                    recyModel.removeAllViews();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initRecycle();
                        }
                    });
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prefer_str);
        ButterKnife.bind(this);
        initToolBar();
        // The adapter only appears once the background load sends message 0.
        getList();
        EventBus.getDefault().register(this);
    }

    private void getList() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Runs on the worker thread. A null result is logged, and the list stays empty.
                list1 = SetDataUtils.getInstance().getModelSetData(PreferModelActivityStr.this);
                if (list1 != null) {
                    list.clear();
                    list = list1;
                    Log.d("5656321", "run:  -------替换语言----------  " + list1.size());
                    Locale locale = Locale.getDefault();
                    String language = locale.getLanguage();
                    FileUtils.getInstance().replaceItemName(list, language);
                    handler.sendEmptyMessage(0);
                } else {
                    Log.d("5656321", "run:  ----------------- list1空的 ");
                }

            }
        }.start();
    }


    private void initRecycle() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyModel.setLayoutManager(layoutManager);
        adapter = new PreferRecyAdapter(this, list);
        recyModel.setAdapter(adapter);
        // A rebuild restores the saved row when it is a valid non-zero index. For example, with 10
        // items a saved 4 scrolls there, while 0 or 10 leaves the list at the top.
        if (curFirstPosition > 0 && curFirstPosition <= (list.size()-1)){
            layoutManager.scrollToPositionWithOffset(curFirstPosition, 0);
            layoutManager.setStackFromEnd(true);
        }

        adapter.setOnItemClickListener(new PreferRecyAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final int position) {
                // Recorded before the dialog, because the event that follows a selection triggers
                // a rebuild that reads it.
                curFirstPosition = layoutManager.findFirstVisibleItemPosition();
               new Thread(){
                   @Override
                   public void run() {
                       super.run();
                       // The supported values are fetched off the main thread. A null result means
                       // no dialog is shown.
                       String[] itemValue = SetDataUtils.getInstance().getModelSupportParms(list.get(position).getCMDStr());
                       if (itemValue != null) {
                           runOnUiThread(new Runnable() {
                               @Override
                               public void run() {
                                   // The row position is passed along so the later selection can
                                   // be matched back to this row.
                                   SetDataUIUtils.getInstance().showSelectItemDialog(PreferModelActivityStr.this, itemValue, list.get(position).getItemName(), list.get(position).getCMDStr(), list.get(position).getCurrentValue(), position);
                               }
                           });
                       }
                   }
               }.start();

            }
        });

    }

    @Override
    protected void onResume() {
        // Reloads only when returning from the device settings page; a plain resume leaves the
        // list alone.
        super.onResume(); if (IsBackFromDeviceSet){
            UpdateRecy();
            IsBackFromDeviceSet = false;
        }
    }

    private void initToolBar() {
        icBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The title is the current mode string from G.dv.Strmode, translated for the default
        // locale's language.
        modeSetTv.setText(FileUtils.getInstance().changeStr(G.dv.Strmode,Locale.getDefault().getLanguage()));
        deviceSetTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before launching so the next onResume knows to reload.
                IsBackFromDeviceSet = true;
                startActivity(new Intent(PreferModelActivityStr.this, PreferDeviceActivityStr.class));
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread. A lost device connection closes the page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDvDisconnectionEvent(DvDisconnectionEvent dvDisconnectionEvent) {

        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEventModel messageModel) {
        // Only type-3 events are handled here; the device page handles type 4.
        if (messageModel.getMESSAGE_TYPE() != 3) {
            return;
        }
        final int position = messageModel.getPosition();
        String  msg = messageModel.getSelectValue();
        Log.d("yingxinquan4321", "onMessageEvent:  --------------   " + position + "     " + msg);

        SettingItemModel item = list.get(position);
        item.setCurrentValue(msg);
        // The raw value stays in currentValue; outValue is its translated form, shown in the new
        // TextView.
        item.setOutValue(FileUtils.getInstance().changeStr(msg,Locale.getDefault().getLanguage()));
        TextView textView = SetDataUtils.getInstance().creatTextView(this);

        textView.setText(item.getOutValue());
        item.setView(textView);

        /**
         * 如果模式设置里面的分辨率设置变化了。
         * Image Stabilize 的状态也要变化。
         * */
        boolean IsEnableClik = !(FileUtils.getInstance().changeStr2(item.getItemName(), "en").equals("Resolution")) || !(item.getCurrentValue().equals("720P100") || item.getCurrentValue().equals("720P200") || item.getCurrentValue().equals("1080P100") || item.getCurrentValue().equals("1080P200") || item.getCurrentValue().equals("720P120") || item.getCurrentValue().equals("720P240") || item.getCurrentValue().equals("1080P120") || item.getCurrentValue().equals("1080P240"));
        // IsEnableClik is false only when the changed item's English name is Resolution and its
        // value is one of the eight listed modes. For example, 1080P120 gives false and 1080P30
        // gives true. The first item whose English name is ImageStabilize receives that flag.
        for (int i = 0; i < list.size(); i++) {
            Log.d("45615323233333", "onMessageEvent:  -----------------   " + FileUtils.getInstance().changeStr2(list.get(i).getItemName(),"en"));
            if (FileUtils.getInstance().changeStr2(list.get(i).getItemName(), "en").equals("ImageStabilize")) {
                list.get(i).setEnableClick(IsEnableClik);
                break;
            }
        }
        // Reloads the list from SetDataUtils and rebuilds the adapter through message 1.
        UpdateRecy();

    }

    /**
     * Reloads the mode settings on a worker thread. If data comes back, it replaces list,
     * translates the names and sends message 1. A null load keeps the current list.
     */
    private void UpdateRecy() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                ArrayList<SettingItemModel> loaded = SetDataUtils.getInstance().getModelSetData(PreferModelActivityStr.this);
                if (loaded == null) {
                    return;
                }
                list = loaded;

                FileUtils.getInstance().replaceItemName(list, Locale.getDefault().getLanguage());
                handler.sendEmptyMessage(1);
            }
        }.start();

    }
}
