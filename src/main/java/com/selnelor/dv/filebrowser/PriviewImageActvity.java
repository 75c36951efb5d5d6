/*
 * Shows a grid of thumbnails for either the camera's files or the phone's files, chosen by the
 * filebrowserType intent extra, and lets the user open, delete, share or download them.
 * FileListManager fills the path list and reports back through priViewHan. ImageAdapter draws the
 * grid and loads thumbnails only for visible cells, driven by the scroll listener. A segment
 * control switches between the video and photo lists through the debounced delayHandler. operType
 * holds the mode: 0 browses, and 1, 2 and 3 select items for delete, share or download. Dialog and
 * viewer results come back through onActivityResult, keyed by the dlgType extra.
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
import android.net.wifi.WifiManager;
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
import com.selnelor.compat.XXXPlayerActivity;
import com.selnelor.dv.Event.DvDisconnectionEvent;
import com.selnelor.dv.biz.ActionCamApp;
import com.selnelor.dv.biz.FileListManager;
import com.selnelor.dv.biz.G;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 图像浏览页面
 */

public class PriviewImageActvity extends Activity {


    private static final String TAG = "PriviewImageActvity";

    /**
     * Upper bound on thumbnails handled by firstLoadThumb, and the number of cells cleared from
     * mFirstVisibleItem when FileListManager asks to remove all bitmaps.
     */
    private final int MAX_VISIBLE_COUNT = 20;
    private HiGridView hiGridView;

    private ProgressBar firstLoading;
    /**
     * Debounce delay in milliseconds for segment taps. Each tap cancels the pending
     * WHAT_REFRESH_DELAY message and schedules a new one, so only the last tap within 350 ms
     * switches the list.
     */
    public static final int TIME_REFRESH_DELAY = 350;
    public static final int WHAT_REFRESH_DELAY = 922;

    /**
     * The list behind the grid. Each reload replaces it rather than refilling it. The reloads in
     * delayHandler, onCreate, onResume, pull-to-refresh and processDeleteFresh also store the same
     * reference in StorageValue.pathConnectionArrayList, so sorting that one sorts this one.
     */
    ArrayList<HiDefine.PathConnection> listPathCon = new ArrayList<HiDefine.PathConnection>();
    FileListManager mFilelistManager = new FileListManager();
    ImageAdapter mImgAdapter;

    /*编辑按钮相关按钮*/
    private ImageView ivModeMenu;
    private PopupWindow preViewWindow;

    private LinearLayout lineDownload;
    private LinearLayout lineShare;
    private LinearLayout lineDelete;
    private LinearLayout lineFileInfo;


    /*类型：相机和手机相册*/
    private int mFilebrowserType = 0;
    /*预览操作类型*/
    private int operType = 0;

    private TextView tvSelectAll;
    private boolean bSelectAll = false;  //选择全部

    private TextView tvTitle;
    private Button btnConfirm;
    private Button btnUndo;
    private HiDeleteFile mDeleteFile = new HiDeleteFile();
    private HiDownloadFile mDownloadFile = new HiDownloadFile();

    private View layoutBack;
    /**
     * Number of cells marked selected in the current edit mode. Zero disables the confirm button
     * in updateConfirmText.
     */
    private int nSelectCount = 0;
    private GetLocalPath mGetLocalPath;
    private SdcardReceiver mSdcardReceiver;
    /**
     * SSID remembered on Wi-Fi disconnect, so a later connect can tell whether the phone rejoined
     * the same network.
     */
    private String mStrSSID = null;

    /**
     * Grid index of the item long-pressed for the popup. -1 means no long press, which
     * processDeleteConfirm reads as a multi-select delete.
     */
    private int mLongPressPos = -1;

    private WifiDisconnectReceiver mWifiDisReceiver;            //wifi广播，打开和断开连接

    /**
     * When true, the next onScroll starts thumbnail tasks for every visible child. Lifecycle, mode
     * and reload code set it, and a pass that sees a non-zero visible count clears it.
     */
    private boolean  isRefresh = true;
    /**
     * Lets onScroll compare the visible count with the previous one only once. It is reset when a
     * Wi-Fi switch succeeds, or when a message with what 5 or 6 reports success.
     */
    private boolean  bLoadOnce = false;
    /**
     * Scroll snapshots. onScroll writes the current first index and count, and a starting touch
     * scroll saves them as the old window. The idle case uses both to work out which cells left
     * the screen.
     */
    private int mFirstVisibleItem;
    private int mVisibleItemCount;
    private int mLastFirstVisibleItem;
    private int mLastVisibleItemCount;

    /**
     * False while the pull-to-refresh header consumes touches, so taps and long presses on the
     * grid are ignored during a pull.
     */
    private boolean isGridClickEnable = true;

    /**
     * Last SD card event number taken by SdcardReceiver, -1 until 5, 6 or 16 arrives. priViewHan
     * reads it when the SD state refresh reports back.
     */
    private int mEvent = -1;
    private View vLeftMargin;
    private View vRightMargin;

    /**
     * Which list is shown: 0 after the first segment, 1 after the second. It is passed to
     * getDVImageUrl and to the share and download calls, and onResume skips its reload when it is
     * 1.
     */
    int shareType = 0;

    private SegmentControl mSegmentHorzontal;

