/*
 * Builds a popup that lets the user pick a work mode from one of two categories, "video" and
 * "photo", each given as a list of mode strings in the map passed in. The constructor picks the
 * starting category by checking whether the current mode is in the video list. It fills a
 * RecyclerView adapter with that category and marks the matching tab, and tapping a tab swaps the
 * adapter's list through selectModeType. Tapping a row other than the adapter's current mode
 * either sends a set-work-mode request and forwards its callbacks, or just reports the choice,
 * depending on the constructor used.
 */
package com.ralrovo.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.callario.xtugo.R;
import com.ralrovo.SSCommandUtil;
import com.ralrovo.data.SSFileUtils;
import com.ralrovo.util.SSExchangeWorkMode;
import com.ralrovo.util.SSRequest;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Response;

/**
 * 模式选择视图
 * 包含了视频模式和拍摄模式的选择
 */
public class SSModeSelectPopupWindow extends PopupWindow {
    /**
     * Selection markers under the two category tabs; selectModeType shows one and hides the other.
     */
    private View video_selected, photo_selected;
    /**
     * Mode lists keyed by "video" and "photo"; the video entry must be present, because both
     * constructors call contains on it directly.
     */
    private HashMap<String, ArrayList<String>> allWorkMode;
    /**
     * Shared by both constructors, the tab handlers and updateCurWorkMode, so list swaps and
     * highlight changes all go through this one adapter.
     */
    private SSModeSelectPopupListAdapter adapter;

    public SSModeSelectPopupWindow(Context context, String currentWorkMode, HashMap<String, ArrayList<String>> allWorkMode, SSModeSelectCallback modeSelectRequestLis) {
        super(context);
        this.allWorkMode = allWorkMode;
        View rootView = LayoutInflater.from(context).inflate(R.layout.layout_mode_select_popup_view, null, false);
        LinearLayout video = rootView.findViewById(R.id.layout_ss_mode_select_popup_video);
        video_selected = rootView.findViewById(R.id.layout_ss_mode_select_popup_video_selected);
        LinearLayout photo = rootView.findViewById(R.id.layout_ss_mode_select_popup_photo);
        photo_selected = rootView.findViewById(R.id.layout_ss_mode_select_popup_photo_selected);

        RecyclerView modeList = rootView.findViewById(R.id.layout_ss_mode_select_popup_list);
        modeList.setLayoutManager(new LinearLayoutManager(context));
        // A mode not found in the video list is treated as photo, even if the photo list lacks it
        // too; with video ["a","b"] and current "c", the photo list is shown and no row is
        // highlighted unless that list holds "c".
        boolean isCurrentModeVideo = allWorkMode.get("video").contains(currentWorkMode);
        //获取同主模式下的所有混合模式,分列表显示
        adapter = new SSModeSelectPopupListAdapter(currentWorkMode, isCurrentModeVideo ? allWorkMode.get("video") : allWorkMode.get("photo"));
        modeList.setAdapter(adapter);
        adapter.setOnModeItemClickListener(modeType -> {
            // Tapping the active mode does nothing, so no request is sent for it. The check uses
            // the adapter's current mode, which keeps its opening value until setCurrentMode is
            // called, so after a switch the old mode is still the one skipped.
            if (modeType.equals(adapter.currentMode)) {
                return;
            }
            // Each tap builds a new request and forwards its three callbacks to the caller;
            // onSuccess also passes the tapped mode so the caller knows which mode the response
            // belongs to.
            new SSRequest().setRequestCallback(new SSRequest.SSRequestCallback() {
                @Override
                public void onSuccess(Response response) {
                    modeSelectRequestLis.onSuccess(response, modeType);
                }

                @Override
                public void onFailure(Exception e) {
                    modeSelectRequestLis.onFailure(e);

                }

                @Override
                public void startRequest() {
                    modeSelectRequestLis.startRequest();
                }
            }, true).requestAsync(SSCommandUtil.setCurWorkMode(modeType));
        });
        //先选中当前模式的类型
        selectModeType(video_selected, photo_selected, isCurrentModeVideo);

        // Switching tabs only swaps the listed modes and leaves the current mode as it is, so the
        // other category shows no highlighted row unless it holds that mode.
        video.setOnClickListener(v -> {
            selectModeType(video_selected, photo_selected, true);
        });
        photo.setOnClickListener(v -> {
            selectModeType(video_selected, photo_selected, false);
        });

        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // With a transparent background, only the inflated layout is drawn, with no default window
        // frame around it.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setFocusable(true); // PopupWindow获得焦点，这样可以接收到外部点击事件
        setOutsideTouchable(true); // 设置可以产生外部点击事件

        setAnimationStyle(R.style.PopupScaleAnimation); // 设置动画
    }


