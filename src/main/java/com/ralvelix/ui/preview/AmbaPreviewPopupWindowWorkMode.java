/*
 * Shows a popup where the user picks the camera's work mode, and passes the choice to the preview
 * activity's presenter. The string constructor opens the video or photo group according to whether
 * the given name is in CameraParmeras.VideoModel. It then fills one shared item list from the
 * matching name table, marks the entry equal to G.dv.Strmode, and shows the list in a
 * RecyclerView; the video and photo tabs refill that list in place. Tapping an item dismisses the
 * popup and, unless that mode is already active, tears down the video view and asks the presenter
 * to switch, with dismissal routed through a main-looper Handler. The int constructor only toggles
 * group visibility and creates no adapter, so its tabs do nothing.
 */
package com.ralvelix.ui.preview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvelix.socket.AmbaRequestCallback;
import com.ralvelix.ui.LanguageUtil;
import com.callario.xtugo.R;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.live.adapter.CameraModelRecAdapter;
import com.selnelor.dv.live.mode.NewAppModelItem;
import com.selnelor.dv.ui.config.CameraParmeras;

import java.util.ArrayList;

public class AmbaPreviewPopupWindowWorkMode extends PopupWindow {
    private static final String TAG = "AmbaPreviewPopupWindowWorkMode";
    private LinearLayout modeGroupVideo;
    private LinearLayout modeGroupPhoto;
    private LinearLayout slaveModeVideoNormal;
    private LinearLayout slaveModeVideoTimelapse;
    private LinearLayout slaveModeVideoLoop;
    private LinearLayout slaveModePhotoSingle;
    private LinearLayout slaveModePhotoTimer;
    private ImageView ivCircleForVideo;
    private ImageView ivCircleForPhoto;
    private TextView tvMasterModePhoto;
    private TextView tvMasterModeVideo;
    /**
     * Mark views indexed [workMode / 10][workMode % 10]; setUiByWorkMode(int) skips any entry that
     * is null.
     */
    private ImageView[][] imageMarksNo;
    private RelativeLayout videoTabLayout;
    private RelativeLayout photoTabLayout;
    private Context mContext;

    private RecyclerView itemRecyclerView;
    private AmbaPreviewActivity mActivity;
    /**
     * Created only by the string constructor; with the int constructor it stays null and
     * masterModeListener ignores every tap.
     */
    private CameraModelRecAdapter adapter;
    private LinearLayout modeGroupMulti;
    private ImageView ivCircleForMulti;
    private RelativeLayout multiTabLayout;
    private TextView tvMasterModeMulti;
    private LinearLayout oldVersionLayout;
    private LinearLayout slaveModeMultiContinuous;
    private LinearLayout slaveModeMultiTimelapse;
    private LinearLayout slaveModeMultiBurst;
    private LinearLayout slaveModeQuickVideo;

