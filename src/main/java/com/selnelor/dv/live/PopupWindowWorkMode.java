/*
 * Shows a focusable popup for picking the camera's work mode, built in one of two ways chosen by
 * CameraParmeras.IsNewAPP. In the old layout, fixed rows carry integer tags (group in the tens
 * digit, entry in the units digit). A tap on one either sends its code to G.dv.setWorkMode on a
 * worker thread or stores it in G.dv.Nomode, then closes the popup; setUiByWorkMode(int) lights
 * the matching check mark. In the list form, a RecyclerView shows video or photo model names from
 * CameraParmeras, and a tapped name is sent through HttpProxy.setCurrentWorkModel on a worker
 * thread. After such a send, the main-thread handler refreshes G.dv.modeConfig from
 * G.dv.getItemListName on another thread and then dismisses the popup.
 */
package com.selnelor.dv.live;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.callario.xtugo.R;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.live.adapter.CameraModelRecAdapter;
import com.selnelor.dv.live.mode.NewAppModelItem;
import com.selnelor.dv.net.HttpProxy;
import com.selnelor.dv.ui.config.CameraParmeras;
import com.selnelor.dv.ui.data.FileUtils;

import java.util.ArrayList;
import java.util.Locale;
import java.util.TreeMap;

public class PopupWindowWorkMode extends PopupWindow {
    private static final String TAG = "PopupWindowWorkMode";

    private Context mContext;
    private MainActivity mActivity;

    private TextView tvMasterModeVideo;
    private TextView tvMasterModePhoto;
    private TextView tvMasterModeMulti;
    private ImageView ivCircleForVideo, ivCircleForPhoto, ivCircleForMulti;

    private LinearLayout modeGroupVideo, modeGroupPhoto, modeGroupMulti;
    private LinearLayout slaveModePhotoSingle, slaveModePhotoTimer;
    private LinearLayout slaveModeMultiBurst, slaveModeMultiTimelapse, slaveModeMultiContinuous;
    private LinearLayout slaveModeVideoNormal, slaveModeVideoLoop, slaveModeVideoTimelapse, slaveModeVideoSlow, slaveModeQuickVideo;

    /**
     * Check marks for the old layout, one row per group indexed by the tens digit of a mode code:
     * 2 photo, 3 multi and 5 video entries. Only findViews fills them, and only when IsNewAPP is
     * false; otherwise every slot stays null.
     */
    private ImageView[][] imageMarksNo = { new ImageView[2], new ImageView[3], new ImageView[5] };
    private RelativeLayout videoTabLayout, photoTabLayout, multiTabLayout;
    private RecyclerView itemRecyclerView;
    private LinearLayout oldVersionLayout;

    /**
     * Backing data for the RecyclerView. The adapter is built over this same instance, so the
     * clear-and-refill calls below change what it shows once notifyDataSetChanged runs.
     */
    private ArrayList<NewAppModelItem> list = new ArrayList<>();
    private CameraModelRecAdapter adapter;

    /**
     * Created on the first showProgressDialog and reused for later shows; it is only touched
     * inside runnables posted to the main looper.
     */
    private AlertDialog loadingDialog;