    /**
     * Same layout and tab behaviour as the request-sending constructor, but a tapped mode goes
     * straight to onSelect and no request is made, leaving any mode change to the caller.
     */
    public SSModeSelectPopupWindow(Context context, String currentWorkMode, HashMap<String, ArrayList<String>> allWorkMode, SSModeSelectLis modeSelectRequestLis) {
        super(context);
        this.allWorkMode = allWorkMode;
        View rootView = LayoutInflater.from(context).inflate(R.layout.layout_mode_select_popup_view, null, false);
        LinearLayout video = rootView.findViewById(R.id.layout_ss_mode_select_popup_video);
        video_selected = rootView.findViewById(R.id.layout_ss_mode_select_popup_video_selected);
        LinearLayout photo = rootView.findViewById(R.id.layout_ss_mode_select_popup_photo);
        photo_selected = rootView.findViewById(R.id.layout_ss_mode_select_popup_photo_selected);
        RecyclerView modeList = rootView.findViewById(R.id.layout_ss_mode_select_popup_list);
        modeList.setLayoutManager(new LinearLayoutManager(context));
        boolean isCurrentModeVideo = allWorkMode.get("video").contains(currentWorkMode);
        //获取同主模式下的所有混合模式,分列表显示
        adapter = new SSModeSelectPopupListAdapter(currentWorkMode, isCurrentModeVideo ? allWorkMode.get("video") : allWorkMode.get("photo"));
        modeList.setAdapter(adapter);
        adapter.setOnModeItemClickListener(modeType -> {
            if (modeType.equals(adapter.currentMode)) {
                return;
            }
            modeSelectRequestLis.onSelect(modeType);
        });
        //选中当前模式的类型
        selectModeType(video_selected, photo_selected, isCurrentModeVideo);

        video.setOnClickListener(v -> {
            selectModeType(video_selected, photo_selected, true);
        });
        photo.setOnClickListener(v -> {
            selectModeType(video_selected, photo_selected, false);
        });

        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setFocusable(true); // PopupWindow获得焦点，这样可以接收到外部点击事件
        setOutsideTouchable(true); // 设置可以产生外部点击事件

        setAnimationStyle(R.style.PopupScaleAnimation); // 设置动画
    }

    /**
     * The hidden marker is made INVISIBLE rather than GONE, so it keeps its space and the tabs do
     * not shift. If allWorkMode is null, only the markers change and the list keeps its rows.
     */
    private void selectModeType(View videoSelected, View photoSelected, boolean isVideo) {
        videoSelected.setVisibility(isVideo ? View.VISIBLE : View.INVISIBLE);
        photoSelected.setVisibility(isVideo ? View.INVISIBLE : View.VISIBLE);
        if (allWorkMode != null) {
            adapter.updateModeType(isVideo ? allWorkMode.get("video") : allWorkMode.get("photo"));
        }

    }

    /**
     * 更新当前工作模式的标记,并切换到该模式所属的类别
     *
     * @param currentWorkMode
     */
    @Deprecated
    public void updateCurWorkMode(String currentWorkMode) {
        //刷新列表
        if (null != adapter) {
            // Moves the highlight and rebinds the rows; from here on, taps on this mode are
            // ignored by the guard in the click handler.
            adapter.setCurrentMode(currentWorkMode);
        }
        //刷新列表类别
        boolean isCurrentModeVideo = allWorkMode.get("video").contains(currentWorkMode);
        if (allWorkMode != null && adapter != null)
            adapter.updateModeType(isCurrentModeVideo ? allWorkMode.get("video") : allWorkMode.get("photo"));
        // Both markers are set in the constructors, so this check holds for any popup built by
        // them.
        if (video_selected != null & photo_selected != null) {
            selectModeType(video_selected, photo_selected, isCurrentModeVideo);
        }
    }

