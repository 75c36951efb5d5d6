/*
 * Shows a grid of thumbnails for media on the camera or on the phone, with a two-segment control
 * that switches between video and photo lists, a pull-to-refresh header used only for the camera
 * source, and a popup menu that puts the grid into delete, share or download selection mode.
 * FileListManager supplies each list, which is stored in listPathCon, mirrored into
 * StorageValue.pathConnectionArrayList and handed to ImageAdapter. Scroll callbacks cancel
 * thumbnail tasks while the user drags, then free bitmaps for cells that left the screen and
 * restart tasks for visible cells when scrolling stops. operType holds the current mode; the menu
 * methods set it and UndoOperate returns to browsing. Dialog and child-activity results come back
 * through onActivityResult, while SD-card and Wi-Fi broadcasts, EventBus events and manager
 * messages on priViewHan trigger reloads and toasts.
 */
package com.selnelor.dv.filebrowser;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.callario.xtugo.R;
import com.selnelor.dv.Event.DvDisconnectionEvent;
import com.selnelor.dv.biz.ActionCamApp;
import com.selnelor.dv.biz.FileListManager;
import com.selnelor.dv.biz.GetLocalPath;
import com.selnelor.dv.biz.HiDefine;
import com.selnelor.dv.biz.HiDeleteFile;
import com.selnelor.dv.biz.HiDownloadFile;
import com.selnelor.dv.biz.HiFileInfo;
import com.selnelor.dv.biz.HiShareFile;
import com.selnelor.dv.biz.ToastManager;
import com.selnelor.dv.dlg.PopupWinforPreviewActivity;
import com.selnelor.dv.imagelookover.StorageValue;
import com.selnelor.dv.imagelookover.SwitchImageActivity;
import com.selnelor.dv.localimage.obj.MesageEvent;
import com.selnelor.dv.player.VideoControlActivity;
import com.selnelor.dv.wifi.WifiDisconnectReceiver;
import com.sevenheaven.segmentcontrol.SegmentControl;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Hi3518PriviewImageActivity extends Activity{
    private static final String TAG = "BH01PriviewImageActvity";
    /**
     * Caps how many cells firstLoadThumb starts tasks for, and how many bitmaps onRemoveAllBitmap
     * clears, counted from the first visible item.
     */
    private final int MAX_VISIBLE_COUNT = 20;
    /**
     * The current window of the grid as last reported by onScroll. The mLast pair below is a
     * snapshot taken when a touch scroll begins, so the idle handler can compare old and new
     * windows and work out which cells scrolled off.
     */
    private int mFirstVisibleItem;
    private int mVisibleItemCount;
    private int mLastFirstVisibleItem;
    private int mLastVisibleItemCount;
    /**
     * Created and registered in onStart, then unregistered and set to null in onStop, so it is
     * non-null only between those two calls.
     */
    private SdcardReceiver mSdcardReceiver;


    private ImageAdapter mImgAdapter;
    private HiGridView hiGridView;
    private ImageView ivModeMenu;
    private View layoutBack;
    private Button btnConfirm;
    /**
     * Every position delivered by a grid callback indexes this list. It is replaced as well as
     * mutated, so each replacement is followed by setFileList and a matching update of
     * StorageValue.pathConnectionArrayList to keep the adapter and other screens on the same list.
     */
    private ArrayList<HiDefine.PathConnection> listPathCon = new ArrayList<HiDefine.PathConnection>();
    private FileListManager mFilelistManager = new FileListManager();
    /**
     * Chooses the camera or the phone as the source. Read from the "filebrowserType" intent extra,
     * which defaults to the phone type; most branches below test it.
     */
    private int mFilebrowserType = 0;
    private TextView tvSelectAll;
    private TextView tvTitle;
    /**
     * Mode of the screen: 0 browse, 1 delete selection, 2 share selection, 3 download selection.
     * The menu methods set 1 to 3, and UndoOperate and the share and download paths of doOperate
     * put it back to 0.
     */
    private int operType = 0;
    private boolean bSelectAll = false;
    private WifiDisconnectReceiver mWifiDisReceiver;
    private PopupWindow preViewWindow;
    private Button btnUndo;
    private GetLocalPath mGetLocalPath;
    private HiDeleteFile mDeleteFile = new HiDeleteFile();
    private HiDownloadFile mDownloadFile = new HiDownloadFile();
    private LinearLayout lineShare;
    private LinearLayout lineDelete;
    private LinearLayout lineDownload;
    private LinearLayout lineFileInfo;
    /**
     * Number of items with bSelect set in the current selection mode. Taps change it by one,
     * select-all sets it from selectAllItem's return value, and every mode change resets it to 0.
     */
    private int nSelectCount = 0;
    private String mStrSSID = null;
    /**
     * Grid position of the item whose long-press popup is open, or -1 when an action comes from
     * multi-select mode. processPopupForWin and processDeleteConfirm branch on it and then reset
     * it to -1.
     */
    private int mLongPressPos = -1;
    /**
     * When true, the next onScroll call restarts thumbnail tasks for all visible cells. It is set
     * after list changes, mode changes and SD or Wi-Fi events, and is cleared once a call reports
     * a nonzero visible count.
     */
    private boolean isRefresh = true;
    /**
     * Delay in milliseconds before a segment switch is applied, and the message code delayHandler
     * accepts; any other code is ignored.
     */
    public final static int TIME_REFRESH_DELAY = 350;
    public final static int WHAT_REFRESH_DELAY = 922;
    /**
     * Makes the post-load visible-count check in onScroll run once. priViewHan resets it on
     * messages 5 and 6 that carry true, and on a Wi-Fi switch.
     */
    private boolean bLoadOnce = false;
    private boolean isGridClickEnable = true; //在异步刷新header的时候禁止grid的点击事件;

    /**
     * Last event code seen by SdcardReceiver (5, 6 or 16), read later by priViewHan to choose a
     * toast or a retry; -1 until the first such broadcast.
     */
    private int mEvent = -1;

    private RefreshHeadView refreshHeadView;
    private ProgressBar firstLoading;


    /**
     * Also passed to the list loaders as a photo flag (shareType == 1 or shareType != 0), and to
     * the share and download helpers.
     */
    private int shareType = 0;  //0 video ;1 photo 视频 or 图片

    /**
     * Applies a segment switch after TIME_REFRESH_DELAY, with the segment index in arg1. Index 0
     * loads the video list and 1 the photo list, and each path ends in UndoOperate so no selection
     * survives the switch.
     */
    private Handler delayHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int index = msg.arg1;
            if (msg.what != WHAT_REFRESH_DELAY)
                return;
            switch (index) {
                case 0:
                    shareType = 0;
                    // For the phone source the old list is emptied before a new one is fetched.
                    // For the camera source itemSelector filters the manager's list, with false
                    // for video and true for photos.
                    if (mFilebrowserType == HiDefine.FILEBROESER_TYPE_PHONE){
                        listPathCon.clear();
                        listPathCon = mFilelistManager.getPhoneVideoUrl();
                    }else{
                        listPathCon = mFilelistManager.itemSelector(false);
                    }
                    // Publishes the list to StorageValue before the adapter receives it, so other
                    // screens use the same list, then leaves selection mode.
                    StorageValue.pathConnectionArrayList = listPathCon;
                    mImgAdapter.setFileList(listPathCon);
                    mImgAdapter.setClearShow(true);
                    UndoOperate();
                    break;
                case 1:
                    shareType = 1;
                    if (mFilebrowserType == HiDefine.FILEBROESER_TYPE_PHONE){
                        listPathCon.clear();
                        listPathCon = mFilelistManager.getPhoneImageUrl();
                    }else{
                        listPathCon = mFilelistManager.itemSelector(true);
                    }
                    StorageValue.pathConnectionArrayList = listPathCon;
                    mImgAdapter.setFileList(listPathCon);
                    mImgAdapter.setClearShow(true);
                    UndoOperate();
                    break;
            }

        }
    };


    private SegmentControl mSegmentHorzontal;
    /**
     * Stays false until priViewHan receives the first PREVIEW_GET_FILE_LIST message, so segment
     * taps before the first list load do nothing.
     */
    private boolean enableClickSeg = false;


    /**
     * Shown on segment switches, pull-to-refresh and delete refresh; priViewHan hides it when a
     * file list arrives or an SD-card error is reported.
     */
    private View loadingView;

    /**
     *为了匹配较宽屏幕，左右增加margin， 否则按钮相邻太近
     */
    private View vLeftMargin;
    private View vRightMargin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: requestWindowFeature must run before setContentView, and findView
        // must run before setTitile, photoOrDVswitch and setAdapter, because it creates the views,
        // the adapter and the popup menu those calls use.
        super.onCreate(savedInstanceState);
        Log.d("yunqi_debug", "onCreate: BH01PriviewImageActivity");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.file_browser_gridview);
        // Registered here and unregistered in onDestroy; delivers DvDisconnectionEvent and
        // MesageEvent on the main thread.
        EventBus.getDefault().register(this);

        mFilebrowserType = getIntent().getIntExtra("filebrowserType", HiDefine.FILEBROESER_TYPE_PHONE);
        findView();
        //获取标题
        setTitile();

        photoOrDVswitch();
        hiGridView.setAdapter(mImgAdapter);

        // Side margins are kept only in landscape: 1080x1920 (height greater) hides them,
        // 1920x1080 keeps them.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        if (dm.heightPixels > dm.widthPixels) {
            vLeftMargin.setVisibility(View.GONE);
            vRightMargin.setVisibility(View.GONE);
        }

        mSegmentHorzontal.setText(getString(R.string.file_video_normal), getString(R.string.file_photo_single));
        mSegmentHorzontal.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
            @Override
            public void onSegmentControlClick(int index) {
                // Taps are ignored until the first list has loaded. With a list present the switch
                // is scheduled on delayHandler; with listPathCon null only shareType is recorded
                // and nothing reloads.
                if (enableClickSeg) {
                    if (listPathCon != null) {
                        loadingView.setVisibility(View.VISIBLE);
                        // Removing the pending message first keeps only the last tap: tapping 0
                        // and then 1 within 350 ms applies index 1 alone.
                        delayHandler.removeMessages(WHAT_REFRESH_DELAY);
                        Message msg = Message.obtain();
                        msg.what = WHAT_REFRESH_DELAY;
                        msg.arg1 = index;
                        delayHandler.sendMessageDelayed(msg, TIME_REFRESH_DELAY);
                    } else {
                        if (index == 0) {
                            shareType = 0;
                        } else if (index == 1) {
                            shareType = 1;
                        }
                    }
                }
            }
        });
        // Lets the manager drop cached thumbnails: a single removal clears one bitmap at the given
        // position, and a full removal clears MAX_VISIBLE_COUNT bitmaps starting at the first
        // visible item.
        mFilelistManager.setFileListManagerListen(new FileListManager.FileListManagerListener() {
            @Override
            public void onRemoveBitmap(int postion) {
                Log.d("453412311111", "onRemoveBitmap:--------------------------------      单张删除");
                mImgAdapter.clearAllBitmap(postion, 1);
            }

            @Override
            public void onRemoveAllBitmap() {
                mImgAdapter.clearAllBitmap(mFirstVisibleItem, MAX_VISIBLE_COUNT);
            }
        });

        //Grid的点击事件
        hiGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (!isGridClickEnable)   //在异步刷新header的时候禁止grid的点击事件;
                    return;
                if (operType == 0) //进入图片专辑视频详情页面
                    startImageDetail(listPathCon.get(position).strPath, position);
                else {
                    //顶层的红对号
                    View checkmark = view.findViewById(HiDefine.SELECT_STATUS_IMG_ID);
                    //半透明的黑色
                    View maskview = view.findViewById(HiDefine.SELECT_MASK_LAYER_ID);

                    // The tapped cell's overlay views are changed directly instead of notifying
                    // the adapter, and nSelectCount moves by one in step with bSelect.
                    if (listPathCon.get(position).bSelect) { //现在为选中状态，则现改为非选中状态
                        Log.d("7894654222777", "onItemClick:  -------------------   11");
                        listPathCon.get(position).bSelect = false;
                        //顶层的红对号
                        checkmark.setVisibility(View.GONE);
                        maskview.setVisibility(View.GONE);
                        nSelectCount--;
                    } else {//现为非选中状态，则改为选中状态
                        Log.d("7894654222777", "onItemClick:  -------------------   12");
                        listPathCon.get(position).bSelect = true;
                        //顶层的红对号
                        checkmark.setVisibility(View.VISIBLE);
                        maskview.setVisibility(View.VISIBLE);
                        nSelectCount++;
                    }
                    Log.d("yunqi_debug", "onItemClick: bSelect: " + listPathCon.get(position).strPath);

                    // bSelectAll becomes true only when every item is selected and false only when
                    // none is; for any count in between the previous value is kept. Example: 10
                    // items, 10 selected sets true; 4 selected leaves it unchanged.
                    if (nSelectCount == listPathCon.size())
                        bSelectAll = true;
                    else if (nSelectCount == 0)
                        bSelectAll = false;
                    updateConfirmText();
                }
            }

        });
        hiGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Until the manager reports file info loaded, scroll events neither clear bitmaps
                // nor start tasks.
                if (!mFilelistManager.isLoadFileInfoDone)
                    return;
                switch (scrollState) {
                    // 当不滚动时
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // 清除从屏幕外离开的缓存
                        if (mLastFirstVisibleItem < mFirstVisibleItem) { // 向下滑
                            // Scrolled down: the cells that went off the top are cleared, from the
                            // old first item for the distance moved, capped at the old visible
                            // count. Example: old first 10 with 12 visible and new first 15 clears
                            // 5 from 10; new first 30 clears 12 from 10.
                            int clearCount = mFirstVisibleItem - mLastFirstVisibleItem > mLastVisibleItemCount ? mLastVisibleItemCount
                                    : mFirstVisibleItem - mLastFirstVisibleItem;
                            mImgAdapter.clearAllBitmap(mLastFirstVisibleItem, clearCount);
                            // Tasks then start for each visible child, top to bottom, with child i
                            // mapped to position mFirstVisibleItem + i.
                            for (int i = 0; i < mVisibleItemCount; i++) {
                                mImgAdapter.startTask(view.getChildAt(i), mFirstVisibleItem + i);
                            }
                        } else { // 向上滑
                            // Scrolled up or not moved: the cleared cells lie below the new
                            // window. Example: old window 20 to 31 (12 cells), new window 15 to
                            // 26: the start is 27 and the count is 12 + 20 - 27 = 5, clearing 27
                            // to 31. If the new window ends before 20, all 12 old cells are
                            // cleared from 20.
                            int clearStart = mFirstVisibleItem + mVisibleItemCount > mLastFirstVisibleItem ? mFirstVisibleItem + mVisibleItemCount
                                    : mLastFirstVisibleItem;
                            int clearCount = mFirstVisibleItem + mVisibleItemCount < mLastFirstVisibleItem ? mLastVisibleItemCount : mLastVisibleItemCount
                                    + mLastFirstVisibleItem - (mFirstVisibleItem + mVisibleItemCount);
                            mImgAdapter.clearAllBitmap(clearStart, clearCount);
                            // Tasks start bottom up, from the last visible child back to the
                            // first.
                            for (int i = 0; i < mVisibleItemCount; i++) {
                                mImgAdapter.startTask(view.getChildAt(mVisibleItemCount - i - 1), mVisibleItemCount - i - 1 + mFirstVisibleItem);
                            }
                        }
                        break;
                    // When a drag begins, pending thumbnail tasks are cancelled and the current
                    // window is saved, so the idle case can tell which cells scrolled away.
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        // 滑动中，当前的第一项和最后一项
                        mImgAdapter.cancelAllTasks();
                        mImgAdapter.setClearShowNotFresh(true);
                        mLastFirstVisibleItem = mFirstVisibleItem;
                        mLastVisibleItemCount = mVisibleItemCount;
                        break;
                    // A fling does nothing here; tasks resume when the grid goes idle.
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (!mFilelistManager.isLoadFileInfoDone)
                    return;
                // After a load (isRefresh false, bLoadOnce false), the first call that reports
                // more visible cells than before requests another refresh pass. bLoadOnce then
                // stops this check until priViewHan resets it.
                mFirstVisibleItem = firstVisibleItem;
                if (!bLoadOnce && !isRefresh) {
                    if (mVisibleItemCount < visibleItemCount)//可见的条数大于最大可见值时->证明加载了一屏幕的图片
                        isRefresh = true;
                    bLoadOnce = true;
                }
                mVisibleItemCount = visibleItemCount;
                // 当刷新时
                if (isRefresh) {
                    // isRefresh stays set until a call reports visible cells, so a first layout
                    // with 0 children does not use up the refresh.
                    if (mVisibleItemCount != 0)
                        isRefresh = false;
                    mImgAdapter.setClearShow(true);
                    for (int i = 0; i < mVisibleItemCount; i++) {
                        mImgAdapter.startTask(view.getChildAt(i), mFirstVisibleItem + i);
                    }
                }
            }
        });
        hiGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                // The long press is consumed but ignored while the header is being dragged or a
                // selection mode is active.
                if (!isGridClickEnable)   //在异步刷新header的时候禁止grid的点击事件;
                    return true;
                if (operType != 0)
                    return true;

                // Opens the per-item popup activity for a result. The extras choose which actions
                // it shows: the camera source shows download and push and hides share, while the
                // phone source hides push. onActivityResult handles the choice.
                Intent intent = new Intent(Hi3518PriviewImageActivity.this, PopupWinforPreviewActivity.class);
                Log.d("785453", "onItemLongClick: ----------------   "+listPathCon.get(position).strPath);
                intent.putExtra("OriFileName", listPathCon.get(position).strPath);
                if (mFilebrowserType == HiDefine.FILEBROESER_TYPE_DV) {
                    intent.putExtra("bDownloadVisiable", true);
                    intent.putExtra("bShareVisiable", false);
                    intent.putExtra("bPushVisiable", true);
                } else {
                    intent.putExtra("bPushVisiable", false);
                }
                startActivityForResult(intent, 0);

                // Remembered so the popup result handlers act on this item rather than on a
                // multi-selection.
                mLongPressPos = position;
                return true;
            }
        });
        // Pull-to-refresh reloads the camera list with mFileCount reset to -1; shareType != 0
        // requests photos. The list is then read from mstrDVListFileForUI and the screen returns
        // to browse mode.
        refreshHeadView.setOnRefreshListener(new RefreshHeadView.PullToRefreshListener() {
            @Override
            public void onRefresh() {
                runOnUiThread(() -> {
                    loadingView.setVisibility(View.VISIBLE);
                    mFilelistManager.mFileCount = -1;
                    mFilelistManager.getDVImageUrl_justFileName(shareType != 0, new FileListManager.LoadFileCallback() {
                        @Override
                        public void startLoad() {
                            loading(true);
                        }

                        @Override
                        public void loadDone() {
                            loading(false);
                        }
                    });
                    // The list is read straight after the request, as in onCreate, so the adapter
                    // is handed the manager's UI list object itself.
                    listPathCon = mFilelistManager.mstrDVListFileForUI;
                    StorageValue.pathConnectionArrayList = listPathCon;
                    mImgAdapter.setFileList(listPathCon);
                    mImgAdapter.setClearShow(true);

                    UndoOperate();
                });
                // Runs right after the reload is posted to the UI thread, without waiting for the
                // load to finish.
                refreshHeadView.finishRefreshing();
            }

        });
        // In camera browse mode the header sees each grid touch first. While it consumes events,
        // which the existing comment describes as a drag above the grid, grid clicks are disabled
        // and the event is blocked.
        hiGridView.setOnToulisten(new HiGridView.OnTouchEventListen() {
            @Override
            public boolean OnTouchEvent(MotionEvent ev) {
                if (mFilebrowserType == HiDefine.FILEBROESER_TYPE_DV && operType == 0) {

                    /**
                     * 当滑动到grid的上面时，则拦截滑动事件并且禁止点击事件;
                     */
                    if (refreshHeadView.onTouch(ev)) {
                        mImgAdapter.setClearShowNotFresh(false);
                        isGridClickEnable = false;
                        return true; // 阻止grid的点击事件
                    }
                }
                // Any event the header does not consume, or any touch outside camera browse mode,
                // re-enables grid clicks.
                isGridClickEnable = true;
                return false;
            }
        });
        ivModeMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu();
            }
        });

        /**
         * 右上角弹出窗口  分享
         */
        lineShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the entry of the mode that is already active only closes the popup;
                // otherwise the matching mode is entered.
                if (operType == 2)
                    preViewWindow.dismiss();
                else
                    menuShare();
            }
        });
        /**
         * 右上角弹出窗口  删除
         */
        lineDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operType == 1) {
                    preViewWindow.dismiss();
                } else {
                    Log.d("78798787867876", "onClick:  -------------------   " + mFilelistManager.mstrDVListFile.size());

                    menuDelete();
                    Log.d("78798787867876", "onClick:  ------111111-------------   " + mFilelistManager.mstrDVListFile.size());
                }
            }
        });
        /**
         * 右上角弹出窗口  下载
         */
        lineDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operType == 3) {
                    preViewWindow.dismiss();
                } else {
                    menuDownload();
                }
            }
        });

        /**
         * 弹出框底部确定 按钮
         */
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doOperate();
            }
        });
        /**
         * 弹出框底部撤销按钮  类似返回键
         */
        btnUndo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UndoOperate();
            }
        });
        /**
         * 界面返回   退出到上层目录
         */
        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In browse mode, back stops the manager, cancels tasks, frees visible bitmaps and
                // finishes; in a selection mode it only leaves that mode.
                if (operType == 0) {
                    mFilelistManager.exit();
                    mImgAdapter.cancelAllTasks();
                    mImgAdapter.clearAllBitmap(mFirstVisibleItem, mVisibleItemCount);
                    finish();
                } else {
                    UndoOperate();
                }
            }
        });

        /**
         * 点击界面标题 退出到上层目录
         */
        tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the title behaves exactly like the back control.
                layoutBack.performClick();
            }
        });

        /**
         * 界面最右侧全选
         */
        tvSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles select-all. selectAllItem returns how many items it set; on deselect the
                // count is forced to 0. isRefresh and notifyDataSetChanged redraw every cell's
                // overlay, since no single cell was tapped.
                nSelectCount = 0;
                if (!bSelectAll) {
                    nSelectCount = mFilelistManager.selectAllItem(listPathCon, true);
                    btnConfirm.setEnabled(true);
                    bSelectAll = true;
                } else {
                    nSelectCount = mFilelistManager.selectAllItem(listPathCon, false);
                    nSelectCount = 0;
                    bSelectAll = false;
                }
                updateConfirmText();
                isRefresh = true;
                mImgAdapter.setClearShow(false);
                mImgAdapter.notifyDataSetChanged();
            }
        });
        //加载动态来的文件列表
        mFilelistManager.mFileCount = -1;
        // Initial load: the file count is reset to -1 before the request, and at this point
        // shareType is still 0, so the photo flag is false. The callbacks show or hide the spinner
        // and lock touches.
        mFilelistManager.getDVImageUrl_justFileName(shareType == 1, new FileListManager.LoadFileCallback() {
            @Override
            public void startLoad() {
                loading(true);
            }

            @Override
            public void loadDone() {
                loading(false);
            }
        });
        // The list is taken from the manager's UI list right after the request and shared with
        // StorageValue and the adapter.
        listPathCon = mFilelistManager.mstrDVListFileForUI;
        StorageValue.pathConnectionArrayList = listPathCon;
        mImgAdapter.setFileList(listPathCon);
    }

    /**
     * Starts thumbnail tasks for up to MAX_VISIBLE_COUNT laid-out children, mapping child i to
     * adapter position getFirstVisiblePosition() + i.
     */
    public void firstLoadThumb() {
        int num = Math.min(hiGridView.getChildCount(), MAX_VISIBLE_COUNT);
        for (int i = 0; i < num; i++) {
            View view = hiGridView.getChildAt(i);
            mImgAdapter.startTask(view, hiGridView.getFirstVisiblePosition() + i);
        }
    }

    /**
     * Closes the screen as soon as a camera disconnection event arrives.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDvDisconnectionEvent(DvDisconnectionEvent event) {
        finish();
    }

    /**
     * With nothing selected the button shows the bare action label and is disabled; otherwise it
     * shows the formatted label with the count (3 selected in delete mode formats delete_format
     * with 3) and is enabled. In browse mode only the enabled state changes.
     */
    private void updateConfirmText() {
        if (nSelectCount == 0) {
            Log.d("7894654222777", "onClick:  ---------------------------    7");
            switch (operType) {
                case 1://删除
                    Log.d("7894654222777", "onClick:  ---------------------------    9");
                    btnConfirm.setText(String.format(getString(R.string.action_delete)));
                    break;
                case 2://分享
                    Log.d("7894654222777", "onClick:  ---------------------------    10");
                    btnConfirm.setText(String.format(getString(R.string.action_share)));
                    break;
                case 3://下载
                    Log.d("7894654222777", "onClick:  ---------------------------    8");
                    btnConfirm.setText(String.format(getString(R.string.action_download)));
                    break;
                default:
                    break;
            }
            btnConfirm.setEnabled(false);
        } else {
            Log.d("7894654222777", "onClick:  ---------------------------    3");
            switch (operType) {
                case 1:
                    Log.d("7894654222777", "onClick:  ---------------------------    5");
                    btnConfirm.setText(String.format(getString(R.string.delete_format), nSelectCount));
                    break;
                case 2:
                    Log.d("7894654222777", "onClick:  ---------------------------    6");
                    btnConfirm.setText(String.format(getString(R.string.share_format), nSelectCount));
                    break;
                case 3:
                    Log.d("7894654222777", "onClick:  ---------------------------    4");
                    btnConfirm.setText(String.format(getString(R.string.download_format), nSelectCount));
                    break;
                default:
                    break;
            }
            btnConfirm.setEnabled(true);
        }
    }

    @Override
    protected void onStart() {
        // Starts the Wi-Fi listener (camera source only) and marks thumbnails for reload on
        // return. It registers the SD-card receiver for its broadcast action; onStop undoes both.
        starListenWifi();

        isRefresh = true;
        mImgAdapter.setClearShow(false);
        mSdcardReceiver = new SdcardReceiver();
        registerReceiver(mSdcardReceiver, new IntentFilter("com.callario.xtugo.MESSAGE_ACTION"));
        super.onStart();
    }

    @Override
    protected void onResume() {
        // Returning while on the photo tab (shareType 1) leaves the list and mode untouched.
        // Otherwise the list is reloaded when the source is the phone or the list is null, and the
        // screen is put back in browse mode.
        super.onResume();
        if (mFilelistManager != null)
            Log.d("7894654222777", "startImageDetail:  ----------返回来的时候列表个数是---------   " + mFilelistManager.mstrDVListFile.size());
        if (shareType != 1) {
            if (listPathCon == null || mFilebrowserType == HiDefine.FILEBROESER_TYPE_PHONE) {
                if (listPathCon != null) {
                    listPathCon.clear();
                }
                if (mFilebrowserType == HiDefine.FILEBROESER_TYPE_PHONE) {
                    listPathCon = mFilelistManager.getPhoneVideoUrl();
                } else {
                    //加载通用的列表  不单纯是video
                    mFilelistManager.getDVImageUrl_justFileName(shareType == 1, new FileListManager.LoadFileCallback() {
                        @Override
                        public void startLoad() {
                            loading(true);
                        }

                        @Override
                        public void loadDone() {
                            loading(false);
                        }
                    });
                    listPathCon = mFilelistManager.mstrDVListFileForUI;
                }
                StorageValue.pathConnectionArrayList = listPathCon;
                mImgAdapter.setFileList(listPathCon);
                mImgAdapter.setClearShow(true);
            }
        } else {
            return;
        }

        UndoOperate();

        if (mFilelistManager != null)
            Log.d("7894654222777", "startImageDetail:  --------22222--返回来的时候列表个数是---------   " + mFilelistManager.mstrDVListFile.size());
    }

    @Override
    protected void onStop() {
        // Mirrors onStart: stops the Wi-Fi listener, stops the manager and thumbnail tasks, and
        // unregisters the SD-card receiver, nulling it so the next onStart registers a new one.
        stopLislenWifi();
        mFilelistManager.exit();
        mImgAdapter.cancelAllTasks();
        if (mSdcardReceiver != null) {
            unregisterReceiver(mSdcardReceiver);
            mSdcardReceiver = null;
        }
        super.onStop();
    }

    private void findView() {
        // Looks up the views, creates the adapter and the popup menu, and links the manager to
        // priViewHan; onCreate calls it before anything that uses these fields.
        firstLoading = (ProgressBar) findViewById(R.id.firstLoading);
        hiGridView = (HiGridView) findViewById(R.id.ibImgGridView);

        refreshHeadView = (RefreshHeadView) findViewById(R.id.refresh_header_view);
        // The grid used everywhere is the one hosted by the refresh header, which replaces the
        // result of the lookup above.
        hiGridView = refreshHeadView.getScrollView();

        ivModeMenu = (ImageView) findViewById(R.id.ibPreviewMenu);
        tvSelectAll = (TextView) this.findViewById(R.id.ibSelectAll);
        tvTitle = (TextView) this.findViewById(R.id.ibtvTitle);
        btnConfirm = (Button) this.findViewById(R.id.ibConfirm);
        btnUndo = (Button) this.findViewById(R.id.ibUndo);
        loadingView = findViewById(R.id.loadingView);
        layoutBack = findViewById(R.id.ibback);
        vLeftMargin = findViewById(R.id.left_margin);
        vRightMargin = findViewById(R.id.right_margin);
        // The manager sends its status messages to priViewHan, so this must be set before the
        // first load in onCreate.
        mFilelistManager.setHandler(priViewHan);
        // The adapter starts with the initial empty listPathCon; later lists reach it through
        // setFileList.
        mImgAdapter = new ImageAdapter(this, R.id.ibImgGridView, listPathCon);

        mSegmentHorzontal = (SegmentControl) findViewById(R.id.segment_control);
        // The menu layout is inflated once and wrapped in a focusable, wrap-content PopupWindow
        // with a transparent background; showMenu shows it and each menu action dismisses it.
        View view = View.inflate(getApplicationContext(), R.layout.menu_file, null);
        lineDownload = (LinearLayout) view.findViewById(R.id.ibdownload);
        lineShare = (LinearLayout) view.findViewById(R.id.ibshare);
        lineDelete = (LinearLayout) view.findViewById(R.id.ibdelete);
        lineFileInfo = (LinearLayout) view.findViewById(R.id.ibfileInfo);
        preViewWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        preViewWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        mGetLocalPath = new GetLocalPath(this);
    }

    /**
     * The spinner and the window's FLAG_NOT_TOUCHABLE are changed through runOnUiThread because
     * the load callbacks may arrive on another thread. While the flag is set the whole window
     * ignores touches.
     */
    private void loading(boolean visiabily) {
        runOnUiThread(() -> {
            if (visiabily) {
                firstLoading.setVisibility(View.VISIBLE);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            } else {
                firstLoading.setVisibility(View.GONE);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
        });
        enableClick(visiabily);
    }

    /**
     * Installs touch listeners that return enable, so true consumes every touch on the segment
     * control, the refresh header and the menu icon, and false lets touches through. The
     * non-short-circuit | evaluates all three null checks.
     */
    private void enableClick(boolean enable) {
        if (mSegmentHorzontal == null | refreshHeadView == null | ivModeMenu == null)
            return;
        mSegmentHorzontal.setOnTouchListener((view, motionEvent) -> {
                    return enable;
                }
        );
        refreshHeadView.setOnTouchListener((view, motionEvent) -> {
                    return enable;
                }
        );
        ivModeMenu.setOnTouchListener((view, motionEvent) -> {
                    return enable;
                }
        );
    }

    /**
     * Touches that reach the activity are also forwarded to the header in camera browse mode, so a
     * pull that starts outside the grid still works.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mFilebrowserType == HiDefine.FILEBROESER_TYPE_DV && operType == 0) {
            refreshHeadView.onTouch(ev);
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back in a selection mode leaves the mode and consumes the key. In browse mode it cancels
        // tasks and frees visible bitmaps before the default handling finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (operType != 0) {
                UndoOperate();
                return true;
            } else {
                mImgAdapter.cancelAllTasks();
                mImgAdapter.clearAllBitmap(mFirstVisibleItem, mVisibleItemCount);
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Frees visible bitmaps, releases the adapter and unregisters from EventBus, pairing with the
     * registration in onCreate.
     */
    @Override
    protected void onDestroy() {
        //删除图片缓冲区
        mImgAdapter.clearAllBitmap(mFirstVisibleItem, mVisibleItemCount);
        mImgAdapter.release();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Results without data or extras are ignored; the "dlgType" extra picks the handler, and
        // unknown types do nothing.
        if (null == data) {
            return;
        }
        Bundle bundle = data.getExtras();
        if (null == bundle)
            return;

        int DlgType = bundle.getInt("dlgType");
        switch (DlgType) {
            case HiDefine.DLG_SWITCH_IMAGE:
                processSwitchImage(bundle);
                break;
            case HiDefine.DLG_POPUP_FOR_WINDOW:
                processPopupForWin(bundle);
                break;
            case HiDefine.DLG_FOR_PROGRESS_PATH_LIST:
                Log.d("453412311", "onActivityResult:  -----------------------    收到返回参数啦  删除文件完毕");
                /**
                 * 删除文件完成之后进行删除列表更新
                 */
                processDeleteFresh(bundle);

                break;
            case HiDefine.DLG_FOR_DELETE_CONFIRM:
                Log.d("453412311", "onActivityResult:  ----------1111111-------------  删除  ");
                processDeleteConfirm(bundle);
                break;
            case HiDefine.DLG_FOR_DOWNLOAD_EXCEPTION:
                Log.d("453412311", "onActivityResult:  -----------  下载111111？");
                processDownloadOption(bundle);
                break;
            default:
                break;
        }
    }


    /**
     * After the image viewer returns, if it reports deleted files with a nonzero count, their
     * bitmaps are dropped and their paths removed from the manager's camera or phone list. The
     * path list stored on the application in startImageDetail is cleared in every case.
     */
    private void processSwitchImage(Bundle bundle) {
        if (bundle.getBoolean("isDeletefile") && (0 != bundle.getInt("imgPathLen"))) {
            ArrayList<String> deleteAppPathList = bundle.getStringArrayList("imgPath");
            mImgAdapter.removeBitmap(deleteAppPathList);
            //更新缓存列表
            if (mFilebrowserType == HiDefine.FILEBROESER_TYPE_DV) {
                for (int i = 0; i < deleteAppPathList.size(); i++) {
                    mFilelistManager.deleteDVFileList(deleteAppPathList.get(i));
                }
            } else {
                for (int i = 0; i < deleteAppPathList.size(); i++) {
                    mFilelistManager.deletePhotoFileList(deleteAppPathList.get(i));
                }
            }
        }
        ((ActionCamApp) getApplication()).setPathList(null);
    }

    /**
     * Acts on the long-pressed item at mLongPressPos. Share, download and file info reset that
     * position afterwards; delete keeps it so processDeleteConfirm can find the same item.
     */
    private void processPopupForWin(Bundle bundle) {
        int oprateType = bundle.getInt("oprateType");

        switch (oprateType) {
            case HiDefine.TYPE_DELETE:
                //删除文件
                mDeleteFile.confirmDeletefile(this);
                break;
            // Sharing stops the Wi-Fi listener first and sends a one-path list with the current
            // shareType.
            case HiDefine.TYPE_SHARE:
                //图片分享
                stopLislenWifi();
                ArrayList<String> ShareFilePath = new ArrayList<String>();
                ShareFilePath.add(listPathCon.get(mLongPressPos).strPath);
                HiShareFile.shareImg(Hi3518PriviewImageActivity.this, ShareFilePath, shareType);
                mLongPressPos = -1;
                break;
            case HiDefine.TYPE_DOWNLOAD:
                //文件下载
                ArrayList<String> downloadFilePath = new ArrayList<String>();
                downloadFilePath.add(listPathCon.get(mLongPressPos).strPath);
                // ActionCamApp.lengths is emptied and then holds only this file's size; the same
                // one-path list goes to StorageValue and the size dialog.
                if (ActionCamApp.lengths.size() != 0) {
                    ActionCamApp.lengths.clear();
                }
                ActionCamApp.lengths.add(listPathCon.get(mLongPressPos).mediaModel.getSize());
                StorageValue.choiceDeleteOrDownloadPathList = downloadFilePath;
                mDownloadFile.showSizeDialogUpdate(downloadFilePath, mGetLocalPath.getStrSSID(), this, shareType, ActionCamApp.lengths);
                mLongPressPos = -1;
                break;
            case HiDefine.TYPE_FILEINFO:
                //显示文件信息
                HiFileInfo.fileInfoDialog(this, listPathCon.get(mLongPressPos).strPath);
                mLongPressPos = -1;
                break;
            default:
                break;
        }
    }

    /**
     * Reports failure if paths are still in StorageValue's delete list after the delete dialog and
     * success if it is empty, then reloads the camera list in the same way as pull-to-refresh and
     * returns to browse mode.
     */
    private void processDeleteFresh(Bundle bundle) {

        if (StorageValue.choiceDeleteOrDownloadPathList.size() != 0) {
            ToastManager.displayToast(Hi3518PriviewImageActivity.this, R.string.delete_finish_failed);
        } else {
            ToastManager.displayToast(Hi3518PriviewImageActivity.this, R.string.deletefile_success);
        }
        isRefresh = true;
        Log.d("453412311", "processDeleteFresh:  --------------------  " + listPathCon.size());

        loadingView.setVisibility(View.VISIBLE);
        mFilelistManager.mFileCount = -1;
        mFilelistManager.getDVImageUrl_justFileName(shareType != 0, new FileListManager.LoadFileCallback() {
            @Override
            public void startLoad() {
                loading(true);
            }

            @Override
            public void loadDone() {
                loading(false);
            }
        });
        listPathCon = mFilelistManager.mstrDVListFileForUI;
        StorageValue.pathConnectionArrayList = listPathCon;
        mImgAdapter.setFileList(listPathCon);
        mImgAdapter.setClearShow(true);

        UndoOperate();
    }

    /**
     * Passes the "Option" value from the download dialog, together with the current SSID, back to
     * the download helper.
     */
    private void processDownloadOption(Bundle bundle) {
        int option = bundle.getInt("Option");
        mDownloadFile.downloadFileDialg(this, mGetLocalPath.getStrSSID(), option);
    }

    /**
     * Does anything only when the bundle's "oprateType" boolean is true. A multi-select delete
     * (mLongPressPos -1) first leaves delete mode and resets the title and select-all state.
     */
    private void processDeleteConfirm(Bundle bundle) {
        if (bundle.getBoolean("oprateType", false)) {
            if (mLongPressPos == -1) {
                operType = 0;
                this.findViewById(R.id.bottom_toolbar).setVisibility(View.GONE);
                tvSelectAll.setVisibility(View.GONE);
                setTitile();
                bSelectAll = false;
            }
            // Camera source: a long-press delete replaces StorageValue's path list with that
            // single path; both kinds of delete then open the camera delete dialog, whose result
            // returns as DLG_FOR_PROGRESS_PATH_LIST.
            if (mFilebrowserType == HiDefine.FILEBROESER_TYPE_DV) {//带对话的文件删除 下载等
                Log.d("453412311", "processDeleteConfirm:  --------------------------  DV 相机内的删除");

                ArrayList<Integer> delItemPos = new ArrayList<Integer>();
                if (mLongPressPos == -1) {
                    Log.d("453412311", "processDeleteConfirm:  ------FILEBROESER_TYPE_DV--------   非长按删除");
                } else {
                    Log.d("453412311", "processDeleteConfirm:  -------FILEBROESER_TYPE_DV-------   长按删除");
                    StorageValue.choiceDeleteOrDownloadPathList = new ArrayList<String>();
                    StorageValue.choiceDeleteOrDownloadPathList.add(listPathCon.get(mLongPressPos).strPath);
                }
                //打开删除文件的对话框
                Log.d("453412311", "processDeleteConfirm:  -------------------   准备开始删除照片");
                // The camera delete dialog is handed the paths kept in StorageValue. delItemPos is
                // passed empty.
                mDeleteFile.startDeleteDlg(StorageValue.choiceDeleteOrDownloadPathList, delItemPos, this);
            } else {//直接按照自己的方式删除
                // Phone source: a multi-select delete goes through the manager; a long-press
                // delete removes the file and its thumbnail directly.
                isRefresh = true;
                if (mLongPressPos == -1) {
                    Log.d("85265211111", "processDeleteConfirm:  --------------   非长按删除");
                    mFilelistManager.deleteSelectFile(mFilebrowserType);
                } else {//长按删除
                    Log.d("85265211111", "processDeleteConfirm:  --------------   长按删除");

                    String deletestrPath = listPathCon.get(mLongPressPos).strPath;
                    File deletedFile = new File(deletestrPath);
                    if (deletedFile.exists()) {
                        boolean result = deletedFile.delete();
                        if (result == false) {
                            Log.d(TAG, deletedFile.getAbsolutePath() + " delete failed");
                        }
                    }
                    // The thumbnail path swaps the last four characters for ".THM", so "/d/a.MP4"
                    // becomes "/d/a.THM". The path must be at least four characters long or
                    // substring throws.
                    String thumbPath = deletestrPath.substring(0, (deletestrPath.length() - 4)) + ".THM";
                    File thumbFile = new File(thumbPath);
                    thumbFile.delete();
                    // The cached bitmap is dropped before the entry is removed, because removing
                    // it shifts every later position down by one.
                    mImgAdapter.clearAllBitmap(mLongPressPos, 1);
                    listPathCon.remove(mLongPressPos);

                }

                mImgAdapter.setClearShow(false);
                ToastManager.displayToast(this, R.string.deletefile_success);
            }
        }

        // Reset on every path, including when the flag was false, so the next action starts
        // without a stale long-press position.
        mLongPressPos = -1;
    }

    /**
     * 1.开启监听的广播用于检测wifi的断开
     */
    private void starListenWifi() {
        // Only the camera source listens, and only once until stopLislenWifi nulls the receiver.
        // The filter covers Wi-Fi state changes and the camera-alive action.
        if (mFilebrowserType == HiDefine.FILEBROESER_TYPE_DV && mWifiDisReceiver == null) {
            mWifiDisReceiver = new WifiDisconnectReceiver(this);
            mWifiDisReceiver.setOnWifilistener(new WifiDisconnectReceiver.setNetworkListener() {
                @Override
                public void onWifiStateChanged(NetworkInfo.DetailedState state) {
                    Log.d(TAG, "detailedState" + state);
                    switch (state) {
                        //如果wifi处于断开状态下
                        case DISCONNECTED:
                            // On disconnect the SSID is remembered and then cleared. On a later
                            // connect to a different SSID the manager is asked to refresh with
                            // PREVIEW_SWITCH_TO_WIFI; reconnecting to the same SSID, or with none
                            // remembered, does nothing.
                            mStrSSID = mGetLocalPath.getStrSSID();//记录连接的wifi的名字
                            mGetLocalPath.setClearSSID();
                            break;
                        case CONNECTED:
                            if (mStrSSID == null) {
                                break;
                            } else {
                                if (mStrSSID.equals(mGetLocalPath.getStrSSID())) {
                                    break;
                                } else {
                                    mFilelistManager.refresh(HiDefine.PREVIEW_SWITCH_TO_WIFI, 2);
                                }
                                break;
                            }
                        default:
                            break;
                    }
                }

            });
            IntentFilter wifiFilter = new IntentFilter("android.net.wifi.STATE_CHANGE");
            wifiFilter.addAction("com.callario.xtugo.DV_ISALIVE_ACTION");
            registerReceiver(mWifiDisReceiver, wifiFilter);

        }
    }

    /**
     * The receiver is released before being unregistered, and nulling it lets starListenWifi
     * register a new one.
     */
    private void stopLislenWifi() {

        if (mWifiDisReceiver != null) {
            mWifiDisReceiver.release();
            unregisterReceiver(mWifiDisReceiver);
            mWifiDisReceiver = null;
        }
    }

    /**
     * Hides the file-info entry, then blocks the calling thread in 100 ms sleeps until the popup
     * reports a nonzero width.
     */
    private void showMenu() {
        lineFileInfo.setVisibility(android.view.View.GONE);
        while (preViewWindow.getWidth() == 0) {
            Log.d(TAG, "showMenu");
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Offsets are given in dp and scaled by density: at density 3 the popup sits -222 px
        // horizontally and 39 px below the menu icon.
        DisplayMetrics densityMetrics = this.getResources().getDisplayMetrics();
        preViewWindow.showAsDropDown(ivModeMenu, (int) (-74 * densityMetrics.density), (int) (13 * densityMetrics.density));
    }

    /**
     * The phone source offers share but not download, and the camera source offers download but
     * not share.
     */
    private void photoOrDVswitch() {
        if (mFilebrowserType == HiDefine.FILEBROESER_TYPE_PHONE) {
            lineDownload.setVisibility(View.GONE);
            lineShare.setVisibility(View.VISIBLE);
        } else {
            lineDownload.setVisibility(View.VISIBLE);
            lineShare.setVisibility(View.GONE);
        }
    }

    /**
     * Enters delete mode: shows the toolbar, shows select-all, disables the confirm button until
     * something is selected, and clears all selections. menuShare and menuDownload follow the same
     * steps, and menuShare hides select-all.
     */
    private void menuDelete() {
        tvTitle.setText(R.string.file_browser);
        this.findViewById(R.id.bottom_toolbar).setVisibility(View.VISIBLE);
        btnConfirm.setText(R.string.action_delete);
        operType = 1;
        tvSelectAll.setVisibility(View.VISIBLE);
        btnConfirm.setEnabled(false);
        preViewWindow.dismiss();

        nSelectCount = 0;
        mFilelistManager.selectAllItem(listPathCon, false);
        mImgAdapter.setClearShow(false);
        mLongPressPos = -1;
        bSelectAll = false;
    }

    private void menuShare() {
        tvTitle.setText(R.string.file_browser);
        this.findViewById(R.id.bottom_toolbar).setVisibility(View.VISIBLE);
        btnConfirm.setText(R.string.action_share);
        operType = 2;
        tvSelectAll.setVisibility(View.GONE);
        btnConfirm.setEnabled(false);
        preViewWindow.dismiss();

        nSelectCount = 0;
        mFilelistManager.selectAllItem(listPathCon, false);
        mImgAdapter.setClearShow(false);
        mLongPressPos = -1;
        bSelectAll = false;
    }

    private void menuDownload() {
        tvTitle.setText(R.string.file_browser);
        this.findViewById(R.id.bottom_toolbar).setVisibility(View.VISIBLE);
        btnConfirm.setText(R.string.action_download);
        operType = 3;
        tvSelectAll.setVisibility(View.VISIBLE);
        btnConfirm.setEnabled(false);
        preViewWindow.dismiss();
        nSelectCount = 0;
        mFilelistManager.selectAllItem(listPathCon, false);
        mImgAdapter.setClearShow(false);
        mLongPressPos = -1;
        bSelectAll = false;
    }

    /**
     * Returns to browse mode: hides the toolbar and select-all, restores the title, clears every
     * selection and the counters, and marks thumbnails for reload before redrawing.
     */
    private void UndoOperate() {
        operType = 0;
        this.findViewById(R.id.bottom_toolbar).setVisibility(View.GONE);
        tvSelectAll.setVisibility(View.GONE);
        setTitile();
        mFilelistManager.selectAllItem(listPathCon, false);
        isRefresh = true;
        mImgAdapter.setClearShow(false);
        bSelectAll = false;
        nSelectCount = 0;
        mImgAdapter.notifyDataSetChanged();
    }

    /**
     * Gathers the selected paths into a new StorageValue list first, because the delete and
     * download dialogs read that list. Delete only asks for confirmation and keeps the mode; share
     * and download leave the mode straight away. Selections are cleared for every operType.
     */
    private void doOperate() {
        StorageValue.choiceDeleteOrDownloadPathList = new ArrayList<String>();
        for (HiDefine.PathConnection pathConnection : listPathCon){
            if (pathConnection.bSelect) {
                StorageValue.choiceDeleteOrDownloadPathList.add(pathConnection.strPath);
                Log.d("yunqi_debug", "doOperate: bSelect: " + pathConnection.strPath);
            }
        }
        Log.d("45631321", "doOperate:  -----------------   xiazai   type " + operType);
        switch (operType) {
            case 1://删除
                mDeleteFile.confirmDeletefile(this);
                break;
            case 2://分享
                stopLislenWifi();
                HiShareFile.shareImg(this, mFilelistManager.getSelectPath(listPathCon, null), shareType);
                operType = 0;
                this.findViewById(R.id.bottom_toolbar).setVisibility(View.GONE);
                nSelectCount = 0;
                tvSelectAll.setVisibility(View.GONE);
                setTitile();
                bSelectAll = false;

                break;
            case 3://下载
                Log.d("453412311", "doOperate:  -----------------  xiazai   " + shareType);
                // Download hands the path list, SSID, shareType and ActionCamApp.lengths to the
                // size dialog, then posts a message with what 0 and arg1 0 to priViewHan.
                mDownloadFile.showSizeDialogUpdate(StorageValue.choiceDeleteOrDownloadPathList, mGetLocalPath.getStrSSID(), this, shareType, ActionCamApp.lengths);
                Message msg = priViewHan.obtainMessage();
                msg.what = 0;
                msg.arg1 = 0;
                priViewHan.sendMessage(msg);
                operType = 0;
                this.findViewById(R.id.bottom_toolbar).setVisibility(View.GONE);
                nSelectCount = 0;
                tvSelectAll.setVisibility(View.GONE);
                setTitile();
                bSelectAll = false;
                mImgAdapter.notifyDataSetChanged();
                break;

            default:
                break;
        }
        mFilelistManager.selectAllItem(listPathCon, false);
        mImgAdapter.notifyDataSetChanged();
    }

    /**
     * Null paths are ignored and visible bitmaps are freed before leaving. Images open the viewer
     * for a result, paths ending in exactly "MP4" open in an external viewer chosen by MIME type,
     * and everything else opens the video player on the manager's video list.
     */
    private void startImageDetail(String strPath, int index) {
        Log.d("7894654222777", "startImageDetail: ---------------------   播放:" + strPath);
        if (strPath == null) {
            return;
        }
        mImgAdapter.clearAllBitmap(mFirstVisibleItem, mVisibleItemCount);
        // ".jpg" and "dng" are matched in any case. These open the image viewer,
        // with the full path list passed through the application object.
        if (strPath.toLowerCase().endsWith(".jpg") || strPath.toLowerCase().endsWith("dng")) {

            // The viewer gets the index, the count, share type 1 and the SSID as extras, while the
            // full path list goes through the application object; processSwitchImage clears that
            // list afterwards.
            Intent showImageAcitivity = new Intent(this, SwitchImageActivity.class);
            showImageAcitivity.putExtra("CurIndex", index);
            showImageAcitivity.putExtra("PathNum", listPathCon.size());
            showImageAcitivity.putExtra("ShareType", 1);
            ArrayList<String> ps = new ArrayList<>();
            for (int i = 0; i < listPathCon.size(); i++) {
                ps.add(listPathCon.get(i).strPath);
            }
            showImageAcitivity.putExtra("wifiSSID", mGetLocalPath.getStrSSID());
            ((ActionCamApp) getApplication()).setPathList(ps);
            startActivityForResult(showImageAcitivity, 0);
            mImgAdapter.setClearShowNotFresh(true);
        } else {

            Log.d("7894654222777", "onCreate:  ----------------  传送播放地址  " + strPath);

            if (strPath.endsWith("MP4")) {
                Log.d("7894654222777", "startImageDetail: ----------------------   MP4");

                String extension = MimeTypeMap.getFileExtensionFromUrl(strPath);
                String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(strPath), mimeType);
                startActivity(intent);
            } else {
                Log.d("7894654222777", "startImageDetail:  ----------11111---------   " + mFilelistManager.mstrDVListFile.size());
                Log.d("7894654222777", "onCreate:  ----------跳转----LRV-------  播放视频");
                ArrayList<String> videoPathList = mFilelistManager.getImageUrl(mFilebrowserType, listPathCon, FileListManager.FILE_VIDEO);
                Log.d("7894654222777", "startImageDetail:  ----------11111---------   " + mFilelistManager.mstrDVListFile.size());
                Intent intent = new Intent(this, VideoControlActivity.class);
                // The start position is the index of this path in the video list, or -1 if the
                // list does not contain it.
                intent.putExtra("start", videoPathList.indexOf(strPath));
                intent.putStringArrayListExtra("list", videoPathList);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                mImgAdapter.setClearShowNotFresh(false);
            }
        }
    }

    /**
     * Restores the gallery title for the source; the selection modes replace it with the file
     * browser title.
     */
    private void setTitile() {
        if (mFilebrowserType == HiDefine.FILEBROESER_TYPE_DV)
            tvTitle.setText(R.string.camera_gallery);
        else
            tvTitle.setText(R.string.phone_gallery);
    }

    /**
     * Receives status messages from FileListManager and from doOperate. MAX_FRESH_COUNT and
     * mFreshCount limit the empty-list SD retries to 3; any other SD-state outcome resets the
     * counter.
     */
    private Handler priViewHan = new Handler() {
        private final int MAX_FRESH_COUNT = 3;
        private int mFreshCount = 0;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // With obj true, thumbnails are marked for reload, and mEvent 5 or 6 shows the
                // matching SD toast and hides the loading view; event 5 also clears the download
                // cache for the current SSID.
                case HiDefine.PREVIEW_GET_SD_STATE: // SD卡事件
                    if ((boolean) msg.obj) {
                        isRefresh = true;
                        mImgAdapter.setClearShow(false);
                        switch (mEvent) {
                            case 5:
                                mFilelistManager.clearDownloadCache(mGetLocalPath.getStrSSID());
                                ToastManager.displayToast(Hi3518PriviewImageActivity.this, R.string.event_sdcard_not_exist);
                                mFreshCount = 0;

                                loadingView.setVisibility(View.GONE);
                                break;
                            case 6:
                                ToastManager.displayToast(Hi3518PriviewImageActivity.this, R.string.event_sdcard_error);
                                mFreshCount = 0;
                                loadingView.setVisibility(View.GONE);
                                break;
                            default:
                                break;
                        }
                    } else if (mEvent == 16 && listPathCon.size() == 0 && mFreshCount < MAX_FRESH_COUNT) {
                        // With obj false, mEvent 16 and an empty list, the SD state is requested
                        // again after 2000 ms. Each retry counts, so after three retries the loop
                        // stops until the counter resets.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mFilelistManager.refresh(HiDefine.PREVIEW_GET_SD_STATE, 1);
                                mFreshCount++;
                            }
                        }, 2000);
                    } else {
                        mFreshCount = 0;
                    }
                    break;
                // Messages 5 and 6 mark thumbnails for reload; obj true also re-arms the one-time
                // check in onScroll.
                case 5:
                case 6:
                    if ((boolean) msg.obj) {
                        bLoadOnce = false;
                    }
                    isRefresh = true;
                    mImgAdapter.setClearShow(false);
                    break;
                // A file list arrived: the loading view hides and the grid redraws. The first
                // arrival selects segment 0 and enables segment taps.
                case HiDefine.PREVIEW_GET_FILE_LIST:
                    loadingView.setVisibility(View.GONE);
                    mImgAdapter.notifyDataSetChanged();
                    if (!enableClickSeg) {
                        mSegmentHorzontal.setSelectedIndex(0);
                    }
                    enableClickSeg = true;
                    break;
                // After a switch to a different Wi-Fi network, with obj true, the adapter picks up
                // the new SSID and thumbnails reload.
                case HiDefine.PREVIEW_SWITCH_TO_WIFI:
                    if ((boolean) msg.obj) {
                        isRefresh = true;
                        bLoadOnce = false;
                        mImgAdapter.updateSSID();
                        mImgAdapter.setClearShow(false);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The three flags are checked independently, so one event can trigger several actions. A
     * finished download returns to browse mode.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MesageEvent messgeEvent) {
        if (messgeEvent != null && messgeEvent.isDownloadFinish()) {
            Log.d("66656565655665", "onMessageEvent:  ----------PIA-----------   刷新");
            UndoOperate();
            mImgAdapter.notifyDataSetChanged();
        }

        if (messgeEvent.isRefershPriview()) {
            Log.d("45453435132", "onMessageEvent:  --------------------   收到刷新页面消息     " + shareType);
            // Here the list comes from the return value of the load call rather than from
            // mstrDVListFileForUI, and the adapter is refreshed in place without a mode change.
            listPathCon = mFilelistManager.getDVImageUrl_justFileName(shareType != 0, new FileListManager.LoadFileCallback() {
                @Override
                public void startLoad() {
                    loading(true);
                }

                @Override
                public void loadDone() {
                    loading(false);
                }
            });
            mImgAdapter.setFileList(listPathCon);
            mImgAdapter.setClearShow(true);
            mImgAdapter.notifyDataSetChanged();
        }

        // A full SD card shows a long toast with the download tips.
        if (messgeEvent.isSDCardFull()) {
            Log.d("avbngscvx", "downloadImage:  --------------  收到发送SD卡满消息");
            Toast.makeText(this,getResources().getString(R.string.download_tips), Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Parses the broadcast's "data" extra into a sync message; if parsing fails, the event is -1
     * and nothing happens.
     */
    class SdcardReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Message sync = com.selnelor.dv.live.SyncMessageManager.parseSyncMessageStr(intent.getStringExtra("data"));
            int event = sync == null ? -1 : (int) ((com.selnelor.dv.live.SyncStateMessageStr) sync.obj).event;
            Log.d(TAG, "event:" + event);
            // Events 5, 6 and 16 are stored in mEvent for priViewHan. For the camera source they
            // also free visible bitmaps and request a PREVIEW_GET_SD_STATE refresh from the
            // manager.
            switch (event) {
                case 5:
                case 6:
                case 16:
                    if (mFilebrowserType == HiDefine.FILEBROESER_TYPE_DV) {
                        mImgAdapter.clearAllBitmap(mFirstVisibleItem, mVisibleItemCount);
                        mFilelistManager.refresh(HiDefine.PREVIEW_GET_SD_STATE, 3);
                    }
                    mEvent = event;
                    break;
                default:
                    break;
            }
        }
    }
}
