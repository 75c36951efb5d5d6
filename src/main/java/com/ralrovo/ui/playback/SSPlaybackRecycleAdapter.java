/*
 * Shows remote playback files as a list of items, each with a thumbnail, video duration, download
 * status and an optional selection mark. Callers fill the list by replacing it with
 * updateThumbList or by appending pages with addThumbList, then call finishLoad. A thumbnail that
 * is already stored locally is loaded directly; otherwise loading is handed to
 * ILoadThumbnailCallBack, and setThumbPath later records where the file was saved. Selection is
 * stored on each bean and mirrored in bSelectFileList. Most refreshes are posted through
 * mainHandler, so background callers can trigger them.
 */
package com.ralrovo.ui.playback;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.callario.xtugo.R;
import com.selnelor.dv.ui.model.CameraInfors;
import com.ralrovo.bean.SSFileInfoBean;
import com.ralrovo.bean.SSRemoteFileInfo;
import com.ralrovo.callback.OnSSClickListener;
import com.ralrovo.util.CameraInforLocalDataUtils;
import com.ralrovo.util.SSFileUtil;
import com.ralrovo.widget.PlaybackImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SSPlaybackRecycleAdapter extends RecyclerView.Adapter<SSPlaybackRecycleAdapter.ViewHolder> {
    public static final String TAG = "SSPlaybackRecycleAdapter";
    /**
     * Runs notify calls and parts of binding on the main looper, whatever thread the caller is on.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnSSClickListener onSSClickListener;
    /**
     * Null until the first update or add; getItemCount reports 0 while it is null.
     */
    private ArrayList<SSFileInfoBean> fileInfoList;
    private ILoadThumbnailCallBack loadThumbnailCallBack;
    private final int imageWidthSize;
    private final int imageHeightSize;
    private final String type;
    /**
     * Payload tags that the payload overload of onBindViewHolder compares against each payload's
     * toString().
     */
    private static final String PAYLOAD_UPDATE_SELECT_STATE = "update_select_state";
    private static final String PAYLOAD_UPDATE_DOWNLOAD = "update_download";
    /**
     * Controls whether the selection icon is visible and whether a click toggles selection.
     */
    private boolean isOpenSelectMode = false;
    public boolean isAllSelect = false;
    /**
     * Selected beans; addToSelectList keeps each bean in it at most once.
     */
    private ArrayList<SSFileInfoBean> bSelectFileList;
    private Context context;

    public SSPlaybackRecycleAdapter(Context context, int imageWidthSize, int imageHeightSize, String type) {
        this.context = context;
        this.imageWidthSize = imageWidthSize;
        this.imageHeightSize = imageHeightSize;
        this.type = type;
        bSelectFileList = new ArrayList<>();
    }

    /**
     * Finds the first bean whose remote thumbnail path equals thunbPath and stores filePath as its
     * local thumbnail. It does not refresh the view, so the new path is used at the item's next
     * full bind. The lock also covers notifyDownloadState, but only that method's checks and post,
     * not the loop it posts.
     */
    public synchronized void setThumbPath(String filePath, String thunbPath) {
        if (fileInfoList == null) {
            return;
        }
        for (SSFileInfoBean fileInfoBean : fileInfoList) {
            if (fileInfoBean.getThumbPath().equals(thunbPath)) {
                fileInfoBean.setLocalThumbPath(filePath);
                break;
            }
        }
    }

    public void setOnSSClickListener(OnSSClickListener onSSClickListener) {
        this.onSSClickListener = onSSClickListener;
    }

    public void setLoadThumbnailCallBack(ILoadThumbnailCallBack loadThumbnailCallBack) {
        this.loadThumbnailCallBack = loadThumbnailCallBack;
    }

    public interface ILoadThumbnailCallBack {
        void callBack(String urlPath, String cachePath, int position, ImageView imageView);
    }

    /**
     * Keeps the given list itself rather than a copy, so clearData and delFile later change the
     * caller's list too.
     */
    public void updateThumbList(ArrayList<SSFileInfoBean> fileList) {
        fileInfoList = fileList;
        notifyAllDataInMainThread();
    }

    /**
     * Empties the list without notifying, so the view keeps stale rows until the next refresh.
     */
    public void clearData() {
        if (fileInfoList != null) {
            fileInfoList.clear();
        }
    }

    /**
     * For the one camera type checked here, addThumbList does not refresh as pages arrive. This
     * call reverses the gathered list and shows it in one refresh. For other types it only
     * refreshes again.
     */
    public void finishLoad() {
        CameraInfors cameraInfors = CameraInforLocalDataUtils.getInstance().getCameraInfors();
        if (cameraInfors != null && cameraInfors.getType().equals("H75N")) {
            if (fileInfoList != null) {
                Collections.reverse(fileInfoList);
            }
        }
        notifyAllDataInMainThread();
    }

    /**
     * Appends a page, creating the list on first use; a null page is ignored.
     */
    public void addThumbList(ArrayList<SSFileInfoBean> fileList) {
        if (fileList == null) {
            return;
        }
        if (fileInfoList == null) {
            fileInfoList = new ArrayList<>();
        }
        fileInfoList.addAll(fileList);
        CameraInfors cameraInfors = CameraInforLocalDataUtils.getInstance().getCameraInfors();
        if (cameraInfors == null || !cameraInfors.getType().equals("H75N")) {
            notifyAllDataInMainThread();
        }
    }

    /**
     * Removes the bean by equals and does not notify.
     */
    public void delFile(SSFileInfoBean fileInfoBean) {
        if (fileInfoList == null) {
            return;
        }
        fileInfoList.remove(fileInfoBean);
    }

    /**
     * Looks up the bean by equals and marks the stored copy as downloaded. Unlike most refreshes
     * here, the full refresh runs on the calling thread.
     */
    public void setDownloadState(SSFileInfoBean fileInfoBean) {
        if (fileInfoList == null) {
            return;
        }
        int index = fileInfoList.indexOf(fileInfoBean);
        if (index < 0) {
            return;
        }
        fileInfoList.get(index).setDownloaded(true);
        notifyDataSetChanged();
    }

    public boolean isOpenSelectMode() {
        return isOpenSelectMode;
    }

    /**
     * Each switch clears all selection. allItemSelect does nothing on a null or empty list, so the
     * explicit clear still empties bSelectFileList in that case.
     */
    public void setOpenSelectMode(boolean isOpenSelectMode) {
        this.isOpenSelectMode = isOpenSelectMode;
        allItemSelect(false);
        bSelectFileList.clear();
        notifyAllDataInMainThread();
    }

    public void notifyAllDataInMainThread() {
        mainHandler.post(() -> {
            notifyDataSetChanged();
        });
    }

    /**
     * Null input or a missing list returns at once; the match itself runs later on the main
     * thread.
     */
    public synchronized void notifyDownloadState(String path) {
        if (path == null) {
            return;
        }
        if (fileInfoList == null) {
            return;
        }
        mainHandler.post(() -> {
            // A short name ending in "s.MP4" or "s.mp4" loses the "s". For example, "clip01s.MP4"
            // becomes "clip01.MP4", so it matches the bean's file name. Only the first matching
            // item is marked and partly rebound.
            String name = SSFileUtil.pathShortName(path);
            if (name.contains("s.MP4")) {
                name = name.replace("s.MP4", ".MP4");
            }
            if (name.contains("s.mp4")) {
                name = name.replace("s.mp4", ".mp4");
            }
            for (int index = 0; index < fileInfoList.size(); index++) {
                SSFileInfoBean fileInfoBean = fileInfoList.get(index);
                if (fileInfoBean.getFileName().equals(name)) {
                    fileInfoBean.setDownloaded(true);
                    notifyItemChanged(index, PAYLOAD_UPDATE_DOWNLOAD);
                    break;
                }
            }
        });


    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // All items share one layout, so viewType is ignored.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_s_s_playback_recycle_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // No payload means a full rebind through the two-argument overload.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            // 按 payload 只刷新选中状态或下载状态
            SSFileInfoBean item = fileInfoList.get(position);
            for (int i = 0; i < payloads.size(); i++) {
                String tag = payloads.get(i).toString();
                if (tag.equals(PAYLOAD_UPDATE_SELECT_STATE)) {
                    holder.ss_playback_item_select_image.setImageResource(item.isbSelect() ?
                            R.drawable.icon_select : R.drawable.icon_un_select);
                } else if (tag.equals(PAYLOAD_UPDATE_DOWNLOAD)) {
                    // Only an original path ending in ".MP4", case-sensitive, gets its duration
                    // visibility and download label refreshed. Other files only have the duration
                    // hidden.
                    if (item.getOriginPath().endsWith(".MP4")) {
                        holder.ss_playback_recycle_item_time.setVisibility(item.getVideoTime() != null ? View.VISIBLE : View.INVISIBLE);
                        holder.ss_playback_recycle_item_download.setText(item.isDownloaded() ? context.getString(R.string.ss_downloaded) : context.getString(R.string.ss_not_downloaded));
                    } else {
                        holder.ss_playback_recycle_item_time.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        SSFileInfoBean fileInfoBean = fileInfoList.get(position);

        // Select icons are INVISIBLE rather than GONE, so the layout does not shift when selection
        // mode toggles.
        holder.ss_playback_item_select_image.setVisibility(isOpenSelectMode ? View.VISIBLE : View.INVISIBLE);
        // The play icon is shown only for the type strings "Video", "Normal" and "Emr".
        if (type.equals("Video") || type.equals("Normal") || type.equals("Emr")) {
            holder.ss_playback_recycle_item_play.setVisibility(View.VISIBLE);
        } else {
            holder.ss_playback_recycle_item_play.setVisibility(View.GONE);
        }
        String localThumbPath = fileInfoBean.getLocalThumbPath();
        if (localThumbPath != null) {
            SSFileUtil.loadImageIntoImageView(context, localThumbPath, holder.ss_playback_recycle_item_image);
        } else {
            String cachePath = fileInfoBean.getCachePath();
            // With no callback set, an item lacking a local thumbnail loads nothing. Otherwise the
            // callback receives the remote path, cache path, position and view, and does the
            // loading.
            if (loadThumbnailCallBack != null) {
                SSFileUtil.loadImageIntoImageView(context, "", holder.ss_playback_recycle_item_image);
                holder.ss_playback_recycle_item_image.setOriginalPath(fileInfoBean.getThumbPath());
                loadThumbnailCallBack.callBack(fileInfoBean.getThumbPath(), cachePath, position, holder.ss_playback_recycle_item_image);
            }
        }
        // Duration is shown only when it is known and the original path ends in ".MP4"; otherwise
        // it is hidden.
        mainHandler.post(() -> {
            if (fileInfoBean.getVideoTime() != null && fileInfoBean.getOriginPath().endsWith(".MP4")) {
                holder.ss_playback_recycle_item_time.setVisibility(View.VISIBLE);
                holder.ss_playback_recycle_item_time.setText(SSRemoteFileInfo.formatTime(fileInfoBean.getVideoTime()));
            } else {
                holder.ss_playback_recycle_item_time.setVisibility(View.INVISIBLE);
            }
            holder.ss_playback_recycle_item_download.setText(fileInfoBean.isDownloaded() ? context.getString(R.string.ss_downloaded) : context.getString(R.string.ss_not_downloaded));
        });
        holder.ss_playback_item_select_image.setImageResource(fileInfoBean.isbSelect() ?
                R.drawable.icon_select : R.drawable.icon_un_select);
        // The whole click handler, selection toggling included, needs a listener to be set. In
        // selection mode the bean is toggled, bSelectFileList updated and the row refreshed.
        // isAllSelect becomes true when the selected count equals the list size. The listener then
        // receives the item in either mode.
        holder.itemView.setOnClickListener(view -> {
            if (onSSClickListener != null) {
                if (isOpenSelectMode) {
                    fileInfoBean.setbSelect(!fileInfoBean.isbSelect());
                    updateSelectFileList(fileInfoBean.isbSelect(), fileInfoBean);
                    notifyItemChanged(position);
                    isAllSelect = bSelectFileList.size() == fileInfoList.size();

                }
                onSSClickListener.onClick(fileInfoList.get(position));

            }
        });
        // Returns true in every case, so a long press never also fires the click.
        holder.itemView.setOnLongClickListener(view -> {
            if (onSSClickListener != null) {
                onSSClickListener.onLongClick(fileInfoList.get(position));
            }
            return true;
        });
    }

    /**
     * Returns the live list, so the caller sees later selection changes and its own edits reach
     * the adapter.
     */
    public ArrayList<SSFileInfoBean> getbSelectFileList() {
        return bSelectFileList;
    }

    /**
     * Sets every bean and the selection list to the same state. The refresh uses the select
     * payload, so only the select icons are rebound.
     */
    public void allItemSelect(boolean isSelect) {
        if (fileInfoList != null && fileInfoList.size() > 0) {
            for (SSFileInfoBean fileInfoBean : fileInfoList) {
                fileInfoBean.setbSelect(isSelect);
                updateSelectFileList(isSelect, fileInfoBean);
            }
            isAllSelect = isSelect;
            mainHandler.post(() -> {
                notifyItemRangeChanged(0, getItemCount(), PAYLOAD_UPDATE_SELECT_STATE);
            });
        }
    }

    private void updateSelectFileList(boolean isSelect, SSFileInfoBean fileInfoBean) {
        if (isSelect) {
            addToSelectList(fileInfoBean);
        } else {
            removeFromSelectList(fileInfoBean);
        }
    }

    /**
     * A newly selected bean has its local path cleared; a bean already in the list is left
     * unchanged.
     */
    private void addToSelectList(SSFileInfoBean remoteFileInfo) {
        if (!bSelectFileList.contains(remoteFileInfo)) {
            remoteFileInfo.setLocalPath(null);
            bSelectFileList.add(remoteFileInfo);
        }
    }

    private void removeFromSelectList(SSFileInfoBean remoteFileInfo) {
        bSelectFileList.remove(remoteFileInfo);
    }


    @Override
    public int getItemCount() {
        return fileInfoList != null ? fileInfoList.size() : 0;
    }

    /**
     * Ids equal positions, so an item's id changes when items before it are removed or reordered.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches the five child views of the item layout so binding does not look them up again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public PlaybackImageView ss_playback_recycle_item_image;
        public TextView ss_playback_recycle_item_download;
        public TextView ss_playback_recycle_item_time;
        public ImageView ss_playback_item_select_image;
        public ImageView ss_playback_recycle_item_play;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ss_playback_recycle_item_image = itemView.findViewById(R.id.ss_playback_recycle_item_image);
            ss_playback_item_select_image = itemView.findViewById(R.id.ss_playback_item_select_image);
            ss_playback_recycle_item_download = itemView.findViewById(R.id.ss_playback_recycle_item_download);
            ss_playback_recycle_item_time = itemView.findViewById(R.id.ss_playback_recycle_item_time);
            ss_playback_recycle_item_play = itemView.findViewById(R.id.iv_play);
        }
    }
}