    /**
     * Lists the modes of one category, marks the row equal to currentMode and reports row taps to
     * a single listener; the list is replaced whole through updateModeType rather than edited.
     */
    public static class SSModeSelectPopupListAdapter extends RecyclerView.Adapter<SSModeSelectPopupListAdapter.ViewHolder> {
        private String currentMode;
        private ArrayList<String> type_mode_list;
        private OnModeItemClickListener onModeItemClickListener;

        public void setOnModeItemClickListener(OnModeItemClickListener onModeItemClickListener) {
            this.onModeItemClickListener = onModeItemClickListener;
        }

        public void setCurrentMode(String currentMode) {
            this.currentMode = currentMode;
            this.notifyDataSetChanged();
        }

        /**
         * A null list is accepted and shows no rows, because getItemCount reports zero for it.
         */
        public SSModeSelectPopupListAdapter(String mode, ArrayList<String> type_mode_list) {
            this.currentMode = mode;
            this.type_mode_list = type_mode_list;
        }

        /**
         * notifyDataSetChanged rebinds every row, so the highlight and the click targets follow
         * the new list.
         */
        public void updateModeType(ArrayList<String> type_mode_list) {
            this.type_mode_list = type_mode_list;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_mode_select_popup_list_item, parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // A row gets the marker when its mode equals currentMode; equals is case sensitive, so
            // "Video" and "video" count as different modes.
            String modeType = type_mode_list.get(position);
            if (modeType.equals(currentMode)) {
                holder.layout_ss_select_popup_list_item_selected.setVisibility(View.VISIBLE);
            } else {
                holder.layout_ss_select_popup_list_item_selected.setVisibility(View.GONE);
            }
            // The label and icon are both looked up from the mode string, through SSFileUtils and
            // SSExchangeWorkMode.
            holder.layout_ss_select_popup_list_item_text.setText(SSFileUtils.getInstance().changeStr(modeType));
            holder.layout_ss_select_popup_list_item_icon.setImageResource(SSExchangeWorkMode.workModeToResId(modeType));

            // The listener field is read when the row is tapped, so a listener set after binding
            // still receives the click.
            holder.itemView.setOnClickListener(v -> {
                if (onModeItemClickListener != null) {
                    onModeItemClickListener.onModeItemClick(type_mode_list.get(position));
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list yields zero rows instead of throwing.
            return type_mode_list == null ? 0 : type_mode_list.size();
        }

        /**
         * Holds the three row views, found once per inflated row, so binding does not search the
         * layout again.
         */
        public static class ViewHolder extends RecyclerView.ViewHolder {
            public ImageView layout_ss_select_popup_list_item_icon;
            public TextView layout_ss_select_popup_list_item_text;
            public ImageView layout_ss_select_popup_list_item_selected;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                layout_ss_select_popup_list_item_icon = itemView.findViewById(R.id.layout_ss_select_popup_list_item_icon);
                layout_ss_select_popup_list_item_text = itemView.findViewById(R.id.layout_ss_select_popup_list_item_text);
                layout_ss_select_popup_list_item_selected = itemView.findViewById(R.id.layout_ss_select_popup_list_item_selected);
            }
        }

        public interface OnModeItemClickListener {
            void onModeItemClick(String modeType);
        }
    }

    /**
     * 用于在点击某个模式后,发请求去设置当前工作模式,并获得相应的回调
     */
    public interface SSModeSelectCallback {
        /**
         * selectedMode is the tapped mode whose request produced this response.
         */
        void onSuccess(Response response, String selectedMode);

        void onFailure(Exception e);

        void startRequest();
    }

    /**
     * 点击某个模式后只回调所选模式,不发请求
     */
    public interface SSModeSelectLis {
        void onSelect(String selectedMode);
    }
}
