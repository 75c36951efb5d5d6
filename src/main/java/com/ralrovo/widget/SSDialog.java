/*
 * Static helpers build AlertDialogs from inflated layouts, and every one of them passes through
 * createSSDialog, which applies the ss_universal_dialog style, the outside-touch rule and an
 * optional cancel listener. Progress and tip dialogs are returned unshown, so the caller decides
 * when to show them; the message, file-info and list dialogs are shown at once. The list dialog
 * uses the nested adapter, where a single TYPE_SHOW_ITEM picks one row layout for the whole list.
 * Tapping a row dismisses the dialog and then hands the row's bean to the caller.
 */
package com.ralrovo.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.callario.xtugo.R;
import com.selnelor.dv.biz.ActionCamApp;
import com.selnelor.dv.ui.config.CameraParmeras;
import com.ralrovo.bean.SSListDialogRecycleItemBean;
import com.ralrovo.data.SSFileUtils;

import java.util.ArrayList;

public class SSDialog {
    public static final String TAG = "SSDialog";
    /**
     * Returns null when no view is given, so the callers here that go on to set listeners or call
     * show() rely on their layout inflating successfully. The cancel listener is attached only
     * when non-null; every caller in this class passes false for canceledOnTouchOutside.
     */
    public static AlertDialog createSSDialog(Context mContext, View view, boolean canceledOnTouchOutside, DialogInterface.OnCancelListener onCancelListener){
        if(view == null){
            return null;
        }

        // The style is applied as the Builder's theme, so every dialog made here shares that look.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.ss_universal_dialog);
        builder.setView(view);
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        if(onCancelListener != null){
            alertDialog.setOnCancelListener(onCancelListener);
        }
        return alertDialog;
    }

    /**
     * The spinner cannot be closed by touching outside, but back still cancels it, because a
     * Dialog is cancelable by default; that reaches onCancelListener. It is returned without being
     * shown.
     */
    public static AlertDialog createProgressDialog(Context mContext, DialogInterface.OnCancelListener onCancelListener){
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View view = layoutInflater.inflate(R.layout.layout_dialog_ss_progress,null,false);
        return createSSDialog(mContext, view,false, onCancelListener);
    }

    /**
     * Works the same as createProgressDialog, but inflates the layout variant that includes text.
     */
    public static AlertDialog createProgressDialogHasText(Context mContext, DialogInterface.OnCancelListener onCancelListener){
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View view = layoutInflater.inflate(R.layout.layout_dialog_ss_progress_text,null,false);
        return createSSDialog(mContext, view,false, onCancelListener);
    }

    /**
     * A two-button dialog with no cancel listener: Cancel only dismisses, while OK runs the
     * callback with the OK button as its view and then dismisses.
     */
    public static void showMessageTipDialog(Context mContext, String title, String message, View.OnClickListener onClickListener){
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View view = layoutInflater.inflate(R.layout.layout_dialog_ss_message_tip,null,false);
        TextView ss_dialog_title = view.findViewById(R.id.ss_dialog_title);
        TextView ss_dialog_message_tip_message = view.findViewById(R.id.ss_dialog_message_tip_message);
        Button ss_dialog_message_tip_cancel = (Button) view.findViewById(R.id.ss_dialog_message_tip_cancel);
        Button ss_dialog_message_tip_ok = view.findViewById(R.id.ss_dialog_message_tip_ok);

        ss_dialog_title.setText(title);
        ss_dialog_message_tip_message.setText(message);
        // The dialog is created after the texts are set, and the button lambdas capture this
        // reference.
        AlertDialog alertDialog = createSSDialog(mContext, view, false, null);
        ss_dialog_message_tip_cancel.setOnClickListener(v -> {
            if(alertDialog != null){
                alertDialog.dismiss();
            }
        });
        // The callback runs before dismiss(), so it still sees the dialog showing.
        ss_dialog_message_tip_ok.setOnClickListener(v -> {
            if(onClickListener != null){
                onClickListener.onClick(v);
            }
            alertDialog.dismiss();
        });

        alertDialog.show();
    }