    /**
     * Created on the main thread and handled there. It applies a debounced segment tap: arg1 holds
     * the segment index, 0 for the first label and 1 for the second. Any other index is ignored.
     */
    private Handler delayHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int pos = msg.arg1;
            switch (msg.what) {

                case WHAT_REFRESH_DELAY:
                    switch (pos) {

                        case 0://从单张选择视频

                            shareType  = 0;

                            // Phone lists are fetched fresh. The old list object is emptied in
                            // place first, which also empties it wherever else it is still
                            // referenced.
                            if(mFilebrowserType == HiDefine.FILEBROESER_TYPE_PHONE) {
                                listPathCon.clear();
                                listPathCon = mFilelistManager.getPhoneVideoUrl();
                            }else {
                                // Camera lists come from itemSelector, called with false here and
                                // with true for the second segment.
                                listPathCon = mFilelistManager.itemSelector(false);
                            }
                            // The list is published through StorageValue before sorting. Because
                            // it is the same object, the sort below also orders listPathCon.
                            StorageValue.pathConnectionArrayList = listPathCon;

                            // Sorts newest first, since the comparator puts o2's time before o1's.
                            // For times 100 and 200, Long.compare(200, 100) is positive, so the
                            // item with 200 moves ahead. The formatter goes to
                            // PreviewImageActivity.parseCreateTime for each creation string.
                            final SimpleDateFormat sdf = new SimpleDateFormat( "yyyy/MM/dd HH:mm:ss");
                            /**
                             * 按照创建时间排序
                             */
                            Collections.sort(StorageValue.pathConnectionArrayList, (o1, o2) -> {
                                long timo1 = PreviewImageActivity.parseCreateTime(sdf, o1.mediaModel.getCreate());
                                long timo2 = PreviewImageActivity.parseCreateTime(sdf, o2.mediaModel.getCreate());
                                return Long.compare(timo2, timo1);
                            });
                            // The adapter gets the sorted list. UndoOperate then leaves any edit
                            // mode and clears selections, because indices from the old list no
                            // longer apply.
                            mImgAdapter.setFileList(listPathCon);

                            mImgAdapter.setClearShow(true);
                            UndoOperate();

                            break;
                        case 1://从单张选择图片

                            shareType  = 1;
                            if(mFilebrowserType == HiDefine.FILEBROESER_TYPE_PHONE) {
                                listPathCon.clear();
                                listPathCon = mFilelistManager.getPhoneImageUrl();

                            }else {
                                listPathCon = mFilelistManager.itemSelector(true);
                            }
                            StorageValue.pathConnectionArrayList = listPathCon;

                            final SimpleDateFormat sdf2 = new SimpleDateFormat( "yyyy/MM/dd HH:mm:ss");

                            /**
                             *按照创建时间排序
                             */
                            Collections.sort(StorageValue.pathConnectionArrayList, (o1, o2) -> {
                                long timo1 = PreviewImageActivity.parseCreateTime(sdf2, o1.mediaModel.getCreate());
                                long timo2 = PreviewImageActivity.parseCreateTime(sdf2, o2.mediaModel.getCreate());
                                return Long.compare(timo2, timo1);
                            });
                            mImgAdapter.setFileList(listPathCon);
                            mImgAdapter.setClearShow(true);
                            UndoOperate();
                            break;

                        default:

                            break;

                    }

                break;



            }

        }

    };

    private boolean enableClickSeg = false;
    /**
     * Receives FileListManager results on the main thread, wired through setHandler in findView.
     * Its retry counter lives inside this handler and persists across messages.
     */
    private Handler priViewHan = new Handler() {
        // Limit on retries of the SD state refresh for event 16 while the list is still empty.
        // With the 2000 ms delay below, three retries span about six seconds.
        private static final int MAX_FRESH_COUNT = 3;
        private int mFreshCount = 0;
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                // The first list delivery enables the segment control, whose taps are ignored
                // until then. That first time, it also selects segment 0.
                case HiDefine.PREVIEW_GET_FILE_LIST:
                    loadingView.setVisibility(View.GONE);
                    mImgAdapter.notifyDataSetChanged();
                    //从单张选择过来的
                    if(!enableClickSeg){
                        mSegmentHorzontal.setSelectedIndex(0);
                    }
                    enableClickSeg = true;


                    break;
                case HiDefine.PREVIEW_GET_SD_STATE:
                    // msg.obj carries a Boolean result, and the cast unboxes it. On success the
                    // grid is marked for a full thumbnail reload, and the toast is chosen by the
                    // stored SD event.
                    if ((boolean) msg.obj) {
                        //添加完文件总数
                        isRefresh = true;
                        mImgAdapter.setClearShow(false);

                        switch (mEvent) {
                            case 5:
                                // For event 5, the cached downloads for the current SSID are
                                // cleared before the toast.
                                mFilelistManager.clearDownloadCache(mGetLocalPath.getStrSSID());
                                ToastManager.displayToast(PriviewImageActvity.this, R.string.event_sdcard_not_exist);
                                mFreshCount = 0;
                                loadingView.setVisibility(View.GONE);
                                break;
                            case 6:
                                ToastManager.displayToast(PriviewImageActvity.this, R.string.event_sdcard_error);
                                mFreshCount = 0;
                                loadingView.setVisibility(View.GONE);
                                break;
                            case 16:
                                break;

                        }
                    } else {
                        //将图片添加到列表前闪屏处理
                        if (mEvent == 16 && listPathCon.size()==0 && mFreshCount < MAX_FRESH_COUNT) {
                            priViewHan.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mFilelistManager.refresh(HiDefine.PREVIEW_GET_SD_STATE,1 );
                                    mFreshCount ++;
                                }
                            }, 2000);
                        }else {
                            mFreshCount = 0;
                        }
                    }

                    break;

                //wifi监听
                case HiDefine.PREVIEW_SWITCH_TO_WIFI:
                    // After a reload for a Wi-Fi network change succeeds, the adapter picks up the
                    // new SSID. bLoadOnce is reset so onScroll checks the visible count again.
                    if ((boolean) msg.obj) {
                        //完成图片刷新
                        isRefresh = true;
                        bLoadOnce = false;
                        mImgAdapter.updateSSID();
                        mImgAdapter.setClearShow(false);
                    }
                    break;
                // Messages with what 5 or 6 mark the grid for reload whatever the result. Only
                // success resets bLoadOnce.
                case 5:
                case 6:
                    //完成图片刷新
                    if ((boolean) msg.obj) {
                        //完成图片刷新
                        bLoadOnce = false;
                    }
                    isRefresh = true;
                    mImgAdapter.setClearShow(false);
                    break;

            }

        }
    };
    RefreshHeadView refreshHeadView;
    View loadingView;


    /**
     * Order matters here. findView creates the views, the adapter and the popup before any
     * listener below touches them. The initial list is loaded at the end through getDVImageUrl,
     * and for the phone browser onResume then replaces it with the phone video list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.file_browser_gridview);
        EventBus.getDefault().register(this);

        // Defaults to the phone browser when the extra is absent.
        mFilebrowserType = getIntent().getIntExtra("filebrowserType", HiDefine.FILEBROESER_TYPE_PHONE);

        findView();
        setTitile();

        //初始化界面布局
        photoOrDVswitch();

        //加载器绑定界面
        hiGridView.setAdapter(mImgAdapter);

        //竖屏隐藏 margin
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Taller than wide means portrait, where the side margins are hidden.
        if(dm.heightPixels>dm.widthPixels){
            vLeftMargin.setVisibility(View.GONE);
            vRightMargin.setVisibility(View.GONE);
        }
        mSegmentHorzontal.setText(getString(R.string.file_video_normal),getString(R.string.file_photo_single));

        // Segment taps are ignored until the first list delivery sets enableClickSeg. With a list
        // present, a tap shows the loading view and is debounced through delayHandler. With a null
        // list, only shareType is updated.
        mSegmentHorzontal.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
            @Override
            public void onSegmentControlClick(int index) {
                //点击过快，handler处理缓存
                if (enableClickSeg) {
                    //单张选择图片或者选择视频操作

                    if(listPathCon!=null){
                        loadingView.setVisibility(View.VISIBLE);
                        delayHandler.removeMessages(WHAT_REFRESH_DELAY);
                        Message message = Message.obtain();
                        message.what = WHAT_REFRESH_DELAY;
                        message.arg1 = index;
                        delayHandler.sendMessageDelayed(message, TIME_REFRESH_DELAY);
                    }else {
                        if(index ==0){
                            shareType  = 0;
                        }else if(index ==1){
                            shareType  = 1;
                        }
                    }

                }


            }
        });
        // FileListManager calls back to drop thumbnails: one position for a single removal, or
        // MAX_VISIBLE_COUNT cells from the first visible one.
        mFilelistManager.setFileListManagerListen(new FileListManager.FileListManagerListener() {
            @Override
            public void onRemoveBitmap(int pos) {

                Log.d("453412311111", "onRemoveBitmap:--------------------------------      单张删除");
                mImgAdapter.clearAllBitmap(pos, 1);

            }

            @Override
            public void onRemoveAllBitmap() {
                mImgAdapter.clearAllBitmap(mFirstVisibleItem, MAX_VISIBLE_COUNT);

            }
        });

        // In browse mode a tap opens the file. In an edit mode it flips the item's bSelect flag
        // and shows or hides its mask and icon views directly, without rebinding the grid.
        hiGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            /**
             *
             * @param parent
             * @param view
             * @param index
             * @param id
             * item点击事件
             */
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                //过快的点击不生效
                if(!isGridClickEnable){

                    return;
                }
                if (operType == 0) {
                    startImageDetail(listPathCon.get(index).strPath, index);
                } else {

                    final View selectMask = view.findViewById(HiDefine.SELECT_MASK_LAYER_ID);
                    final View selectIcon = view.findViewById(HiDefine.SELECT_STATUS_IMG_ID);

                    if (listPathCon.get(index).bSelect) {
                        Log.d("7894654222777", "onItemClick:  -------------------   11");
                        listPathCon.get(index).bSelect = false;

                        selectIcon.setVisibility(View.GONE);
                        selectMask.setVisibility(View.GONE);
                        nSelectCount--;

                    } else {
                        Log.d("7894654222777", "onItemClick:  -------------------   12");
                        listPathCon.get(index).bSelect = true;
                        selectIcon.setVisibility(View.VISIBLE);
                        selectMask.setVisibility(View.VISIBLE);
                        nSelectCount++;

                    }

                    Log.d("dev_debug", "onItemClick: bSelect: " + listPathCon.get(index).strPath);

                    // bSelectAll changes only at the extremes. With 5 items, selecting all 5 sets
                    // it true. Deselecting one leaves a count of 4 and the flag still true, so the
                    // next select-all tap takes its deselect branch.
                    if (nSelectCount == listPathCon.size()) {
                        bSelectAll = true;
                    } else if (nSelectCount == 0) {
                        bSelectAll = false;
                    }


                    updateConfirmText();

                }
            }
        });
        // Thumbnail loading follows scrolling. A touch scroll cancels tasks and saves the window.
        // Idle clears the cells that left the screen and starts tasks for the visible ones. Both
        // callbacks do nothing until the manager's file info has loaded.
        hiGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if(!mFilelistManager.isLoadFileInfoDone)
                    return;
                switch (scrollState) {
                    case SCROLL_STATE_FLING:
                        break;
                    case SCROLL_STATE_IDLE:
                        ///滚动完成
                        int start, end;
                        boolean isReverseOrder;
                        // Scrolled down: cells are cleared from the old first index, up to the
                        // whole old window. Example: old first 0 with 12 visible, new first 8, so
                        // end is 8 and cells 0 to 7 are cleared. A jump to first 30 clears all 12.
                        if (mLastFirstVisibleItem < mFirstVisibleItem) {
                            isReverseOrder = false;
                            if (  mFirstVisibleItem - mLastFirstVisibleItem > mLastVisibleItemCount)
                                end = mLastVisibleItemCount;
                            else
                                end =   mFirstVisibleItem - mLastFirstVisibleItem;
                            mImgAdapter.clearAllBitmap(mLastFirstVisibleItem, end);
                        } else {
                            // Scrolled up or not at all: the old cells below the new window are
                            // cleared. Example: old first 20 with 12 visible, new first 12 with 12
                            // visible. start is 24 and end is 12 + 20 - 24 = 8, so cells 24 to 31
                            // are cleared.
                            isReverseOrder = true;
                            if (mFirstVisibleItem + mVisibleItemCount > mLastFirstVisibleItem)
                                start = mFirstVisibleItem + mVisibleItemCount;
                            else
                                start = mLastFirstVisibleItem;
                            if (mFirstVisibleItem + mVisibleItemCount < mLastFirstVisibleItem)
                                end = mLastVisibleItemCount;
                            else
                                end = mLastVisibleItemCount + mLastFirstVisibleItem - (mFirstVisibleItem + mVisibleItemCount);
                            mImgAdapter.clearAllBitmap(start, end);
                        }
                        ///开始加载
                        for (int i = 0; i < mVisibleItemCount; i++) {
                            if (!isReverseOrder)
                                mImgAdapter.startTask(view.getChildAt(i), mFirstVisibleItem + i);
                            else
                                mImgAdapter.startTask(view.getChildAt(mVisibleItemCount - i - 1), mVisibleItemCount - i - 1 + mFirstVisibleItem);
                        }
                        break;
                    // A finger drag starts. Pending tasks are cancelled, and the current window is
                    // saved as the old window for the idle case.
                    case SCROLL_STATE_TOUCH_SCROLL:
                        ///清空以前的Task，并回收Bitmap
                        mImgAdapter.cancelAllTasks();
                        mImgAdapter.setClearShowNotFresh(true);
                        mLastFirstVisibleItem = mFirstVisibleItem;
                        mLastVisibleItemCount = mVisibleItemCount;
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if(!mFilelistManager.isLoadFileInfoDone)
                    return;
                mFirstVisibleItem = firstVisibleItem;
                // Once per load: if the visible count grew since the last call, a full reload of
                // visible thumbnails is forced. bLoadOnce then blocks this check until it is
                // reset.
                if (!bLoadOnce && !isRefresh) {
                    if (mVisibleItemCount < visibleItemCount) {
                        isRefresh = true;
                    } else {
                        isRefresh = false;
                    }
                    bLoadOnce = true;
                }
                mVisibleItemCount = visibleItemCount;
                ///加载和清除缓存
                if (isRefresh) {
                    if(mVisibleItemCount != 0)
                        isRefresh = false;
                    mImgAdapter.setClearShow(true);
                    for (int i = 0; i < mVisibleItemCount; i++) {
                        mImgAdapter.startTask(view.getChildAt(i), mFirstVisibleItem + i);

                    }
                }
            }

        });

        // Long press works only in browse mode and returns true in every case, so the touch is
        // consumed and no item click follows. It opens the popup activity for the file with
        // request code 0 and records the index for onActivityResult.
        hiGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int index, long id) {

                /*
                    长按删除下载管理

                 */
                if(!isGridClickEnable){
                    return true;
                }

                if(operType != 0)
                    return true;

                Intent intent = new Intent(PriviewImageActvity.this, PopupWinforPreviewActivity.class);
                Log.d("785453", "onItemLongClick: ----------------   "+listPathCon.get(index).strPath);
                intent.putExtra("OriFileName", listPathCon.get(index).strPath);

                // The camera browser shows download and push and hides share. The phone browser
                // only hides push and leaves the other extras unset.
                if (mFilebrowserType == HiDefine.FILEBROESER_TYPE_DV) {
                    intent.putExtra("bDownloadVisiable", true);       //按键下载可见
                    intent.putExtra("bShareVisiable", false);
                    intent.putExtra("bPushVisiable", true);
                } else {
                    intent.putExtra("bPushVisiable", false);
                }

                PriviewImageActvity.this.startActivityForResult(intent, 0);

                mLongPressPos = index;
                return true;
            }

        });
        // Pull-to-refresh reloads the camera list for the current segment inside runOnUiThread.
        // finishRefreshing is called once that call returns, and load progress is shown through
        // the callbacks.
        refreshHeadView.setOnRefreshListener(new RefreshHeadView.PullToRefreshListener() {
            @Override
            public void onRefresh() {
                PriviewImageActvity.this.runOnUiThread(() -> {
                    loadingView.setVisibility(View.VISIBLE);

                    /**
                     *
                     * 下拉刷新，获取数据
                     */
                    mFilelistManager.mFileCount = -1;
                    mFilelistManager.getDVImageUrl(shareType != 0, new FileListManager.LoadFileCallback() {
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

                    final SimpleDateFormat sdf2 = new SimpleDateFormat( "yyyy/MM/dd HH:mm:ss");
                    /**
                     *按照创建时间排序
                     */
                    Collections.sort(StorageValue.pathConnectionArrayList, (o1, o2) -> {
                        long timo1 = PreviewImageActivity.parseCreateTime(sdf2, o1.mediaModel.getCreate());
                        long timo2 = PreviewImageActivity.parseCreateTime(sdf2, o2.mediaModel.getCreate());
                        return Long.compare(timo2, timo1);
                    });
                    mImgAdapter.setFileList(listPathCon);
                    mImgAdapter.setClearShow(true);
                    UndoOperate();
                });

                refreshHeadView.finishRefreshing();


            }
        });
        // In camera browse mode the header sees every grid touch first, and grid clicks are
        // disabled while it consumes them. A touch it does not consume re-enables clicks and
        // passes on to the grid.
        hiGridView.setOnToulisten(new HiGridView.OnTouchEventListen() {
            @Override
            public boolean OnTouchEvent(MotionEvent event) {
                if (mFilebrowserType == HiDefine.FILEBROESER_TYPE_DV && operType == 0) {
                    /*
                    只有下拉刷新时候，才进行图片缩略图清理，其他情况则保存
                    如果已经加载完成，则不在进行清理操作

                     */

                    if(refreshHeadView.onTouch(event)){
                        mImgAdapter.setClearShowNotFresh(false);
                        isGridClickEnable = false;
                        return true;
                    }
                }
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

        // Tapping the entry for the mode already active only closes the popup: share is mode 2,
        // delete 1 and download 3.
        lineShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operType == 2) {
                    preViewWindow.dismiss();
                } else {
                    menuShare();
                }
            }
        });
        lineDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operType == 1) {
                    preViewWindow.dismiss();
                } else {
                    Log.d("78798787867876", "onClick:  -------------------   "+mFilelistManager.mstrDVListFile.size());
                    menuDelete();
                    Log.d("78798787867876", "onClick:  ------111111-------------   "+mFilelistManager.mstrDVListFile.size());
                }
            }
        });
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

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doOperate();

            }
        });
        btnUndo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UndoOperate();
            }
        });
        // In browse mode, back stops the manager, cancels thumbnail tasks, frees the visible
        // bitmaps and closes the activity. In an edit mode it only cancels the edit.
        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operType == 0) {
                    mFilelistManager.exit();
                    mImgAdapter.cancelAllTasks();
                    mImgAdapter.clearAllBitmap(mFirstVisibleItem, mVisibleItemCount);
                    PriviewImageActvity.this.finish();
                } else {
                    UndoOperate();
                }
            }
        });

        tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { layoutBack.performClick(); }
        });

        // Toggles selection of all items. Selecting takes its count from selectAllItem, and
        // deselecting forces it to 0. The grid is then rebound, because the selection masks were
        // changed only in the data.
        tvSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nSelectCount = 0;
                if (bSelectAll == false) {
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

        /*
            加载界面
         */
        mFilelistManager.mFileCount = -1;
        // Initial load. mFileCount is set to -1 before every getDVImageUrl call in this class. The
        // callbacks drive loading(), which blocks input while the load runs.
        mFilelistManager.getDVImageUrl(shareType == 1, new FileListManager.LoadFileCallback() {
            @Override
            public void startLoad() {

                loading(true);

            }

            @Override
            public void loadDone() {

                loading(false);

            }
        });
        // The activity keeps the manager's own UI list object, not a copy, and sorts it in place
        // below.
        listPathCon = mFilelistManager.mstrDVListFileForUI;
        StorageValue.pathConnectionArrayList = listPathCon;

        final SimpleDateFormat sdf2 = new SimpleDateFormat( "yyyy/MM/dd HH:mm:ss");
        /**
         *按照创建时间排序
         */
        Collections.sort(StorageValue.pathConnectionArrayList, (o1, o2) -> {
            long timo1 = PreviewImageActivity.parseCreateTime(sdf2, o1.mediaModel.getCreate());
            long timo2 = PreviewImageActivity.parseCreateTime(sdf2, o2.mediaModel.getCreate());
            return Long.compare(timo2, timo1);
        });
        mImgAdapter.setFileList(listPathCon);



    }

    @Deprecated

    public  void firstLoadThumb(){
        int len = hiGridView.getChildCount();
        int visibleCount = MAX_VISIBLE_COUNT >= len ? len : MAX_VISIBLE_COUNT;
        for (int i = 0; i < visibleCount; i++) {
            mImgAdapter.startTask(hiGridView.getChildAt(i), 0);
        }
    }

    /**
     *
     * @param event
     * 响应Dv连接断开
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDvDisconnectionEvent(DvDisconnectionEvent event) {
        // Closes the browser when the camera disconnects. EventBus delivers this on the main
        // thread after the registration made in onCreate.
        finish();
    }

    /**
     * 更新文件个数显示
     */
    private void updateConfirmText() {

        // With nothing selected, the button shows the bare action and is disabled. Otherwise the
        // action's format string gets the count, so 3 selected in delete mode fills delete_format
        // with 3. In browse mode the text is left unchanged.
        if (nSelectCount == 0) {
            Log.d("7894654222777", "onClick:  ---------------------------    7");
            switch (operType) {
                case 1:
                    Log.d("7894654222777", "onClick:  ---------------------------    9");
                    btnConfirm.setText(String.format(getString(R.string.action_delete)));
                    break;
                case 2:
                    Log.d("7894654222777", "onClick:  ---------------------------    10");
                    btnConfirm.setText(String.format(getString(R.string.action_share)));
                    break;
                case 3:
                    Log.d("7894654222777", "onClick:  ---------------------------    8");
                    btnConfirm.setText(String.format(getString(R.string.action_download)));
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
            }
            btnConfirm.setEnabled(true);
        }
    }

    /**
     * Registers what onStop removes: the Wi-Fi receiver (camera browser only) and the SD card
     * receiver. It also marks the grid for a full thumbnail reload.
     */
    @Override
    protected void onStart() {

        starListenWifi();

        isRefresh = true;
        mImgAdapter.setClearShow(false);

        mSdcardReceiver = new SdcardReceiver();
        IntentFilter filter = new IntentFilter("com.callario.xtugo.MESSAGE_ACTION");
        registerReceiver(mSdcardReceiver, filter);



        super.onStart();
    }


    @Override
    protected void onResume() {

        super.onResume();
        /**
         * debug
         */
        if(mFilelistManager!=null){
            Log.d("7894654222777", "startImageDetail:  ----------返回来的时候列表个数是---------   "+mFilelistManager.mstrDVListFile.size());
        }


        /**
         * 不为播放时刷新
         */
        if(shareType == 1){
            // When the second segment is active, the list and the edit mode are left as they were.
            return;
        }
        // Reloads when there is no list, or in the phone browser, which always gets the phone
        // video list here. The old list is emptied in place first.
        if(listPathCon==null ||mFilebrowserType==HiDefine.FILEBROESER_TYPE_PHONE){

            if(listPathCon!=null){
                listPathCon.clear();
            }

            if(mFilebrowserType==HiDefine.FILEBROESER_TYPE_PHONE){
                listPathCon = mFilelistManager.getPhoneVideoUrl();

            }else {
                mFilelistManager.getDVImageUrl(shareType == 1, new FileListManager.LoadFileCallback() {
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

            final SimpleDateFormat sdf2 = new SimpleDateFormat( "yyyy/MM/dd HH:mm:ss");
            /**
             *按照创建时间排序
             */
            Collections.sort(StorageValue.pathConnectionArrayList, (o1, o2) -> {
                long timo1 = PreviewImageActivity.parseCreateTime(sdf2, o1.mediaModel.getCreate());
                long timo2 = PreviewImageActivity.parseCreateTime(sdf2, o2.mediaModel.getCreate());
                return Long.compare(timo2, timo1);
            });
            mImgAdapter.setFileList(listPathCon);
            mImgAdapter.setClearShow(true);


        }

        /**
         * 返回此页面的时候需要判断是否在编辑模式中
         */
        UndoOperate();

        if(mFilelistManager!=null){
            Log.d("7894654222777", "startImageDetail:  --------22222--返回来的时候列表个数是---------   "+mFilelistManager.mstrDVListFile.size());
        }

    }

    /**
     * Undoes onStart. mSdcardReceiver is set to null after unregistering, so a later stop does not
     * unregister it again.
     */
    @Override
    protected void onStop() {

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

        firstLoading = findViewById(R.id.firstLoading);

        hiGridView = findViewById(R.id.ibImgGridView);
        refreshHeadView = findViewById(R.id.refresh_header_view);
        // The grid found by id is replaced by the refresh header's own scroll view, and every
        // listener in onCreate attaches to that view.
        hiGridView = refreshHeadView.getScrollView();

        /*编辑相关按钮*/
        ivModeMenu = (ImageView)findViewById(R.id.ibPreviewMenu);

        tvSelectAll = (TextView) findViewById(R.id.ibSelectAll);
        tvTitle = (TextView) findViewById(R.id.ibtvTitle);
        btnConfirm = (Button) findViewById(R.id.ibConfirm);
        btnUndo = (Button) findViewById(R.id.ibUndo);
        loadingView = findViewById(R.id.loadingView);
        layoutBack = findViewById(R.id.ibback);
        vLeftMargin = findViewById(R.id.left_margin);
        vRightMargin = findViewById(R.id.right_margin);

        // The manager reports to priViewHan. The adapter starts with the initial empty list and is
        // given each new list later through setFileList.
        mFilelistManager.setHandler(priViewHan);
        mImgAdapter = new ImageAdapter(this, R.id.ibImgGridView, listPathCon);

        mSegmentHorzontal = findViewById(R.id.segment_control);


        /*初始化编辑按钮相关*/
        View viewMenu = View.inflate(getApplicationContext(), R.layout.menu_file, null);
        lineDownload = (LinearLayout) viewMenu.findViewById(R.id.ibdownload);
        lineShare = (LinearLayout) viewMenu.findViewById(R.id.ibshare);
        lineDelete = (LinearLayout) viewMenu.findViewById(R.id.ibdelete);
        lineFileInfo = (LinearLayout) viewMenu.findViewById(R.id.ibfileInfo);


        // Focusable popup with a transparent background that holds the mode menu entries. showMenu
        // anchors it under the menu icon.
        preViewWindow = new PopupWindow(viewMenu,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        preViewWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        mGetLocalPath = new GetLocalPath(this);

    }

    /**
     * Shows or hides the first-load spinner and sets or clears FLAG_NOT_TOUCHABLE on the window.
     * Both run through runOnUiThread, so the method works from any thread. enableClick(isLoading)
     * then makes the segment control, refresh header and menu icon consume their touches while
     * loading.
     */
    final void loading(boolean isLoading) {
        runOnUiThread(() -> {
            if (isLoading) {
                firstLoading.setVisibility(View.VISIBLE);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            } else {
                firstLoading.setVisibility(View.GONE);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
        });
        enableClick(isLoading);
    }

    /**
     *
     * @param enable
     * 防止控件为空造成空指针
     */
    private void enableClick(boolean enable) {

        // The non-short-circuit | still evaluates all three null checks, and any null view skips
        // the listeners. Each listener returns enable, and returning true consumes the touch.
        boolean preCondition = (mSegmentHorzontal == null) | (refreshHeadView == null);
        if (preCondition | (ivModeMenu == null)) {
            return;
        }
        mSegmentHorzontal.setOnTouchListener((view, motionEvent) -> enable);
        refreshHeadView.setOnTouchListener((view, motionEvent) -> enable);
        ivModeMenu.setOnTouchListener((view, motionEvent) -> enable);

    }

    /**
     *
     * @param event
     * 滑动屏幕事件拦截
     * @return
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // In camera browse mode, touches that reach the activity also go to the refresh header.
        // Its result is ignored and the default handling runs.
        if (mFilebrowserType == HiDefine.FILEBROESER_TYPE_DV && operType == 0) {
            refreshHeadView.onTouch(event);
        }
        return super.onTouchEvent(event);
    }


    /**
     * 物理键键返回界面
     *
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK:
                // In an edit mode, back only cancels the edit and is consumed. In browse mode,
                // tasks and visible bitmaps are freed and the default key handling runs.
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

    @Override
    protected void onDestroy() {
        // Frees the visible bitmaps and the adapter, and drops the EventBus registration made in
        // onCreate.
        mImgAdapter.clearAllBitmap(mFirstVisibleItem, mVisibleItemCount);
        mImgAdapter.release();
        EventBus.getDefault().unregister(this);


        super.onDestroy();
    }

    /**
     *
     * @param requestCode
     * @param resultCode
     * @param data
     * 返回数据接收处理
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Results without data or extras are ignored. The request code is not checked; the dlgType
        // extra picks the handler.
        if (data == null)
            return;
        Bundle bundle = data.getExtras();
        if (bundle == null)
            return;
        int dlgType = bundle.getInt("dlgType");

        switch (dlgType) {
            case HiDefine.DLG_POPUP_FOR_WINDOW:                                                         //长按图片
                processPopupForWin(bundle);
                break;
            case HiDefine.DLG_SWITCH_IMAGE:                                                         //大图
                processSwitchImage(bundle);
                break;

            case HiDefine.DLG_FOR_DELETE_CONFIRM: // 删除弹出
                Log.d("453412311", "onActivityResult:  ----------1111111-------------  删除  ");
                processDeleteConfirm(bundle);
                break;
            case HiDefine.DLG_FOR_PROGRESS_PATH_LIST: // 删除
                Log.d("453412311", "onActivityResult:  -----------------------    收到返回参数啦  删除文件完毕");
                processDeleteFresh(bundle);
                break;
            case HiDefine.DLG_FOR_DOWNLOAD_EXCEPTION://导出
                Log.d("453412311", "onActivityResult:  -----------  下载111111？");
                processDownloadOption(bundle);
                break;

            default:
                break;

        }
    }

    private void processSwitchImage(Bundle bundle) {

        // After a deletion in the image viewer, the removed paths are dropped from the adapter's
        // bitmaps and from the camera or phone list. The path list set in startImageDetail is
        // cleared on every return.
        if (bundle.getBoolean("isDeletefile")) {        //大图删除按钮，并且删除成功返回
            // A zero imgPathLen skips the work. Otherwise imgPath is read as the list of deleted
            // paths.
            if (bundle.getInt("imgPathLen") != 0) {
                ArrayList<String> imgPath = bundle.getStringArrayList("imgPath");

                mImgAdapter.removeBitmap(imgPath);

                if (mFilebrowserType == HiDefine.FILEBROESER_TYPE_DV) {
                    for (int i = 0; i < imgPath.size(); i++) {
                        mFilelistManager.deleteDVFileList(imgPath.get(i));
                    }
                } else {
                    for (int i = 0; i < imgPath.size(); i++) {
                        mFilelistManager.deletePhotoFileList(imgPath.get(i));
                    }
                }
            }
        }
        ((ActionCamApp) getApplication()).setPathList(null);
    }

    private void processPopupForWin(Bundle bundle) {
        // oprateType is an int here, chosen in the long-press popup. Every branch uses
        // mLongPressPos as an index into listPathCon, so it must still hold the long-pressed item.
        int type = bundle.getInt("oprateType");
        switch (type) {
            case HiDefine.TYPE_DELETE:         //删除
                // mLongPressPos is kept here, so processDeleteConfirm treats this as a single
                // long-press delete.
                mDeleteFile.confirmDeletefile(this);
                break;
            case HiDefine.TYPE_SHARE: // 分享
            {
                // The Wi-Fi listener is stopped before shareImg is called.
                stopLislenWifi();
                ArrayList<String> fileList = new ArrayList<String>();
                fileList.add(listPathCon.get(mLongPressPos).strPath);
                HiShareFile.shareImg(this, fileList, shareType);

                mLongPressPos = -1;
            }

            break;
            case HiDefine.TYPE_DOWNLOAD://导出
            {
                ArrayList<String> fileList = new ArrayList<String>();
                fileList.add(listPathCon.get(mLongPressPos).strPath);

                // ActionCamApp.lengths is refilled with this one file's size, so it lines up with
                // the one-path list. The same list is also stored in StorageValue.
                if (ActionCamApp.lengths.size() != 0)
                    ActionCamApp.lengths.clear();
                ActionCamApp.lengths.add(listPathCon.get(mLongPressPos).mediaModel.getSize());
                StorageValue.choiceDeleteOrDownloadPathList = fileList;
                mDownloadFile.showSizeDialogUpdate(fileList, mGetLocalPath.getStrSSID(), this, shareType, ActionCamApp.lengths);

                mLongPressPos = -1;
            }

            break;
            case HiDefine.TYPE_FILEINFO:  // 查看文件属性
                // Shows file info for the long-pressed file, then clears the index.
                HiFileInfo.fileInfoDialog(this, listPathCon.get(mLongPressPos).strPath);
                mLongPressPos = -1;
                break;

            default:
                break;
        }

    }

    private void processDeleteFresh(Bundle bundle) {

        // A non-empty shared choice list at this point selects the failure toast, and an empty one
        // the success toast. The camera list is then reloaded for the current segment, and any
        // edit mode is left.
        if (StorageValue.choiceDeleteOrDownloadPathList.size() != 0) {
            ToastManager.displayToast(PriviewImageActvity.this, R.string.delete_finish_failed);
        } else {
            ToastManager.displayToast(PriviewImageActvity.this, R.string.deletefile_success);
        }

        /*删除完毕刷新*/
        isRefresh = true;

        Log.d("453412311", "processDeleteFresh:  --------------------  " + listPathCon.size());


        loadingView.setVisibility(View.VISIBLE);
        mFilelistManager.mFileCount = -1;
        mFilelistManager.getDVImageUrl(shareType != 0, new FileListManager.LoadFileCallback() {
            @Override
            public void startLoad() {

                loading(true);
            }

            @Override
            public void loadDone() {

                loading(false);
            }
        });

        // As in onCreate, the activity takes the manager's UI list object and gives it to the
        // adapter. This path does not sort it.
        listPathCon = mFilelistManager.mstrDVListFileForUI;
        StorageValue.pathConnectionArrayList = listPathCon;
        mImgAdapter.setFileList(listPathCon);
        mImgAdapter.setClearShow(true);
        UndoOperate();

    }

    /**
     *  下载选择处理函数
     * @param bundle
     */
    private void processDownloadOption(Bundle bundle) {
        // The Option value from the exception dialog is passed with the current SSID to
        // downloadFileDialg.
        int Option = bundle.getInt("Option");

        mDownloadFile.downloadFileDialg(this, mGetLocalPath.getStrSSID(), Option);

    }

    /**
     * 删除回调事件
     * @param bundle
     */
    private void processDeleteConfirm(Bundle bundle) {

        // oprateType is a boolean here, and true means confirmed. mLongPressPos -1 marks a
        // multi-select delete, which leaves edit mode first. mLongPressPos is reset at the end
        // whether or not the delete was confirmed.
        if (bundle.getBoolean("oprateType", false)) {

            if (mLongPressPos == -1) {
                operType = 0;
                findViewById(R.id.bottom_toolbar).setVisibility(View.GONE);
                tvSelectAll.setVisibility(View.GONE);
                setTitile();
                bSelectAll = false;
            }

            // Camera files go to startDeleteDlg with one of two path lists: the list built in
            // doOperate, or a new one-item list for a long press. arrayChoiceIndex is passed
            // empty.
            if (mFilebrowserType == HiDefine.FILEBROESER_TYPE_DV) {

                Log.d("453412311", "processDeleteConfirm:  --------------------------  DV 相机内的删除");

                ArrayList<Integer> arrayChoiceIndex = new ArrayList<Integer>();
                if (mLongPressPos == -1) {
                    Log.d("453412311", "processDeleteConfirm:  ------FILEBROESER_TYPE_DV--------   非长按删除");
                } else {
                    Log.d("453412311", "processDeleteConfirm:  -------FILEBROESER_TYPE_DV-------   长按删除");

                    StorageValue.choiceDeleteOrDownloadPathList = new ArrayList<String>();                  //长按删除操作
                    StorageValue.choiceDeleteOrDownloadPathList.add(listPathCon.get(mLongPressPos).strPath);

                }
                Log.d("453412311", "processDeleteConfirm:  -------------------   准备开始删除照片");
                mDeleteFile.startDeleteDlg(StorageValue.choiceDeleteOrDownloadPathList, arrayChoiceIndex, this);
            } else {//删除文件操作

                /*刷新列表*/
                isRefresh = true;

                if (mLongPressPos == -1) {
                    Log.d("85265211111", "processDeleteConfirm:  --------------   非长按删除");
                    mFilelistManager.deleteSelectFile(mFilebrowserType);

                } else {
                    Log.d("85265211111", "processDeleteConfirm:  --------------   长按删除");
                    /*长按一个文件手机删除*/
                    String strDeletePath = listPathCon.get(mLongPressPos).strPath;
                    File file = new File(strDeletePath);
                    if (file.exists()) {
                        boolean ret = file.delete();
                        if (!ret) {
                            Log.d(TAG, file.getAbsolutePath() + " delete failed");
                        }
                    }

                    // The sibling path swaps the last four characters for .THM, so /a/clip.MP4
                    // becomes /a/clip.THM. Paths are expected to end in a four-character
                    // extension.
                    strDeletePath = strDeletePath.substring(0, strDeletePath.length() - 4) + ".THM";
                    File file2 = new File(strDeletePath);
                    file2.delete();
                    // The thumbnail is cleared before the item is removed, while the index still
                    // names it.
                    mImgAdapter.clearAllBitmap(mLongPressPos, 1);
                    listPathCon.remove(mLongPressPos);
                }

                mImgAdapter.setClearShow(false);

                ToastManager.displayToast(this, R.string.deletefile_success);

            }

        }
        mLongPressPos = -1;
    }

    private void starListenWifi() {
        // Registers the Wi-Fi receiver only for the camera browser and only once. stopLislenWifi
        // sets it to null, so a later start registers again.
        if (mFilebrowserType == HiDefine.FILEBROESER_TYPE_DV) {
            if (mWifiDisReceiver == null) {
                mWifiDisReceiver = new WifiDisconnectReceiver(PriviewImageActvity.this);
                mWifiDisReceiver.setOnWifilistener(new WifiDisconnectReceiver.setNetworkListener() {

                    @Override
                    public void onWifiStateChanged(NetworkInfo.DetailedState detailedState) {
                        Log.d(TAG, "detailedState" + detailedState);
                        switch (detailedState) {
                            case DISCONNECTED:
                                // On disconnect, the SSID is remembered and the stored one
                                // cleared, so the CONNECTED case can compare them.
                                mStrSSID = mGetLocalPath.getStrSSID();
                                mGetLocalPath.setClearSSID();
                                break;
                            case CONNECTED:
                                // On connect, nothing happens unless an SSID was remembered and it
                                // differs from the current one. In that case the list is refreshed
                                // with PREVIEW_SWITCH_TO_WIFI, which priViewHan handles.
                                String ssid = mStrSSID;
                                if (ssid == null)
                                    break;
                                boolean bConnnected = mStrSSID.equals(mGetLocalPath.getStrSSID());
                                if (bConnnected)
                                    break;

                                /*刷新列表*///wifi 连接的    DV断开
                                mFilelistManager.refresh(HiDefine.PREVIEW_SWITCH_TO_WIFI,2);
                                break;
                            default:
                                break;
                        }
                    }
                });
                // Listens to system network state changes and to the app's own camera-alive
                // broadcast.
                IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                filter.addAction("com.callario.xtugo.DV_ISALIVE_ACTION");
                registerReceiver(mWifiDisReceiver, filter);

            }
        }
    }

    private void stopLislenWifi() {
        if (mWifiDisReceiver != null) {
            // Releases the receiver before unregistering it. It is called from onStop and before
            // each share.
            mWifiDisReceiver.release();
            unregisterReceiver(mWifiDisReceiver);
            mWifiDisReceiver = null;
        }
    }

    private void showMenu() {
        // The file info entry is always hidden in this menu.
        lineFileInfo.setVisibility(View.GONE);

        //用于等宽度布局完成后更新options显示
        while (preViewWindow.getWidth() == 0) {
            Log.d(TAG, "showMenu");
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        /**
         * 以像素为单位
         */
        DisplayMetrics dm;
        // The offsets are in dp and are converted to pixels. With density 3, the popup moves 222
        // px left and 39 px down from the menu icon.
        dm= getResources().getDisplayMetrics();

        //把操作面板显示在title的对面
        preViewWindow.showAsDropDown(ivModeMenu, -(int)(74*dm.density), (int)(13*dm.density));
    }

    private void photoOrDVswitch() {
        // The phone browser offers share but not download, and the camera browser the opposite.
        // Delete is always present.
        if (mFilebrowserType == HiDefine.FILEBROESER_TYPE_PHONE) {
            lineDownload.setVisibility(View.GONE);
            lineShare.setVisibility(View.VISIBLE);
        } else {
            lineDownload.setVisibility(View.VISIBLE);
            lineShare.setVisibility(View.GONE);
        }
    }

    private void menuDelete() {

        // Enters delete mode (operType 1). It shows the toolbar and select-all and disables
        // confirm until something is picked. It clears all selections and resets mLongPressPos,
        // which marks the action as multi-select.
        tvTitle.setText(R.string.file_browser);
        findViewById(R.id.bottom_toolbar).setVisibility(View.VISIBLE);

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

        // Same steps as menuDelete, but for mode 2. Select-all stays hidden, so items are picked
        // one by one.
        tvTitle.setText(R.string.file_browser);
        findViewById(R.id.bottom_toolbar).setVisibility(View.VISIBLE);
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

        // Mode 3, with select-all shown as in delete mode.
        tvTitle.setText(R.string.file_browser);
        findViewById(R.id.bottom_toolbar).setVisibility(View.VISIBLE);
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
     * Returns to browse mode from any state. It hides the toolbar and select-all, restores the
     * title, clears every selection and the counters, and rebinds the grid with a full thumbnail
     * reload pending. Most list reloads call it.
     */
    final void UndoOperate() {

        operType = 0;

        findViewById(R.id.bottom_toolbar).setVisibility(View.GONE);

        tvSelectAll.setVisibility(View.GONE);
        setTitile();
        mFilelistManager.selectAllItem(listPathCon, false);

        isRefresh = true;
        mImgAdapter.setClearShow(false);
        bSelectAll = false;
        nSelectCount = 0;
        mImgAdapter.notifyDataSetChanged();
    }

    private void doOperate() {
        // Collects the selected paths into the shared StorageValue list, which the delete
        // confirmation and refresh steps read later.
        StorageValue.choiceDeleteOrDownloadPathList = new ArrayList<String>();
        for (HiDefine.PathConnection pathCon : listPathCon) {
            if (pathCon.bSelect) {
                StorageValue.choiceDeleteOrDownloadPathList.add(pathCon.strPath);
                Log.d("dev_debug", "doOperate: bSelect: " + pathCon.strPath);
            }
        }
        Log.d("45631321", "doOperate:  -----------------   xiazai   type " + operType);

        switch (operType) {

            case 1:
                // Delete only asks for confirmation here. The mode is left later, in
                // processDeleteConfirm.
                mDeleteFile.confirmDeletefile(this);
                break;
            case 2:
                stopLislenWifi();
                // Share builds its own path list with getSelectPath and leaves edit mode at once.
                ArrayList<String> pathList = mFilelistManager.getSelectPath(listPathCon, null);
                HiShareFile.shareImg(PriviewImageActvity.this,pathList , shareType);

                operType = 0;
                findViewById(R.id.bottom_toolbar).setVisibility(View.GONE);
                nSelectCount = 0;
                tvSelectAll.setVisibility(View.GONE);
                setTitile();
                bSelectAll = false;
                break;
            case 3:

                Log.d("453412311", "doOperate:  -----------------  xiazai   " + shareType);

                // Download passes the selected paths with ActionCamApp.lengths as it stands. It
                // then posts a message with what 0 to priViewHan and leaves edit mode.
                mDownloadFile.showSizeDialogUpdate(StorageValue.choiceDeleteOrDownloadPathList, mGetLocalPath.getStrSSID(),
                        this, shareType, ActionCamApp.lengths);
                Message msg = priViewHan.obtainMessage();
                msg.what = 0;
                msg.arg1 = 0;
                priViewHan.sendMessage(msg);
                operType = 0;
                findViewById(R.id.bottom_toolbar).setVisibility(View.GONE);
                nSelectCount = 0;
                tvSelectAll.setVisibility(View.GONE);
                setTitile();
                bSelectAll = false;
                mImgAdapter.notifyDataSetChanged();
                break;

        }
        // Selections are cleared in every mode, after the paths were captured above.
        mFilelistManager.selectAllItem(listPathCon, false);
        mImgAdapter.notifyDataSetChanged();

    }



    /**
     *
     * @param path
     * @param index
     * 打开大图展示界面
     */
    private void startImageDetail(final String path, int index) {
        Log.d("7894654222777", "startImageDetail: ---------------------   播放:" + path);

        if (path == null) {
            return;
        }
        // Visible thumbnails are freed before leaving for a viewer or player.
        mImgAdapter.clearAllBitmap(mFirstVisibleItem, mVisibleItemCount);

        // Files ending in ".jpg" or "dng" (any case) open the image viewer. Only
        // the index and count go in the intent. The full path list goes through the application
        // object, and processSwitchImage clears it afterwards.
        if (path.toLowerCase().endsWith(".jpg") || path.toLowerCase().endsWith("dng")) {
            Intent intent = new Intent(PriviewImageActvity.this, SwitchImageActivity.class);
            intent.putExtra("CurIndex", index);
            intent.putExtra("PathNum", listPathCon.size());
            intent.putExtra("ShareType", 1);

            ArrayList<String> listPath = new ArrayList<String>();
            for (int i = 0; i < listPathCon.size(); i++)
                listPath.add(listPathCon.get(i).strPath);

            intent.putExtra("wifiSSID",  mGetLocalPath.getStrSSID());

            ((ActionCamApp) getApplication()).setPathList(listPath);

            PriviewImageActvity.this.startActivityForResult(intent, 0);
            mImgAdapter.setClearShowNotFresh(true);
        } else {


            Log.d("7894654222777", "onCreate:  ----------------  传送播放地址  " + path);

            // Paths ending in uppercase MP4 go to any app that views their MIME type, looked up
            // from the extension.
            if(path.endsWith("MP4")){

                Log.d("7894654222777", "startImageDetail: ----------------------   MP4");
                Uri uri = Uri.parse(path);
                String extension = MimeTypeMap.getFileExtensionFromUrl(path);
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                String type = mime.getMimeTypeFromExtension(extension);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, type);
                startActivity(intent);

            }else {
                // Otherwise, G.dv.isDrive selects XXXPlayerActivity. If it is false,
                // VideoControlActivity gets the manager's video URL list and starts at this path's
                // index, which is -1 if the list lacks it.
                if(G.dv.isDrive){
                    XXXPlayerActivity.open(this, path);
                }else {
                    /**
                     * ************** 播放文件列表是 LRV ***************************
                     */
                    Log.d("7894654222777", "startImageDetail:  ----------11111---------   "+mFilelistManager.mstrDVListFile.size());
                    Log.d("7894654222777", "onCreate:  ----------跳转----LRV-------  播放视频");
                    ArrayList<String> listLRV = mFilelistManager.getImageUrl(mFilebrowserType, listPathCon, FileListManager.FILE_VIDEO);
                    Log.d("7894654222777", "startImageDetail:  ----------11111---------   "+mFilelistManager.mstrDVListFile.size());

                    Intent intent = new Intent(PriviewImageActvity.this, VideoControlActivity.class);
                    intent.putExtra("start", listLRV.indexOf(path));
                    intent.putStringArrayListExtra("list", listLRV);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                mImgAdapter.setClearShowNotFresh(false);
            }


        }




    }


    /**
     * Sets the title to the camera or phone gallery by browser type. It is also used to restore
     * the title after an edit mode.
     */
    private void setTitile() {
        if (mFilebrowserType == HiDefine.FILEBROESER_TYPE_DV) {
            tvTitle.setText(R.string.camera_gallery);
        } else {
            tvTitle.setText(R.string.phone_gallery);
        }
    }

    /**
     *
     * @param event
     * 响应大图下载与删除
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MesageEvent event) {
        // A finished download leaves edit mode and rebinds the grid.
        if (event != null) {
            if(event.isDownloadFinish()){
                Log.d("66656565655665", "onMessageEvent:  ----------PIA-----------   刷新");
                UndoOperate();
                mImgAdapter.notifyDataSetChanged();
            }
        }

        // A refresh request reloads the camera list for the current segment into the adapter.
        // Unlike the other reloads, this one is neither sorted nor stored in StorageValue.
        if(event.isRefershPriview()){

            Log.d("45453435132", "onMessageEvent:  --------------------   收到刷新页面消息     "+shareType);
            listPathCon  = mFilelistManager.getDVImageUrl(shareType !=0, new FileListManager.LoadFileCallback() {
                @Override
                public void startLoad() {
                    loading(true);
                }

                @Override
                public void loadDone() {
                    loading(false);
                }
            } );
            mImgAdapter.setFileList(listPathCon);
            mImgAdapter.setClearShow(true);
            mImgAdapter.notifyDataSetChanged();

        }

        // A full SD card shows a long toast.
        if(event.isSDCardFull()){
            //提示sd卡存储不足
            Log.d("avbngscvx", "downloadImage:  --------------  收到发送SD卡满消息");
            Toast.makeText(this, getResources().getString(R.string.download_tips),Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Not used
     */
    @Deprecated
    public void enableClickScreen(boolean enable) {

    }


    /**
     * Handles the app's message broadcast. The data extra is parsed into a Message, and a null
     * result gives event -1, which is ignored. In the camera browser, events 5, 6 and 16 free the
     * visible bitmaps and ask for an SD state refresh, which priViewHan answers using mEvent.
     */
    class SdcardReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Message sync = com.selnelor.dv.live.SyncMessageManager.parseSyncMessageStr(intent.getStringExtra("data"));
            int event = sync == null ? -1 : (int) ((com.selnelor.dv.live.SyncStateMessageStr) sync.obj).event;
            Log.d(TAG, "event:" + event);

            switch (event) {
                case 5:/*SD卡资源移除*/
                case 6:/*SD卡目录不存在不完整*/
                case 16:
                    if (mFilebrowserType == HiDefine.FILEBROESER_TYPE_DV) {
                        mImgAdapter.clearAllBitmap(mFirstVisibleItem, mVisibleItemCount);
                        mFilelistManager.refresh(HiDefine.PREVIEW_GET_SD_STATE, 3);
                    }
                    // mEvent is stored for these three events in either browser.
                    mEvent = event;
                    break;
                default:
                    break;
            }
        }
    }

}