    /**
     * Used with an integer mode code. The popup is focusable and sized to its content. mActivity
     * is assigned last, which works because only click callbacks read it, never initView or
     * setUiByWorkMode directly.
     */
    public PopupWindowWorkMode(Context context, int workMode, MainActivity activity) {
        super(LayoutInflater.from(context).inflate(R.layout.menu_work_mode, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mContext = context;
        initView();
        setUiByWorkMode(workMode);
        this.mActivity = activity;
    }

    /**
     * Used with the current model name and builds the RecyclerView list; it follows the same
     * construction order as the integer form.
     */
    public PopupWindowWorkMode(Context context, String currentModel, MainActivity activity) {
        super(LayoutInflater.from(context).inflate(R.layout.menu_work_mode, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mContext = context;
        initView();
        setUiByWorkMode(currentModel);
        this.mActivity = activity;
    }

    private void initView() {
        setOutsideTouchable(true);
        setTouchable(true);
        // PopupWindow needs a background drawable for outside taps to close it on older platform
        // releases; a transparent one keeps the layout's own look.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View contentView = getContentView();
        // findViews must run before setListener, which attaches to the views it looks up, and both
        // must finish before setUiByWorkMode reads the marks, groups and recycler.
        findViews(contentView);
        setListener();
    }

    /**
     * Group index follows the tens digit of a mode code: 0 photo, 1 multi, 2 video. All three
     * circles are hidden first, so only the chosen tab shows one. An index outside 0..2 leaves
     * every circle hidden and the groups as they were.
     */
    private void changeGroup(int idx) {
        ivCircleForPhoto.setVisibility(View.INVISIBLE);
        ivCircleForVideo.setVisibility(View.INVISIBLE);
        ivCircleForMulti.setVisibility(View.INVISIBLE);
        switch (idx) {
            case 0:
                modeGroupPhoto.setVisibility(View.VISIBLE);
                ivCircleForPhoto.setVisibility(View.VISIBLE);
                modeGroupMulti.setVisibility(View.GONE);
                modeGroupVideo.setVisibility(View.GONE);
                break;
            case 1:
                modeGroupPhoto.setVisibility(View.GONE);
                modeGroupMulti.setVisibility(View.VISIBLE);
                ivCircleForMulti.setVisibility(View.VISIBLE);
                modeGroupVideo.setVisibility(View.GONE);
                break;
            case 2:
                modeGroupPhoto.setVisibility(View.GONE);
                modeGroupMulti.setVisibility(View.GONE);
                modeGroupVideo.setVisibility(View.VISIBLE);
                ivCircleForVideo.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Uses its own ordering, 0 video and 1 photo, unlike changeGroup. Each case rebuilds the
     * shared list from the matching CameraParmeras array, flags the entry equal to G.dv.Strmode as
     * current, and notifies the adapter, so adapter must already be set. Any other index leaves
     * the list unchanged.
     */
    private void changeGroupStr(int idx) {
        ivCircleForPhoto.setVisibility(View.INVISIBLE);
        ivCircleForVideo.setVisibility(View.INVISIBLE);
        switch (idx) {
            case 0:
                modeGroupPhoto.setVisibility(View.GONE);
                ivCircleForPhoto.setVisibility(View.GONE);
                modeGroupVideo.setVisibility(View.VISIBLE);
                ivCircleForVideo.setVisibility(View.VISIBLE);
                removeAllList();
                addVideoList(G.dv.Strmode);
                Log.d("12131", "changeGroupStr:  ---------333--------   " + list.size());
                adapter.notifyDataSetChanged();
                break;
            case 1:
                modeGroupPhoto.setVisibility(View.VISIBLE);
                ivCircleForPhoto.setVisibility(View.VISIBLE);
                modeGroupVideo.setVisibility(View.GONE);
                ivCircleForVideo.setVisibility(View.GONE);
                removeAllList();
                addPhotoList(G.dv.Strmode);
                Log.d("12131", "changeGroupStr:  ---------444--------   " + list.size());
                adapter.notifyDataSetChanged();
                break;
        }
        // Runs for every index and passes the device language code, such as "en", so FileUtils can
        // rename the entries.
        FileUtils.getInstance().replaceModelName(list, Locale.getDefault().getLanguage());
    }

    /**
     * Marks the entry for a numeric mode code and opens its group; it relies on the mark views
     * that findViews fills in the old layout.
     */
    private void setUiByWorkMode(int workMode) {
        hideAllMarker();
        // workMode packs the group in the tens digit and the entry in the units digit, matching the
        // tags set in findViews. For example, 22 gives group 2 (video) and entry 2, which lights
        // imageMarksNo[2][2]. The mode is expected to be non-negative.
        int selectIdx = workMode / 10;
        int idx = workMode % 10;
        // Video codes skip 23, so 24 and 25 map to the fourth and fifth video marks.
        if (selectIdx == 2 && idx >= 4)
            idx--;
        // A units digit past the row length, such as 29 against the five video marks, lights no
        // mark, but the group still switches below.
        if (selectIdx < imageMarksNo.length && idx < imageMarksNo[selectIdx].length)
            imageMarksNo[selectIdx][idx].setVisibility(View.VISIBLE);

        changeGroup(selectIdx);
    }

    /**
     * The group is chosen from currentModel: an exact match in CameraParmeras.VideoModel selects
     * the video list (0), and anything else, including an unknown name, selects the photo list
     * (1). The entries' current flags, though, come from G.dv.Strmode inside changeGroupStr.
     */
    private void setUiByWorkMode(String currentModel) {
        int selectIdx = 1;
        // Vertical, non-reversed list.
        LinearLayoutManager lineMgr = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
        itemRecyclerView.setLayoutManager(lineMgr);
        if (list.size() != 0)
            list.clear();
        // 0 when the current model is a video model, -1 otherwise
        int selectVideo = -1;
        for (int i = 0; i < CameraParmeras.VideoModel.length; i++) {
            if (CameraParmeras.VideoModel[i].equals(currentModel)) {
                selectVideo = 0;
                break;
            }
        }
        selectIdx = (selectVideo == 0) ? selectVideo : 1;
        // The adapter must exist before changeGroupStr, which calls notifyDataSetChanged on it.
        adapter = new CameraModelRecAdapter(list);
        Log.d("12131", "setUiByWorkMode:  --------23121332----------   " + list.size());
        itemRecyclerView.setAdapter(adapter);
        changeGroupStr(selectIdx);
        adapter.setOnItemClickListener(new CameraModelRecAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Playback is stopped before any mode change is sent.
                mActivity.stopPlay();
                // Read on the UI thread before the worker starts, so a later list rebuild cannot
                // change which name is sent.
                final String SelectModel = list.get(position).getSmdStr();
                if (!CameraParmeras.IsNewAPP) {
                    // Old layout without work-mode support: the popup closes without sending
                    // anything.
                    if (!G.dv.supportWorkMode()) {
                        dismiss();
                    } else {
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                boolean ret = HttpProxy.setCurrentWorkModel(SelectModel, mContext);
                                // Only a successful send leads to the refresh and dismissal; on
                                // failure the popup stays open.
                                if (ret) {
                                    handler.sendEmptyMessage(0);
                                }
                            }
                        }.start();
                    }
                } else {
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            // Both dialog calls post to the main looper in order, so the show
                            // always runs before the matching dismiss even though they are called
                            // from this worker.
                            showProgressDialog(mContext);
                            boolean ret = HttpProxy.setCurrentWorkModel(SelectModel, mContext);

                            // The dialog is hidden whether or not the call succeeded.
                            dismissProgressDialog();
                            if (ret) {
                                Log.i(TAG, "run:  --------------------  设置Model成功  " + SelectModel);
                            } else {
                                Log.i(TAG, "run:  --------------------  设置Model失败  " + SelectModel);
                            }
                            // Here refresh and dismissal follow five seconds later whatever the
                            // result, unlike the old-layout path.
                            handler.sendEmptyMessageDelayed(0, 5000);
                        }
                    }.start();
                }
            }
        });
    }

