/*
 * Shows a three-column grid of remote files of one type, loaded through SSPlaybackNewPresenter,
 * and lets the user play, delete or download them. initFragmentView binds the views and wires the
 * refresh, grid and button listeners. addData then creates the presenter and starts a
 * pull-to-refresh, whose listener clears the cache and asks the presenter for the list. The
 * presenter answers through the ISSPlayback methods here, and two broadcast receivers react to
 * device-state events and to download progress. A select mode, tracked by stateSelectMode and the
 * adapter's flag, swaps the toolbar items, shows the bottom button bar and turns on the back-press
 * callback.
 */
package com.ralrovo.ui.playback;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.callario.xtugo.R;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.ralrovo.Interface.ISSPlayback;
import com.ralrovo.SSMessageService;
import com.ralrovo.base.BaseSSActivity;
import com.ralrovo.base.BaseSSFragment;
import com.ralrovo.bean.SSDownloadState;
import com.ralrovo.bean.SSFileInfoBean;
import com.ralrovo.bean.SSListDialogRecycleItemBean;
import com.ralrovo.bean.SSystemWorkState;
import com.ralrovo.callback.OnSSClickListener;
import com.ralrovo.data.SSResponseParse;
import com.ralrovo.ui.playback.play.SSPhotoRemotePlayActivity;
import com.ralrovo.ui.playback.play.SSVideoRemotePlayActivity;
import com.ralrovo.util.SSFileUtil;
import com.ralrovo.widget.PlaybackImageView;
import com.ralrovo.widget.SSDialog;

import java.util.ArrayList;
import java.util.Locale;

public class SSRemoteSSFragment extends BaseSSFragment implements ISSPlayback {
    public static final String TAG = "SSRemoteSSFragment";
    /**
     * The views below are filled by the ViewBinder during initFragmentView and nulled by its
     * unbind; they are package-visible so that class can assign them.
     */
    RecyclerView ss_remote_recycle;
    SmartRefreshLayout ss_remote_refresh;
    TextView ss_remote_no_data;
    LinearLayout layout_ss_playback_select_mode_button;
    Button ss_select_mode_button_all_select;
    Button ss_select_mode_button_delete;
    Button ss_select_mode_button_download;

    private SSPlaybackRecycleAdapter ssPlaybackRecycleAdapter;
    /**
     * Records which action the open select mode serves, and is NORMAL outside select mode.
     * updateSelectFileCount uses it to decide which button label to rewrite.
     */
    private STATE_SELECT_MODE stateSelectMode;
    /**
     * Sets the number of grid columns, and also divides the screen width to size the thumbnails.
     */
    private static final int COLUMN_COUNT = 3;
    /**
     * Holds a type name that is compared on item click ("Video", "Normal", "Emr" or "Photo"). It
     * survives recreation through the "file_type" key in saved state.
     */
    private String mFileType;
    /**
     * onActivityResult checks for these result codes from the player screens. The delete code
     * removes the returned file from the grid, the download code marks it as downloaded, and both
     * then start a refresh.
     */
    public static final int RESULT_CODE_DELETE_REFRESH_LIST = 335873;
    public static final int RESULT_CODE_DOWN_REFRESH_LIST = 335874;

    /**
     * Bound in onStart, then unbound and nulled in onStop; its callbacks only write log lines.
     */
    private ServiceConnection sdCardConnection;
    /**
     * Registered in onStart and unregistered in onStop, so device-state broadcasts are handled
     * only while the fragment is started.
     */
    private SDCardStateReceiver sdCardStateReceiver;
    /**
     * Non-null only while a DownloadReceiver is registered. The download button creates it, and it
     * is cleared when ALL_DOWNLOAD_FINISH arrives or in onDestroy.
     */
    private DownloadReceiver downloadReceiver;
    /**
     * Created in addData. The refresh listener, the thumbnail callback, the bottom buttons and the
     * long-press dialog all call into it.
     */
    private SSPlaybackNewPresenter presenter;

    /**
     * The file type goes to the adapter and presenter and is compared by name on item click; the
     * no-argument constructor leaves it unset until it is restored from saved state in onCreate.
     */
    public SSRemoteSSFragment(String fileType) {
        mFileType = fileType;
    }

