/*
 * Shows a grid of thumbnails for media files, either from the phone or from a connected camera
 * (DV), and lets the user open, share, download or delete them. onCreate wires the listeners,
 * loads the list through FileListManager into listPathCon, sorts it by create time newest first
 * and hands it to ImageAdapter; the same list object is also published in
 * StorageValue.pathConnectionArrayList for other screens. operType switches the grid between
 * viewing (0) and a multi-select mode (1 delete, 2 share, 3 download) that UndoOperate leaves
 * again. Child screens report back through onActivityResult keyed by the "dlgType" extra, while
 * FileListManager, SD-card broadcasts and EventBus messages reach priViewHan, delayHandler and
 * onMessageEvent, which set isRefresh so the scroll listener reloads the visible thumbnails.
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
 * Expects the int extra "filebrowserType"; without it the screen acts as the phone browser.
 * Receivers registered in onStart are released in onStop, and the EventBus registration made in
 * onCreate is dropped in onDestroy.
 */
public class PreviewImageActivity extends Activity {

    private final static String TAG = "PriviewImageActvity";
    /**
     * Created only for the camera browser in starListenWifi and set back to null in
     * stopLislenWifi, so both methods can run more than once without registering or unregistering
     * twice.
     */
    private WifiDisconnectReceiver mWifiDisReceiver;
    private LinearLayout lineDownload;
    private LinearLayout lineShare;
    private LinearLayout lineDelete;
    private LinearLayout lineFileInfo;
    private TextView tvTitle;
    private ImageView ivModeMenu;
    private Button btnConfirm;
    private Button btnUndo;
    private TextView tvSelectAll;
    private HiGridView hiGridView; // 刷新布局里的GridView
    private RefreshHeadView refreshHeadView; // 刷新布局
    private View loadingView;
    private ProgressBar firstLoading;
    private View layoutBack;
    /**
     * Built once in findView from the menu_file layout, focusable through the third constructor
     * argument and given a transparent background.
     */
    private PopupWindow preViewWindow; // 选择窗体
    private View vLeftMargin;  // 左侧边距
    private View vRightMargin; // 右侧边距

    // 第一个可见的索引位置
    private int mFirstVisibleItem;
    // 上次第一个可见索引位置
    private int mLastFirstVisibleItem;
    // 可见项数量
    private int mVisibleItemCount;
    // 上次可见项数量
    private int mLastVisibleItemCount;
    // 最大可见项数量
    private final int MAX_VISIBLE_COUNT = 20;

    /**
     * The list the grid shows. Reloads replace it with a new object, so after every reassignment
     * it is passed to mImgAdapter.setFileList, and in most places to StorageValue as well, or
     * those would keep the old list.
     */
    private ArrayList<HiDefine.PathConnection> listPathCon = new ArrayList<>();
    private ImageAdapter mImgAdapter;
    private FileListManager mFilelistManager = new FileListManager();
    /**
     * Phone or camera source, read once in onCreate; it decides which menu entries show, whether
     * pull-to-refresh and wifi listening are active and which delete path runs.
     */
    private int mFilebrowserType = 0;
    /**
     * 0 is normal viewing: a tap opens the file only in 0, and a tap toggles selection in every
     * other mode.
     */
    private int operType = 0;//1删除2分享3下载
    /**
     * Set when nSelectCount reaches the list size and cleared when it drops to zero; the
     * select-all button reads it to decide whether to select or clear everything.
     */
    private boolean bSelectAll = false;
    private HiDeleteFile mDeleteFile = new HiDeleteFile();
    private HiDownloadFile mDownloadFile = new HiDownloadFile();
    /**
     * Number of entries with bSelect set, kept by the tap handler and reset by each mode change;
     * it sets the confirm button text and whether that button is enabled.
     */
    private int nSelectCount = 0;
    /**
     * SSID remembered when wifi disconnects; on the next connect a different SSID triggers a list
     * refresh.
     */
    private String mStrSSID = null;
    private GetLocalPath mGetLocalPath;
    /**
     * Grid position of the long-pressed item while its popup result is pending; -1 means a pending
     * delete applies to the multi-select list instead.
     */
    private int mLongPressPos = -1;

    // 是否更新显示项目文件列表，在swich页面可能做了文件删除或本地点击了执行删除
    private boolean isRefresh = true;
    // 指示滚动监听只在ListView第一次load的时候起作用，因为第一次load前不好设置isRefresh为true
    private boolean bLoadOnce = false;
    // 下拉刷新时禁用网格点击
    private boolean isGridClickEnable = true;
    /**
     * Two segments: index 0 is video and index 1 is photo, matching the values shareType takes.
     */
    private SegmentControl mSegmentHorzontal;
    // sdcard状态接收器
    private SdcardReceiver mSdcardReceiver;
    // DV回复事件
    private int mEvent = -1;
    /**
     * Passed to getDVImageUrl as the photo flag and to the share and download helpers.
     */
    private int shareType = 0;//0是视频，1是照片
    /**
     * A segment tap removes any pending message with this id before posting a new one, so taps at
     * 0 ms and 200 ms leave a single reload at 550 ms for the second choice.
     */
    public static final int WHAT_REFRESH_DELAY = 922;
    public static final int TIME_REFRESH_DELAY = 350;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        // Must run before setContentView, as Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.file_browser_gridview);
        // Paired with the unregister in onDestroy; both onDvDisconnectionEvent and onMessageEvent
        // are delivered on the main thread.
        EventBus.getDefault().register(this);
        mFilebrowserType = getIntent().getIntExtra("filebrowserType", HiDefine.FILEBROESER_TYPE_PHONE);
        // findView creates mImgAdapter and the popup entries, so it has to run before setAdapter
        // and before photoOrDVswitch touches lineDownload and lineShare.
        findView();
        setTitile();
        photoOrDVswitch();