    /**
     * Main-thread handler driving the sequence after a send. Message 0 refreshes settings on a
     * worker thread, which then posts message 1 so that dismiss runs back on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            Log.d("changemodelog", "run:  -----------------    模式切换成功");
                            // 刷新当前内部参数值
                            initCurModeSetItem();
                            // Sent only after the refresh returns, so the popup closes after the
                            // settings are updated.
                            handler.sendEmptyMessage(1);
                        }
                    }.start();

                    break;
                case 1:
                    dismiss();
                    break;
            }
        }
    };

    /**
     * Copies the device's "item" and "value" entries into the general-purpose fields of
     * G.dv.modeConfig. Nothing is copied when the map is null, empty or has an empty "item" value,
     * so the previous values stay in place.
     */
    private void initCurModeSetItem () {
        TreeMap<String, String> oldSetItem = G.dv.getItemListName();
        if (oldSetItem == null || oldSetItem.size() <= 0 || oldSetItem.get("item").equals(""))
            return;
        Log.d("changemodelog", "initCurModeSetItem:  -------------   重置当前通用值");
        G.dv.modeConfig.GeneralPurposeValuesList = oldSetItem.get("item");
        G.dv.modeConfig.GeneralPurposeCurrentValue = oldSetItem.get("value");
    }