    /**
     * Used when the framework recreates the fragment; mFileType then comes from saved state in
     * onCreate.
     */
    public SSRemoteSSFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A type passed to the constructor takes priority. Saved state is read only when the field
        // is still null after recreation.
        if (mFileType == null && savedInstanceState != null) {
            mFileType = savedInstanceState.getString("file_type");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("file_type", mFileType);
    }

    /**
     * Created disabled. The delete and download menu actions enable it, and
     * dismissSelectModeButtonWithAnim disables it again.
     */
    OnBackPressedCallback callback;

    @Override
    public void initFragmentView(View view) {
        // Binding must come first, because the init methods below read the bound views and return
        // early when they are null.
        ButterKnife.bind(this, view);
        initRefresh();
        initRecycleView();
        initSelectButtonClick();

        // Registered with this fragment as lifecycle owner, so the dispatcher drops it when the
        // fragment is destroyed.
        startInterceptBack();
    }

    private void startInterceptBack() {
        callback = new OnBackPressedCallback(false) {
            @Override
            public void handleOnBackPressed() {
                // A visible bottom button bar is taken as the sign that select mode is open; the
                // callback then closes it and disables itself.
                if (layout_ss_playback_select_mode_button.getVisibility() == View.VISIBLE) {
                    closeSelectMode();
                    setEnabled(false);
                } else {
                    // While the bar is hidden, the press is handed on to the activity's own back
                    // handling.
                    getActivity().onBackPressed();
                }
            }
        };
        requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);
    }

    private void initSelectButtonClick() {
        ss_select_mode_button_all_select.setOnClickListener(v -> {
            // Toggles the selection: when every item is selected this clears them all, otherwise
            // it selects all. The count label is then rewritten.
            ssPlaybackRecycleAdapter.allItemSelect(!ssPlaybackRecycleAdapter.isAllSelect);
            updateSelectFileCount();
        });
        ss_select_mode_button_download.setOnClickListener(v -> {
            // A receiver is registered if none is active, and it unregisters itself when it gets
            // ALL_DOWNLOAD_FINISH.
            if (downloadReceiver == null) {
                downloadReceiver = new DownloadReceiver();
                getContext().registerReceiver(downloadReceiver, new IntentFilter("com.ralrovo.ui.playback.action.DOWNLOAD_TASK"));
            }
            // Only one background download runs at a time; a second request shows a toast instead
            // of starting.
            if (!DownloadIntentService.isDownloading()) {
                presenter.startDownloadProcess(ssPlaybackRecycleAdapter.getbSelectFileList());
            } else {
                showToast(getString(R.string.ss_bg_download_exists));
            }
        });
        ss_select_mode_button_delete.setOnClickListener(v -> {
            presenter.deleteFileList(ssPlaybackRecycleAdapter.getbSelectFileList());
        });
    }


    @Override
    public void onStart() {
        super.onStart();
        // A new receiver and a new connection are made on each start, matching the unregister and
        // unbind in onStop.
        sdCardStateReceiver = new SDCardStateReceiver();
        getContext().registerReceiver(sdCardStateReceiver, new IntentFilter("com_callario_xtugo_ralrovo_receive_action"));
        sdCardConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.d(TAG, "onServiceConnected: SSRemoteFragment");
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.d(TAG, "onServiceDisconnected: SSRemoteFragment");
            }
        };

        // BIND_AUTO_CREATE creates SSMessageService if needed, and keeps it bound while the
        // fragment is started.
        getContext().bindService(new Intent(getContext(), SSMessageService.class), sdCardConnection, Context.BIND_AUTO_CREATE);

    }


    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen always drops select mode, so on return the normal toolbar items show.
        closeSelectMode();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Undoes exactly what onStart set up, keeping the pair balanced across repeated start and
        // stop cycles.
        getContext().unregisterReceiver(sdCardStateReceiver);
        getContext().unbindService(sdCardConnection);
        sdCardConnection = null;
    }

    @Override
    public void onDestroy() {
        // getContext() returns null once the fragment is detached, so the receiver is removed only
        // while a context is still available.
        if (downloadReceiver != null && getContext() != null) {
            getContext().unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The item order in menu_ss_playback matters, because updateMenu and the
        // background-download helpers reach items by index (0 to 2, and 4).
        inflater.inflate(R.menu.menu_ss_playback, menu);
    }

    /**
     * In select mode only the exit item shows; otherwise the delete and download items show and
     * the exit item hides. It reads aMenu, which onPrepareOptionsMenu sets.
     */
    private void updateMenu() {
        if (ssPlaybackRecycleAdapter != null) {
            MenuItem item_ss_playback_select_delete = aMenu.getItem(0);
            MenuItem item_ss_playback_select_download = aMenu.getItem(1);
            MenuItem item_ss_playback_select_out = aMenu.getItem(2);
            if (ssPlaybackRecycleAdapter.isOpenSelectMode()) {
                item_ss_playback_select_delete.setVisible(false);
                item_ss_playback_select_download.setVisible(false);
                item_ss_playback_select_out.setVisible(true);
            } else {
                item_ss_playback_select_delete.setVisible(true);
                item_ss_playback_select_download.setVisible(true);
                item_ss_playback_select_out.setVisible(false);
            }
        }
    }

    private void showBackgroundDownloadMenuItem() {
        // Posted to the main handler so the menu changes on the UI thread. It does nothing if no
        // menu has been prepared yet.
        mainHandler.post(() -> {
            if (aMenu != null) {
                MenuItem item = aMenu.getItem(4);
                item.setVisible(true);
            }
        });
    }

    /**
     * Holds the last menu passed to onPrepareOptionsMenu, and is null until the toolbar menu is
     * first prepared.
     */
    private Menu aMenu;

    private void dismissBackgroundDownloadMenuItem() {
        mainHandler.post(() -> {
            if (aMenu != null) {
                MenuItem item = aMenu.getItem(4);
                item.setVisible(false);
            }
        });
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Keeping this reference lets later state changes show or hide items directly.
        aMenu = menu;
        updateMenu();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Home closes select mode if it is open, otherwise it finishes the activity. The item then
        // still falls through to the checks below.
        if (item.getItemId() == android.R.id.home) {
            if (ssPlaybackRecycleAdapter != null && ssPlaybackRecycleAdapter.isOpenSelectMode()) {
                closeSelectMode();
            } else {
                getActivity().finish();
            }
        }
        // While a refresh is running, the select-mode and download-task items are ignored.
        if (!ss_remote_refresh.isRefreshing()) {
            if (item.getItemId() == R.id.menu_ss_playback_delete) {
                callback.setEnabled(true);
                openDeleteSelectMode();
            } else if (item.getItemId() == R.id.menu_ss_playback_download) {
                callback.setEnabled(true);
                openDownloadSelectMode();
            } else if (item.getItemId() == R.id.menu_ss_playback_select_out) {
                closeSelectMode();
            } else if (item.getItemId() == R.id.menu_ss_playback_download_task) {
                // The download-state screen opens only while a download runs. Its result comes
                // back through onActivityResult with RESULT_CODE_DOWNLOAD_DIALOG.
                if (DownloadIntentService.isDownloading()) {
                    Intent intent = new Intent(getContext(), SSDownloadStateDialogActivity.class);
                    startActivityForResult(intent, 0);
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void addData() {
        // Starts the pull-to-refresh, whose listener loads the list. The tabs stay disabled until
        // finishRefresh enables them one second after the load ends.
        ss_remote_refresh.autoRefresh();
        SSPlaybackActivity activity = (SSPlaybackActivity) getActivity();
        activity.enableTabLayout(false);
        stateSelectMode = STATE_SELECT_MODE.NORMAL;
        presenter = new SSPlaybackNewPresenter(getContext());
        presenter.setView(this);
        // The background-download menu item reflects whether a download is already running when
        // the fragment loads.
        if (DownloadIntentService.isDownloading()) {
            showBackgroundDownloadMenuItem();
        } else {
            dismissBackgroundDownloadMenuItem();
        }
    }

    private void initRefresh() {
        if (ss_remote_refresh == null) return;
        ClassicsHeader classicsHeader = new ClassicsHeader(getContext());
        classicsHeader.setEnableLastTime(false);
        ss_remote_refresh.setRefreshHeader(classicsHeader);

        ss_remote_refresh.setOnRefreshListener(refreshLayout -> {
            // The list is reloaded only if the local cache could be cleared. On failure a toast
            // shows, the refresh ends and pull-to-refresh is turned off.
            if (SSFileUtil.clearCache()) {
                // Old items are removed before the presenter loads the list for mFileType, so new
                // results do not land next to stale entries.
                ssPlaybackRecycleAdapter.clearData();
                presenter.loadFileList(mFileType);
            } else {
                Toast.makeText(getContext(), getString(R.string.ss_load_failure), Toast.LENGTH_SHORT).show();
                refreshLayout.finishRefresh();
                ss_remote_refresh.setEnableRefresh(false);
            }
        });

        // Tied to the view lifecycle, so the whole grid is rebound each time the view resumes, for
        // example after a player screen closes.
        getViewLifecycleOwner().getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_RESUME) {
                    if (ssPlaybackRecycleAdapter != null) {
                        ssPlaybackRecycleAdapter.notifyDataSetChanged();
                        Log.e("111111", event + "");
                    }
                }
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When this page becomes visible the grid is redrawn. Before initRecycleView has run, the
        // adapter is null and only a log line is written.
        if (isVisibleToUser) {
            if (ssPlaybackRecycleAdapter != null) {
                ssPlaybackRecycleAdapter.notifyDataSetChanged();
                Log.d("4523132", "setUserVisibleHint:  ---------------    mRecyclerView  刷新adapter   ");
            } else {
                Log.d("4523132", "setUserVisibleHint:  ---------------    mRecyclerView  还没初始化   ");
            }
        }
    }

    /**
     * 初始化图片RecycleView
     */
    private void initRecycleView() {
        if (ss_remote_recycle == null) return;
        BaseSSActivity baseSSActivity = (BaseSSActivity) getActivity();
        if (baseSSActivity == null) return;
        ss_remote_recycle.setLayoutManager(new GridLayoutManager(getContext(), COLUMN_COUNT));
        ss_remote_recycle.setHasFixedSize(true);
        // Each thumbnail is one column wide at a 4:3 ratio; for example, a 1080-pixel-wide screen
        // gives 360 by 270.
        int cacheWidth = baseSSActivity.getScreenWidth() / COLUMN_COUNT;
        int cacheHeight = (cacheWidth * 3) / 4;
        ssPlaybackRecycleAdapter = new SSPlaybackRecycleAdapter(getContext(), cacheWidth, cacheHeight, mFileType);
        // Stable ids are set before setAdapter, because RecyclerView allows the change only while
        // the adapter has no observers.
        ssPlaybackRecycleAdapter.setHasStableIds(true);
        ss_remote_recycle.setItemAnimator(null);
        ss_remote_recycle.setAdapter(ssPlaybackRecycleAdapter);

        ss_remote_recycle.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Puts ten pixels on every side of each item, so neighbouring items end up 20
                // pixels apart.
                outRect.set(10, 10, 10, 10);
            }
        });

        ssPlaybackRecycleAdapter.setLoadThumbnailCallBack(new SSPlaybackRecycleAdapter.ILoadThumbnailCallBack() {
            @Override
            public void callBack(String urlPath, String cachePath, int position, ImageView imageView) {
                // The adapter asks for a thumbnail by URL, cache path and position. The presenter
                // answers later through loadThumbSucc.
                presenter.loadThumb(urlPath, cachePath, position, imageView);
            }
        });
        ssPlaybackRecycleAdapter.setOnSSClickListener(new OnSSClickListener() {
            @Override
            public void onClick(SSFileInfoBean bean) {
                // In select mode a tap toggles the selection inside the adapter, so only the count
                // label needs updating here.
                if (ssPlaybackRecycleAdapter.isOpenSelectMode()) {
                    updateSelectFileCount();
                } else {
                    // "Video", "Normal" and "Emr" all open the video player and "Photo" opens the
                    // photo player; any other type does nothing. The result returns to
                    // onActivityResult.
                    if (mFileType.equals("Video") || mFileType.equals("Normal") || mFileType.equals("Emr")) {
                        Intent intent = new Intent(getContext(), SSVideoRemotePlayActivity.class);
                        intent.putExtra("video_remote_play", bean);
                        startActivityForResult(intent, 0);
                    } else if (mFileType.equals("Photo")) {
                        Intent intent = new Intent(getContext(), SSPhotoRemotePlayActivity.class);
                        intent.putExtra("photo_remote_play", bean);
                        startActivityForResult(intent, 0);
                    }
                }
            }

            @Override
            public void onLongClick(SSFileInfoBean bean) {
                // Outside select mode only, a long press offers delete, download and file info.
                // The chosen row is matched by its displayed text.
                if (!ssPlaybackRecycleAdapter.isOpenSelectMode()) {
                    ArrayList<SSListDialogRecycleItemBean> list = new ArrayList<>();
                    list.add(new SSListDialogRecycleItemBean(getString(R.string.ss_delete)));
                    list.add(new SSListDialogRecycleItemBean(getString(R.string.ss_download)));
                    list.add(new SSListDialogRecycleItemBean(getString(R.string.ss_file_info)));
                    SSDialog.showListDialog(getContext(), SSDialog.SSListDialogRecycleAdapter.TYPE_SHOW_ITEM.FILE_OPERATE, bean.getFileName(), list, item -> {
                        if (item.getName().equals(getString(R.string.ss_delete))) {
                            presenter.deleteFile(bean);
                        } else if (item.getName().equals(getString(R.string.ss_download))) {
                            presenter.startDownloadProcess(bean);
                        } else if (item.getName().equals(getString(R.string.ss_file_info))) {
                            presenter.showFileInfoDialog(bean);
                        }
                    }, dialog -> {
                        Log.d(TAG, "onDismiss: ");
                    });
                }
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult: ");
        if (resultCode == RESULT_CODE_DELETE_REFRESH_LIST) {
            Log.d(TAG, "onActivityResult: delete");
            // The player returns the affected file under the "fileinfo" extra.
            SSFileInfoBean ssFileInfoBean = data.getParcelableExtra("fileinfo");
            delOneFileSucc(ssFileInfoBean);
            // After the file is removed locally, a full refresh reloads the list.
            autoRefresh();
        } else if (resultCode == RESULT_CODE_DOWN_REFRESH_LIST) {
            SSFileInfoBean ssFileInfoBean = data.getParcelableExtra("fileinfo");
            ssPlaybackRecycleAdapter.setDownloadState(ssFileInfoBean);
            autoRefresh();
        }
        // The download-state screen returns the names of files that finished while it was open,
        // and each one gets its downloaded mark.
        if (resultCode == SSDownloadStateDialogActivity.RESULT_CODE_DOWNLOAD_DIALOG && data != null) {
            ArrayList<String> doneList = data.getStringArrayListExtra("doneFileList");
            if (doneList != null) {
                for (String item : doneList) {
                    updateDownloadState(item);
                }
            }
        }

        // Rechecked after any child screen returns, since a download may have started or ended
        // while it was open.
        if (DownloadIntentService.isDownloading()) {
            showBackgroundDownloadMenuItem();
        } else {
            dismissBackgroundDownloadMenuItem();
        }
    }

    /**
     * Only the current mode's button is relabelled, as its text plus the count. For example, three
     * selected items in download mode give the download text followed by "(3)".
     */
    private void updateSelectFileCount() {
        if (stateSelectMode == STATE_SELECT_MODE.DOWNLOAD) {
            ss_select_mode_button_download.setText(String.format(Locale.CHINA, "%s(%s)", getString(R.string.ss_download), ssPlaybackRecycleAdapter.getbSelectFileList().size()));
        } else if (stateSelectMode == STATE_SELECT_MODE.DELETE) {
            ss_select_mode_button_delete.setText(String.format(Locale.CHINA, "%s(%s)", getString(R.string.ss_delete), ssPlaybackRecycleAdapter.getbSelectFileList().size()));
        }
    }

    @Override
    public void updateDownloadState(String fileName) {
        // Passes the file name to the adapter, which updates the matching item's download mark.
        ssPlaybackRecycleAdapter.notifyDownloadState(fileName);
    }

    public enum STATE_SELECT_MODE {
        NORMAL, DELETE, DOWNLOAD
    }

    public enum TYPE_REMOTE_FRAGMENT {
        REMOTE_PHOTO, REMOTE_VIDEO, REMOTE_EMR_VIDEO;
    }

    @Override
    public void noDataTip() {
        // Posted to the main handler because it changes view visibility: the grid hides and the
        // empty-state text shows.
        mainHandler.post(() -> {
            ss_remote_recycle.setVisibility(View.INVISIBLE);
            ss_remote_no_data.setVisibility(View.VISIBLE);
        });

    }

    @Override
    public void autoRefresh() {
        if (ss_remote_refresh != null) {
            // Posted so the refresh starts on the UI thread; it is skipped when the views are not
            // bound.
            mainHandler.post(() -> ss_remote_refresh.autoRefresh());
        }
    }

    @Override
    public void finishRefresh() {
        if (ss_remote_refresh != null) {
            // Pull-to-refresh is turned off after each load.
            ss_remote_refresh.finishRefresh();
            ss_remote_refresh.setEnableRefresh(false);
            ssPlaybackRecycleAdapter.finishLoad();
            // The tabs are re-enabled one second later, and only if the fragment is still attached
            // to an activity.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        SSPlaybackActivity activity = (SSPlaybackActivity) getActivity();
                        activity.enableTabLayout(true);
                    }
                }
            }, 1000);
        }
    }

    @Override
    public void updateThumbList(ArrayList<SSFileInfoBean> list) {
        // Skipped before initRecycleView has created the adapter. The device-state receiver passes
        // a null list here.
        if (ssPlaybackRecycleAdapter == null) return;
        ssPlaybackRecycleAdapter.addThumbList(list);
    }

    @Override
    public void refreshFileList() {
        if (ssPlaybackRecycleAdapter != null)
            ssPlaybackRecycleAdapter.notifyDataSetChanged();
    }

    @Override
    public void delOneFileSucc(SSFileInfoBean bean) {
        ssPlaybackRecycleAdapter.delFile(bean);
    }

    @Override
    public String getType() {
        return this.mFileType;
    }

    @Override
    public void startBackgroundDownloadTask(ArrayList<SSFileInfoBean> ssFileInfoBeanList) {
        DownloadIntentService.startDownloadTask(getContext(), ssFileInfoBeanList);
        Intent intent = new Intent(getContext(), SSDownloadStateDialogActivity.class);
        startActivityForResult(intent, 0);
        showToast(getString(R.string.ss_bg_download_start));
    }

    @Override
    public void notifyAllDataInMainThread() {
        if (ssPlaybackRecycleAdapter != null) {
            ssPlaybackRecycleAdapter.notifyAllDataInMainThread();
        }
    }

    @Override
    public void loadThumbSucc(String thumbnailFilePathName, ImageView thumbnailImageView, String originalFileName) {
        // Photo lists ignore thumbnails whose path ends in ".mp4".
        if (getType().equals("Photo") && thumbnailFilePathName.endsWith(".mp4")) return;
        ssPlaybackRecycleAdapter.setThumbPath(thumbnailFilePathName, originalFileName);
        PlaybackImageView playbackImageView = (PlaybackImageView) thumbnailImageView;
        // The adapter stores the thumbnail path either way. The image is drawn only if this reused
        // view still shows the file the thumbnail was loaded for.
        if (playbackImageView.getOriginalPath().equals(originalFileName)) {
            SSFileUtil.loadImageIntoImageView(getContext(), thumbnailFilePathName, thumbnailImageView);
        }
    }

    /**
     * Sets the adapter's select flag once, turns off pull-to-refresh and updates the menu. It does
     * nothing before the grid is set up.
     */
    private void openSelectMode() {
        if (ss_remote_recycle != null && ssPlaybackRecycleAdapter != null) {
            if (!ssPlaybackRecycleAdapter.isOpenSelectMode()) {
                ssPlaybackRecycleAdapter.setOpenSelectMode(true);
                ss_remote_refresh.setEnableRefresh(false);
                updateMenu();
            }
        }
    }

    @Override
    public void closeSelectMode() {
        if (ss_remote_recycle != null && ssPlaybackRecycleAdapter != null) {
            // Calls from onPause, back, home and the exit item only act when select mode is open.
            // Closing hides the bar, clears the adapter flag, resets the mode to NORMAL and
            // restores the menu.
            if (ssPlaybackRecycleAdapter.isOpenSelectMode()) {
                if (ssPlaybackRecycleAdapter.isOpenSelectMode()) {
                    dismissSelectModeButtonWithAnim();
                    ssPlaybackRecycleAdapter.setOpenSelectMode(false);
                    stateSelectMode = STATE_SELECT_MODE.NORMAL;
                    updateMenu();
                }
            }
        }

    }

    @Override
    public void openDeleteSelectMode() {
        // The bar animates in only on first entry. If select mode is already open, button
        // visibility stays as it is and only the mode and label change.
        if (!ssPlaybackRecycleAdapter.isOpenSelectMode()) {
            showSelectModeButtonWithAnim();
            ss_select_mode_button_delete.setVisibility(View.VISIBLE);
            ss_select_mode_button_download.setVisibility(View.GONE);
        }
        openSelectMode();
        // The mode is set after openSelectMode and before the label update, which reads it.
        stateSelectMode = STATE_SELECT_MODE.DELETE;
        updateSelectFileCount();
    }

    @Override
    public void openDownloadSelectMode() {
        if (!ssPlaybackRecycleAdapter.isOpenSelectMode()) {
            showSelectModeButtonWithAnim();
            ss_select_mode_button_download.setVisibility(View.VISIBLE);
            ss_select_mode_button_delete.setVisibility(View.GONE);
        }
        openSelectMode();
        stateSelectMode = STATE_SELECT_MODE.DOWNLOAD;
        updateSelectFileCount();
    }


    private void showSelectModeButtonWithAnim() {
        layout_ss_playback_select_mode_button.setVisibility(View.VISIBLE);
        layout_ss_playback_select_mode_button.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.ss_select_mode_button_enter));
    }

    private void dismissSelectModeButtonWithAnim() {
        // Leaving select mode also disables the back-press callback, so back presses return to
        // normal handling.
        callback.setEnabled(false);
        layout_ss_playback_select_mode_button.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.ss_select_mode_button_exit));
        // The hide is posted rather than run inline, so it runs after the exit animation has been
        // started.
        mainHandler.postDelayed(() -> layout_ss_playback_select_mode_button.setVisibility(View.GONE), 0);
    }


    @Override
    public int setContentRes() {
        return R.layout.layout_s_s_remote_fragment;
    }

    /**
     * Reads the "ss_data" string, parses it with SSResponseParse.parseGetAllInfo and reacts to two
     * event codes. Empty or unparsable payloads are ignored.
     */
    public class SDCardStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String result = intent.getStringExtra("ss_data");
            if (result != null && !result.equals("")) {
                SSystemWorkState systemWorkState = SSResponseParse.parseGetAllInfo(result);
                if (systemWorkState == null) return;
                Log.d(TAG, "onReceive: " + systemWorkState.toString());
                // Event 10700000 shows ss_sd_out, passes a null list to the adapter and clears the
                // cache. Event 11700006 shows ss_sd_in and starts a reload.
                if (systemWorkState.getEvent() == 10700000L) {
                    showToast(R.string.ss_sd_out);
                    updateThumbList(null);
                    SSFileUtil.clearCache();
                } else if (systemWorkState.getEvent() == 11700006L) {
                    showToast(R.string.ss_sd_in);
                    autoRefresh();
                }
            }
        }
    }

    /**
     * Follows the background download through the state string of the parcelable it receives. It
     * drives the download menu item and the per-file marks, and it removes itself when everything
     * is finished.
     */
    public class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                SSDownloadState downloadState = intent.getParcelableExtra("com.ralrovo.ui.playback.state");
                if (downloadState == null) return;
                // States are matched by name; any other state is ignored.
                switch (downloadState.getState()) {
                    case "START_DOWNLOAD":
                        showBackgroundDownloadMenuItem();
                        break;
                    case "ALL_DOWNLOAD_FINISH":
                        dismissBackgroundDownloadMenuItem();
                        // Unregisters through the context it was delivered on. The field is
                        // cleared only if it still points to this instance, so onDestroy will not
                        // unregister it again.
                        context.unregisterReceiver(this);
                        if (downloadReceiver == this) {
                            downloadReceiver = null;
                        }
                        break;
                    case "FINISH_DOWNLOAD":
                    // A finished file and a failed file both go through updateDownloadState with
                    // their name, and then the whole grid redraws.
                    case "DOWNLOAD_FAILURE":
                        updateDownloadState(downloadState.getFileName());
                        ssPlaybackRecycleAdapter.notifyAllDataInMainThread();
                        break;
                }
            }
        }
    }
}