    /**
     * workMode is a two-digit code: the tens digit picks the group and the units digit picks the
     * mark. mActivity is assigned after setup because nothing in setup reads it.
     */
    public AmbaPreviewPopupWindowWorkMode(Context context, int workMode,AmbaPreviewActivity activity) {
        super(LayoutInflater.from(context).inflate(R.layout.menu_work_mode, null), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mContext = context;
        initView();
        setUiByWorkMode(workMode);
        this.mActivity = activity;
    }
    /**
     * Model decides only which group opens; the highlighted entry comes from G.dv.Strmode.
     * mActivity is set last because only the item click listener, which runs later, reads it.
     */
    public AmbaPreviewPopupWindowWorkMode(Context context, String Model,AmbaPreviewActivity activity) {
        super(LayoutInflater.from(context).inflate(R.layout.menu_work_mode, null), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mContext = context;
        initView();
        setUiByWorkMode(Model);
        this.mActivity = activity;
    }

    private void initView() {
        setOutsideTouchable(true);
        setTouchable(true);
        // Fully transparent background (alpha 0), so only the inflated layout is visible.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        View view = getContentView();
        // Row sizes 2, 3 and 4 bound the units digit that setUiByWorkMode(int) accepts for groups
        // 0, 1 and 2.
        imageMarksNo = new ImageView[3][];
        imageMarksNo[0] = new ImageView[2];//video
        imageMarksNo[1] = new ImageView[3];//photo
        imageMarksNo[2] = new ImageView[4];//multi

        // findViews must run before setListener, which dereferences the TextViews that findViews
        // assigns.
        findViews(view);
        setListener();
    }

    /**
     * Group codes here are 0 photo, 1 multi and 2 video. Any other value leaves all three
     * indicator circles invisible and leaves group visibility unchanged.
     */
    private void changeGroup(int workModeGp) {
        ivCircleForPhoto.setVisibility(View.INVISIBLE);
        ivCircleForVideo.setVisibility(View.INVISIBLE);
        ivCircleForMulti.setVisibility(View.INVISIBLE);
        switch (workModeGp) {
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
     * Uses different codes from changeGroup: 0 is video and 1 is photo. Each case clears the
     * shared list, refills it from the matching name table and notifies the adapter, so the
     * adapter must exist before this is called. Any other value only hides both circles.
     */
    private void changeGroupStr(int workModeGp){
        ivCircleForPhoto.setVisibility(View.INVISIBLE);
        ivCircleForVideo.setVisibility(View.INVISIBLE);
        switch (workModeGp) {
            case 0:

                modeGroupPhoto.setVisibility(View.GONE);
                ivCircleForPhoto.setVisibility(View.GONE);
                modeGroupVideo.setVisibility(View.VISIBLE);
                ivCircleForVideo.setVisibility(View.VISIBLE);
                removeAllList();
                addVideoList(G.dv.Strmode);
                Log.d("12131", "changeGroupStr:  ---------333--------   "+list.size());
                adapter.notifyDataSetChanged();

                break;
            case 1:
                modeGroupPhoto.setVisibility(View.VISIBLE);
                ivCircleForPhoto.setVisibility(View.VISIBLE);
                modeGroupVideo.setVisibility(View.GONE);
                ivCircleForVideo.setVisibility(View.GONE);
                removeAllList();
                addPhotoList(G.dv.Strmode);
                Log.d("12131", "changeGroupStr:  ---------444--------   "+list.size());
                adapter.notifyDataSetChanged();
                break;
        }
    }

    private void setUiByWorkMode(int workMode) {
        int groupNos = workMode / 10;
        int markNos = workMode % 10;
        hideAllMarker();
        // For example, workMode 12 gives group 1 and mark 2, which is inside the row of 3, so the
        // mark is shown if set. workMode 25 gives mark 5, past the row of 4, so nothing is shown.
        // changeGroup runs in both cases.
        if (groupNos < imageMarksNo.length && markNos < imageMarksNo[groupNos].length//防错
                && imageMarksNo[groupNos][markNos] != null)
            imageMarksNo[groupNos][markNos].setVisibility(View.VISIBLE);
        changeGroup(groupNos);
    }

    private void setUiByWorkMode(String Model) {
        int groupNos = 0;
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        itemRecyclerView.setLayoutManager(layoutManager);
        if (list.size() != 0) {
            list.clear();
        }
        boolean isVideo = false;
        // The match is exact and case-sensitive. Any other name, including one absent from both
        // tables, opens the photo group.
        for (int i = 0; i < CameraParmeras.VideoModel.length; i++) {
            if (CameraParmeras.VideoModel[i].equals(Model)) {
                isVideo = true;
                break;
            }
        }
        if (isVideo) {
            groupNos = 0;
        } else {
            groupNos = 1;
        }

        // The adapter is built over the list field, which changeGroupStr then refills and
        // announces with notifyDataSetChanged.
        adapter = new CameraModelRecAdapter(list);
        Log.d("12131", "setUiByWorkMode:  --------23121332----------   "+list.size());
        itemRecyclerView.setAdapter(adapter);
        changeGroupStr(groupNos);
        adapter.setOnItemClickListener(new CameraModelRecAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                // The popup is dismissed before any request is sent; message 1 dismisses it again
                // on the main thread.
                AmbaPreviewPopupWindowWorkMode.this.dismiss();
                final String SelectModel = list.get(position).getSmdStr();
                // Choosing the mode that is already active sends no request.
                if (G.dv.Strmode.equals(SelectModel)) {
                    handler.sendEmptyMessage(1);
                } else {
                    mActivity.destroyVideoView();
                    mActivity.getAmbaPreviewPresenter().setCurWorkMode(SelectModel, new AmbaRequestCallback() {
                        @Override
                        public void success() {
                            handler.sendEmptyMessage(1);
                            mActivity.dismissProgressDialog();
                        }

                        // On failure, the code only logs and dismisses the progress dialog.
                        @Override
                        public void failure() {
                            Log.d("yunqi_debug", "Select model " + SelectModel + " failure");
                            mActivity.dismissProgressDialog();
                        }
                    });
                }
            }
        });
    }

    private void addVideoList(String Strmode) {
        for (int i = 0; i < CameraParmeras.VideoModel.length; i++) {
            NewAppModelItem tt;
            // The drawable name is built from the canonical key. 'Timelapse Video' maps to
            // 'VideoLapse', which gives ic_image_videolapse. 'Quick Stories' gives 'ic_image_quick
            // stories', and the space is stripped to give ic_image_quickstories. An unknown name
            // maps to an empty key, which leaves just ic_image_.
            String mall= "ic_image_"+exchangeVideoModel(CameraParmeras.VideoModel[i]).toLowerCase();
            if (mall.contains(" ")){
                mall = mall.replaceAll(" ","");
            }
            // getIdentifier returns 0 when no such drawable exists. The item is selected only when
            // its raw name equals Strmode, and that comparison happens before localization.
            tt = new NewAppModelItem(CameraParmeras.VideoModel[i], mContext.getResources().getIdentifier(mall, "drawable", mContext.getPackageName()), Strmode.equals(CameraParmeras.VideoModel[i]), CameraParmeras.VideoModel[i],"Video");
            list.add(tt);
        }
        // Localizes every item currently in the list, so it relies on the list having been cleared
        // before the fill.
        replaceItemName(list);
    }

    /**
     * Overwrites each item's model name in place with the string from LanguageUtil; only the model
     * name is changed.
     */
    public void replaceItemName(ArrayList<NewAppModelItem> items) {
        for (NewAppModelItem item : items) {
            String itemName = item.getModelName();
            itemName = LanguageUtil.getInstance().replaceLocaleString(itemName);
            item.setModelName(itemName);
        }
    }

    private void addPhotoList(String Strmode) {
        NewAppModelItem tt;
        for (int i = 0; i < CameraParmeras.PhotoModel.length; i++) {
            // Uses the same naming scheme as addVideoList: 'Long Exposure' maps to 'Night
            // Timelapse Photo', which gives ic_image_nighttimelapsephoto.
            String mall = "ic_image_"+exchangePhotoModel(CameraParmeras.PhotoModel[i]).toLowerCase();
            if (mall.contains(" ")){
                mall = mall.replaceAll(" ","");
            }
            tt = new NewAppModelItem(CameraParmeras.PhotoModel[i], mContext.getResources().getIdentifier(mall, "drawable", mContext.getPackageName()), Strmode.equals(CameraParmeras.PhotoModel[i]), CameraParmeras.PhotoModel[i],"Photo");
            list.add(tt);
        }
        replaceItemName(list);
    }

    /**
     * Maps both the compact and the spaced form of a photo mode name to one key for the drawable
     * name. Matches are exact and case-sensitive, and an unmatched name returns an empty string.
     */
    private String exchangePhotoModel(String name) {
        if (name.equals("NormalPhoto")||name.equals("Normal Photo")){
            return "NormalPhoto";
        }
        if (name.equals("PhotoLapse")||name.equals("Timelapse Photo")){
            return "PhotoLapse";
        }
        if (name.equals("TimerPhoto")||name.equals("Timing Photo")){
            return "TimerPhoto";
        }
        if (name.equals("Burst")||name.equals("Burst Photo")){
            return "Burst";
        }
        if (name.equals("Night Photo")){
            return "Night Photo";
        }
        if (name.equals("Night Timelapse Photo")||name.equals("Long Exposure")){
            return "Night Timelapse Photo";
        }
        if (name.equals("Raw Photo")){
            return "Raw Photo";
        }
        return "";
    }

    /**
     * Video counterpart of exchangePhotoModel; 'Quick video' and 'Quick Video' both return the
     * already-lowercase 'quickvideo'.
     */
    private String exchangeVideoModel(String name) {
        if (name.equals("NormalVideo")||name.equals("Normal Video")){
            return "NormalVideo";
        }
        if (name.equals("VideoLapse")||name.equals("Timelapse Video")){
            return "VideoLapse";
        }
        if (name.equals("SlowRec")||name.equals("Slow Motion")){
            return "SlowRec";
        }
        if (name.equals("CarMode")||name.equals("Car Looping")){
            return "CarMode";
        }
        if (name.equals("VideoPhoto")||name.equals("Video and Photo")){
            return "VideoPhoto";
        }
        if (name.equals("Quick video")||name.equals("Quick Video")){
            return "quickvideo";
        }
        if (name.equals("Quick Stories")){
            return "Quick Stories";
        }
        if (name.equals("Under Water")){
            return "Under Water";
        }
        if (name.equals("Time Stretch")){
            return "Time Stretch";
        }
        if (name.equals("Loop Video")){
            return "Loop Video";
        }
        return "";
    }

    /**
     * One list is shared by the fill methods, the adapter and the click listener. As a field
     * initializer it runs right after super() and before initView, so it is non-null when the
     * constructors fill it.
     */
    private ArrayList<NewAppModelItem> list = new ArrayList<>();

    private void removeAllList() {
        list.clear();
    }

    private void setListener() {
        tvMasterModeVideo.setOnClickListener(masterModeListener);
        tvMasterModePhoto.setOnClickListener(masterModeListener);
        tvMasterModeMulti.setOnClickListener(masterModeListener);
    }
    /**
     * Field initializers run before the constructor body, so setListener sees a non-null listener.
     */
    private final View.OnClickListener masterModeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (adapter == null) {
                return;
            }
            // Only the video and photo tabs have cases; the multi tab is hidden in findViews, and
            // a click with its id matches no case.
            switch (v.getId()) {
                case R.id.tvMasterModeVideo:
                    // changeGroupStr has already refilled the list; clearing it again before the
                    // second fill keeps a single set of entries.
                    changeGroupStr(0);
                    removeAllList();
                    addVideoList(G.dv.Strmode);
                    Log.d("12131", "setUiByWorkMode:  --------tvMasterModeVideo--------  "+list.size());
                    adapter.notifyDataSetChanged();
                    break;
                case R.id.tvMasterModePhoto:
                    changeGroupStr(1);
                    removeAllList();
                    addPhotoList(G.dv.Strmode);
                    Log.d("12131", "setUiByWorkMode:  --------tvMasterModePhoto--------  "+list.size());
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };
    private void findViews(View view) {
        tvMasterModeVideo = view.findViewById(R.id.tvMasterModeVideo);
        tvMasterModePhoto = view.findViewById(R.id.tvMasterModePhoto);
        tvMasterModeMulti = view.findViewById(R.id.tvMasterModeMulti);
        ivCircleForVideo = view.findViewById(R.id.ivCircleForVideo);
        ivCircleForPhoto = view.findViewById(R.id.ivCircleForPhoto);
        ivCircleForMulti = view.findViewById(R.id.ivCircleForMulti);
        modeGroupVideo = view.findViewById(R.id.modeGroupVideo);
        modeGroupPhoto = view.findViewById(R.id.modeGroupPhoto);
        modeGroupMulti = view.findViewById(R.id.modeGroupMulti);
        videoTabLayout = view.findViewById(R.id.layout_1);
        photoTabLayout = view.findViewById(R.id.layout_2);
        multiTabLayout = view.findViewById(R.id.layout_3);
        itemRecyclerView = view.findViewById(R.id.item_recycler);
        oldVersionLayout = view.findViewById(R.id.layout_old_layout);

        // The multi tab and the older layout are hidden and the RecyclerView is shown, so
        // selection happens through the list.
        tvMasterModeMulti.setVisibility(View.GONE);
        multiTabLayout.setVisibility(View.GONE);

        oldVersionLayout.setVisibility(View.GONE);
        itemRecyclerView.setVisibility(View.VISIBLE);
    }

    private void hideAllMarker() {
    }

    /**
     * Bound to the main looper, so dismiss runs on the UI thread whichever thread sends the
     * message. Message 1 dismisses the popup; message 0 starts a thread that only sends 1 back.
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
}