    /**
     * Appends one entry per CameraParmeras.VideoModel name without clearing first, so callers
     * empty the list beforehand. The icon is found by resource name: "Slow Motion" maps to
     * "SlowRec", which gives "ic_image_slowrec". A name exchangeVideoModel does not know yields
     * "ic_image_", and getIdentifier returns 0 when no drawable of that name exists.
     */
    private void addVideoList(String currentModel) {
        for (int i = 0; i < CameraParmeras.VideoModel.length; i++) {
            String modelExchange = "ic_image_" + exchangeVideoModel(CameraParmeras.VideoModel[i]).toLowerCase();
            if (modelExchange.contains(" ")) {
                // Resource names cannot hold spaces, so "Under Water" becomes
                // "ic_image_underwater".
                modelExchange = modelExchange.replaceAll(" ", "");
            }
            list.add(new NewAppModelItem(CameraParmeras.VideoModel[i],
                    mContext.getResources().getIdentifier(modelExchange, "drawable", mContext.getPackageName()),
                    currentModel.equals(CameraParmeras.VideoModel[i]), CameraParmeras.VideoModel[i], "Video"));
        }
        FileUtils.getInstance().replaceModelName(list, Locale.getDefault().getLanguage());
    }

    /**
     * Photo counterpart of addVideoList, tagging each entry "Photo"; it also appends without
     * clearing.
     */
    private void addPhotoList(String currentModel) {
        for (int i = 0; i < CameraParmeras.PhotoModel.length; i++) {
            String modelExchange = "ic_image_" + exchangePhotoModel(CameraParmeras.PhotoModel[i]).toLowerCase();
            if (modelExchange.contains(" ")) {
                // For example "Night Photo" gives "ic_image_nightphoto".
                modelExchange = modelExchange.replaceAll(" ", "");
            }
            list.add(new NewAppModelItem(CameraParmeras.PhotoModel[i],
                    mContext.getResources().getIdentifier(modelExchange, "drawable", mContext.getPackageName()),
                    currentModel.equals(CameraParmeras.PhotoModel[i]), CameraParmeras.PhotoModel[i], "Photo"));
        }
        FileUtils.getInstance().replaceModelName(list, Locale.getDefault().getLanguage());
    }

    /**
     * Maps both the compact and the spaced form of a photo model to the stem used in its icon
     * name; "Long Exposure", for instance, shares the "Night Timelapse Photo" stem. Unknown names
     * give an empty stem.
     */
    private String exchangePhotoModel(String model) {
        if (model.equals("NormalPhoto") || model.equals("Normal Photo"))
            return "NormalPhoto";
        else if (model.equals("PhotoLapse") || model.equals("Timelapse Photo"))
            return "PhotoLapse";
        else if (model.equals("TimerPhoto") || model.equals("Timing Photo"))
            return "TimerPhoto";
        else if (model.equals("Burst") || model.equals("Burst Photo"))
            return "Burst";
        else if (model.equals("Night Photo") || model.equals("Night Photo"))
            return "Night Photo";
        else if (model.equals("Night Timelapse Photo") || model.equals("Night Timelapse Photo") || "Long Exposure".equals(model))
            return "Night Timelapse Photo";
        else if (model.equals("Raw Photo") || model.equals("Raw Photo"))
            return "Raw Photo";
        else if (model.equals("Lapse Burst"))
            return "Lapse Burst";
        return "";
    }

