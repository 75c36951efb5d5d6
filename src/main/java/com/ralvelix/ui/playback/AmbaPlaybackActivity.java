/*
 * Browses the photo and video files on a connected camera as a thumbnail grid, with single-file
 * and multi-select delete and download. A presenter supplies the remote list in
 * pathConnectionArrayList. updateAllInfoList filters that list into listPathConnection by the
 * video/photo segment and hands it to the adapter. Scrolling records the visible range, and
 * startLoadThumb then fills each visible cell from the bitmap cache, from a cached file, or by
 * asking the presenter to download it. Delete and download go through separate dialog activities;
 * onActivityResult and EventBus events apply their results to the grid afterwards.
 */
package com.ralvelix.ui.playback;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvelix.base.IjkBaseActivity;
import com.ralvelix.socket.AmbaRequestCallback;
import com.ralvelix.ui.preview.AmbaPreviewDate;
import com.callario.xtugo.R;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.biz.GetLocalPath;
import com.selnelor.dv.biz.HiDefine;
import com.selnelor.dv.biz.HiDefine.PathConnection;
import com.selnelor.dv.biz.HiDeleteFile;
import com.selnelor.dv.biz.HiDownloadFile;
import com.selnelor.dv.dlg.PopupWinforPreviewActivity;
import com.selnelor.dv.filebrowser.HiGridView;
import com.selnelor.dv.filebrowser.RefreshHeadView;
import com.selnelor.dv.imagelookover.StorageValue;
import com.selnelor.dv.localimage.obj.MesageEvent;
import com.sevenheaven.segmentcontrol.SegmentControl;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * operType and the selection fields decide what each click does. In browse mode (0) a tap opens
 * the file; in selection mode a tap toggles a checkmark that the confirm button acts on.
 */
