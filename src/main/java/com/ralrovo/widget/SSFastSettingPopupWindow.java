/*
 * A popup lists the allowed values for one setting and marks the current one. The two constructors
 * differ only in what a tap does. The first builds a set-parameter command with
 * SSCommandUtil.setCurParam, sends it through SSRequest.requestAsync and reports the outcome to
 * SSFastSettingCallback along with the chosen value. The second passes the command string, key and
 * value to SSFastSettingClickback. Neither constructor dismisses the popup when a value is picked,
 * so closing it is left to the caller or to an outside touch.
 */
package com.ralrovo.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.callario.xtugo.R;
import com.ralrovo.SSCommandUtil;
import com.ralrovo.bean.SSecondItemBean;
import com.ralrovo.data.SSFileUtils;
import com.ralrovo.util.SSRequest;

import java.util.List;

import okhttp3.Response;

public class SSFastSettingPopupWindow extends PopupWindow {
    /**
     * onSuccess also gets the chosen value, so the caller can update its state without parsing the
     * response.
     */
    public interface SSFastSettingCallback{
        public void onSuccess(Response response, String value);
        public void onFailure(Exception e);
    }

    public interface SSFastSettingClickback{
        public void onClick(String cmdString, String cmdKey, String cmdValue);
    }

    /**
     * sSecondItemBean must be non-null, because its item list and current value feed the adapter;
     * a null callback just drops the results.
     */
    public SSFastSettingPopupWindow(Context context, String cmdString, String cmdKey, SSecondItemBean sSecondItemBean, SSFastSettingCallback ssFastSettingCallback) {
        super(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_fast_setting_popup_view, null);
        RecyclerView ss_fast_setting_popup_recycle = (RecyclerView) contentView.findViewById(R.id.ss_fast_setting_popup_recycle);
        ss_fast_setting_popup_recycle.setLayoutManager(new LinearLayoutManager(context));
        SSFastSettingPopupListAdapter ssFastSettingPopupListAdapter = new SSFastSettingPopupListAdapter(sSecondItemBean.getItemList(), sSecondItemBean.getCurValue());
        ssFastSettingPopupListAdapter.setOnSettingItemClickListener((String value) ->{
            // Each tap creates a new request, so fast repeated taps send one request per tap.
            new SSRequest().setRequestCallback(new SSRequest.SSRequestCallback() {
                @Override
                public void onSuccess(Response response) {
                    if(ssFastSettingCallback != null) {
                        ssFastSettingCallback.onSuccess(response, value);
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    if(ssFastSettingCallback != null) {
                        ssFastSettingCallback.onFailure(e);
                    }
                }
            }).requestAsync(SSCommandUtil.setCurParam(cmdString, cmdKey, value));
        });
        ss_fast_setting_popup_recycle.setAdapter(ssFastSettingPopupListAdapter);

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A non-null background together with the focusable and outside-touchable settings lets a
        // touch outside the popup dismiss it.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFocusable(true);
        setOutsideTouchable(true);
        setAnimationStyle(R.style.PopupExpandAnimation);
    }

    /**
     * The clickback is called without a null check, so it must be supplied; no request is sent
     * here.
     */
    public SSFastSettingPopupWindow(Context context, String cmdString, String cmdKey, SSecondItemBean sSecondItemBean, SSFastSettingClickback ssFastSettingClickback) {
        super(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_fast_setting_popup_view, null);
        RecyclerView ss_fast_setting_popup_recycle = (RecyclerView) contentView.findViewById(R.id.ss_fast_setting_popup_recycle);
        ss_fast_setting_popup_recycle.setLayoutManager(new LinearLayoutManager(context));
        SSFastSettingPopupListAdapter ssFastSettingPopupListAdapter = new SSFastSettingPopupListAdapter(sSecondItemBean.getItemList(), sSecondItemBean.getCurValue());
        ssFastSettingPopupListAdapter.setOnSettingItemClickListener((String value) ->{
            ssFastSettingClickback.onClick(cmdString, cmdKey, value);
        });
        ss_fast_setting_popup_recycle.setAdapter(ssFastSettingPopupListAdapter);

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFocusable(true);
        setOutsideTouchable(true);
        setAnimationStyle(R.style.PopupExpandAnimation);
    }

    /**
     * A single row type: each row shows one value and marks whether it equals the current value.
     */
    public static class SSFastSettingPopupListAdapter extends RecyclerView.Adapter<SSFastSettingPopupListAdapter.ViewHolder> {
        private List<String> fastSettingItemList;
        private String currentValue;

        public SSFastSettingPopupListAdapter(List<String> fastSettingItemList, String currentValue) {
            this.fastSettingItemList = fastSettingItemList;
            this.currentValue = currentValue;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_fast_setting_popup_recycle_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull SSFastSettingPopupListAdapter.ViewHolder holder, int position) {
            String item = fastSettingItemList.get(position);
            // The raw item is what gets sent back on a tap; only the displayed text goes through
            // changeStr.
            holder.ss_fast_setting_popup_list_item_text.setText(SSFileUtils.getInstance().changeStr(item));
            // currentValue must be non-null. Example: with items A and B and current value B, only
            // the second row's mark is visible, and INVISIBLE keeps the gap on the other row.
            if(currentValue.equals(item)){
                holder.ss_fast_setting_popup_list_item_selected.setVisibility(View.VISIBLE);
            }else{
                holder.ss_fast_setting_popup_list_item_selected.setVisibility(View.INVISIBLE);
            }
            if(onSettingItemClickListener != null){
                // The lambda captures the item string itself, not the position.
                holder.itemView.setOnClickListener(v -> onSettingItemClickListener.onSettingItemClick(item));
            }
        }

        @Override
        public int getItemCount() {
            // A null item list shows an empty popup rather than throwing.
            return fastSettingItemList == null ? 0 : fastSettingItemList.size();
        }

        public static class ViewHolder extends RecyclerView.ViewHolder{
            public TextView ss_fast_setting_popup_list_item_text;
            public ImageView ss_fast_setting_popup_list_item_selected;
            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                ss_fast_setting_popup_list_item_text = (TextView) itemView.findViewById(R.id.ss_fast_setting_popup_list_item_text);
                ss_fast_setting_popup_list_item_selected = (ImageView) itemView.findViewById(R.id.ss_fast_setting_popup_list_item_selected);
            }
        }

        /**
         * Both constructors set this before setAdapter, so every bound row receives a click
         * handler.
         */
        private OnSettingItemClickListener onSettingItemClickListener;
        public void setOnSettingItemClickListener(OnSettingItemClickListener onSettingItemClickListener) {
            this.onSettingItemClickListener = onSettingItemClickListener;
        }
        public interface OnSettingItemClickListener {
            public void onSettingItemClick(String selectedValue);
        }
    }
}
