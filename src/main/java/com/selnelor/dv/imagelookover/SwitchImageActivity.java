/*
 * Runs a full-screen viewer that pages through a list of media paths taken from the application.
 * It keeps three decoded bitmaps for the previous, current and next entry, plus two three-slot
 * flag arrays indexed 0 = back, 1 = current, 2 = next. Page messages from SwitchImageView rotate
 * these slots and then ask for the emptied neighbor to be decoded. When the current slot holds
 * only a fallback image, a worker thread downloads the full picture or its .THM into a per-SSID
 * cache, and the main-thread downloadProgress handler decodes it again. Deletion flows from the
 * menu through onActivityResult, DeleteHandle and StartHandleProcess, which shrink the list and
 * record removed paths for the result intent. A PlayControlThread reports play state back through
 * mHandler.
 */
package com.selnelor.dv.imagelookover;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Video.Thumbnails;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callario.xtugo.R;
import com.selnelor.dv.biz.ActionCamApp;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.biz.HiDefine;
import com.selnelor.dv.biz.HiDeleteFile;
import com.selnelor.dv.biz.HiDownloadFile;
import com.selnelor.dv.biz.HiFileInfo;
import com.selnelor.dv.biz.HiShareFile;
import com.selnelor.dv.biz.ToastManager;
import com.selnelor.dv.localimage.obj.MesageEvent;
import com.selnelor.dv.player.PlayControlThread;
import com.selnelor.dv.player.VideoControlActivity;
import com.selnelor.dv.wifi.WifiDisconnectReceiver;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class SwitchImageActivity extends Activity {
    private static final String TAG = "SwitchImageActivity";
    
    /**
     * Codes for downloadProgress. START shows the progress views, PROGRESS writes the percentage
     * in arg1, and FINISH hides the views and decodes the current slot again.
     */
    private static final int DOWNLOAD_START = 1;
    private static final int DOWNLOAD_PROGRESS = 2;
    private static final int DOWNLOAD_FINISH = 3;
    /**
     * Width in dp, multiplied by display density before use. At density 2.0 any decoded bitmap
     * narrower than 640 px is scaled up to 640 px wide.
     */
    private static final int MIN_WIDTH = 320;
    private static final int NEED_SELECT_DMR = 2;
    
    /**
     * Held around each check-then-show or check-then-dismiss of toolbarWindow, so a click and the
     * auto-hide message never act on a half-changed toolbar state.
     */
    private final Object toolbarLock = new Object();
    /**
     * Bitmap for slot 1. It moves into the back or next slot on paging and is recycled when
     * replaced, deleted or destroyed.
     */
    private Bitmap CurBitmap = null;
    // Download时最后一次的CurBitmap报错需释放掉
    private Bitmap lastDownloadBitmap = null;
    private Bitmap NextBitmap = null;
    // 0 = back
    // 1 = current
    // 2 = next
    private boolean bVideoOrJPG[] = new boolean[3];
    private Bitmap BackBitmap = null;
    private ImageView imgPlay = null;
    private View vBack = null;
    private String mCurrentURI;
    private ArrayList<String> mAllURIs = null;
    /**
     * Index of the shown entry in mAllURIs. It wraps around at both ends when paging and becomes
     * -1 once deletions empty the list.
     */
    private int CurFileIndex = -1;
    /**
     * Entry count read from the intent's "PathNum" rather than from mAllURIs.size(). All
     * wrap-around arithmetic uses it, and it is decremented once per deleted entry.
     */
    private int nPathListlen = -1;
    private boolean bEditFile = false;  // 标记文件是否已经被修改
    private ArrayList<String> strFileList = null;   // 修改了的文件列表
    /**
     * True while a preview download runs. Paging is refused while it is set, and clearing it makes
     * the download loop stop after its current read.
     */
    private boolean bDownload = false;
    
    /**
     * Per slot, true when the bitmap is the real picture (a decoded JPG/DNG, or for a video its
     * thumbnail) rather than a fallback. A false current slot makes Pagehandler start a download.
     */
    private boolean bDecodeSuccess[] = new boolean[3];
    
    private HiDownloadFile mDownloadFile = new HiDownloadFile();
    private HiDeleteFile mDeleteFile = new HiDeleteFile();
    /** 图片控件 */
    private SwitchImageView switchImageView;
    /** 文件菜单项 */
    private LinearLayout lineDownload, lineShare, lineDelete, lineFileInfo;
    
    /** 菜单layout */
    private View vTopView;
    /**
     * Toolbar icon that opens the file menu; mHandler hides it while playback is reported as
     * playing.
     */
    private ImageView ivModeMenu;
    private RelativeLayout relTopTitle;

    /**
     * preViewMenuWin is the focusable file menu. toolbarWindow is the non-focusable top toolbar
     * that auto-hides.
     */
    private PopupWindow preViewMenuWin, toolbarWindow;
    
    /**
     * Drop-down offsets for the file menu, computed from display metrics in findView and again on
     * configuration change.
     */
    private int mToolbarHeight = 0;
    private int mToolbarWidth = 0;
    
    private DisplayMetrics mDispalyMetrix;
    
    /**
     * Background looper thread for play control; mPlayControlHandler posts work into it, and
     * results come back through mHandler.
     */
    private PlayControlThread mHandlerThread = null;
    
    /**
     * Read from the intent's "ShareType" extra and passed unchanged to HiShareFile.shareImg.
     */
    private int shareType = 0;
    
    /**
     * Runs on the main thread and receives results from PlayControlThread. Image-play and
     * video-stop results close the loading dialog. The playing state hides the menu icon, and the
     * stopped or no-media states show it again.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PlayControlThread.IMAGE_PLAY_RESULT:
                case PlayControlThread.VIDEO_STOP_RESULT:
                    showLoadingDialog(false);
                    break;
                case PlayControlThread.UPDATE_PLAY_STATE_PLAYING:
                    ivModeMenu.setVisibility(View.GONE);
                    break;
                case PlayControlThread.UPDATE_PLAY_STATE_STOPPED:
                case PlayControlThread.UPDATE_PLAY_STATE_NO_MEDIA_PRESENT:
                    ivModeMenu.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    
    /**
     * The null check makes repeated calls reuse the running thread instead of starting a second
     * one. The handler is bound to the thread's looper and uses the thread itself as its callback.
     */
    private void startMessageHandler() {
        if (null == mHandlerThread) {
            mHandlerThread = new PlayControlThread("dmcImageControlThread",
                    mHandler);
            mHandlerThread.start();
            mPlayControlHandler = new Handler(mHandlerThread.getLooper(),
                    mHandlerThread);
        }
    }
    
    /**
     * Expects a running thread; onDestroy checks mHandlerThread for null before calling it.
     */
    private void stopMessageHandler() {
        mHandlerThread.quit();
        mHandlerThread = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Window features must be requested before setContentView, which comes after the list
        // check below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        // Without a list the activity finishes before any views exist. CurFileIndex stays -1, so
        // onStart skips its receiver setup, and onDestroy's null checks cover the unset fields.
        mAllURIs = ((ActionCamApp) getApplication()).getPathList();
        
        if (null == mAllURIs) {
        		finish();
        		Log.d(TAG, "mAllURIs == null");
        		return;
        }
        
        setContentView(R.layout.image_lookover);
        Log.d("89089879", "onCreate: ----------------------  进入此页面");
        // Must run before any decode, because findView sets mDispalyMetrix, which
        // decodeSampledBitmapFromResource reads for its minimum width.
        findView();
        
        startMessageHandler();
        
        Intent intent = getIntent();
        
        // Defaults to 0 when the caller passes no index.
        CurFileIndex = intent.getIntExtra("CurIndex", 0);
        shareType = intent.getIntExtra("ShareType", 0);
        
        Log.i(TAG, "CurFileIndex="+CurFileIndex);

        // The SSID selects the per-device cache folder in getImagePath and is passed on to the
        // download dialogs.
        nPathListlen = intent.getIntExtra("PathNum", 0);
        mStrSSID = intent.getStringExtra("wifiSSID");
        
        // Shared list assumed to run parallel to mAllURIs; the download click reads the file size
        // at the same index.
        listPathCon = StorageValue.pathConnectionArrayList;
        
        // Each decode writes its own slot of bVideoOrJPG and bDecodeSuccess. The .THM path
        // replaces the last four characters, so "DCIM/A001.MP4" gives "DCIM/A001.THM".
        NextBitmap = decodeSampledBitmapFromResource(getNextPathName(), 2, getNextPathTHM());
        nextMediaPath = getNextPathName();
        BackBitmap = decodeSampledBitmapFromResource(getBackPathName(), 0, getBackPathTHM());
        preMediaPath = getBackPathName();
        CurBitmap = decodeSampledBitmapFromResource(mAllURIs.get(CurFileIndex), 1, 
        		mAllURIs.get(CurFileIndex).substring(0, mAllURIs.get(CurFileIndex).length()-4)+".THM");
        mCurrentURI = mAllURIs.get(CurFileIndex);
        
            if (!mCurrentURI.startsWith("http")) {
                ivModeMenu.setVisibility(View.VISIBLE);
            }
        
        switchImageView.setImageBitmap(CurBitmap, NextBitmap, BackBitmap, bVideoOrJPG[1], false);
        
        ivModeMenu.setVisibility(View.VISIBLE);
        
        // Pagehandler receives page turns and slot-refill requests from the view; onClickHandle
        // receives taps and the auto-hide signal.
        switchImageView.setPageChange(Pagehandler, onClickHandle);
        
        // Paths that contain the device download path keep the download entry and hide share. All
        // other paths lose the download entry and drop any registered Wi-Fi receiver.
        if (CurFileIndex != -1) {
        	if (!mAllURIs.get(CurFileIndex).contains(G.dv.getDownloadPath())) {
        		lineDownload.setVisibility(View.GONE);
        		
        		if (mWifiDisReceiver != null) {
        			mWifiDisReceiver.release();
        			unregisterReceiver(mWifiDisReceiver);
        			mWifiDisReceiver = null;
        		}
        	} else {
        		lineShare.setVisibility(View.GONE);
        	}
        }
        
        // Each menu handler reads CurFileIndex when clicked, so it always acts on the entry shown
        // at that moment.
        lineFileInfo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                preViewMenuWin.dismiss();
                HiFileInfo.fileInfoDialog(SwitchImageActivity.this, mAllURIs.get(CurFileIndex));
            }
        });
        
        // A confirmed deletion continues in onActivityResult, through processDeleteConfirm and
        // then DeleteHandle.
        lineDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                preViewMenuWin.dismiss();
                
                mDeleteFile.confirmDeletefile(SwitchImageActivity.this);
            }
        });
        
        // Replaces the shared selection with just the current path and resets ActionCamApp.lengths
        // to one matching size entry, so the download dialog sees one file and its size.
        lineDownload.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	StorageValue.choiceDeleteOrDownloadPathList = new ArrayList<String>();
            	StorageValue.choiceDeleteOrDownloadPathList.add(mAllURIs.get(CurFileIndex));
                Log.d("yunqi_debug", "onClick: curPath: "+mAllURIs.get(CurFileIndex));
                ArrayList<String> pathList = new ArrayList<String>();
                pathList.add(mAllURIs.get(CurFileIndex));
                if (ActionCamApp.lengths.size() != 0) {
                    ActionCamApp.lengths.clear();
                }
                ActionCamApp.lengths.add(listPathCon.get(CurFileIndex).mediaModel.getSize());
                mDownloadFile.downloadExceptionDlg(pathList, mStrSSID, SwitchImageActivity.this, true);
                preViewMenuWin.dismiss();
            }
        });
        
        // The Wi-Fi receiver is dropped before sharing, so leaving the app for the share target
        // does not trigger it.
        lineShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWifiDisReceiver != null) {
                    mWifiDisReceiver.release();
                    unregisterReceiver(mWifiDisReceiver);
                    mWifiDisReceiver = null;
                }
                
                ArrayList<String> pathList = new ArrayList<String>();
                pathList.add(mAllURIs.get(CurFileIndex));
                HiShareFile.shareImg(SwitchImageActivity.this, pathList, shareType);
                preViewMenuWin.dismiss();
            }
        });
        
        // While a download runs, the first press only cancels it. A press with no download active
        // returns the result and closes.
        vBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (undoDownloadTask()) {
                    return;
                }
                
                setReturnForResult();
                finish();
            }
        });
        
        ivModeMenu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu();
            }
        });
        
        imgPlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toPlayVideoActivity();
            }
        });
    }
    
    /**
     * Registered in onStart and unregistered in onStop. Each drop calls release, then unregister,
     * then nulls the field, so no later path unregisters it twice.
     */
    private WifiDisconnectReceiver mWifiDisReceiver;
    private String mStrSSID;
    private Handler mPlayControlHandler;
    
    @Override
    protected void onStart() {
    	// Listens for network state changes and a custom alive action, only when the shown file's
    	// path contains the device download path.
    	if (CurFileIndex != -1) {
    		if (mAllURIs.get(CurFileIndex).contains(G.dv.getDownloadPath())) {
                mWifiDisReceiver = new WifiDisconnectReceiver(this);
                IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                filter.addAction("com.callario.xtugo.DV_ISALIVE_ACTION");
                registerReceiver(mWifiDisReceiver, filter);
    		}
    	}
        
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    protected void onStop() {
        // Pairs with the registration in onStart; the null check skips the case where no receiver
        // was registered or it was already dropped.
        if (mWifiDisReceiver != null) {
            mWifiDisReceiver.release();
            unregisterReceiver(mWifiDisReceiver);
            mWifiDisReceiver = null;
        }
        
        super.onStop();
    }
    
    /**
     * Runs after a confirmed delete. If the current path is a local file, it deletes the file and
     * its .THM sibling and tells StartHandleProcess to drop the entry. Otherwise it hands the path
     * to mDeleteFile.startDeleteDlg, whose success result also ends in StartHandleProcess.
     */
    private Handler DeleteHandle = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String path = mAllURIs.get(CurFileIndex);
            File file = new File(path);
            
            // The list is created here, so StartHandleProcess finds it on every later call.
            if (strFileList == null)
            {
                strFileList = new ArrayList<String>();
                if (strFileList == null)
                {
                    return;
                }
            }
            
            // A failed delete is only logged; the entry is still removed from the list below.
            if (file.exists()) {
                if (!file.delete()) {
                    Log.d(TAG, file.getAbsolutePath() + " delete failed");
                }
                
                // Builds the sidecar name, for example "/x/IMG_1.JPG" becomes "/x/IMG_1.THM".
                path = path.substring(0, path.length() - 4);
                path = path + ".THM";
                file = new File(path);
                if (file.exists()) {
                    if (!file.delete()) {
                        Log.d(TAG, file.getAbsolutePath() + " delete failed");
                    }
                }
                bEditFile = true;
                StartHandleProcess.sendEmptyMessage(0);
            } else {
                ArrayList<String> pathList = new ArrayList<String>();
                pathList.add(path);
                mDeleteFile.startDeleteDlg(pathList, null, SwitchImageActivity.this);
            }
            
            //删除预览列表的View项
            MesageEvent event = new MesageEvent();
            // Posted in both branches so that preview lists subscribed to EventBus refresh their
            // items.
            event.setRefershPriview(true);
            EventBus.getDefault().post(event);
        }
    };
    
    /**
     * 1.从列表中移除显示的文件
     * 2.将下一张文件赋给显示文件
     * 3.加载新的下一张
     */
    private Handler StartHandleProcess = new Handler(){
        
        @Override
        public void handleMessage(Message msg) {
            // strFileList is created in DeleteHandle; without it nothing is removed.
            if (strFileList == null) {
                return;
            }
            Log.d(TAG, mAllURIs.get(CurFileIndex));
            strFileList.add(mAllURIs.get(CurFileIndex));
            mAllURIs.remove(CurFileIndex);
            --nPathListlen;
            
			// Fixes the index after removal. With [A,B,C] showing C at index 2, removing C leaves
			// a count of 2, so the index wraps to 0 and shows A, the old next slot. The back slot
			// still holds B, which is correct for index 0. Removing the last entry sets -1 and
			// finishes.
			if (CurFileIndex > nPathListlen - 1) {
				if (nPathListlen > 0) {
					CurFileIndex = 0;
					Log.i(TAG, "CurFileIndex=" + CurFileIndex);
				} else {
					CurFileIndex = -1;
					Log.i(TAG, "CurFileIndex=" + CurFileIndex);
				}
			}
            
            // The removed entry's bitmap is recycled before the next one is promoted into its
            // slot.
            if (CurBitmap != null) {
                CurBitmap.recycle(); // 释放掉
            	CurBitmap = null;
            }
            bEditFile = true;
			if (CurFileIndex >= 0) {
				// The next slot moves up to current together with its flags, and a new next is
				// decoded. The back slot stays valid because the entry before the index is
				// unchanged.
				CurBitmap = NextBitmap;
				mCurrentURI = nextMediaPath;
				bVideoOrJPG[1] = bVideoOrJPG[2];
				bDecodeSuccess[1] = bDecodeSuccess[2];
				NextBitmap = decodeSampledBitmapFromResource(
						getNextPathName(), 2, getNextPathTHM());
				nextMediaPath = getNextPathName();
				// If the promoted bitmap is null the view is left as it was.
				if (CurBitmap != null) {
					switchImageView.setImageBitmap(CurBitmap, NextBitmap,
							BackBitmap, bVideoOrJPG[1], true);
				}
			} else {
				setReturnForResult();
				finish();
			}
            ToastManager.displayToast(SwitchImageActivity.this, R.string.delete_finish2);
        }
    };

    /**
     * Receives messages from SwitchImageView. BACK_PAGE and NEXT_PAGE rotate the slots. Code 3
     * refills the neighbor slot a rotation left null and then checks whether the current slot
     * needs a download.
     */
    private Handler Pagehandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HiDefine.BACK_PAGE:
                    BackPage();
                    break;
                case HiDefine.NEXT_PAGE:
                    NextpPage();
                    break;
                case 3:
                    // Back is checked before next, and only one slot is refilled per message.
                    // After one page turn exactly one slot was set to null, unless a decode itself
                    // returned null.
                    if (BackBitmap == null) {
                    	BackBitmap = decodeSampledBitmapFromResource(
                    			getBackPathName(), 0, getBackPathTHM());
                    	preMediaPath = getBackPathName();
                    	switchImageView.updateImageBack(BackBitmap);
                    } else if (NextBitmap == null) {
                    	NextBitmap = decodeSampledBitmapFromResource(
                    			getNextPathName(), 2, getNextPathTHM());
                    	nextMediaPath = getNextPathName();
                    	switchImageView.updateImageNext(NextBitmap);
                    }
                    
                    // The current slot holds only a fallback, so the real preview must be fetched.
                    // The checks below stop this when the list is empty or the index is out of
                    // range.
                    if (!bDecodeSuccess[1]) {
                    	Log.d("5432113212222", "handleMessage: ----------------------1111111");
                    	if (CurFileIndex == -1 || mAllURIs == null
                    			|| CurFileIndex >= nPathListlen) {
                    		Log.i(TAG, "CurFileIndex=" + CurFileIndex);    				
                    		Log.d("5432113212222", "handleMessage:  ---------------------   return  回去了");
                    		return;
                    	}
                    	
                    	// Set before the thread starts, so paging is refused from this moment
                    	// rather than from when the worker first runs.
                    	bDownload = true;
                    	
                    	new Thread() {

							@Override
							public void run() {
								// The worker reads CurFileIndex when it runs; paging cannot move
								// it meanwhile because bDownload blocks page turns.
								String path = mAllURIs.get(CurFileIndex);
								String thmPath = path;
								// JPG and DNG files are fetched whole. Anything else fetches its
								// .THM. Both tests ignore case.
								if (!path.toLowerCase().endsWith(".jpg") && !path.toLowerCase().endsWith("dng")) {
									thmPath = path.substring(0, path.length() - 4 ) + ".THM";
								}
								Log.d("5432113212222", "run:  --------------------------   开始下载");
								// Runs downloadPreviewImage on this worker thread; its progress
								// and finish messages reach the main thread through
								// downloadProgress.
								downloadPreviewImage(thmPath, 1);
							}

                    	}.start();
                    } else {
                    	Log.d("45613222222333", "handleMessage: ----------------------2222222");
                    	switchImageView.updateImageBitmap(null);
                    }
                    break;
                default:
                    break;
            }
        }
        
    };
    
    /**
     * Paths belonging to the next and back bitmaps. They shift with the bitmaps on paging, so
     * mCurrentURI always names the picture shown.
     */
    private String nextMediaPath;
    private String preMediaPath;
    
    /*
     * 得到下一张图片
     */
    private String getNextPathName() {
        if (nPathListlen <= 1) {
            return null;
        }
        
        if (CurFileIndex >= nPathListlen - 1)
            return mAllURIs.get(0);
        else
            return mAllURIs.get(CurFileIndex + 1);
    }
    
    /**
     * Chooses the same entry as getNextPathName, then swaps the last four characters for ".THM".
     */
    private String getNextPathTHM() {
    	if (nPathListlen <= 1) {
			return null;
		}
		String thm;
		if (CurFileIndex >= nPathListlen - 1) {
			thm = mAllURIs.get(0);
		} else {
			thm = mAllURIs.get(CurFileIndex + 1);
		}
		thm = thm.substring(0, thm.length()-4);
		thm = thm + ".THM";
		Log.d(TAG, thm);
		return thm;
    }
    
    /**
     * Toggles the toolbar. Under the lock it hides the toolbar and top view and stops the
     * auto-hide timer. Otherwise showToolBar shows it and takes the lock itself.
     */
    private void OnSingleClick() {

    	synchronized (toolbarLock) {
    		if(toolbarWindow.isShowing()){
    			vTopView.setVisibility(View.INVISIBLE);
    			toolbarWindow.dismiss();// 隐藏菜单

    			switchImageView.shutHidetoolbarTime();// 取消菜单自动隐藏

    			return;
    		}
		}
    	showToolBar();
	}

    private void OnLongClick() {
    }
    
    /**
     * Returns null for zero or one entries. From index 0 it wraps to the last entry, nPathListlen
     * - 1.
     */
    private String getBackPathName() {
        if (nPathListlen <= 1) {
            return null;
        }
        
        if (CurFileIndex == 0) {
            return mAllURIs.get(nPathListlen - 1);
        } else {
            return mAllURIs.get(CurFileIndex - 1);
        }
            
    }

    /**
     * Chooses the same entry as getBackPathName with its extension replaced by ".THM".
     */
    private String getBackPathTHM() {
        if (nPathListlen <= 1) {
            return null;
        }
        String thm;
        if (CurFileIndex == 0) {
            thm = mAllURIs.get(nPathListlen-1);            
        } else {
            thm = mAllURIs.get(CurFileIndex - 1);
        }
        thm = thm.substring(0, thm.length()-4);
        thm = thm + ".THM";
        return thm;
    }
    
    /**
     * Moves to the previous entry. The old next bitmap is recycled, current becomes next, back
     * becomes current, and the back slot is emptied. Passing null as back lets a code 3 message
     * decode it later. From index 0 with 4 entries the index wraps to 3.
     */
    private void BackPage() {
        // 下载中不翻页
        if (bDownload) {
            return;
        }
        
        // With a single entry there is nothing to rotate, and both neighbor slots are null.
        if (nPathListlen == 1) {
            return;
        }
        -- CurFileIndex;
        Log.i(TAG, "CurFileIndex="+CurFileIndex);
        if (CurFileIndex < 0) {
            CurFileIndex = nPathListlen - 1;
            Log.i(TAG, "CurFileIndex="+CurFileIndex);
        }
        
        if (NextBitmap != null) {
            NextBitmap.recycle(); // 释放掉
        }
        
		NextBitmap = CurBitmap;
		nextMediaPath = mCurrentURI;
		// The flag arrays move in step with the bitmaps, so every slot's flags keep describing the
		// bitmap stored in that slot.
		bVideoOrJPG[2] = bVideoOrJPG[1];
		bDecodeSuccess[2] = bDecodeSuccess[1];
		CurBitmap = BackBitmap;
		mCurrentURI = preMediaPath;
		bVideoOrJPG[1] = bVideoOrJPG[0];
		bDecodeSuccess[1] = bDecodeSuccess[0];
		BackBitmap = null;
		preMediaPath = null;
        switchImageView.setImageBitmap(CurBitmap, NextBitmap, null, bVideoOrJPG[1], true);
    }
    
    /**
     * Mirror of BackPage. The old back bitmap is recycled, current moves to back, next moves to
     * current, and the next slot is emptied for a later refill. From the last index the index
     * wraps to 0.
     */
    private void NextpPage() {
        // 下载中不翻页
        if (bDownload) {
            return;
        }
        
        if (nPathListlen == 1) {
            return;
        }
        
        ++ CurFileIndex;
        Log.i(TAG, "CurFileIndex="+CurFileIndex);
        if (CurFileIndex > nPathListlen - 1) {
            CurFileIndex = 0;
            Log.i(TAG, "CurFileIndex="+CurFileIndex);
        }
        
        if(BackBitmap!=null){
             
            	BackBitmap.recycle();// 释放掉
            
        }
        BackBitmap = CurBitmap;
        preMediaPath = mCurrentURI;
        bVideoOrJPG[0] = bVideoOrJPG[1];
        bDecodeSuccess[0] = bDecodeSuccess[1];
        CurBitmap = NextBitmap;
        mCurrentURI = nextMediaPath;
        bVideoOrJPG[1] = bVideoOrJPG[2];
        bDecodeSuccess[1] = bDecodeSuccess[2];
        NextBitmap = null;
        nextMediaPath = null;
        switchImageView.setImageBitmap(CurBitmap, null, BackBitmap, bVideoOrJPG[1], true);
    }
    
	private String getImagePath(String thmPath, int type) {
		Log.d("543211321", "getImagePath:  ---------------   " + thmPath + "    " + type);
		if (new File(thmPath).exists()) {
			Log.d("543211321", "getImagePath:  --------------  已存在");
			return thmPath;
		}
		String imageName = thmPath.substring(thmPath.lastIndexOf("/") + 1);
		if (G.localUpdateDataPath == null) {
			Log.d("543211321", "getImagePath:  -----0000---------  localUpdateDataPath =null");
			return null;
		}
		File file;
		String path = G.localUpdateDataPath.getAbsolutePath() + "/cache/";
		file = new File(path);
		// Only the cache folder itself is created here; the returned path adds the SSID folder and
		// file name.
		if (!file.exists()) {
			Log.d("5432113212222", "getImagePath:  -------------------   不存在的");
			if (!file.mkdirs()) {
				Log.d("5432113212222", file.getAbsolutePath() + " mkdirs() failed");
			} else {
				Log.d("5432113212222", "getImagePath:  ----------------------  创建成功  " + path);
			}
		} else {
			Log.d("5432113212222", "getImagePath: ----------  存在的");
		}
		path += mStrSSID+ "/" + imageName;
		
		Log.d("5432113212222", "getImagePath:  -----0000---------  " + path);
		return path;
	}
    
    // index: 0 = back, 1 = current, 2 = next
    private Bitmap decodeSampledBitmapFromResource(String mediaPath, int index, String thmPath) {
    	Log.d("456132", "decodeSampledBitmapFromResource:  ---------------  加载图片   " + index);
        if (mediaPath == null) {
        	Log.d("456132", "decodeSampledBitmapFromResource:  ---------1------  null");
            return null;
        }
        
        // The extension tests ignore case; "dng" is matched without its dot.
        if (mediaPath.toLowerCase().endsWith(".jpg") || mediaPath.toLowerCase().endsWith("dng")) {
        	bVideoOrJPG[index] = false;
		} else {
			bVideoOrJPG[index] = true;
		}
        
        String path;
        // From here on, path is the local file to read: the media path itself when it exists,
        // otherwise its cache location.
        path = getImagePath(mediaPath, 0);
        if (path == null) {
        	Log.d("456132", "decodeSampledBitmapFromResource:  ---------2------  null");
        	return null;
        }
        
        Bitmap bm = null;
        
        Log.d(TAG, path);
        if (path.toLowerCase().endsWith(".jpg") || path.toLowerCase().endsWith("dng")) {
            try {
                File file = new File(path);
                if (file.exists() == true) {
                    InputStream inputStream = new BufferedInputStream(new FileInputStream(file));
                    try {
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    // inSampleSize 2 halves each side, so a 4000x3000 picture decodes as
                    // 2000x1500. RGB_565 stores 2 bytes per pixel instead of 4.
                    opts.inSampleSize = 2;
                    opts.inPreferredConfig = Bitmap.Config.RGB_565;
                    bm = BitmapFactory.decodeStream(inputStream, null, opts);
                    // The stream is closed in the finally block even when decoding throws.
                    bDecodeSuccess[index] = bm != null;
                    } finally {
                        inputStream.close();
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        // No full picture was decoded, so the .THM in the cache is tried next. The success flag is
        // reset first and raised only for a video thumbnail.
        if (bm == null) {
            Log.d(TAG, thmPath);
            String cachedThmPath = getImagePath(thmPath, 1);
            File file = new File(cachedThmPath);
            bDecodeSuccess[index] = false;
            if (file.exists() == true) {
                try {
                    InputStream inputStream = new BufferedInputStream(new FileInputStream(file));
                    bm = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();
                    if (bm == null) {
                        // An unreadable .THM is replaced with the failure image, and the slot
                        // stays marked as not decoded.
                        bm = decodeRawResource(R.drawable.pic_fail_view_img);
                    } else if (!(path.toLowerCase().endsWith(".jpg") || path.toLowerCase().endsWith("dng"))) {
                        bDecodeSuccess[index] = true;
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
            	if(!path.toLowerCase().endsWith(".jpg") && !path.toLowerCase().endsWith("dng"))
            	{
            		// Video thumbnails are generated only for paths without the device download
            		// path, since ThumbnailUtils reads a local file.
            		if (!mediaPath.contains(G.dv.getDownloadPath())) {
                        bm = getVideoThumbnail(path, (int) (MIN_WIDTH * mDispalyMetrix.density),
                                (int) (MIN_WIDTH * mDispalyMetrix.density));
                        bDecodeSuccess[index] = bm != null;
					}
                } 
                if (bm == null) {
                    try {
                        bm = decodeRawResource(R.drawable.pic_default_view_img);
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        
        if (bm == null) {
        	Log.d("456132", "decodeSampledBitmapFromResource:  ---------3------  null");
        	return null;
        }
        
        // Narrow bitmaps are scaled up keeping their aspect ratio. At density 3 the width is 960,
        // so a 160x120 bitmap is scaled by 6 into a 960x720 ARGB_8888 copy. The height uses
        // integer division.
        if (bm.getWidth() < MIN_WIDTH * mDispalyMetrix.density) {
            try {
                int wid = (int) (MIN_WIDTH * mDispalyMetrix.density);
                
                Bitmap newBm = Bitmap.createBitmap(wid, wid * bm.getHeight() / bm.getWidth(), Bitmap.Config.ARGB_8888);
                
                Canvas canvas = new Canvas(newBm);
                
                Matrix matrix = new Matrix();
                matrix.reset();
                matrix.postScale(wid * 1.0f / bm.getWidth(), wid * 1.0f / bm.getWidth());
                
                canvas.drawBitmap(bm, matrix, null);
                
                canvas.save();
                canvas.restore();
                
                // The smaller original is recycled, so callers only ever hold the scaled copy.
                bm.recycle();
                bm = newBm;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                Log.d("456132", "decodeSampledBitmapFromResource:  ---------4------  null");
                return null;
            }
        }
        
		return bm;
	}
    
    /**
     * Closes the resource stream even when decoding fails; an IOException from close reaches the
     * caller.
     */
    private Bitmap decodeRawResource(int resId) throws IOException {
        InputStream in = getResources().openRawResource(resId);
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
    }
    
    /**
     * Takes a MICRO_KIND frame and center-crops it to width x height. OPTIONS_RECYCLE_INPUT frees
     * the intermediate bitmap, and out-of-memory returns null.
     */
    private Bitmap getVideoThumbnail(String uri, int width, int height) {
        try {
            Bitmap bigBitmap = ThumbnailUtils.createVideoThumbnail(uri, Thumbnails.MICRO_KIND);
            return ThumbnailUtils.extractThumbnail(bigBitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }
	
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back during a download only cancels it and consumes the key. Otherwise the result is set
		// and super handles the key, which closes the activity.
		if(keyCode == KeyEvent.KEYCODE_BACK){
            if (undoDownloadTask()) {
                return true;
            }
            
			setReturnForResult();
		}
		else if (keyCode == KeyEvent.KEYCODE_MENU) {
			// The menu key opens the file menu only while the toolbar is visible.
			if(toolbarWindow.isShowing())
				showMenu();
		}
		return super.onKeyDown(keyCode, event);
	}
    
    /**
     * Filled from StorageValue in onCreate; holds the per-entry media details read by the download
     * click.
     */
    private ArrayList<HiDefine.PathConnection> listPathCon = null;
    
    /**
     * Receives taps and the toolbar timer from SwitchImageView. HIDE_TOOLBAR is ignored while the
     * file menu is open, so the menu's anchor bar does not vanish under it.
     */
    private Handler onClickHandle = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HiDefine.SHORT_CLICK:
                    OnSingleClick();
                    break;
                case HiDefine.LONG_CLICK:
                    OnLongClick();
                    break;
                case HiDefine.HIDE_TOOLBAR:
                    synchronized (toolbarLock) {
                    	if (toolbarWindow.isShowing() && !preViewMenuWin.isShowing()) {
                    			vTopView.setVisibility(View.INVISIBLE);
                    			toolbarWindow.dismiss();
                    			switchImageView.shutHidetoolbarTime();
                    	}
					}
                    break;
                default:
                    break;
            }
        }
    };
    
    /**
     * Used by onRestoreInstanceState to show the toolbar and menu shortly after the restore
     * instead of during it.
     */
    Runnable runShowToolbar = new Runnable() {
        
        @Override
        public void run() {
            showToolBar();
        }
    };
    
    Runnable runMenu = new Runnable() {
        
        @Override
        public void run() {
            showMenu();
        }
    };
    
    /**
     * Runs on a worker thread. It streams the URL into "<cache path>.tmp" and renames it to the
     * cache path only when the stream reached its end. It posts START, PROGRESS and FINISH to
     * downloadProgress and returns whether the transfer completed.
     */
    private boolean downloadPreviewImage(String path, int index) {
        
        Log.d("5432113212222", "downLoadVideo:  ----------    xiazai");
        String thmPath = getImagePath(path, 2);
        if (thmPath == null) {
        	Log.d("5432113212222", "downLoadVideo:  -------------------------   false");
        	return false;
        }
        String tmpPath = thmPath + ".tmp";
        
        
        // START is sent before connecting, so the progress views appear even if the connection
        // fails; FINISH follows on every path after this.
        Message msg = downloadProgress.obtainMessage();
        msg.what = DOWNLOAD_START;
        downloadProgress.sendMessage(msg);
        
        URL url = null;
        HttpURLConnection conn = null;
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        
        File fthm = null;
        boolean complete = false;
        
        try {
            url = new URL(path);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(HiDefine.DOWNLOAD_CONNECT_TIMEOUT);
            conn.setReadTimeout(HiDefine.DOWNLOAD_READ_TIMEOUT);    //读取数据超时
            
            in = new BufferedInputStream(conn.getInputStream());
            fthm = new File(tmpPath);
            out = new BufferedOutputStream(new FileOutputStream(fthm));
            
            byte[] buffer = new byte[1024];
            int totalSize = conn.getContentLength();
            int count = 0;
            do {
                int numread = in.read(buffer);
                if (numread == -1) {
                    complete = true;
                    break;
                }
                out.write(buffer, 0, numread);
                out.flush();
                count += numread;
                msg = downloadProgress.obtainMessage();
                msg.what = DOWNLOAD_PROGRESS;
                // Float division keeps small ratios from truncating to 0. For example 51200 of
                // 204800 bytes gives 25.
                msg.arg1 = (int)(count * 1.0f / totalSize * 100);
                Log.d("5432113212222", "downLoadVideo:  --------------   " + msg.arg1);
                if (msg.arg1 == 100) {
                	// Marks the slot decoded once the reported percentage reaches exactly 100, so
                	// the redecode at FINISH sees the full picture.
                	bDecodeSuccess[index] = true;
                }
                
                Log.d("5432113212222", "downLoadVideo:  ----------    xiazai       " + msg.arg1);
                downloadProgress.sendMessage(msg);
                // undoDownloadTask clears bDownload on the main thread; the loop then stops with
                // complete still false, and the partial .tmp file is deleted below.
                if (bDownload == false) {
                    break;
                }
            } while (true);
		} catch (Exception e) {
			Log.d("5432113212222", "downLoadVideo:  ------------0----------  " + e);
			e.printStackTrace();
		}
		finally
		{
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
				if (conn != null) {
					conn.disconnect();
				}
			} catch (IOException e) {
				Log.d("5432113212222", "downLoadVideo:  ------------1----------  " + e);
				e.printStackTrace();
			}
		}
        
        msg = downloadProgress.obtainMessage();
        msg.what = DOWNLOAD_FINISH;
        
        // fthm stays null when the connection or stream failed to open. Then, or when the
        // transfer did not reach its end, only FINISH is sent and nothing is renamed.
        if (fthm == null || !complete) {
            if (fthm != null) {
                fthm.delete();
            }
            downloadProgress.sendMessage(msg);
            
            return false;
        }
        
        // getImagePath maps the same URL to the same cache path that the tmp name was built from.
        // A failed rename is only logged.
        if (!fthm.renameTo(new File(getImagePath(path, 3)))) {
        	Log.d("5432113212222", fthm.getAbsolutePath() + " renameTo failed");
        }
        
        downloadProgress.sendMessage(msg);
        
        return true;
    }
    
    /**
     * Created on the main thread, so the worker's messages update views safely there.
     */
    private Handler downloadProgress = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOAD_START:
                    tvProgress.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    break;
                    
                case DOWNLOAD_PROGRESS:
                    tvProgress.setText(msg.arg1 + "%");
                    break;
                    
                case DOWNLOAD_FINISH:
                    tvProgress.setText("");
                    tvProgress.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    // The play button is shown again only when the current entry is a video.
                    if (bVideoOrJPG[1]) {
						imgPlay.setVisibility(View.VISIBLE);
					}
                    bDownload = false;
                    if (lastDownloadBitmap != null) {
                        lastDownloadBitmap.recycle();
                    }
                    // The replaced CurBitmap is parked here rather than recycled at once. It is
                    // recycled on the next FINISH or in onDestroy.
                    lastDownloadBitmap = CurBitmap;
                    if (CurFileIndex != -1) {
                    	mCurrentURI = mAllURIs.get(CurFileIndex);
                    	// Decodes the current entry again, now finding the downloaded file in the
                    	// cache, and hands the result to the view.
                    	switchImageView.updateImageBitmap(CurBitmap = decodeSampledBitmapFromResource(
                    			mAllURIs.get(CurFileIndex), 1, mAllURIs.get(CurFileIndex).substring(0, 
                    					mAllURIs.get(CurFileIndex).length()-4)+".THM"));
                    }
                    break;
                    
                default:
                    break;
            }
        }
    };
    
    /**
     * Key carrying the dialog type, both in results received by onActivityResult and in the result
     * this activity returns.
     */
    private static final String KEY_DLG_TYPE = "dlgType";
    
    /**
     * Dialog type codes dispatched in onActivityResult.
     */
    private static final int CONFIRM_DELETE_OR_MOVE_FILE_DLG = 3;
    private static final int DELETE_PROGRESS_DLG = 4;
    private static final int DOWNLOAD_DLG = 5;
    /**
     * Shows the toolbar under the lock only if it is hidden, and starts the view's auto-hide
     * timer. Exceptions from showing the popup are printed and ignored.
     */
    private void showToolBar() {
    	try {
    		synchronized (toolbarLock) {
    			if (!toolbarWindow.isShowing()) {
    				vTopView.setVisibility(View.VISIBLE);
    				toolbarWindow.showAsDropDown(vTopView);
    				switchImageView.openHidetoolbarTime();
    			}
    		}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    private void findView() {
		switchImageView = (SwitchImageView) findViewById(R.id.switch_image_view);
		imgPlay = (ImageView) findViewById(R.id.playVideo);
		tvProgress = (TextView) findViewById(R.id.ibprogress);
		progressBar = (ProgressBar) findViewById(R.id.ibPBarProgress);

		switchImageView.setPlayBtn(imgPlay);
        
		// Both popups are inflated from the application context and given transparent backgrounds.
		View menuFileView = View.inflate(this.getApplicationContext(), R.layout.menu_file, null);
        
        preViewMenuWin = new PopupWindow(menuFileView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        preViewMenuWin.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        
        View toolbarView = View.inflate(this.getApplicationContext(), R.layout.image_toolbar, null);
        
		// Stored here because decoding and the menu offsets both read density and width from it.
		mDispalyMetrix = this.getResources().getDisplayMetrics();
		
        toolbarWindow = new PopupWindow(toolbarView, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, false);
        toolbarWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

		vBack = toolbarView.findViewById(R.id.ibback);
		ivModeMenu = (ImageView) toolbarView.findViewById(R.id.ibPreviewMenu);
		relTopTitle = (RelativeLayout) toolbarView.findViewById(R.id.ibtopTitle);
		
		vTopView = findViewById(R.id.topView);
		
		// The file menu drops 40 dp below the top view, shifted right by the screen width minus
		// 113 dp. At 1080 px and density 3 that is x = 741, y = 120.
		mToolbarHeight = (int) (40 * mDispalyMetrix.density);
		mToolbarWidth = mDispalyMetrix.widthPixels - (int) (113 * mDispalyMetrix.density);
        
        lineDownload = (LinearLayout) menuFileView.findViewById(R.id.ibdownload);
        lineShare = (LinearLayout) menuFileView.findViewById(R.id.ibshare);
        lineDelete = (LinearLayout) menuFileView.findViewById(R.id.ibdelete);
        lineFileInfo = (LinearLayout) menuFileView.findViewById(R.id.ibfileInfo);
    }
	
    /**
     * Opens the file menu under the top view at the offsets from findView or
     * onConfigurationChanged.
     */
    private void showMenu() {
        preViewMenuWin.showAsDropDown(vTopView, mToolbarWidth, mToolbarHeight);
	}
    
    /**
     * Builds the result intent. When entries were deleted it carries isDeletefile true with the
     * removed paths and their count, or a count of 0 if no list exists. It also stops the toolbar
     * timer.
     */
    private void setReturnForResult() {
        Intent intent = new Intent();
        intent.putExtra(KEY_DLG_TYPE, HiDefine.DLG_SWITCH_IMAGE);
        
        if (bEditFile) {
            intent.putExtra("isDeletefile", true);
            if (strFileList != null) {
                intent.putExtra("imgPathLen", strFileList.size());
                intent.putStringArrayListExtra("imgPath", strFileList);
            } else {
                intent.putExtra("imgPathLen", 0);
            }
        } else {
            intent.putExtra("isDeletefile", false);
        }
        
        switchImageView.shutHidetoolbarTime();
        
        setResult(RESULT_OK, intent);
    }

    @Override
    protected void onDestroy() {
        // All four bitmaps are recycled. The play-control listener is unregistered before its
        // thread is stopped.
        super.onDestroy();
        
        if (CurBitmap != null) {
            CurBitmap.recycle();
        }
        if (NextBitmap!= null) {
			NextBitmap.recycle();
		}
        if (BackBitmap!= null) {
			BackBitmap.recycle();
		}
        if (lastDownloadBitmap != null) {
            lastDownloadBitmap.recycle();
        }
        
        if (switchImageView != null) {
            switchImageView.shutHidetoolbarTime();
        }
        
        if (mLoadingDialog != null) {
        	mLoadingDialog.dismiss();
        	mLoadingDialog = null;
        }

        if (mHandlerThread != null) {
            mHandlerThread.unRegisterDeviceListener();
            stopMessageHandler();
        }
	}
    
    // 正在下载时取消下载并返回true
	private boolean undoDownloadTask() {
		if (bDownload) {
			if (bVideoOrJPG[1]) {
				imgPlay.setVisibility(View.VISIBLE);
			}
			bDownload = false;
			progressBar.setVisibility(View.GONE);
			tvProgress.setVisibility(View.GONE);
			return true;
		}

		return false;
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult");
        
        // Results without data or extras are ignored; the rest are dispatched by KEY_DLG_TYPE.
        if (data == null) {
            return;
        }

        Bundle bundle = data.getExtras();
        if (bundle == null) {
            return;
        }
        
        int dlgType = bundle.getInt(KEY_DLG_TYPE);
        switch (dlgType) {
        case CONFIRM_DELETE_OR_MOVE_FILE_DLG: // 确认删除或移动文件
            processDeleteConfirm(bundle);
            break;
        case DELETE_PROGRESS_DLG:
            /**
             * 删除返回
             */
            boolean bDelete = bundle.getBoolean("bDeleteSuccess");
            // A failed deletion leaves the list and the shown entry unchanged.
            if (!bDelete) {
                ToastManager.displayToast(this, R.string.delete_finish_failed);
                return;
            }

            // A successful deletion removes the current entry through the same path that local
            // deletes use.
            Message msg = StartHandleProcess.obtainMessage();
            StartHandleProcess.sendMessage(msg);
            break;
            
        case DOWNLOAD_DLG:
            // 下载按键从操作列表中点击
            processDownloadOption(bundle);
            break;

        default:
            break;
        }
    }
    
    /**
     * 
     * Description: 下载文件处理
     * @param bundle 对话框返回的参数
     */
    private void processDownloadOption(Bundle bundle) {
        //文件类型
        int fileType = bundle.getInt("Option");
        
        mDownloadFile.downloadFileDialg(this, mStrSSID, fileType);
    }
    
    /**
     * 
     * Description: 删除或移动文件的确认对话框点击处理
     * @param bundle 对话框返回的参数
     */
    private void processDeleteConfirm(Bundle bundle) {
        boolean confirmed = bundle.getBoolean("oprateType", false);
        if (confirmed == true) {
			Message msg = DeleteHandle.obtainMessage();
			DeleteHandle.sendMessage(msg);
		}
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	Log.d(TAG, "onConfigurationChanged()");
        super.onConfigurationChanged(newConfig);
        switchImageView.setImageBitmap(CurBitmap, NextBitmap, BackBitmap, bVideoOrJPG[1], false);
        
		mToolbarHeight = (int) (40 * mDispalyMetrix.density);
		mToolbarWidth = mDispalyMetrix.widthPixels
				- (int) (113 * mDispalyMetrix.density);
		
		if (preViewMenuWin.isShowing()) {
			preViewMenuWin.dismiss();
			preViewMenuWin.showAsDropDown(vTopView, mToolbarWidth, mToolbarHeight);
		} 
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        mStrSSID = savedInstanceState.getString("SSID");
        bEditFile = savedInstanceState.getBoolean("bEditFile"); //标记文件是否已经被修改
        CurFileIndex = savedInstanceState.getInt("CurFileIndex");
        Log.d(TAG, CurFileIndex+"");
        // The deleted-path list is restored only when edits were recorded, matching what
        // setReturnForResult reports.
        if (bEditFile) {
            strFileList = savedInstanceState.getStringArrayList("strFileList"); //修改了的文件列表
        }
        mAllURIs = savedInstanceState.getStringArrayList("strpathList");
        nPathListlen = savedInstanceState.getInt("nPathListlen");
        boolean m_bMenuShowing = savedInstanceState.getBoolean("menuIsShowing");
        boolean toolbarIsShowing = savedInstanceState.getBoolean("toorbarIsShowing");
        NextBitmap = decodeSampledBitmapFromResource(getNextPathName(), 2, getNextPathTHM());
        nextMediaPath = getNextPathName();
        BackBitmap = decodeSampledBitmapFromResource(getBackPathName(), 0, getBackPathTHM());
        preMediaPath = getBackPathName();
        CurBitmap = decodeSampledBitmapFromResource(mAllURIs.get(CurFileIndex), 1, 
        		mAllURIs.get(CurFileIndex).substring(0, mAllURIs.get(CurFileIndex).length()-4)+".THM");
        mCurrentURI = mAllURIs.get(CurFileIndex);
            if (!mCurrentURI.startsWith("http") && !G.dv.ip.equals(G.DEFAULTE_IP)) {
                ivModeMenu.setVisibility(View.VISIBLE);
            }
        switchImageView.setImageBitmap(CurBitmap, NextBitmap, BackBitmap, bVideoOrJPG[1], false);
        
        if (CurFileIndex != -1) {
        	if (!mAllURIs.get(CurFileIndex).contains(G.dv.getDownloadPath())) {
				lineDownload.setVisibility(View.GONE);
			} else {
				lineShare.setVisibility(View.GONE);
			}
        }

        // The popups are posted 10 ms later rather than shown during the restore pass; the menu is
        // reopened only if the toolbar was also showing.
        if (toolbarIsShowing) {
            Handler handler = new Handler();
            handler.postDelayed(runShowToolbar, 10);
            if (m_bMenuShowing) {
                handler.postDelayed(runMenu, 10);
            }
        }
        ivModeMenu.setVisibility(View.VISIBLE);
        
        super.onRestoreInstanceState(savedInstanceState);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("bEditFile", bEditFile);
        outState.putInt("CurFileIndex", CurFileIndex);
        outState.putStringArrayList("strFileList", strFileList);
        outState.putStringArrayList("strpathList", mAllURIs);
        outState.putInt("nPathListlen", nPathListlen);
        outState.putBoolean("menuIsShowing", preViewMenuWin.isShowing());
        outState.putBoolean("toorbarIsShowing", toolbarWindow.isShowing());
        outState.putString("SSID", mStrSSID);
        
        if (mLoadingDialog != null) {
            outState.putBoolean("loadingDialogIsShow",
                    mLoadingDialog.isShowing());
        }
        
        super.onSaveInstanceState(outState);
    }
    
    private ProgressDialog mLoadingDialog;
    private TextView tvProgress;
    private ProgressBar progressBar;
    
    /**
     * Builds the dialog lazily on first use. Showing makes it non-cancelable, and hiding only
     * dismisses it if it is visible.
     */
    private void showLoadingDialog(boolean show) {
        if (mLoadingDialog == null) {
            mLoadingDialog = new ProgressDialog(this,R.style.ott_process_dialog);
          View view = LayoutInflater.from(this).inflate(
                  R.layout.common_layout_progress_dialog_fullscreen, null);
          mLoadingDialog.setView(view);
            mLoadingDialog.setCanceledOnTouchOutside(false);
            
            mLoadingDialog.setMessage(getResources().getString(R.string.push_waiting));
            mLoadingDialog.setCanceledOnTouchOutside(true);
            mLoadingDialog.setOnCancelListener(new OnCancelListener() {
                
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
        }
        
        if (show) {
            if (!mLoadingDialog.isShowing()) {
                mLoadingDialog.setCancelable(false);
                mLoadingDialog.show();
            }
        } else {
            if (mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
        }
    }
    
    /**
     * Passes only entries ending in ".LRV" or ".MP4" (case-sensitive) to the player, starting at
     * the current entry's position in that list. indexOf gives -1 if the current entry is not
     * among them.
     */
    private void toPlayVideoActivity() {
        ArrayList<String> list = new ArrayList<String>();
        for (int i=0; i<mAllURIs.size(); ++i) {
            String uri = mAllURIs.get(i);
            if (uri.endsWith(".LRV") || uri.endsWith(".MP4")) {
            	list.add(uri);
			}
        }
        
        Log.i(TAG, "All URI num:"+list.size());
        Log.i(TAG, "Current URI:"+mCurrentURI);
        Log.i(TAG, "current URI index:" + list.indexOf(mCurrentURI));
        
        Intent intent = new Intent(this, VideoControlActivity.class);
        intent.putExtra("start", list.indexOf(mCurrentURI));
        intent.putStringArrayListExtra("list", list);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
    
}
