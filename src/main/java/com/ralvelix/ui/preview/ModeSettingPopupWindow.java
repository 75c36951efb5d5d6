/*
 * Shows a popup list of second-level settings for the current mode, marks the entry equal to the
 * current value as selected, and localizes every label through LanguageUtil. Picking an entry
 * dismisses the popup and sends the raw string at the same index of allItem to the preview
 * presenter. The request's success and failure callbacks do nothing.
 */
package com.ralvelix.ui.preview;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvelix.socket.AmbaRequestCallback;
import com.ralvelix.ui.LanguageUtil;
import com.callario.xtugo.R;
import com.selnelor.dv.ui.model.GeneralPopupItemMode;
import com.selnelor.dv.ui.weight.GeneralRecAdapter;
import com.selnelor.dv.ui.weight.rec.SpaceItemDecoration;
import com.selnelor.dv.ui.weight.rec.SwipeItemLayout;

import java.util.ArrayList;

public class ModeSettingPopupWindow extends PopupWindow {
    private String currentItem;
    private String[] allItem;
    private AmbaPreviewActivity ambaPreviewActivity;

    /**
     * allItem sets the order of the rows; currentItem is compared with the raw, unlocalized names.
     */
    public ModeSettingPopupWindow(AmbaPreviewActivity ambaPreviewActivity, String[] allItem, String currentItem) {
        this.ambaPreviewActivity = ambaPreviewActivity;
        this.allItem = allItem;
        this.currentItem = currentItem;
        initView();
    }

    private void initView() {
        View view = View.inflate(ambaPreviewActivity, R.layout.general_popupwindow, null);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#fafafa")));
        this.setContentView(view);
        // update applies the size, focus and background set above to the popup.
        this.update();
        ArrayList<GeneralPopupItemMode> modeList = new ArrayList<>();
        RecyclerView recyclerView = view.findViewById(R.id.recycler_pop);
        LinearLayoutManager oneLinearLayoutManager = new LinearLayoutManager(ambaPreviewActivity, LinearLayoutManager.VERTICAL, false);
        recyclerView.addOnItemTouchListener(new SwipeItemLayout.OnSwipeItemTouchListener(ambaPreviewActivity));
        recyclerView.setLayoutManager(oneLinearLayoutManager);
        recyclerView.addItemDecoration(new SpaceItemDecoration(0, 0, 0, 0));
        // Builds one row per element, in the same order, so an adapter position indexes allItem
        // directly. A null currentItem leaves no row selected.
        for (String message : allItem) {
            GeneralPopupItemMode popupItemMode = new GeneralPopupItemMode();
            if (message.equals(currentItem))
                popupItemMode.setSelect(true);
            popupItemMode.setItemName(LanguageUtil.getInstance().replaceLocaleString(message));
            modeList.add(popupItemMode);
        }
        GeneralRecAdapter modeRecAdapter = new GeneralRecAdapter(ambaPreviewActivity, modeList);
        // This loop compares the displayed, localized names with currentItem, so it marks only
        // rows whose localized name equals the raw current value; the chosen position plays no
        // part in it.
        modeRecAdapter.setOnItemSelectListener((position, ischeck) -> {
            dismiss();
            for (GeneralPopupItemMode popupItemMode : modeList) {
                if (popupItemMode.getItemName().equals(currentItem)) {
                    popupItemMode.setSelect(true);
                } else {
                    popupItemMode.setSelect(false);
                }
            }
            // Sends allItem[position] rather than the displayed name, so the presenter receives
            // the unlocalized value.
            ambaPreviewActivity.getAmbaPreviewPresenter().setCurrentModeSecondMenuItem(allItem[position], new AmbaRequestCallback() {


                @Override
                public void success() {

                }

                @Override
                public void failure() {

                }
            });
        });
        recyclerView.setAdapter(modeRecAdapter);

    }

}