public class AmbaPlaybackActivity extends IjkBaseActivity {
	/**
	 * Unfiltered remote file list that updateAllInfoList reads; if it is null, that method returns
	 * without touching the grid.
	 */
	public ArrayList<HiDefine.PathConnection> pathConnectionArrayList = new ArrayList<HiDefine.PathConnection>();
	private View layoutBack;
	private TextView tvTitle;
	private ImageView ivModeMenu;
	public SegmentControl mSegmentHorizontal;
	private RelativeLayout bottom_button;
	private Button btnConfirm;
	private Button btnUndo;
	private TextView tvSelectAll;
	private HiGridView hiGridView;
	/**
	 * Selection counters for multi-select; every toggle, select-all and reset updates them so
	 * updateConfirmText can show the count.
	 */
	private int nSelectCount = 0;
	private boolean bSelectAll = false;
	private AmbaImageAdapter mImgAdapter;
	private PopupWindow preViewWindow;
	private LinearLayout lineDownload;
	private LinearLayout lineDelete;
	private LinearLayout lineShare;
	private LinearLayout lineFileInfo;
	/**
	 * Grid content type, set from the segment index: 1 keeps JPG paths and any other value keeps
	 * MP4 paths.
	 */
	private int shareType = 0;
	/**
	 * Grid position of the last long-pressed item; -1 means none. The dialog result handlers read
	 * it and then reset it.
	 */
	private int mLongPressPos = -1;
	/**
	 * Screen mode: 0 is browsing, 1 is delete selection and 3 is download selection; 2 is only
	 * handled when building the confirm button text.
	 */
	private int operType = 0;
	private HiDeleteFile mDeleteFile = new HiDeleteFile();
	/**
	 * Filtered rows the adapter displays; grid positions index into this list. updateAllInfoList
	 * replaces the list object rather than reusing it.
	 */
	private ArrayList<HiDefine.PathConnection> listPathConnection = new ArrayList<PathConnection>();
	/**
	 * Cleared while the refresh header is consuming a pull gesture, so releasing the finger does
	 * not also count as an item tap.
	 */
	private boolean isGridClickable = true;
	private RefreshHeadView refresh_header_view;
	private GetLocalPath getLocalPath;
	private HiDownloadFile hiDownloadFile;
	private View vLeftMargin, vRightMargin;
	private View loadingView;
	/**
	 * Visible window last reported by onScroll; startLoadThumb slices listPathConnection with
	 * these values.
	 */
	public int pb_firstVisibleItem = 0;
	public int pb_visibleItemCount = 0;
	private AmbaPlaybackPresenter ambaPlaybackPresenter;
	/**
	 * Copy of the visible rows of listPathConnection, so index i here matches
	 * hiGridView.getChildAt(i).
	 */
	public List<HiDefine.PathConnection> prepareLoadThumbList = null;
	/**
	 * Guards onScroll so that only the first scroll callback after a reset starts a thumbnail
	 * load; the segment switch clears it.
	 */
	public boolean isLoadingThumb = false;
	/**
	 * Remote paths waiting to be deleted. updateListItemAfterDelete removes their rows once the
	 * delete dialog reports success.
	 */
	ArrayList<String> deleteFile = new ArrayList<>();
	/**
	 * Remote paths of the current download, kept so that onMessageEvent can refresh their cells'
	 * downloaded state when the download ends.
	 */
	private ArrayList<String> downloadArrays = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_amba_playback);

		// The presenter must exist before initView, because initView ends with addData, which
		// calls pullRemoteList on it.
		ambaPlaybackPresenter = new AmbaPlaybackPresenter(this);
		setWifiDisconnectListener(() -> ambaPlaybackPresenter.disconnect());

		initView();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Subscribed only between onStart and onStop, so download events that arrive while the
		// activity is stopped are not applied.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// A fresh presenter and wifi-disconnect hook are installed and the remote list is pulled
		// again, so the grid reflects changes made while the activity was stopped.
		ambaPlaybackPresenter = new AmbaPlaybackPresenter(this);
		setWifiDisconnectListener(() -> ambaPlaybackPresenter.disconnect());
		ambaPlaybackPresenter.pullRemoteList(new AmbaRequestCallback() {
			@Override
			public void success() {

			}

			@Override
			public void failure() {

			}
		});
	}

	@Deprecated
	public void showProgress() {
		if (loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);
		}
	}

	@Deprecated
	public void dismissProgress() {
		// Also called right after the segment switch, which hides loadingView again in the same
		// call that showed it.
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
		}
	}

	// view 初始化
	private void initView() {
		layoutBack = findViewById(R.id.ibback);
		tvTitle = (TextView) findViewById(R.id.ibtvTitle);
		ivModeMenu = (ImageView) findViewById(R.id.ibPreviewMenu);
		mSegmentHorizontal = (SegmentControl) findViewById(R.id.segment_control);

		vLeftMargin = (View) findViewById(R.id.left_margin);
		vRightMargin = (View) findViewById(R.id.right_margin);
		// The side margin views are hidden when the screen is taller than it is wide; for example,
		// 1080x1920 hides them and 1920x1080 keeps them.
		DisplayMetrics mm = getResources().getDisplayMetrics();
		int nScreenHeight = mm.heightPixels;
		int nScreenWidth = mm.widthPixels;
		if (nScreenHeight > nScreenWidth) {// 竖
			vLeftMargin.setVisibility(View.GONE);
			vRightMargin.setVisibility(View.GONE);
		}

		tvTitle = (TextView) findViewById(R.id.ibtvTitle);
		bottom_button = (RelativeLayout) findViewById(R.id.bottom_toolbar);
		btnConfirm = (Button) findViewById(R.id.ibConfirm);
		btnUndo = (Button) findViewById(R.id.ibUndo);
		tvSelectAll = (TextView) findViewById(R.id.ibSelectAll);

		// Starts hidden; only the segment switch and the deprecated helpers change it.
		loadingView = findViewById(R.id.loadingView);
		loadingView.setVisibility(View.GONE);

		// Builds the grid and mImgAdapter, which the selection helpers and updateAllInfoList use.
		initGridView();

		// 全选按钮
		tvSelectAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectAllItems(!bSelectAll);
			}
		});

		btnConfirm.setOnClickListener(v -> {
			// 处理页面逻辑
			if (operType == 1) {
				// With everything selected, the delete dialog gets a null list plus a video or
				// photo type taken from shareType instead of each path, and all cached thumbnails
				// are dropped.
				if (bSelectAll) {
					AmbaPlaybackUtil.dumpToDelete(AmbaPlaybackActivity.this, null, shareType == 0 ? AmbaDlgOrDeleteActivity.DIALOG_DELETE_TYPE_VIDEO : AmbaDlgOrDeleteActivity.DIALOG_DELETE_TYPE_PHOTO);

					ambaPlaybackPresenter.initBitmapCache();
					AmbaPlaybackUtil.cleanCacheFile();

					// Resets the selection UI and returns early, skipping the per-path collection
					// below.
					doOperate();
					return;
				}

				// 删除功能
				deleteFile.clear();
				for (PathConnection pathConnection : listPathConnection) {
					// 找到要删除的 item
					if (pathConnection.bSelect) {
						deleteFile.add(pathConnection.strPath);
						String s = AmbaPlaybackUtil.remotePathExchangeLocalCache_dcf(pathConnection.strPath);
						ambaPlaybackPresenter.removeBitmapCache(s);
						AmbaPlaybackUtil.deleteLocalFile(s);
					}
				}

				// Rows stay in the grid until onActivityResult receives a successful delete
				// result.
				AmbaPlaybackUtil.dumpToDelete(AmbaPlaybackActivity.this, deleteFile, AmbaDlgOrDeleteActivity.DIALOG_DELETE_TYPE_NORMAL);
			} else if (operType == 3) {
				// 批量下载
				downloadArrays.clear();
				ArrayList<String> downloadFilsURL = new ArrayList<String>();
				long size = 0;
				for (PathConnection path : listPathConnection) {
					if (path.bSelect) {
						downloadFilsURL.add(String.format("http://%s%s", G.DEFAULTE_IP, path.strPath.replace("/tmp/SD0", "")));
						downloadArrays.add(path.strPath);

						// Total size of the selected files, compared below against free local
						// storage.
						size += path.mediaModel.getSize();
					}
				}

				// The download dialog only opens when the presenter reports enough space; either
				// way, the selection mode is left below.
				if (ambaPlaybackPresenter.isStorageEnough(size)) {
					StorageValue.choiceDeleteOrDownloadPathList = downloadFilsURL;
					hiDownloadFile.showSizeDialogUpdate(StorageValue.choiceDeleteOrDownloadPathList, getLocalPath.getStrSSID(), AmbaPlaybackActivity.this, shareType, null);
				}
			}

			// Runs for both delete and download, so selection mode ends as soon as the dialog is
			// launched.
			doOperate();
		});

		btnUndo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaving selection mode redraws the cells, so the visible thumbnails are
				// requested again.
				undoOperate();
				startLoadThumb();
			}
		});

		layoutBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In selection mode the back button only leaves that mode; in browse mode it
				// closes the screen.
				if (operType != 0) {
					undoOperate();
					return;
				}

				finish();
			}
		});

		tvTitle.setText(R.string.camera_gallery);
		ivModeMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMenu();
			}
		});

		// 默认为单个0视频模式 1 为图片模式
		// 设置两种显示模式
		mSegmentHorizontal.setText(getString(R.string.file_video_normal), getString(R.string.file_photo_single));
		mSegmentHorizontal.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
			@Override
			public void onSegmentControlClick(int index) {
				loadingView.setVisibility(View.VISIBLE);
				shareType = index;
				// Clearing the flag lets the next onScroll start a thumbnail load for the newly
				// filtered list.
				isLoadingThumb = false;
				updateAllInfoList(true);
				dismissProgress();
			}
		});

		View view = View.inflate(getApplicationContext(), R.layout.menu_file, null);

		lineDownload = (LinearLayout) view.findViewById(R.id.ibdownload);
		lineDelete = (LinearLayout) view.findViewById(R.id.ibdelete);
		lineShare = (LinearLayout) view.findViewById(R.id.ibshare);
		// The menu offers only download and delete entries here; share is hidden and showMenu
		// hides file info.
		lineShare.setVisibility(View.GONE);// 不显示分享
		lineFileInfo = (LinearLayout) view.findViewById(R.id.ibfileInfo);
		preViewWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		preViewWindow.setBackgroundDrawable(new ColorDrawable(0));

		// Each menu entry switches the grid into its selection mode; 1 is delete and 3 is
		// download.
		lineDelete.setOnClickListener(view1 -> multipleChoiceUI(1));

		lineDownload.setOnClickListener(v -> multipleChoiceUI(3));

		hiDownloadFile = new HiDownloadFile();
		getLocalPath = new GetLocalPath(this);

		// Runs last, because it needs the grid, adapter and download helpers set up above.
		addData();
	}

	private void doOperate() {
		// 重置页面
		operType = 0;
		bottom_button.setVisibility(View.GONE);
		tvSelectAll.setVisibility(View.GONE);

		// Records selected paths before selectAllItems(false) below clears every bSelect flag;
		// after that the selection could not be recovered.
		if (bSelectAll) {
			for (PathConnection pathConnection : listPathConnection) {
				// 找到要删除的 item
				if (pathConnection.bSelect) {
					deleteFile.add(pathConnection.strPath);
				}
			}
		}

		nSelectCount = 0;
		bSelectAll = false;

		// 重置item 选择状态
		selectAllItems(false);
	}

	private void undoOperate() {
		operType = 0;
		bottom_button.setVisibility(View.GONE);
		tvSelectAll.setVisibility(View.GONE);
		selectAllItems(false);

		// Undo does not reload thumbnails itself; the undo button calls startLoadThumb afterwards.
		mImgAdapter.setClearShowNoFresh(false);
	}

	/**
	 * 刷新listview
	 */
	public void updateListItemAfterDelete() {
		// For each deleted path, only the first matching row is removed along with its cached
		// local file, then the grid is redrawn once.
		for (String deletePath : deleteFile) {
			Iterator<PathConnection> iterator = listPathConnection.iterator();
			while (iterator.hasNext()) {
				PathConnection pathConnection = iterator.next();
				if (pathConnection.strPath.equals(deletePath)) {
					iterator.remove();
					AmbaPlaybackUtil.deleteLocalFile(AmbaPlaybackUtil.remotePathExchangeLocalCache_dcf(pathConnection.strPath));
					break;
				}
			}
		}

		mImgAdapter.notifyDataSetChanged();
	}

	private void selectAllItems(boolean bSelect) {
		for (PathConnection pathConnection : listPathConnection) {
			pathConnection.bSelect = bSelect;
		}
		// Selecting all sets the count to the number of rows; for example, 12 rows gives "12" on
		// the confirm button.
		bSelectAll = bSelect;
		if (bSelect) {
			nSelectCount = listPathConnection.size();
		} else {
			nSelectCount = 0;
		}

		updateConfirmText();
		mImgAdapter.notifyDataSetChanged();
	}

	private void multipleChoiceUI(int operType) {
		preViewWindow.dismiss();
		// Choosing the mode that is already active only closes the popup.
		if (this.operType == operType) {
			return;
		}

		this.operType = operType;
		bottom_button.setVisibility(View.VISIBLE);
		tvTitle.setText(R.string.file_browser);

		if (operType == 1) {
			btnConfirm.setText(R.string.action_delete);
		} else if (operType == 3) {
			btnConfirm.setText(R.string.action_download);
		}
		// Stays disabled until a tap or select-all raises nSelectCount above zero.
		btnConfirm.setEnabled(false);

		tvSelectAll.setVisibility(View.VISIBLE);
		nSelectCount = 0;
		bSelectAll = false;
		mImgAdapter.setClearShowNoFresh(false);
	}

	private void updateConfirmText() {
		boolean bEmpty = false;
		if (nSelectCount == 0) {
			bEmpty = true;
		} else {
			bEmpty = false;
		}

		btnConfirm.setEnabled(!bEmpty);

		String strText = "";
		if (operType == 3) {
			strText = getString(bEmpty ? R.string.action_download : R.string.download_format);
		} else if (operType == 1) {
			strText = getString(bEmpty ? R.string.action_delete : R.string.delete_format);
		} else if (operType == 2) {
			strText = getString(bEmpty ? R.string.action_share : R.string.share_format);
		}

		// With a count, the format string receives it: three items in delete mode gives
		// delete_format filled with 3; with none, the plain action label is shown.
		btnConfirm.setText(bEmpty ? strText : String.format(strText, nSelectCount));
	}

	/**
	 * 更新所有文件列表
	 */
	public void updateAllInfoList(boolean clearShow) {
		if (pathConnectionArrayList == null) {
			return;
		}
		ArrayList<PathConnection> arrayNormal = new ArrayList<>();

		listPathConnection.clear();
		for (PathConnection pathConnection : pathConnectionArrayList) {
			String strPath = pathConnection.strPath;

			// file extension suffix
			boolean postfix = strPath.endsWith(shareType == 1 ? "JPG" : "MP4");
			if (!postfix) {
				continue;
			}

			arrayNormal.add(pathConnection);
		}

		// The adapter receives this new list object, so listPathConnection and the adapter share
		// the same rows.
		listPathConnection = arrayNormal;
		mImgAdapter.setFileList(listPathConnection);
		// 单张显示模式
		mImgAdapter.setbClearShow(clearShow);
	}

	private void initGridView() {
		refresh_header_view = (RefreshHeadView) findViewById(R.id.refresh_header_view);
		// A pull on the header ends the refresh animation at once and asks the presenter for the
		// list again, unless a list load is already running.
		refresh_header_view.setOnRefreshListener(() -> {
			refresh_header_view.finishRefreshing(); // 下拉完成
			if (ambaPlaybackPresenter != null && !ambaPlaybackPresenter.isFileListLoading) {
				ambaPlaybackPresenter.pullRemoteList(new AmbaRequestCallback() {
					@Override
					public void success() {

					}

					@Override
					public void failure() {

					}
				});
			}
		});
		hiGridView = refresh_header_view.getScrollView();
		mImgAdapter = new AmbaImageAdapter(this, R.id.ibImgGridView, new ArrayList<>());
		hiGridView.setAdapter(mImgAdapter);
		hiGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
					// 当不滚动时
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						Log.d("yunqi_debug", "onScrollStateChanged: 滑动停止");
						// When scrolling stops, thumbnails are loaded for the range that onScroll
						// last recorded.
						startLoadThumb();
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
						Log.d("yunqi_debug", "onScrollStateChanged: 正在滑动");
						// Called as soon as a finger drag begins.
						mImgAdapter.setClearShowNoFresh(true);
						break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Stored before the empty-list check so that startLoadThumb always has the latest
				// window.
				pb_firstVisibleItem = firstVisibleItem;
				pb_visibleItemCount = visibleItemCount;
				String s = String.format("%s, %s", firstVisibleItem, visibleItemCount);
				Log.d("yunqi_debug", "onScroll: " + s);

				if (listPathConnection == null || listPathConnection.size() <= 0) {
					return;
				}

				s = String.format("first:%s, visible:%s, total:%s", firstVisibleItem, visibleItemCount, totalItemCount);
				Log.d("yunqi_debug", "onScroll: " + s);

				// The flag stays set after the first load, so later scrolls rely on the idle state
				// to load thumbnails.
				if (!isLoadingThumb) {
					isLoadingThumb = true;
					startLoadThumb();
				}

				// The presenter raises this flag; it is consumed here to force one reload of the
				// visible thumbnails.
				if (ambaPlaybackPresenter.isDetectSDMount) {
					ambaPlaybackPresenter.isDetectSDMount = false;
					startLoadThumb();
				}
			}
		});

		// 控制上拉左拉没有松手的时候禁用gridview的onitemclick事件
		hiGridView.setOnToulisten(event -> {
			// Only in browse mode can the refresh header take the touch; when it does, grid clicks
			// are blocked and the event is consumed.
			if (operType == 0 && refresh_header_view.onTouch(event)) { //did when touch header view
				mImgAdapter.setClearShowNoFresh(false);
				isGridClickable = false;
				return true;
			}
			isGridClickable = true;
			return false;
		});

		hiGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
				// Long-press acts only in browse mode and when no pull gesture is in progress; it
				// returns true in every case, so no tap follows.
				if (operType == 0 && isGridClickable) {
					downloadArrays.clear();
					// The single long-pressed path becomes the download list that onMessageEvent
					// checks later.
					downloadArrays.add(listPathConnection.get(pos).strPath);

					Intent intent = new Intent(AmbaPlaybackActivity.this, PopupWinforPreviewActivity.class);
					intent.putExtra("OriFileName", listPathConnection.get(pos).strPath);
					intent.putExtra("bDownloadVisiable", true);
					intent.putExtra("bShareVisiable", false);
					intent.putExtra("bPushVisiable", true);
					// The preview popup replies through onActivityResult with dlgType 1 and an
					// oprateType.
					startActivityForResult(intent, 0);

					mLongPressPos = pos;
				}

				return true;
			}
		});

		hiGridView.setOnItemClickListener((parent, view, position, id) -> {
			if (isGridClickable) {
				if (operType == 0) {
					// In browse mode a tap hands the row to the presenter to display it.
					ambaPlaybackPresenter.dumpToShow(shareType, listPathConnection.get(position));
					return;
				}

				// ids 2 and 4 are assigned to the item's check and mask views
				View checkView = view.findViewById(2);
				View maskView = view.findViewById(4);
				boolean selected = false;
				// Toggles the row's flag, its check and mask views, and the selected count
				// together, so all three stay consistent.
				if (listPathConnection.get(position).bSelect) {
					listPathConnection.get(position).bSelect = false;
					checkView.setVisibility(View.GONE);
					maskView.setVisibility(View.GONE);
					nSelectCount--;
				} else {
					listPathConnection.get(position).bSelect = true;
					checkView.setVisibility(View.VISIBLE);
					maskView.setVisibility(View.VISIBLE);
					nSelectCount++;
				}

				// Select-all is recomputed by scanning every row; one unselected row is enough to
				// clear it.
				selected = true;
				for (PathConnection pathConnection : listPathConnection) {
					if (!pathConnection.bSelect) {
						selected = false;
						break;
					}
				}
				bSelectAll = selected;

				updateConfirmText();
			}
		});
	}

	// 只用到了 dcf 文件
	public void startLoadThumb() {
		// Loads thumbnails only for the visible rows, in three tiers: the in-memory bitmap cache,
		// then a cached file on disk, then a download from the camera.
		if (listPathConnection.size() < 1) {
			Log.d("yunqi_debug", "startLoadThumb: listPathConnection null");
			return;
		}

		// The copied slice maps slice index i to grid child i; for example, first 8 and count 6
		// copies rows 8 to 13.
		prepareLoadThumbList = new ArrayList<>(listPathConnection.subList(pb_firstVisibleItem, pb_firstVisibleItem + pb_visibleItemCount));
		ArrayList<String> loadList = new ArrayList<>();
		for (PathConnection pathConnection : prepareLoadThumbList) {
			Log.d("yunqi_debug", "startLoadThumb: " + pathConnection.strPath);
			String localPath = AmbaPlaybackUtil.remotePathExchangeLocalCache_dcf(pathConnection.strPath);
			if (localPath != null) {
				File file = new File(localPath);
				Bitmap bitmap = ambaPlaybackPresenter.getBitmapFromCache(localPath);
				if (bitmap != null) {
					updateCacheThumbInfo(localPath, bitmap);
				} else if (file.exists()) {
					updateThumbInfo(localPath);
				} else {
					// Rows with no cached bitmap and no cached file are collected and requested
					// from the camera in one batch.
					loadList.add(pathConnection.strPath);
				}
			}
		}

		// The callbacks are empty; the downloaded thumbnails are expected to come back through
		// updateCacheThumbInfo or updateThumbInfo.
		if (loadList.size() > 0) {
			ambaPlaybackPresenter.downloadThumb(loadList, new AmbaRequestCallback() {
				@Override
				public void success() {

				}

				@Override
				public void failure() {

				}
			});
		}
	}

	/**
	 * Matches the thumbnail's local path back to its remote path in prepareLoadThumbList; that
	 * index is the grid child to update. Runs on the UI thread, so it can be called from other
	 * threads.
	 */
	public void updateCacheThumbInfo(String localPath, Bitmap bitmap) {
		if (prepareLoadThumbList == null || prepareLoadThumbList.size() < 1) {
			return;
		}

		if (hiGridView == null || mImgAdapter == null) {
			return;
		}

		if (TextUtils.isEmpty(localPath)) {
			return;
		}

		runOnUiThread(() -> {
			int i = 0, duration = 0;
			for (; i < prepareLoadThumbList.size(); i++) {
				String remotePath = AmbaPlaybackUtil.localAmbaPathExchangeRemote_dcf(localPath);
				if (prepareLoadThumbList.get(i).strPath.equals(remotePath)) {
					duration = prepareLoadThumbList.get(i).mediaModel.getTime();
					break;
				}
			}
			// not found: fall back to the first child
			if (i >= prepareLoadThumbList.size()) {
				i = 0;
			}

			DecimalFormat decimalFormat = new DecimalFormat();
			decimalFormat.applyPattern("00");
			// Formats seconds as mm:ss with two digits each; for example, a duration of 125 gives
			// "02:05" and 59 gives "00:59".
			String durationStr = decimalFormat.format(duration / 60) + ":" + decimalFormat.format(duration % 60);
			boolean exists = AmbaPlaybackUtil.isFileDownload(localPath);

			// Also marks the cell as downloaded when the file already exists locally.
			mImgAdapter.updateInfo(hiGridView.getChildAt(i), bitmap, exists, durationStr);
		});
	}

	/**
	 * Same lookup and duration formatting as updateCacheThumbInfo, but decodes the bitmap from the
	 * cached file on the UI thread instead of taking it from the memory cache.
	 */
	public void updateThumbInfo(String localPath) {
		if (prepareLoadThumbList == null || prepareLoadThumbList.size() < 1) {
			return;
		}

		if (hiGridView == null || mImgAdapter == null) {
			return;
		}

		if (TextUtils.isEmpty(localPath)) {
			return;
		}

		runOnUiThread(() -> {
			int i = 0, duration = 0;
			for (; i < prepareLoadThumbList.size(); i++) {
				String remotePath = AmbaPlaybackUtil.localAmbaPathExchangeRemote_dcf(localPath);
				if (prepareLoadThumbList.get(i).strPath.equals(remotePath)) {
					duration = prepareLoadThumbList.get(i).mediaModel.getTime();
					break;
				}
			}
			// not found: fall back to the first child
			if (i >= prepareLoadThumbList.size()) {
				i = 0;
			}

			DecimalFormat decimalFormat = new DecimalFormat();
			decimalFormat.applyPattern("00");
			String durationStr = decimalFormat.format(duration / 60) + ":" + decimalFormat.format(duration % 60);
			boolean exists = AmbaPlaybackUtil.isFileDownload(localPath);

			Bitmap bitmap = AmbaPlaybackUtil.decodeSampledBitmapFromResource(this, localPath);
			mImgAdapter.updateInfo(hiGridView.getChildAt(i), bitmap, exists, durationStr);
		});
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Outside selection mode, touches on the activity are also passed to the refresh header.
		if (operType == 0) {
			refresh_header_view.onTouch(event);
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Any of the three delete dialog result codes counts as a delete outcome; the actual
		// success flag comes from the "amba_result" extra.
		boolean isDelete = resultCode == AmbaDlgOrDeleteActivity.DIALOG_DELETE_TYPE_NORMAL;
		isDelete = isDelete | resultCode == AmbaDlgOrDeleteActivity.DIALOG_DELETE_TYPE_VIDEO;
		isDelete = isDelete | resultCode == AmbaDlgOrDeleteActivity.DIALOG_DELETE_TYPE_PHOTO;

		if (isDelete) {
			// 0 means the camera deleted the files; -1 is the default when the extra is missing.
			int result = intent.getIntExtra("amba_result", -1);
			if (result == 0) {
				Log.d("yunqi_debug", "onActivityResult: delete success");
				updateListItemAfterDelete();
				// After a successful delete, the presenter is recreated and the remote list is
				// pulled again, as in onRestart.
				ambaPlaybackPresenter = new AmbaPlaybackPresenter(this);
				setWifiDisconnectListener(() -> ambaPlaybackPresenter.disconnect());
				ambaPlaybackPresenter.pullRemoteList(new AmbaRequestCallback() {
					@Override
					public void success() {
					}

					@Override
					public void failure() {
					}
				});
			} else {
				Log.d("yunqi_debug", "onActivityResult: delete failure");
			}

			// Cleared on success and failure alike, so a failed delete does not carry over into
			// the next one.
			deleteFile.clear();
			return;
		}

		// Download dialog results are only logged; the cells are refreshed through onMessageEvent
		// instead.
		isDelete = resultCode == AmbaDlgOrDeleteActivity.DIALOG_DOWNLOAD_TYPE_NORMAL;
		isDelete = isDelete | resultCode == AmbaDlgOrDeleteActivity.DIALOG_DOWNLOAD_TYPE_HD;
		if (isDelete) {
			Log.d("yunqi_debug", "onActivityResult: download task finish");
			return;
		}

		// The checks below are reached only for result codes other than the delete and download
		// ones.
		if (intent == null) {
			return;
		}

		Bundle bundle = intent.getExtras();
		if (bundle == null) {
			return;
		}

		// The dialog type decides the handler: 5 is download options, 3 is delete confirmation, 1
		// is the preview popup action.
		int dlgType = bundle.getInt("dlgType");
		switch (dlgType) {
			case 5:
				// 下载文件选项
				processDownloadOption(bundle);
				break;
			case 3:
				// 删除文件确认
				processDeleteConfirm(bundle);
				break;
			case 1:
				// 预览弹出的操作
				processPopupForWin(bundle);
				break;
		}
	}

	// 下载文件选项
	private void processDownloadOption(Bundle bundle) {
		// The chosen option index is passed to the download helper together with the camera's
		// SSID.
		int selectItem = bundle.getInt("Option");
		hiDownloadFile.downloadFileDialg(this, getLocalPath.getStrSSID(), selectItem);
	}

	// 删除文件确认
	private void processDeleteConfirm(Bundle bundle) {
		// Proceeds only when the dialog confirmed; it deletes the long-pressed row's file through
		// the same dialog path as multi-select delete.
		if (bundle.getBoolean("oprateType", false)) {

			deleteFile.clear();
			// The path is queued in deleteFile so that updateListItemAfterDelete can remove the
			// row after a successful result.
			deleteFile.add(listPathConnection.get(mLongPressPos).strPath);

			String deletePath = listPathConnection.get(mLongPressPos).strPath;
			Log.d("yunqi_debug", "processDeleteConfirm: deletePath: " + deletePath);
			AmbaPlaybackUtil.dumpToDelete(AmbaPlaybackActivity.this, deleteFile, AmbaDlgOrDeleteActivity.DIALOG_DELETE_TYPE_NORMAL);

			String localPath = AmbaPlaybackUtil.remotePathExchangeLocalCache_dcf(listPathConnection.get(mLongPressPos).strPath);
			ambaPlaybackPresenter.removeBitmapCache(localPath);
			AmbaPlaybackUtil.deleteLocalFile(localPath);
		}
		// Reset whether or not the delete was confirmed.
		mLongPressPos = -1;
	}

	// 预览弹出的操作
	private void processPopupForWin(Bundle bundle) {
		// Popup actions: 1 asks for delete confirmation, which returns later as dlgType 3; 3
		// downloads the long-pressed file; 4 shows its info.
		int oprateType = bundle.getInt("oprateType");
		switch (oprateType) {
			case 1:
				// 删除文件
				mDeleteFile.confirmDeletefile(AmbaPlaybackActivity.this);
				break;
			case 3:
				// 下载文件
				String strOriFile = listPathConnection.get(mLongPressPos).strPath;
				ArrayList<String> downloadFilsURL = new ArrayList<String>();
				downloadFilsURL.add(String.format("http://%s%s", G.DEFAULTE_IP, strOriFile.replace("/tmp/SD0", "")));

				// check storage space
				long size = listPathConnection.get(mLongPressPos).mediaModel.getSize();
				if (ambaPlaybackPresenter.isStorageEnough(size)) {
					StorageValue.choiceDeleteOrDownloadPathList = downloadFilsURL;
					hiDownloadFile.showSizeDialogUpdate(StorageValue.choiceDeleteOrDownloadPathList, getLocalPath.getStrSSID(), AmbaPlaybackActivity.this, shareType, null);
				}

				mLongPressPos = -1;
				break;
			case 4:
				// 显示文件信息
				AmbaPlaybackUtil.showFileInfoDialogPrepare(AmbaPlaybackActivity.this, listPathConnection.get(mLongPressPos));
				mLongPressPos = -1;
				break;
		}
	}


	//显示弹出框
	private void showMenu() {
		lineFileInfo.setVisibility(View.GONE);
		DisplayMetrics mm = getResources().getDisplayMetrics();
		// Drops the menu below the menu icon, shifted 74dp left and 13dp down; at density 2 that
		// is -148px and 26px.
		preViewWindow.showAsDropDown(ivModeMenu, -(int) (74 * mm.density), (int) (13 * mm.density));
	}

	private void addData() {
		showProgressDialog();
		// Sends the preview data it was given back unchanged as this activity's result, then
		// starts loading the remote list.
		AmbaPreviewDate date = getIntent().getParcelableExtra("amba_preview_save_date");
		Intent intent = new Intent();
		intent.putExtra("amba_preview_save_date", date);
		setResult(RESULT_OK, intent);

		ambaPlaybackPresenter.pullRemoteList(new AmbaRequestCallback() {
			@Override
			public void success() {
			}

			@Override
			public void failure() {
			}
		});
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(MesageEvent event) {
		// A finished or cancelled download both refresh the cells of every path in downloadArrays.
		boolean finish = event.isDownloadFinish();
		finish = finish | event.isDownloadCancel();
		if (finish) {
			Log.d("yunqi_debug", "onMessageEvent: download finish");
			for (int i = 0; i < downloadArrays.size(); i++) {
				String url = downloadArrays.get(i);
				int pos = -1;
				// Only paths inside the last visible slice have a matching grid child; any other
				// path is left as is.
				for (int j = 0; j < prepareLoadThumbList.size(); j++) {
					if (prepareLoadThumbList.get(j).strPath.equals(url)) {
						pos = j;
						break;
					}
				}

				String localPath = AmbaPlaybackUtil.remotePathExchangeLocal(url);

				// Updates the cell's downloaded indicator from whether the local file now exists.
				if (pos != -1 & localPath != null) {
					mImgAdapter.updateState(hiGridView.getChildAt(pos), AmbaPlaybackUtil.isFileDownload(localPath));
				}
			}
		}
	}
}