        hiGridView.setAdapter(mImgAdapter);
        // 竖屏时隐藏左右边距
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Portrait is judged by comparing pixel sizes, so a 1080 by 2340 screen hides both side
        // margins while 2340 by 1080 keeps them.
        if (metrics.heightPixels > metrics.widthPixels) {
            vLeftMargin.setVisibility(View.GONE);
            vRightMargin.setVisibility(View.GONE);
        }
        mSegmentHorzontal.setText(
                getString(R.string.file_video_normal),
                getString(R.string.file_photo_single));
        mSegmentHorzontal.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
            @Override
            public void onSegmentControlClick(int index) {
                // enableClickSeg stays false until priViewHan handles the first
                // PREVIEW_GET_FILE_LIST message, so segment taps before the first list arrives do
                // nothing.
                if (enableClickSeg) {
                    // With a list present the switch is deferred to delayHandler, which reloads
                    // and sorts; the other branch only records shareType without reloading.
                    if (null != listPathCon) {
                        loadingView.setVisibility(View.VISIBLE);
                        delayHandler.removeMessages(WHAT_REFRESH_DELAY);
                        Message message = Message.obtain();
                        message.what = WHAT_REFRESH_DELAY;
                        message.arg1 = index;
                        delayHandler.sendMessageDelayed(message, TIME_REFRESH_DELAY);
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

        mFilelistManager.setFileListManagerListen(new FileListManager.FileListManagerListener() {
            @Override
            public void onRemoveBitmap(int index) {
                Log.d("453412311111", "onRemoveBitmap:--------------------------------      单张删除");
                // Clears only the one thumbnail at the reported index.
                mImgAdapter.clearAllBitmap(index,1);
            }

            @Override
            public void onRemoveAllBitmap() {
                mImgAdapter.clearAllBitmap(mFirstVisibleItem, MAX_VISIBLE_COUNT);
            }
        });

        hiGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // isGridClickEnable is false while the pull-to-refresh header is consuming the
                // touch, so a pull that ends over an item opens nothing.
                if (!isGridClickEnable) {
                    return;
                }
                if (0 == operType) {
                    // position indexes listPathCon directly, so the adapter has to be showing this
                    // same list for the right file to open.
                    startImageDetail(listPathCon.get(position).strPath, position);
                } else {
                    // The overlay views are found by fixed ids and flipped at once, so the cell
                    // updates without notifyDataSetChanged.
                    View selectView = view.findViewById(HiDefine.SELECT_STATUS_IMG_ID);
                    View selectMask = view.findViewById(HiDefine.SELECT_MASK_LAYER_ID);
                    if (listPathCon.get(position).bSelect) {
                        Log.d("7894654222777", "onItemClick:  -------------------   11");
                        listPathCon.get(position).bSelect = false;
                        selectView.setVisibility(View.GONE);
                        selectMask.setVisibility(View.GONE);
                        nSelectCount--;
                    } else {
                        Log.d("7894654222777", "onItemClick:  -------------------   12");
                        listPathCon.get(position).bSelect = true;
                        selectView.setVisibility(View.VISIBLE);
                        selectMask.setVisibility(View.VISIBLE);
                        nSelectCount++;
                    }
                    Log.d("dev_debug", "onItemClick: bSelect: " + listPathCon.get(position).strPath);
                    // With 5 entries, selecting the fifth sets bSelectAll and clearing the last
                    // clears it; counts in between keep the flag's previous value.
                    if (nSelectCount == listPathCon.size()) {
                        bSelectAll = true;
                    } else if (nSelectCount == 0) {
                        bSelectAll = false;
                    }
                    updateConfirmText();
                }
            }
        });

        hiGridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //等待加载
                if (!mFilelistManager.isLoadFileInfoDone) {
                    return;
                }
                switch (scrollState) {
                    // Pending loads are cancelled while the finger drags, and the window visible
                    // at this moment is saved so the idle case can tell which rows left the
                    // screen.
                    case SCROLL_STATE_TOUCH_SCROLL:  // 处于触摸滚动状态
                        // 滚动时停止所有加载任务，等待空闲时再加载
                        mImgAdapter.cancelAllTasks();
                        mImgAdapter.setClearShowNotFresh(true);
                        mLastFirstVisibleItem = mFirstVisibleItem;
                        mLastVisibleItemCount = mVisibleItemCount;
                        break;
                    case SCROLL_STATE_IDLE:    // 滚动停止，清除移出的缩略图并加载可见项
                        int startPos;
                        int count;
                        boolean scrollToDown = true;
                        // Scrolling down clears rows that left at the top. With last first 0, last
                        // count 12 and new first 8, count is 8 and rows 0 to 7 are cleared; a jump
                        // to first 30 exceeds 12, so count caps at 12 and rows 0 to 11 are
                        // cleared.
                        if (mLastFirstVisibleItem < mFirstVisibleItem) {
                            scrollToDown = true;
                            if ((mFirstVisibleItem - mLastFirstVisibleItem) > mLastVisibleItemCount) {
                                count = mLastVisibleItemCount;
                            } else {
                                count = mFirstVisibleItem - mLastFirstVisibleItem;
                            }
                            startPos = mLastFirstVisibleItem;
                            mImgAdapter.clearAllBitmap(startPos, count);
                        } else {
                            // Scrolling up clears rows that left at the bottom. Last window 30 to
                            // 41 (count 12), new first 24 with 12 visible: the new end 36 passes
                            // 30, so startPos is 36 and count is 12 + 30 - 36 = 6, clearing 36 to
                            // 41. With new first 0 the end 12 stays below 30, so rows 30 to 41 are
                            // all cleared.
                            scrollToDown = false;
                            startPos = mFirstVisibleItem + mVisibleItemCount > mLastFirstVisibleItem
                                    ? mFirstVisibleItem + mVisibleItemCount
                                    : mLastFirstVisibleItem;
                            count =
                                    mFirstVisibleItem + mVisibleItemCount < mLastFirstVisibleItem
                                            ? mLastVisibleItemCount
                                            : mLastVisibleItemCount + mLastFirstVisibleItem
                                                - (mFirstVisibleItem + mVisibleItemCount);
                            mImgAdapter.clearAllBitmap(startPos, count);
                        }
                        // Thumbnails for the new window load top to bottom after a downward scroll
                        // and bottom to top after an upward one; getChildAt(i) is the i-th visible
                        // cell, which sits at adapter position mFirstVisibleItem + i.
                        for (int i = 0; i < mVisibleItemCount; i++) {
                            if (scrollToDown) {
                                mImgAdapter.startTask(view.getChildAt(i), mFirstVisibleItem + i);
                            } else {
                                mImgAdapter.startTask(view.getChildAt(mVisibleItemCount - i - 1),
                                        mVisibleItemCount - i - 1 + mFirstVisibleItem);
                            }
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //等待加载
                if (!mFilelistManager.isLoadFileInfoDone) {
                    return;
                }
                mFirstVisibleItem = firstVisibleItem;
                // A one-time check after a load: if the first scroll shows more cells than were
                // counted before, a refresh is forced. bLoadOnce is cleared again by priViewHan
                // for messages 5, 6 and PREVIEW_SWITCH_TO_WIFI.
                if (!bLoadOnce && !isRefresh) {
                    if (mVisibleItemCount < visibleItemCount) {
                        isRefresh = true;
                    }
                    bLoadOnce = true;
                }
                mVisibleItemCount = visibleItemCount;
                if (isRefresh) {
                    // 当GridView非空时可以取消刷新动作
                    if (mVisibleItemCount != 0) {
                        isRefresh = false;
                    }
                    mImgAdapter.setClearShow(true);
                    for (int i = 0; i < mVisibleItemCount; i++) {
                        mImgAdapter.startTask(view.getChildAt(i), mFirstVisibleItem + i);
                    }
                }
            }
        });
        hiGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press, so no item click follows it, even when
                // the long press is ignored.
                if (!isGridClickEnable) {
                    return true;
                }
                if (0 != operType) {
                    return true;
                }
                // The popup's result is handled in onActivityResult, and processPopupForWin reads
                // mLongPressPos, which is stored just after the popup is started.
                Intent intent = new Intent(PreviewImageActivity.this, PopupWinforPreviewActivity.class);
                Log.d("785453","onItemLongClick: ----------------   "+ listPathCon.get(position).strPath);
                intent.putExtra("OriFileName", listPathCon.get(position).strPath);
                // Camera files offer download and push with share hidden; phone files only have
                // push turned off, leaving the other entries to the popup's own defaults.
                if (mFilebrowserType == HiDefine.FILEBROESER_TYPE_DV) {
                    intent.putExtra("bDownloadVisiable", true);
                    intent.putExtra("bShareVisiable", false);
                    intent.putExtra("bPushVisiable", true);
                } else {
                    intent.putExtra("bPushVisiable", false);
                }
                startActivityForResult(intent, 0);
                mLongPressPos = position;
                return true;
            }
        });
        refreshHeadView.setOnRefreshListener(new RefreshHeadView.PullToRefreshListener() {
            @Override
            public void onRefresh() {
                // mFileCount is reset to -1 before every load, as at each other load site in this
                // screen.
                runOnUiThread( () -> {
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
                    // The grid gets the manager's mstrDVListFileForUI object right after the load
                    // call, and the sort below rearranges that same object in place.
                    listPathCon = mFilelistManager.mstrDVListFileForUI;
                    StorageValue.pathConnectionArrayList = listPathCon;//将列表赋值给临时静态变量

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                    // Sorted newest first. t1 comes from obj2 and t2 from obj1, so the later
                    // create time sorts earlier. A create string that does not parse as
                    // "yyyy/MM/dd HH:mm:ss" counts as time 0 and sorts last.
                    Collections.sort(StorageValue.pathConnectionArrayList, (obj1, obj2) -> {
                        long t1 = parseCreateTime(sdf, obj2.mediaModel.getCreate());
                        long t2 = parseCreateTime(sdf, obj1.mediaModel.getCreate());
                        return Long.compare(t1, t2);
                    });

                    mImgAdapter.setFileList(listPathCon);
                    mImgAdapter.setClearShow(true);
                    // Any selection mode is left after a pull-to-refresh, with all selection flags
                    // cleared.
                    UndoOperate();
                });
                // finishRefreshing is called as soon as runOnUiThread returns, without waiting for
                // the loadDone callback.
                refreshHeadView.finishRefreshing();
            }
        });
        hiGridView.setOnToulisten(new HiGridView.OnTouchEventListen() {
            @Override
            public boolean OnTouchEvent(MotionEvent touchEvent) {
                // Pull-to-refresh applies only to the camera browser in viewing mode. While the
                // header consumes the touch, grid taps are blocked until a touch it does not
                // consume turns them back on.
                if (mFilebrowserType == HiDefine.FILEBROESER_TYPE_DV && operType == 0) {
                    if (refreshHeadView.onTouch(touchEvent)) {
                        mImgAdapter.setClearShowNotFresh(false);
                        isGridClickEnable = false;
                        return true;
                    } else {

                        isGridClickEnable = true;
                        return false;
                    }
                } else {
                    isGridClickEnable = true;
                    return false;
                }
            }
        });

        ivModeMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showMenu();
            }
        });

        lineShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the entry for the mode already active only closes the popup; any other
                // entry switches the mode.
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
                        Log.d("78798787867876", "onClick:  -------------------   "+ mFilelistManager.mstrDVListFile.size());
                    menuDelete();
                        Log.d("78798787867876", "onClick:  ------111111-------------   "+ mFilelistManager.mstrDVListFile.size());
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
        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In viewing mode this stops the manager and the thumbnail tasks and clears the
                // visible bitmaps before closing; in a selection mode it only leaves the mode.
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
        tvSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selectAllItem returns how many entries it changed, which becomes the new count
                // when selecting; clearing forces the count to 0 regardless of the return value.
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
                // isRefresh makes the next onScroll restart thumbnail loading after
                // notifyDataSetChanged redraws every cell with its new selection overlay.
                isRefresh = true;
                mImgAdapter.setClearShow(false);
                mImgAdapter.notifyDataSetChanged();
            }
        });

        mFilelistManager.mFileCount = -1;

        // shareType is still 0 here, so the first load asks for the video list.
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
        StorageValue.pathConnectionArrayList = listPathCon;//将列表赋值给临时静态变量

        // Sorting StorageValue.pathConnectionArrayList also reorders listPathCon, as both refer to
        // the same list; with create times parsing to 2000 ms and 1000 ms the 2000 ms entry
        // compares first.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Collections.sort(StorageValue.pathConnectionArrayList, (obj1, obj2) -> {
            long t1 = parseCreateTime(sdf, obj2.mediaModel.getCreate());
            long t2 = parseCreateTime(sdf, obj1.mediaModel.getCreate());
            return Long.compare(t1, t2);
        });

        mImgAdapter.setFileList(listPathCon);
    }

    @Deprecated
    public void firstLoadThumb(){
        int count = Math.min(hiGridView.getChildCount(), MAX_VISIBLE_COUNT);
        for (int i = 0; i < count; i++) {
            mImgAdapter.startTask(hiGridView.getChildAt(i), 0);
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDvDisconnectionEvent(DvDisconnectionEvent event) {
        finish();

    }
    /**
     * With nothing selected the button shows the plain action label and is disabled; with 3
     * selected in delete mode it shows delete_format formatted with 3 and is enabled. In viewing
     * mode (operType 0) the text is left as it was.
     */
    private void updateConfirmText() {
        if (0 == nSelectCount) {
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
                default:
                    break;
            }
            btnConfirm.setEnabled(false);
        } else {
            Log.d("7894654222777", "onClick:  ---------------------------    3");
            switch (operType) {
                case 1:
                    Log.d("7894654222777", "onClick:  ---------------------------    5");
                    btnConfirm.setText(String.format(getString((R.string.delete_format)), nSelectCount));
                    break;
                case 2:
                    Log.d("7894654222777", "onClick:  ---------------------------    6");
                    btnConfirm.setText(String.format(getString((R.string.share_format)), nSelectCount));
                    break;
                case 3:
                    Log.d("7894654222777", "onClick:  ---------------------------    4");
                    btnConfirm.setText(String.format(getString((R.string.download_format)), nSelectCount));
                    break;
                default:
                    break;
            }
            btnConfirm.setEnabled(true);
        }
    }

    @Override
    protected void onStart() {
        starListenWifi();
        isRefresh = true;
        mImgAdapter.setClearShow(false);

        // 注册sdcard状态接收器
        mSdcardReceiver = new SdcardReceiver();
        registerReceiver(mSdcardReceiver, new IntentFilter("com.callario.xtugo.MESSAGE_ACTION"));
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mFilelistManager != null) {
            Log.d("7894654222777", "startImageDetail:  ----------返回来的时候列表个数是---------   " + mFilelistManager.mstrDVListFile.size());
        }

        if (1 == shareType) {
            return;
        }
        if (listPathCon == null || mFilebrowserType == HiDefine.FILEBROESER_TYPE_PHONE) {
            if (listPathCon != null) {
                // The old list is emptied before it is replaced.
                listPathCon.clear();
            }
            if (mFilebrowserType == HiDefine.FILEBROESER_TYPE_PHONE) {
                listPathCon = mFilelistManager.getPhoneVideoUrl();
            } else {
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

            StorageValue.pathConnectionArrayList = listPathCon;//将列表赋值给临时静态变量

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            Collections.sort(StorageValue.pathConnectionArrayList, (obj1, obj2) -> {
                long t1 = parseCreateTime(sdf, obj2.mediaModel.getCreate());
                long t2 = parseCreateTime(sdf, obj1.mediaModel.getCreate());
                return Long.compare(t1, t2);
            });

            mImgAdapter.setFileList(listPathCon);
            mImgAdapter.setClearShow(true);
        }
        UndoOperate();

        if (mFilelistManager != null) {
            Log.d("7894654222777", "startImageDetail:  --------22222--返回来的时候列表个数是---------   " + mFilelistManager.mstrDVListFile.size());
        }
    }

    @Override
    protected void onStop() {
        stopLislenWifi();
        mFilelistManager.exit();
        mImgAdapter.cancelAllTasks();
        // 注销sdcard状态接收器
        if (mSdcardReceiver != null) {
            unregisterReceiver(mSdcardReceiver);
            mSdcardReceiver = null;
        }
        super.onStop();
    }

    /**
     * The grid found by id is replaced by the one held inside the refresh header, so every grid
     * listener attaches to that one.
     */
    private void findView() {
        firstLoading = findViewById(R.id.firstLoading);
        hiGridView = findViewById(R.id.ibImgGridView);
        refreshHeadView = findViewById(R.id.refresh_header_view);
        hiGridView = refreshHeadView.getScrollView();// 刷新布局中的GridView
        ivModeMenu = findViewById(R.id.ibPreviewMenu);
        tvSelectAll = findViewById(R.id.ibSelectAll);
        tvTitle = findViewById(R.id.ibtvTitle);
        btnConfirm = findViewById(R.id.ibConfirm);
        btnUndo = findViewById(R.id.ibUndo);
        loadingView = findViewById(R.id.loadingView);
        layoutBack = findViewById(R.id.ibback);
        vLeftMargin = findViewById(R.id.left_margin);
        vRightMargin = findViewById(R.id.right_margin);
        // The handler is set before any load, so FileListManager's messages reach priViewHan from
        // the first request on.
        mFilelistManager.setHandler(priViewHan);
        // The adapter starts with the current listPathCon, which is still the empty list at this
        // point; later loads swap lists through setFileList.
        mImgAdapter = new ImageAdapter(this, R.id.ibImgGridView, listPathCon);
        // The thumbnail cache is cleared every time the screen is created.
        clearBitmapCache();
        mSegmentHorzontal = findViewById(R.id.segment_control);

        // The menu entries live in a separate layout shown by the popup, so the click listeners
        // set in onCreate belong to the popup's views.
        View pop = View.inflate(getApplicationContext(), R.layout.menu_file, null);
        lineDownload = pop.findViewById(R.id.ibdownload);
        lineShare = pop.findViewById(R.id.ibshare);
        lineDelete = pop.findViewById(R.id.ibdelete);
        lineFileInfo = pop.findViewById(R.id.ibfileInfo);

        preViewWindow = new PopupWindow(pop, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        preViewWindow.setBackgroundDrawable(new ColorDrawable(0));
        mGetLocalPath = new GetLocalPath(this);
    }

    /**
     * Files under the "cache" folder of G.localUpdateDataPath are removed, while the folders
     * themselves are kept.
     */
    private void clearBitmapCache() {
        String cacheDir =
                G.localUpdateDataPath.getAbsolutePath() + java.io.File.separator + "cache";
        File dirs =
                new File(cacheDir);
        clearFile(dirs);
    }

    /**
     * A create time that does not parse as "yyyy/MM/dd HH:mm:ss" counts as 0, so such entries sort
     * last and the comparators stay consistent. The other browser's sorts use it too.
     */
    static long parseCreateTime(SimpleDateFormat sdf, String create) {
        try {
            return sdf.parse(create).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Walks directories depth first and deletes only regular files; directories are left in place
     * and each delete result is ignored.
     */
    private void clearFile(File file) {
        if (file.isDirectory()) {
            File[] childFiles = file.listFiles();
            for (File child : childFiles) {
                clearFile(child);
            }
        } else if (file.isFile()) {
            Log.d(TAG, "clearFile: " + file.getAbsolutePath());
            file.delete();
        }
    }


    /**
     * The visibility and window changes are posted to the UI thread, and FLAG_NOT_TOUCHABLE blocks
     * every touch on the window until loading ends; enableClick runs on the calling thread.
     */
    private void loading(boolean isLoading) {
        runOnUiThread( () -> {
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
     * Each listener returns the given value, so passing true makes the three views swallow every
     * touch and false lets touches reach them. Nothing happens before the views have been found.
     */
    private void enableClick(boolean enable) {
        if (mSegmentHorzontal == null | refreshHeadView == null | ivModeMenu == null) {
            return;
        }
        mSegmentHorzontal.setOnTouchListener((v, event) -> enable);
        refreshHeadView.setOnTouchListener((v, event) -> enable);
        ivModeMenu.setOnTouchListener((v, event) -> enable);
    }

    /**
     * Touches that no child view consumed are forwarded to the refresh header for the camera
     * browser in viewing mode.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //手指移动刷新
        if (mFilebrowserType == HiDefine.FILEBROESER_TYPE_DV && operType == 0) {
            refreshHeadView.onTouch(event);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (operType != 0) {
                    UndoOperate();
                    return true;
                }
                mImgAdapter.cancelAllTasks();
                mImgAdapter.clearAllBitmap(mFirstVisibleItem, mVisibleItemCount);
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Visible bitmaps are cleared before the adapter is released.
        mImgAdapter.clearAllBitmap(mFirstVisibleItem, mVisibleItemCount);
        mImgAdapter.release();

        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 先检查 data 和 bundle
        if (data == null) {
            return;
        }
        Bundle bundle = data.getExtras();
        if (bundle == null) {
            return;
        }
        int type = bundle.getInt("dlgType");

        // 按对话框类型分类处理
        switch (type) {
            case HiDefine.DLG_POPUP_FOR_WINDOW:
                processPopupForWin(bundle);
                break;
            case HiDefine.DLG_SWITCH_IMAGE:
                processSwitchImage(bundle);
                break;
            case HiDefine.DLG_FOR_DELETE_CONFIRM:
                Log.d("453412311", "onActivityResult:  ----------1111111-------------  删除  ");
                processDeleteConfirm(bundle);
                break;
            case HiDefine.DLG_FOR_PROGRESS_PATH_LIST:
                Log.d("453412311", "onActivityResult:  -----------------------    收到返回参数啦  删除文件完毕");
                processDeleteFresh(bundle);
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
     * After the image viewer returns, paths it deleted lose their thumbnails and are removed from
     * the camera or phone list in the manager; the shared path list in the application object is
     * cleared in every case.
     */
    private void processSwitchImage(Bundle bundle) {
        boolean bDeleteFile = bundle.getBoolean("isDeletefile");
        if (bDeleteFile) {
            int len = bundle.getInt("imgPathLen");
            if (len != 0) {
                ArrayList<String> choiceList = bundle.getStringArrayList("imgPath");
                mImgAdapter.removeBitmap(choiceList);
                if (mFilebrowserType == HiDefine.FILEBROESER_TYPE_DV) {
                    for (int i = 0; i < choiceList.size(); i++) {
                        mFilelistManager.deleteDVFileList(choiceList.get(i));
                    }
                } else {
                    for (int i = 0; i < choiceList.size(); i++) {
                        mFilelistManager.deletePhotoFileList(choiceList.get(i));
                    }
                }
            }
        }
        ((ActionCamApp) getApplication()).setPathList(null);
    }

    /**
     * Acts on the long-pressed entry at mLongPressPos. Share, download and file info reset it to
     * -1 here, while delete keeps it so processDeleteConfirm treats the delete as a single-file
     * one.
     */
    private void processPopupForWin(Bundle bundle) {
        int id = bundle.getInt("oprateType");
        switch (id) {
            case HiDefine.TYPE_DELETE://删除
                mDeleteFile.confirmDeletefile(this);
                break;
            case HiDefine.TYPE_SHARE:
                // Wifi listening stops before the share starts, as it does for a multi-select
                // share.
                stopLislenWifi();
                ArrayList<String> shareLongPressPath = new ArrayList<>();
                shareLongPressPath.add(listPathCon.get(mLongPressPos).strPath);
                HiShareFile.shareImg(this, shareLongPressPath, shareType);
                mLongPressPos = -1;
                break;
            case HiDefine.TYPE_DOWNLOAD:
                ArrayList<String> downloadLongPressPath = new ArrayList<>();
                downloadLongPressPath.add(listPathCon.get(mLongPressPos).strPath);
                // ActionCamApp.lengths is reset to the single file's size so that it lines up with
                // the one-path list.
                ActionCamApp.lengths.clear();
                ActionCamApp.lengths.add(listPathCon.get(mLongPressPos).mediaModel.getSize());
                StorageValue.choiceDeleteOrDownloadPathList = downloadLongPressPath;
                mDownloadFile.showSizeDialogUpdate(downloadLongPressPath, mGetLocalPath.getStrSSID(), this, shareType, ActionCamApp.lengths);
                mLongPressPos = -1;
                break;
            case HiDefine.TYPE_FILEINFO:
                HiFileInfo.fileInfoDialog(this, listPathCon.get(mLongPressPos).strPath);
                mLongPressPos = -1;
            default:
                break;
        }
    }


    /**
     * A non-empty StorageValue.choiceDeleteOrDownloadPathList on return shows the failure toast
     * and an empty one the success toast; the camera list is then reloaded and selection mode is
     * left.
     */
    private void processDeleteFresh(Bundle bundle) {
        if (0 != StorageValue.choiceDeleteOrDownloadPathList.size()) {
            ToastManager.displayToast(this, R.string.delete_finish_failed);
        } else {
            ToastManager.displayToast(this, R.string.deletefile_success);
        }

        isRefresh = true;
        Log.d("453412311", "processDeleteFresh:  --------------------  "+ listPathCon.size());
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
        listPathCon = mFilelistManager.mstrDVListFileForUI;
        StorageValue.pathConnectionArrayList = listPathCon;
        mImgAdapter.setFileList(listPathCon);
        mImgAdapter.setClearShow(true);
        UndoOperate();
    }

    private void processDownloadOption(Bundle bundle) {
        int downType = bundle.getInt("Option");
        mDownloadFile.downloadFileDialg(this, mGetLocalPath.getStrSSID(), downType);
    }

    /**
     * The confirm dialog returns its answer as a boolean under "oprateType". A multi-select delete
     * leaves selection mode before the files go; a single long-press delete keeps the mode as it
     * was.
     */
    private void processDeleteConfirm(Bundle bundle) {

        boolean bConfirmed = bundle.getBoolean("oprateType", false);
        if (bConfirmed) {
            if (-1 == mLongPressPos) {
                operType = 0;
                findViewById(R.id.bottom_toolbar).setVisibility(View.GONE);
                tvSelectAll.setVisibility(View.GONE);
                setTitile();
                bSelectAll = false;
            }

            // For the camera the paths go to startDeleteDlg together with an empty index list; a
            // long-press delete first replaces the path list with a list holding only that one
            // path.
            if (mFilebrowserType == HiDefine.FILEBROESER_TYPE_DV) { //DV 相机内的删除
                Log.d("453412311", "processDeleteConfirm:  --------------------------  DV 相机内的删除");
                ArrayList<Integer> slectArrayList = new ArrayList<>();
                if (-1 == mLongPressPos) {
                    Log.d("453412311", "processDeleteConfirm:  ------FILEBROESER_TYPE_DV--------   非长按删除");
                } else {
                    Log.d("453412311", "processDeleteConfirm:  -------FILEBROESER_TYPE_DV-------   长按删除");
                    StorageValue.choiceDeleteOrDownloadPathList = new ArrayList<>();
                    StorageValue.choiceDeleteOrDownloadPathList.add(listPathCon.get(mLongPressPos).strPath);
                }
                Log.d("453412311", "processDeleteConfirm:  -------------------   准备开始删除照片");
                mDeleteFile.startDeleteDlg(StorageValue.choiceDeleteOrDownloadPathList, slectArrayList, this);

            } else {
                //手机画廊内删除，必须要更新列表
                isRefresh = true;

                // The phone gallery deletes directly: multi-select through the manager, and a
                // long-press by removing the file and its thumbnail here.
                if (-1 == mLongPressPos) {//-1 为非长按删除，否则为长按删除
                    Log.d("85265211111", "processDeleteConfirm:  --------------   非长按删除");
                    mFilelistManager.deleteSelectFile(mFilebrowserType);
                } else {
                    Log.d("85265211111", "processDeleteConfirm:  --------------   长按删除");
                    String longPressFilePath = listPathCon.get(mLongPressPos).strPath;
                    File file = new File(longPressFilePath);
                    if (file.exists()) {
                        if (!file.delete()) {
                            Log.d(TAG, file.getAbsolutePath() + " delete failed");
                            ToastManager.displayToast(this, R.string.delete_finish_failed);
                            mLongPressPos = -1;
                            return;
                        }
                    }

                    // The thumbnail path swaps the last four characters for ".THM", so
                    // "/a/VID1.MP4" gives "/a/VID1.THM"; the result of that delete is ignored.
                    String thumbFilePath = longPressFilePath.substring(0,longPressFilePath.length() - 4) + ".THM";
                    file = new File(thumbFilePath);
                    file.delete();
                    // The bitmap is cleared before the entry is removed so the position still
                    // points at the same item.
                    mImgAdapter.clearAllBitmap(mLongPressPos,1);
                    listPathCon.remove(mLongPressPos);
                }
                mImgAdapter.setClearShow(false);
                ToastManager.displayToast(this, R.string.deletefile_success);
            }
        }
        // Reset on every path, including a cancelled confirm, so the next delete defaults to
        // multi-select.
        mLongPressPos = -1;

    }

    /**
     * Registers only for the camera browser and only once, listening for network state changes and
     * the app's own DV alive action.
     */
    private void starListenWifi() {
        if (mFilebrowserType == HiDefine.FILEBROESER_TYPE_DV && null == mWifiDisReceiver) {
            mWifiDisReceiver = new WifiDisconnectReceiver(this);
            mWifiDisReceiver.setOnWifilistener(new WifiDisconnectReceiver.setNetworkListener() {
                @Override
                public void onWifiStateChanged(NetworkInfo.DetailedState detailedState) {
                    Log.d(TAG, "detailedState" + detailedState);
                    switch (detailedState) {
                        case CONNECTED:
                            // A connect with no remembered SSID is ignored, as is a reconnect to
                            // the same SSID; only a different one triggers PREVIEW_SWITCH_TO_WIFI.
                            if (mStrSSID == null) {
                                return;
                            }
                            if (mStrSSID.equals(mGetLocalPath.getStrSSID())) {
                                return;
                            }
                            mFilelistManager.refresh(HiDefine.PREVIEW_SWITCH_TO_WIFI, 2);
                            break;
                        case DISCONNECTED:
                            // The SSID is saved before GetLocalPath clears it, so the next connect
                            // can be compared with it.
                            mStrSSID = mGetLocalPath.getStrSSID();
                            mGetLocalPath.setClearSSID();
                            break;
                    }
                }
            });
            IntentFilter intentFilter = new IntentFilter(
                    WifiManager.NETWORK_STATE_CHANGED_ACTION);
            intentFilter.addAction("com.callario.xtugo.DV_ISALIVE_ACTION");
            registerReceiver(mWifiDisReceiver, intentFilter);
        }
    }

    /**
     * Released, unregistered and set to null so a later starListenWifi builds a fresh receiver.
     */
    private void stopLislenWifi() {
        if (null != mWifiDisReceiver) {
            mWifiDisReceiver.release();
            unregisterReceiver(mWifiDisReceiver);
            mWifiDisReceiver = null;
        }
    }

    /**
     * The file info entry is hidden in this menu. With a density of 2.0 the popup opens 148 px to
     * the left of and 26 px below the menu icon.
     */
    private void showMenu() {
        lineFileInfo.setVisibility(View.GONE);
        while (0 == preViewWindow.getWidth()) {
            Log.d(TAG, "showMenu");
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int marginLeft = (int) (dm.density * 74);
        int marginTop = (int) (dm.density * 13);
        preViewWindow.showAsDropDown(ivModeMenu, -marginLeft, marginTop);
    }

    /**
     * The phone browser shows share and hides download; the camera browser does the opposite.
     * Delete is left visible in both.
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
     * Enters delete mode with nothing selected and the select-all button shown; mLongPressPos is
     * set to -1 so the later confirm is treated as a multi-select delete.
     */
    private void menuDelete() {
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

    /**
     * Like menuDelete but for sharing, with the select-all button hidden.
     */
    private void menuShare() {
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

    /**
     * Like menuDelete but for downloading, with the select-all button shown.
     */
    private void menuDownload() {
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
     * Returns to viewing mode, clears every selection and the count, and sets isRefresh so the
     * thumbnails reload after notifyDataSetChanged.
     */
    private void UndoOperate() {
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

    /**
     * Collects the selected paths into a new StorageValue list first, which the delete and
     * download helpers read. Delete only opens the confirm dialog and ends through
     * onActivityResult; share and download leave selection mode here, and every path clears the
     * selection flags at the end.
     */
    private void doOperate() {
        StorageValue.choiceDeleteOrDownloadPathList = new ArrayList<>();
        for (HiDefine.PathConnection connection : listPathCon) {
            if (connection.bSelect) {
                StorageValue.choiceDeleteOrDownloadPathList.add(connection.strPath);
                Log.d("dev_debug", "doOperate: bSelect: " + connection.strPath);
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
                findViewById(R.id.bottom_toolbar).setVisibility(View.GONE);
                nSelectCount = 0;
                tvSelectAll.setVisibility(View.GONE);
                setTitile();
                bSelectAll = false;
                break;
            case 3://下载
                Log.d("453412311", "doOperate:  -----------------  xiazai   "+ shareType);
                // Passes ActionCamApp.lengths unchanged alongside the selected path list.
                mDownloadFile.showSizeDialogUpdate(StorageValue.choiceDeleteOrDownloadPathList, mGetLocalPath.getStrSSID(),
                        this, shareType, ActionCamApp.lengths);
                Message m = priViewHan.obtainMessage();
                m.what = 0;
                m.arg1 = 0;
                priViewHan.sendMessage(m);
                operType = 0;
                findViewById(R.id.bottom_toolbar).setVisibility(View.GONE);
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
     * Visible bitmaps are cleared before another screen opens.
     */
    private void startImageDetail(String imagePath, int index) {

        Log.d("7894654222777", "startImageDetail: ---------------------   播放:" + imagePath);
        if (imagePath == null) {
            return;
        }
        mImgAdapter.clearAllBitmap(mFirstVisibleItem, mVisibleItemCount);
        // ".jpg" and "dng" match in any case. Images open in the switch page,
        // which gets the full path list through the application object and not through the intent.
        if (imagePath.toLowerCase().endsWith(".jpg") || imagePath.toLowerCase().endsWith("dng")) {
            Intent intent = new Intent(PreviewImageActivity.this, SwitchImageActivity.class);
            intent.putExtra("CurIndex", index);
            intent.putExtra("PathNum", listPathCon.size());
            intent.putExtra("ShareType", 1);

            ArrayList<String> arrayList = new ArrayList<>();
            for (int i = 0; i < listPathCon.size(); i++) {
                arrayList.add(listPathCon.get(i).strPath);
            }
            intent.putExtra("wifiSSID", mGetLocalPath.getStrSSID());

            ActionCamApp application = ((ActionCamApp) getApplication());
            application.setPathList(arrayList);
            startActivityForResult(intent, 0);
            mImgAdapter.setClearShowNotFresh(true);
        } else {
            Log.d("7894654222777", "onCreate:  ----------------  传送播放地址  " + imagePath);
            // The match is case-sensitive, so "x.MP4" opens the system viewer chosen by its MIME
            // type and "x.mp4" goes to the in-app player below.
            if (imagePath.endsWith("MP4")) { // 按MIME类型交给系统播放器
                Log.d("7894654222777", "startImageDetail: ----------------------   MP4");
                String extension = MimeTypeMap.getFileExtensionFromUrl(imagePath);
                String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                Intent intent = new Intent(Intent.ACTION_VIEW);

                intent.setDataAndType(Uri.parse(imagePath), mimeType);
                startActivity(intent);
            } else {

                Log.d("7894654222777", "startImageDetail:  ----------11111---------   " + mFilelistManager.mstrDVListFile.size());
                Log.d("7894654222777", "onCreate:  ----------跳转----LRV-------  播放视频");
                // The player receives the full video list and starts at the tapped path's index in
                // it; indexOf gives -1 when the path is absent from that list.
                ArrayList<String> videoPathList = mFilelistManager.getImageUrl(mFilebrowserType, listPathCon, FileListManager.FILE_VIDEO);
                Log.d("7894654222777", "startImageDetail:  ----------11111---------   " + mFilelistManager.mstrDVListFile.size());
                Intent intent = new Intent(PreviewImageActivity.this,
                        VideoControlActivity.class);
                intent.putExtra("start", videoPathList.indexOf(imagePath));
                intent.putStringArrayListExtra("list",
                        videoPathList);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

                mImgAdapter.setClearShowNotFresh(false);

            }
        }
    }

    private void setTitile() {
        // The title follows the source: camera gallery or phone gallery.
        if (mFilebrowserType == HiDefine.FILEBROESER_TYPE_DV) {
            tvTitle.setText(R.string.camera_gallery);
        } else {
            tvTitle.setText(R.string.phone_gallery);
        }
    }

    /**
     * 订阅下载完成、刷新页面及SD卡满事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MesageEvent event) {
        if (event != null) {
            if (event.isDownloadFinish()) {
                Log.d("66656565655665", "onMessageEvent:  ----------PIA-----------   刷新");
                UndoOperate();
                mImgAdapter.notifyDataSetChanged();
            }
        }
        if (event.isRefershPriview()) {
            Log.d("45453435132", "onMessageEvent:  --------------------   收到刷新页面消息     "+ shareType);
            // Here the list is taken from getDVImageUrl's return value and is neither sorted nor
            // stored in StorageValue.
            listPathCon = mFilelistManager.getDVImageUrl(shareType != 0, new FileListManager.LoadFileCallback() {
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
        if (event.isSDCardFull()) {
            Log.d("avbngscvx", "downloadImage:  --------------  收到发送SD卡满消息");
            Toast.makeText(this, getResources().getString(R.string.download_tips), Toast.LENGTH_LONG).show();
        }
    }

    @Deprecated
    public void enableClickScreen(boolean enable) {}

    /**
     * Created during activity construction, so it handles messages on the main thread. An index
     * other than 0 or 1 returns before shareType or the list change.
     */
    private Handler delayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int index = msg.arg1;
            switch (msg.what) {
                case WHAT_REFRESH_DELAY:
                    switch (index) {
                        case 0:
                            shareType = 0;
                            break;
                        case 1:
                            shareType = 1;
                            break;
                        default:
                            return;
                    }
                    if (mFilebrowserType == HiDefine.FILEBROESER_TYPE_PHONE) {//安卓本机
                        // The phone browser empties the old list, then loads videos for index 0
                        // and images for index 1.
                        listPathCon.clear();
                        if (index == 0) {
                            listPathCon = mFilelistManager.getPhoneVideoUrl();
                        } else {
                            listPathCon = mFilelistManager.getPhoneImageUrl();
                        }
                    } else {//DV本机
                        // The camera browser asks the manager for the list matching the new
                        // shareType.
                        listPathCon = mFilelistManager.itemSelector(1 == shareType);
                    }
                    StorageValue.pathConnectionArrayList = listPathCon;//将列表赋值给临时静态变量
                    // 仅照片列表按创建时间排序
                    if (index == 1) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                        Collections.sort(StorageValue.pathConnectionArrayList, (obj1, obj2) -> {
                            long t1 = parseCreateTime(sdf, obj2.mediaModel.getCreate());
                            long t2 = parseCreateTime(sdf, obj1.mediaModel.getCreate());
                            return Long.compare(t1, t2);
                        });
                    }
                    mImgAdapter.setFileList(listPathCon);
                    mImgAdapter.setClearShow(true);
                    UndoOperate();
                    break;
            }
        }
    };
    /**
     * Stays false until the first file list arrives, which also sets the segment to video once.
     */
    private boolean enableClickSeg = false;
    /**
     * Receives messages from FileListManager, which gets this handler in findView, and from
     * doOperate. mFreshCount limits the empty-list retries below.
     */
    private Handler priViewHan = new Handler() {
        private static final int MAX_FRESH_COUNT = 3;
        private int mFreshCount = 0;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Both carry a Boolean in obj; true lets the one-time cell-count check in onScroll
                // run again.
                case 5:
                case 6:
                    if ((boolean) msg.obj) {
                        bLoadOnce = false;
                    }
                    isRefresh = true;
                    mImgAdapter.setClearShow(false);
                    break;
                // With obj true, mEvent 5 clears the download cache and shows the no-card toast,
                // and 6 shows the card-error toast. With obj false, event 16 and an empty list, a
                // refresh is retried after 2000 ms; each retry raises mFreshCount, so after 3
                // retries no more are posted. Any other outcome resets the counter.
                case HiDefine.PREVIEW_GET_SD_STATE:
                    if ((boolean) msg.obj) {
                        isRefresh = true;
                        mImgAdapter.setClearShow(false);
                        switch (mEvent) {
                            case 5: // SD卡不存在
                                mFilelistManager.clearDownloadCache(mGetLocalPath.getStrSSID());
                                ToastManager.displayToast(PreviewImageActivity.this,
                                        R.string.event_sdcard_not_exist);
                                mFreshCount = 0;
                                loadingView.setVisibility(View.GONE);
                                break;
                            case 6: // SD卡错误
                                ToastManager.displayToast(PreviewImageActivity.this,
                                        R.string.event_sdcard_error);
                                mFreshCount = 0;
                                loadingView.setVisibility(View.GONE);
                                break;
                            default:
                                break;
                        }
                    } else if (mEvent == 16 && listPathCon.size() == 0 && mFreshCount < MAX_FRESH_COUNT) {
                        // 列表为空时延时重新刷新，最多 MAX_FRESH_COUNT 次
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

                // On a successful wifi switch the adapter picks up the new SSID and the thumbnails
                // reload on the next scroll.
                case HiDefine.PREVIEW_SWITCH_TO_WIFI:
                    if ((boolean) msg.obj) {
                        isRefresh = true;
                        bLoadOnce = false;
                        mImgAdapter.updateSSID();
                        mImgAdapter.setClearShow(false);
                    }
                    break;

                // Hides the loading view and redraws the grid. The first arrival selects the video
                // segment and allows segment taps from then on.
                case HiDefine.PREVIEW_GET_FILE_LIST:
                    loadingView.setVisibility(View.GONE);
                    mImgAdapter.notifyDataSetChanged();
                    if (!enableClickSeg) {
                        mSegmentHorzontal.setSelectedIndex(0);
                    }
                    enableClickSeg = true;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Reads the "data" extra as a sync message; an unparsable one gives event -1 and is ignored.
     * Events 5, 6 and 16 make the camera browser clear the visible bitmaps and ask for the SD
     * state, and the code is stored in mEvent in both browsers for priViewHan to act on.
     */
    class SdcardReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Message sync = com.selnelor.dv.live.SyncMessageManager.parseSyncMessageStr(intent.getStringExtra("data"));
            int event = sync == null ? -1 : (int) ((com.selnelor.dv.live.SyncStateMessageStr) sync.obj).event;
            Log.d(TAG, "event:" + event);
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
