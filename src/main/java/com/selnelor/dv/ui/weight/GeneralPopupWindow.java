/*
 * Popup that lists string options in a vertical RecyclerView and lets the user pick one. The
 * constructor stores the options and the current value, then init builds the window and initView
 * fills a GeneralPopupItemMode list, marking entries equal to the current value. Picking an
 * unselected row updates the shared list, writes the choice into G.dv.modeConfig, refreshes
 * MainActivity, closes the popup and sends the value through HttpProxy on a new thread.
 */
package com.selnelor.dv.ui.weight;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.callario.xtugo.R;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.live.MainActivity;
import com.selnelor.dv.net.HttpProxy;
import com.selnelor.dv.ui.model.GeneralPopupItemMode;
import com.selnelor.dv.ui.weight.rec.SpaceItemDecoration;
import com.selnelor.dv.ui.weight.rec.SwipeItemLayout;

import java.util.ArrayList;

public class GeneralPopupWindow extends PopupWindow {

    private Context context;
    private String[] values;
    private String currentSelectValue;
    private RecyclerView recyclerView;
    private ArrayList<GeneralPopupItemMode> list = new ArrayList<>();
    private GeneralRecAdapter adapter;

    public GeneralPopupWindow(Context context, String[] values, String currentSelectValue) {
        this.context = context;
        this.values = values;
        this.currentSelectValue = currentSelectValue;
        // init must run after the fields are assigned, because initView reads values and
        // currentSelectValue.
        init();
    }

    private void init() {
        View inflate = View.inflate(context, R.layout.general_popupwindow, null);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // Focusable plus outside-touchable, together with a background drawable, lets a tap
        // outside the window dismiss it.
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.parseColor("#fafafa")));
        setContentView(inflate);
        update();
        initView(inflate);
    }

    private void initView(View view) {
        recyclerView = view.findViewById(R.id.recycler_pop);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.addOnItemTouchListener(new SwipeItemLayout.OnSwipeItemTouchListener(context));
        recyclerView.setLayoutManager(layoutManager);
        SpaceItemDecoration itemDecoration = new SpaceItemDecoration(0, 0, 0, 0);
        recyclerView.addItemDecoration(itemDecoration);
        // values must be non-null. Every entry equal to currentSelectValue is marked, so
        // duplicates would all show as selected, and a null currentSelectValue marks none.
        for (int i = 0; i < values.length; i++) {
            GeneralPopupItemMode mode = new GeneralPopupItemMode();
            if (values[i].equals(currentSelectValue)) {
                mode.setSelect(true);
            }
            mode.setItemName(values[i]);
            list.add(mode);
        }
        adapter = new GeneralRecAdapter(context, list);
        adapter.setOnItemSelectListener(new GeneralRecAdapter.OnItemSelectListener() {
            @Override
            public void onItemSelect(int postion, boolean select) {
                // select is false when the tapped row is already selected; in that case nothing
                // changes and the popup stays open.
                if (select) {
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).setSelect(false);
                    }
                    list.get(postion).setSelect(true);
                    G.dv.modeConfig.GeneralPurposeCurrentValue = list.get(postion).getItemName();
                    MainActivity.exchangeCurrentSecondValue();
                    // Only the tapped row is notified, and the popup closes on the next line.
                    adapter.notifyItemChanged(postion);
                    dismiss();
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            // The stored value and item name are sent after dismissal on a
                            // separate thread, so the popup closes without waiting. The boolean
                            // result is only logged.
                            if (HttpProxy.setModelPamarsStr(G.dv.modeConfig.GeneralPurposeCurrentValue, G.dv.modeConfig.GeneralPurposeItemName, 0)) {
                                Log.d("avbngscvx", "onItemSelect:  -----------------   设置成功");
                            } else {
                                Log.d("avbngscvx", "onItemSelect:  -----------------   设置失败");

                            }
                        }
                    }.start();

                }
            }
        });
        recyclerView.setAdapter(adapter);

    }


}