    /**
     * Video counterpart of exchangePhotoModel. "Quick video" and "Quick Video" both give the
     * lowercase stem "quickvideo", and unknown names give an empty stem.
     */
    private String exchangeVideoModel(String model) {
        if (model.equals("NormalVideo") || model.equals("Normal Video"))
            return "NormalVideo";
        else if (model.equals("VideoLapse") || model.equals("Timelapse Video"))
            return "VideoLapse";
        else if (model.equals("SlowRec") || model.equals("Slow Motion"))
            return "SlowRec";
        else if (model.equals("CarMode") || model.equals("Car Looping"))
            return "CarMode";
        else if (model.equals("VideoPhoto") || model.equals("Video and Photo"))
            return "VideoPhoto";
        else if (model.equals("Quick video") || model.equals("Quick Video"))
            return "quickvideo";
        else if (model.equals("Quick Stories") || model.equals("Quick Stories"))
            return "Quick Stories";
        else if (model.equals("Under Water") || model.equals("Under Water"))
            return "Under Water";
        else if (model.equals("Time Stretch") || model.equals("Time Stretch"))
            return "Time Stretch";
        else if ("Loop Video".equals(model))
            return "Loop Video";
        else if (model.equals("Manual Recsnap"))
            return "Manual Recsnap";
        else
            return "";
    }

    private void removeAllList() {
        list.clear();
    }