    /**
     * Returned unshown, so the caller must call show(). The Cancel button uses dismiss(), which
     * does not fire OnCancelListener, so onCancelListener runs only on cancel paths such as the
     * back key.
     */
    public static AlertDialog showTipDialog(Context mContext, String title, String message, DialogInterface.OnCancelListener onCancelListener){
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View view = layoutInflater.inflate(R.layout.layout_dialog_ss_tip,null,false);
        TextView ss_dialog_title = view.findViewById(R.id.ss_dialog_title);
        TextView ss_dialog_tip_message = view.findViewById(R.id.ss_dialog_tip_message);
        Button ss_dialog_tip_cancel = (Button) view.findViewById(R.id.ss_dialog_tip_cancel);
        ss_dialog_title.setText(title);
        ss_dialog_tip_message.setText(message);
        AlertDialog alertDialog = createSSDialog(mContext, view,false, onCancelListener);
        ss_dialog_tip_cancel.setOnClickListener(v -> {
            if(alertDialog != null){
                alertDialog.dismiss();
            }
        });
        return alertDialog;
    }

    /**
     * Each of the four values is placed into its own string resource, which serves as a format
     * pattern with one argument; the dialog shows at once and closes only through its button or
     * the back key.
     */
    public static void showFileInfoDialog(Context mContext, String title, String name, String size, String create, String path, DialogInterface.OnCancelListener onCancelListener){
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View view = layoutInflater.inflate(R.layout.layout_dialog_ss_info,null,false);
        TextView ss_dialog_title = view.findViewById(R.id.ss_dialog_title);
        TextView ss_dialog_info_message_name = view.findViewById(R.id.ss_dialog_info_message_name);
        TextView ss_dialog_info_message_size = view.findViewById(R.id.ss_dialog_info_message_size);
        TextView ss_dialog_info_message_create = view.findViewById(R.id.ss_dialog_info_message_create);
        TextView ss_dialog_info_message_path = view.findViewById(R.id.ss_dialog_info_message_path);
        Button ss_dialog_info_cancel = view.findViewById(R.id.ss_dialog_info_cancel);
        ss_dialog_title.setText(title);
        // String.format uses the default locale, which only matters if a pattern contains
        // locale-sensitive conversions.
        ss_dialog_info_message_name.setText(String.format(mContext.getString(R.string.ss_file_info_name),name));
        ss_dialog_info_message_size.setText(String.format(mContext.getString(R.string.ss_file_info_size),size));
        ss_dialog_info_message_create.setText(String.format(mContext.getString(R.string.ss_file_info_create),create));
        ss_dialog_info_message_path.setText(String.format(mContext.getString(R.string.ss_file_info_path),path));
        AlertDialog alertDialog = createSSDialog(mContext, view,false, onCancelListener);
        ss_dialog_info_cancel.setOnClickListener(v -> {
            if(alertDialog != null){
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }

    /**
     * Builds a single-choice list. The dialog is shown only when the context is an Activity that
     * is not finishing; any other context builds it but never shows it. The item listener is
     * called without a null check, so callers must supply one.
     */
    public static void showListDialog(Context mContext, SSListDialogRecycleAdapter.TYPE_SHOW_ITEM type, String title, ArrayList<SSListDialogRecycleItemBean> recycleList, SSListDialogRecycleAdapter.OnSSDialogListItemClickListener onSSDialogListItemItemClickListener, DialogInterface.OnDismissListener onDismissListener){
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View view = layoutInflater.inflate(R.layout.layout_dialog_ss_list,null,false);

        TextView ss_dialog_title = view.findViewById(R.id.ss_dialog_title);
        Button ss_dialog_list_cancel = (Button) view.findViewById(R.id.ss_dialog_list_cancel);
        RecyclerView ss_dialog_list_recycle = (RecyclerView) view.findViewById(R.id.ss_dialog_list_recycle);
        // A default LinearLayoutManager stacks the rows vertically.
        ss_dialog_list_recycle.setLayoutManager(new LinearLayoutManager(mContext));
        SSListDialogRecycleAdapter ssListDialogRecycleAdapter = new SSListDialogRecycleAdapter(type, recycleList);
        ss_dialog_list_recycle.setAdapter(ssListDialogRecycleAdapter);

        ss_dialog_title.setText(title);
        AlertDialog alertDialog = createSSDialog(mContext, view,false, null);
        ss_dialog_list_cancel.setOnClickListener(v -> {
            if(alertDialog != null){
                alertDialog.dismiss();
            }
        });
        // Set directly, so a null argument leaves no dismiss listener; it fires for Cancel, row
        // taps and back alike.
        alertDialog.setOnDismissListener(onDismissListener);
        // Installed before show(), so rows bound at the first layout already get click handlers;
        // onBindViewHolder attaches a handler only when this listener is non-null. The dialog
        // closes first and the caller's listener receives the bean afterwards.
        ssListDialogRecycleAdapter.setOnSSDialogListItemClickListener((SSListDialogRecycleItemBean bean) ->{
            alertDialog.dismiss();
            onSSDialogListItemItemClickListener.onItemClick(bean);
        });
        // This guard keeps the dialog from being shown on a finishing Activity or on a context
        // that is not an Activity.
        if(mContext != null) {
            if (mContext instanceof Activity) {
                if (!((Activity) mContext).isFinishing()) {
                    alertDialog.show();
                }
            }
        }
    }

    /**
     * Keeps the caller's list reference rather than a copy, so later changes to that list need a
     * notify call before the dialog shows them.
     */
    public static class SSListDialogRecycleAdapter extends RecyclerView.Adapter<SSListDialogRecycleAdapter.ViewHolder>{
        ArrayList<SSListDialogRecycleItemBean> showList = null;
        private TYPE_SHOW_ITEM type;
        public SSListDialogRecycleAdapter(TYPE_SHOW_ITEM type, ArrayList<SSListDialogRecycleItemBean> list) {
            this.type = type;
            showList = list;
        }

        /**
         * Ordinals serve as view types (SETTING 0, FILE_OPERATE 1), and getItemViewType returns
         * the same one for every row.
         */
        public enum TYPE_SHOW_ITEM {
            SETTING, FILE_OPERATE
        }

        @NonNull
        @Override
        public SSListDialogRecycleAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Only FILE_OPERATE gets the operate layout; any other view type falls back to the
            // setting layout.
            if(viewType == TYPE_SHOW_ITEM.FILE_OPERATE.ordinal()){
                return new OperateViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_ss_list_dialog_recycle_operate_item, parent, false));
            }else{
                return new SettingViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_ss_list_dialog_recycle_setting_item, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(@NonNull SSListDialogRecycleAdapter.ViewHolder holder, int position) {
            // The handler is reattached on every bind, and it looks up the bean at the bound
            // position when the row is clicked.
            if(onSSDialogListItemClickListener != null){
                holder.itemView.setOnClickListener(v -> onSSDialogListItemClickListener.onItemClick(showList.get(position)));
            }
            SSListDialogRecycleItemBean bean = showList.get(position);
            // Setting rows show a check mark when bean.isbSelected() is true. INVISIBLE keeps the
            // mark's space so names stay aligned, and the name passes through
            // SSFileUtils.changeStr before display.
            if(holder instanceof SettingViewHolder){
                SettingViewHolder settingViewHolder = (SettingViewHolder)holder;
                if(bean != null){
                    if(bean.isbSelected()){
                        settingViewHolder.ss_list_dialog_recycle_setting_item_selected.setVisibility(View.VISIBLE);
                    }else{
                        settingViewHolder.ss_list_dialog_recycle_setting_item_selected.setVisibility(View.INVISIBLE);
                    }
                    String displayName = SSFileUtils.getInstance().changeStr(bean.getName());
                    settingViewHolder.ss_list_dialog_recycle_setting_item_name.setText(displayName);
                }
            }else if(holder instanceof OperateViewHolder){
                OperateViewHolder operateViewHolder = (OperateViewHolder) holder;
                // Operate rows show the raw name and pick an icon by comparing that name with the
                // localized ss_delete, ss_download and ss_file_info strings; a name that matches
                // none of them gets no icon set here.
                operateViewHolder.ss_list_dialog_recycle_operate_item_name.setText(bean.getName());
                // The current app type chooses between two parallel drawable sets for the same
                // three actions.
                if(CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_CADDX){
                    if(bean.getName().equals(ActionCamApp.getContext().getString(R.string.ss_delete))){
                        //trash
                        operateViewHolder.ss_list_dialog_recycle_operate_item_icon.setImageResource(R.drawable.pop_menu_icon_trash_caddx);
                    }else if(bean.getName().equals(ActionCamApp.getContext().getString(R.string.ss_download))){
                        //download
                        operateViewHolder.ss_list_dialog_recycle_operate_item_icon.setImageResource(R.drawable.pop_menu_icon_download_caddx);
                    }else if(bean.getName().equals(ActionCamApp.getContext().getString(R.string.ss_file_info))){
                        //detail
                        operateViewHolder.ss_list_dialog_recycle_operate_item_icon.setImageResource(R.drawable.pop_menu_icon_detail_caddx);
                    }
                }else{
                    // The default drawable set applies to every other app type.
                    if(bean.getName().equals(ActionCamApp.getContext().getString(R.string.ss_delete))){
                        //trash
                        operateViewHolder.ss_list_dialog_recycle_operate_item_icon.setImageResource(R.drawable.pop_menu_icon_trash);
                    }else if(bean.getName().equals(ActionCamApp.getContext().getString(R.string.ss_download))){
                        //download
                        operateViewHolder.ss_list_dialog_recycle_operate_item_icon.setImageResource(R.drawable.pop_menu_icon_download);
                    }else if(bean.getName().equals(ActionCamApp.getContext().getString(R.string.ss_file_info))){
                        //detail
                        operateViewHolder.ss_list_dialog_recycle_operate_item_icon.setImageResource(R.drawable.pop_menu_icon_detail);
                    }
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            // The result does not depend on position: one type for the whole list.
            return type.ordinal();
        }

        @Override
        public int getItemCount() {
            // A null list yields zero rows instead of an exception.
            return showList == null ? 0 : showList.size();
        }

        /**
         * A common base class lets the adapter hold both row kinds under one generic type.
         */
        public static class ViewHolder extends RecyclerView.ViewHolder {
            public ViewHolder(@NonNull View itemView) {
                super(itemView);
            }
        }

        /**
         * Views are looked up once per holder, so binding only sets text and visibility.
         */
        public static class SettingViewHolder extends ViewHolder {
            public TextView ss_list_dialog_recycle_setting_item_name;
            public ImageView ss_list_dialog_recycle_setting_item_selected;

            public SettingViewHolder(@NonNull View itemView) {
                super(itemView);
                ss_list_dialog_recycle_setting_item_name = (TextView) itemView.findViewById(R.id.ss_list_dialog_recycle_setting_item_name);
                ss_list_dialog_recycle_setting_item_selected = (ImageView) itemView.findViewById(R.id.ss_list_dialog_recycle_setting_item_selected);
            }
        }

        /**
         * Holds the icon and name views for file-operation rows.
         */
        public static class OperateViewHolder extends ViewHolder {
            public ImageView ss_list_dialog_recycle_operate_item_icon;
            public TextView ss_list_dialog_recycle_operate_item_name;

            public OperateViewHolder(@NonNull View itemView) {
                super(itemView);
                ss_list_dialog_recycle_operate_item_icon = (ImageView) itemView.findViewById(R.id.ss_list_dialog_recycle_operate_item_icon);
                ss_list_dialog_recycle_operate_item_name = (TextView) itemView.findViewById(R.id.ss_list_dialog_recycle_operate_item_name);

            }
        }

        /**
         * Null until set, and only rows bound after it is set receive click handlers.
         */
        private OnSSDialogListItemClickListener onSSDialogListItemClickListener;

        public void setOnSSDialogListItemClickListener(OnSSDialogListItemClickListener onSSDialogListItemClickListener) {
            this.onSSDialogListItemClickListener = onSSDialogListItemClickListener;
        }

        /**
         * Receives the bean of the tapped row.
         */
        public interface OnSSDialogListItemClickListener {
            public void onItemClick(SSListDialogRecycleItemBean bean);
        }
    }
}
