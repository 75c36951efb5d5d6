/*
 * Shows the device settings as a RecyclerView list, loading the items on a worker thread and
 * translating their names to the current language first. A Handler on the main thread turns
 * background results into UI work: what 0 builds the list, 1 clears and rebuilds it, and 2 redraws
 * one row. Row taps and switch toggles hand the change to SetDataUIUtils. New values come back
 * through its finish listener or as MessageEventModel events of type 4. A DvDisconnectionEvent
 * closes the page.
 */
package com.selnelor.dv.ui;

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
import com.selnelor.dv.ui.adapter.PreferDvRecyAdapter;
import com.selnelor.dv.ui.data.FileUtils;
import com.selnelor.dv.ui.data.SPUtils;
import com.selnelor.dv.ui.data.SetDataUIUtils;
import com.selnelor.dv.ui.data.SetDataUtils;
import com.selnelor.dv.ui.model.MessageEventModel;
import com.selnelor.dv.ui.model.SettingItemModel;
import com.selnelor.dv.ui.weight.WeChatSwitchButton;

import java.util.ArrayList;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PreferDeviceActivityStr extends BaseActivity {
    ImageView icBack;
    TextView modeSetTv;
    TextView deviceSetTv;
    RecyclerView recyDevice;
    /**
     * Backing data for the adapter. Loader threads replace it wholesale, and every row position
     * from the adapter, the listeners and the events indexes into it.
     */
    private ArrayList<SettingItemModel> list = new ArrayList<>();
    /**
     * Created by initRecycle, so the row-refresh paths (message 2 and type-4 events) depend on
     * that having run.
     */
    private PreferDvRecyAdapter adapter;


    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and the runOnUiThread calls inside execute at once.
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
                    // Drops the current row views before initRecycle installs a fresh adapter over
                    // the reloaded list.
                    recyDevice.removeAllViews();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initRecycle();
                        }
                    });
                    break;
                case 2:
                    // The position comes from the bundle filled by the finish listener in
                    // initRecycle.
                    int position = msg.getData().getInt("position");
                    adapter.notifyItemChanged(position);
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_str);
        // Must run before initToolBar, which uses icBack, modeSetTv and deviceSetTv as filled by
        // the generated binder.
        ButterKnife.bind(this);
        initToolBar();
        //从本地取得所有的信息，然后在ui上显示
        new Thread() {
            @Override
            public void run() {
                super.run();

                // Runs on the worker thread. A null result leaves the list empty, and no adapter
                // is ever built.
                ArrayList<SettingItemModel> list1 = SetDataUtils.getInstance().getDeviceSetData(PreferDeviceActivityStr.this);
                if (list1 != null) {
                    list.clear();
                    list = list1;

                    // Item names are rewritten in place for the language code of the default
                    // locale, such as "en", before anything is shown.
                    Locale locale = Locale.getDefault();
                    String language = locale.getLanguage();
                    FileUtils.getInstance().replaceItemName(list, language);
                    // Views may only be touched on the main thread, so building the list is handed
                    // to the handler.
                    PreferDeviceActivityStr.this.handler.sendEmptyMessage(0);
                }

            }
        }.start();
        // Paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);
    }

    private void initToolBar() {
        icBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        modeSetTv.setText(getResources().getString(R.string.device_setting));
        // INVISIBLE rather than GONE, so the hidden label still keeps its space in the toolbar.
        deviceSetTv.setVisibility(View.INVISIBLE);
    }

    /**
     * Each call makes a new vertical layout manager and adapter over the current list and attaches
     * listeners that act on the tapped row's position.
     */
    private void initRecycle() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyDevice.setLayoutManager(layoutManager);
        adapter = new PreferDvRecyAdapter(this, list);
        recyDevice.setAdapter(adapter);
        adapter.setOnItemClickListener(new PreferDvRecyAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final int position) {
                SettingItemModel mdoel = list.get(position);
                Log.d("4561532323", "onItemClick:  ----------????-------   "+mdoel.getType());
                // SetDataUIUtils is asked to set this item. The static finish listener registered
                // next writes the chosen value back into the row captured by position.
                SetDataUIUtils.getInstance().setDeviceData(PreferDeviceActivityStr.this, mdoel,PreferDeviceActivityStr.this);
                SetDataUIUtils.setOnSetFinishListener(new SetDataUIUtils.OnSetFinishListener() {
                    @Override
                    public void onItemClick(String value) {
                        list.get(position).setCurrentValue(value);
                        // currentValue keeps the raw value, while outValue holds its form
                        // translated for the current language, which is what the row displays.
                        list.get(position).setOutValue(FileUtils.getInstance().changeStr(value,Locale.getDefault().getLanguage()));
                        TextView textView2 = SetDataUtils.getInstance().creatTextView(PreferDeviceActivityStr.this);
                        textView2.setText(list.get(position).getOutValue());
                        // The row gets a freshly built TextView, and message 2 then has the
                        // adapter redraw only that position.
                        list.get(position).setView(textView2);
                        Message msg = new Message();
                        msg.what = 2;
                        Bundle bundle = new Bundle();
                        bundle.putInt("position", position);
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    }
                });

            }
        });
        adapter.setOnItemSwitchChangeListener(new PreferDvRecyAdapter.OnItemSwitchChangeListener() {
            @Override
            public void onItemClick(final int position, boolean isChecked) {
                Log.d("4561532323", "onItemClick:  -------------------   "+position+"     "+isChecked);
                if (isChecked) {
                    Log.d("4561532323", "onItemClick:  ------true----------  "+list.get(position).getCMDStr());
                    // The two time commands are not sent as ON/OFF. Their state is stored as a
                    // boolean preference, and switching one on also calls setNoValueDevice with
                    // code 1.
                    if (list.get(position).getCMDStr().equals("Time Set") || list.get(position).getCMDStr().equals("Auto Sync Time")) {
                        SPUtils.getInstance().putData(true, PreferDeviceActivityStr.this);
                        SetDataUIUtils.getInstance().setNoValueDevice(1, PreferDeviceActivityStr.this);
                    } else {
                        // Every other switch sends "ON" or "OFF" together with the row position.
                        SetDataUIUtils.getInstance().setDeviceSwtichData(list.get(position), "ON", PreferDeviceActivityStr.this,position);
                    }
                } else {
                    Log.d("4561532323", "onItemClick:  ------false----------  "+list.get(position).getCMDStr());
                    if (list.get(position).getCMDStr().equals("Time Set") || list.get(position).getCMDStr().equals("Auto Sync Time")) {
                        SPUtils.getInstance().putData(false, PreferDeviceActivityStr.this);
                    } else {
                        SetDataUIUtils.getInstance().setDeviceSwtichData(list.get(position), "OFF", PreferDeviceActivityStr.this,position);
                    }
                }
            }
        });


    }

    /**
     * Delivered on the main thread. A lost device connection closes the page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDvDisconnectionEvent(DvDisconnectionEvent dvDisconnectionEvent) {

        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Only type-4 events are handled. The row's current value is set from the event. For items of
     * any type other than 3, the row view is replaced by a switch whose state comes from the
     * value: "OFF" gives unchecked, while "ON" or any other string gives checked. Type-3 rows keep
     * their view and are not redrawn.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEventModel messageModel) {
        if (messageModel.getMESSAGE_TYPE() != 4) {
            return;
        }
        final int position = messageModel.getPosition();
        String  msg = messageModel.getSelectValue();
        Log.d("yingxinquan4321", "onMessageEvent:  --------------   " + position + "     " + msg+"     "+list.get(position).getType());

        SettingItemModel item = list.get(position);
        item.setCurrentValue(msg);
        if (item.getType() != 3) {
            final boolean isCheck = !msg.equals("OFF");
            WeChatSwitchButton button = SetDataUtils.getInstance().createSwitch(this, isCheck);//生成一个switchbutton,然后给list的view赋值
            list.get(position).setView(button);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Already on the main thread under ThreadMode.MAIN, so this runs immediately.
                    adapter.notifyItemChanged(position);
                }
            });
        }

    }

    /**
     * Reloads the device settings on a worker thread. If data comes back, it swaps in the new
     * list, translates it and sends message 1 to rebuild. A null load keeps the current list.
     */
    private void UpdateRecy() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                ArrayList<SettingItemModel> loaded = SetDataUtils.getInstance().getDeviceSetData(PreferDeviceActivityStr.this);
                if (loaded == null) {
                    return;
                }
                list = loaded;
                FileUtils.getInstance().replaceItemName(list,Locale.getDefault().getLanguage());
                handler.sendEmptyMessage(1);
            }
        }.start();

    }
}