    /**
     * 监听
     */
    private final View.OnClickListener masterModeListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // In the list form only the video and photo tabs respond, because the multi tab is
            // hidden there. Any other id does nothing. The old layout only swaps the visible group
            // through changeGroup and sends nothing.
            if (CameraParmeras.IsNewAPP) {
                switch (view.getId()) {
                    case R.id.tvMasterModeVideo:
                        changeGroupStr(0);
                        removeAllList();
                        // The list is rebuilt from G.dv.Strmode so the current model stays
                        // flagged, then the adapter is refreshed.
                        addVideoList(G.dv.Strmode);
                        Log.d("12131", "setUiByWorkMode:  --------tvMasterModeVideo--------  " + list.size());
                        adapter.notifyDataSetChanged();
                        break;
                    case R.id.tvMasterModePhoto:
                        changeGroupStr(1);
                        removeAllList();
                        addPhotoList(G.dv.Strmode);
                        Log.d("12131", "setUiByWorkMode:  --------tvMasterModePhoto--------  " + list.size());
                        adapter.notifyDataSetChanged();
                        break;
                }
            } else {
                switch (view.getId()) {
                    case R.id.tvMasterModePhoto:
                        changeGroup(0);
                        break;
                    case R.id.tvMasterModeMulti:
                        changeGroup(1);
                        break;
                    case R.id.tvMasterModeVideo:
                        changeGroup(2);
                        break;
                }
            }
        }
    };

    private final View.OnClickListener slaveModeListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tag is the boxed Integer set in findViews, such as 22 on
            // slaveModeVideoTimelapse; only views given a tag there use this listener.
            final int mode = (int) v.getTag();
            mActivity.stopPlay();
            // With work-mode support the code is sent on a worker thread named "SetWorkMode";
            // otherwise it is only stored in G.dv.Nomode.
            if (G.dv.supportWorkMode()) {
                new Thread() {
                    @Override
                    public void run() {
                        this.setName("SetWorkMode");
                        G.dv.setWorkMode(mode);
                    }
                }.start();
            } else {
                G.dv.Nomode = mode;
            }
            // The popup closes at once, without waiting for the worker to finish.
            dismiss();
        }
    };


    /**
     * 设置侦听
     */
    private void setListener() {
        tvMasterModeVideo.setOnClickListener(masterModeListener);
        tvMasterModePhoto.setOnClickListener(masterModeListener);
        tvMasterModeMulti.setOnClickListener(masterModeListener);
        // The row views are only looked up in the old layout; in the list form they are null, so
        // no listeners are attached to them.
        if (!CameraParmeras.IsNewAPP) {
            slaveModePhotoSingle.setOnClickListener(slaveModeListener);
            slaveModePhotoTimer.setOnClickListener(slaveModeListener);

            slaveModeMultiBurst.setOnClickListener(slaveModeListener);
            slaveModeMultiTimelapse.setOnClickListener(slaveModeListener);
            slaveModeMultiContinuous.setOnClickListener(slaveModeListener);

            slaveModeVideoNormal.setOnClickListener(slaveModeListener);
            slaveModeVideoLoop.setOnClickListener(slaveModeListener);
            slaveModeVideoTimelapse.setOnClickListener(slaveModeListener);
            slaveModeVideoSlow.setOnClickListener(slaveModeListener);
            slaveModeQuickVideo.setOnClickListener(slaveModeListener);
        }
    }
    /**
     * Only the old layout has mark views; in the list form every slot is null, so the loop is
     * skipped.
     */
    private void hideAllMarker() {
        if (!CameraParmeras.IsNewAPP) {
            for (ImageView[] imageArr : imageMarksNo) {
                for (ImageView image : imageArr) {
                    image.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Looks up every view. Which set is fetched depends on IsNewAPP, and setListener and
     * hideAllMarker branch on the same flag.
     */
    private void findViews(View view) {
        tvMasterModeVideo = (TextView) view.findViewById(R.id.tvMasterModeVideo);
        tvMasterModePhoto = (TextView) view.findViewById(R.id.tvMasterModePhoto);
        tvMasterModeMulti = (TextView) view.findViewById(R.id.tvMasterModeMulti);

        ivCircleForVideo = (ImageView) view.findViewById(R.id.ivCircleForVideo);
        ivCircleForPhoto = (ImageView) view.findViewById(R.id.ivCircleForPhoto);
        ivCircleForMulti = (ImageView) view.findViewById(R.id.ivCircleForMulti);

        modeGroupVideo = (LinearLayout) view.findViewById(R.id.modeGroupVideo);
        modeGroupPhoto = (LinearLayout) view.findViewById(R.id.modeGroupPhoto);
        modeGroupMulti = (LinearLayout) view.findViewById(R.id.modeGroupMulti);

        videoTabLayout = (RelativeLayout) view.findViewById(R.id.layout_1);
        photoTabLayout = (RelativeLayout) view.findViewById(R.id.layout_2);
        multiTabLayout = (RelativeLayout) view.findViewById(R.id.layout_3);
        itemRecyclerView = (RecyclerView) view.findViewById(R.id.item_recycler);
        oldVersionLayout = (LinearLayout) view.findViewById(R.id.layout_old_layout);

        if (!CameraParmeras.IsNewAPP) {
            slaveModePhotoSingle = (LinearLayout) view.findViewById(R.id.slaveModePhotoSingle);
            slaveModePhotoTimer = (LinearLayout) view.findViewById(R.id.slaveModePhotoTimer);

            slaveModeMultiBurst = (LinearLayout) view.findViewById(R.id.slaveModeMultiBurst);
            slaveModeMultiTimelapse = (LinearLayout) view.findViewById(R.id.slaveModeMultiTimelapse);
            slaveModeMultiContinuous = (LinearLayout) view.findViewById(R.id.slaveModeMultiContinuous);

            slaveModeVideoNormal = (LinearLayout) view.findViewById(R.id.slaveModeVideoNormal);
            slaveModeVideoLoop = (LinearLayout) view.findViewById(R.id.slaveModeVideoLoop);
            slaveModeVideoTimelapse = (LinearLayout) view.findViewById(R.id.slaveModeVideoTimelapse);
            slaveModeVideoSlow = (LinearLayout) view.findViewById(R.id.slaveModeVideoSlow);
            slaveModeQuickVideo = (LinearLayout) view.findViewById(R.id.slaveModeQuickVideo);

            // Tags pack group*10+entry to match imageMarksNo: photo 0x, multi 1x, video 2x. Video
            // has no 23, which is why setUiByWorkMode shifts 24 and 25 down by one.
            slaveModePhotoSingle.setTag(0);
            slaveModePhotoTimer.setTag(1);
            slaveModeMultiBurst.setTag(10);
            slaveModeMultiTimelapse.setTag(11);
            slaveModeMultiContinuous.setTag(12);
            slaveModeVideoNormal.setTag(20);
            slaveModeVideoLoop.setTag(21);
            slaveModeVideoTimelapse.setTag(22);
            slaveModeVideoSlow.setTag(24);
            slaveModeQuickVideo.setTag(25);

            imageMarksNo[0][0] = (ImageView) view.findViewById(R.id.ivMarkPhotoSingle);
            imageMarksNo[0][1] = (ImageView) view.findViewById(R.id.ivMarkPhotoTimer);

            imageMarksNo[1][0] = (ImageView) view.findViewById(R.id.ivMarkMultiBurst);
            imageMarksNo[1][1] = (ImageView) view.findViewById(R.id.ivMarkMultiTimelapse);
            imageMarksNo[1][2] = (ImageView) view.findViewById(R.id.ivMarkMultiContinuous);

            imageMarksNo[2][0] = (ImageView) view.findViewById(R.id.ivMarkVideoNormal);
            imageMarksNo[2][1] = (ImageView) view.findViewById(R.id.ivMarkVideoLoop);
            imageMarksNo[2][2] = (ImageView) view.findViewById(R.id.ivMarkVideoTimelapse);
            imageMarksNo[2][3] = (ImageView) view.findViewById(R.id.ivMarkVideoSlow);
            imageMarksNo[2][4] = (ImageView) view.findViewById(R.id.ivMarkQuickVideo);
        } else {
            // List form: the multi tab, its layout and the fixed rows are hidden, and the
            // RecyclerView is shown instead.
            tvMasterModeMulti.setVisibility(View.GONE);
            multiTabLayout.setVisibility(View.GONE);
            oldVersionLayout.setVisibility(View.GONE);
            itemRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the loading dialog. Neither the back key nor an outside tap closes it, so only
     * dismissProgressDialog does.
     */
    private AlertDialog initUniversalProgressDialog(Context context) {
        View progressView = null;
        if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_YINGYAN) {
            progressView = LayoutInflater.from(context).inflate(R.layout.dialog_hisi_yingyan_progress, null, false);
            ImageView loadingView = progressView.findViewById(R.id.yingyan_loading_image);
            // Spins the loading image about its own centre (0.5, 0.5 relative to itself): one full
            // turn every 2000 ms at constant speed, repeating forever (-1).
            Animation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(2000);
            rotateAnimation.setInterpolator(context, android.R.anim.linear_interpolator);
            rotateAnimation.setRepeatCount(-1);
            loadingView.setAnimation(rotateAnimation);
        } else {
            progressView = LayoutInflater.from(context).inflate(R.layout.dialog_amba_progress, null, false);
        }
        AlertDialog.Builder progressBuilder = new AlertDialog.Builder(context, R.style.Dialog);
        progressBuilder.setCancelable(false);
        progressBuilder.setView(progressView);
        AlertDialog dialog = progressBuilder.create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Posts to the main looper so it can be called from a worker thread. The dialog is built on
     * the first call and shown again on later calls.
     */
    public void showProgressDialog(Context context) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (loadingDialog == null) {
                loadingDialog = initUniversalProgressDialog(context);
                loadingDialog.show();
            } else{
                loadingDialog.show();
            }
        });
    }

    /**
     * Also posted, so it runs after any show that the same thread posted before it.
     */
    public void dismissProgressDialog() {
        new Handler(Looper.getMainLooper()).post(() -> {
            loadingDialog.dismiss();
            Log.i(TAG, "run:  --------------------  设置Model成功 对加载框做隐藏  ");
        });
    }
}
