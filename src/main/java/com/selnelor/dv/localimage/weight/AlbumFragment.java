/*
 * Shows local media items in a two-column grid, where a tap either opens a preview or toggles the
 * item into a shared deletion selection, and deletes whatever is selected. Each scan runs through
 * MediaScanTask, and its callback refills mDatas, sorts it and redraws the grid. Selection is held
 * in two places that must stay in step: the select flag on each AlbumItemModel and the path
 * entries in CameraParmeras.deleteMap, which is static and shared. Selection and delete commands
 * arrive as MessageFileEvent codes over EventBus and are handled only while
 * CameraParmeras.CURRENT_PAGES is 2.
 */
package com.selnelor.dv.localimage.weight;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.callario.xtugo.R;
import com.selnelor.dv.biz.ActionCamApp;
import com.selnelor.dv.localimage.AlbumPreviewActivity;
import com.selnelor.dv.localimage.adapter.AlbumSubAdapter;
import com.selnelor.dv.localimage.adapter.CommonAdapter;
import com.selnelor.dv.localimage.obj.MesageEvent;
import com.selnelor.dv.localimage.obj.MessageFileEvent;
import com.selnelor.dv.refesh.AlbumItemModel;
import com.selnelor.dv.refesh.FileUtils;
import com.selnelor.dv.refesh.MediaScanTask;
import com.selnelor.dv.ui.config.CameraParmeras;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AlbumFragment extends Fragment implements MediaScanTask.CallBack, CommonAdapter.CommonClickListener {

    private static final String ARG_TYPE = "type";
    /**
     * Media type passed to MediaScanTask and FileUtils.delete; refreshAlbum does nothing while it
     * is 0 or less.
     */
    private int mType;
    private RecyclerView mRecyclerView;
    private TextView tv_no_file;
    /**
     * Backing list for the adapter; it is cleared and refilled in place and never reassigned, so
     * the adapter keeps the same list object that initView handed it.
     */
    private List<AlbumItemModel> mDatas = new ArrayList<>();
    private AlbumSubAdapter mAdapter;

    /**
     * Stores the type in the arguments bundle that onViewCreated reads back into mType.
     */
    public static AlbumFragment newFragment(int type) {
        AlbumFragment fragment = new AlbumFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camera_file, container, false);
        mRecyclerView = view.findViewById(R.id.rv_list);
        tv_no_file = view.findViewById(R.id.tv_no_file);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //注册 EventBus
        if (!EventBus.getDefault().isRegistered(this)) {
            // The isRegistered check avoids a second registration when the view is recreated,
            // because unregistering happens only in onDestroy.
            EventBus.getDefault().register(this);
        }
        Bundle bundle = getArguments();
        if (bundle != null) {
            // With no arguments mType stays 0 and no scan ever runs; with a bundle that lacks the
            // key it becomes 1.
            mType = getArguments().getInt(ARG_TYPE, 1);
        }
        initView();
    }

    public void initView(){
        // Every cell gets album_margin on its top, left and right but not its bottom, so rows are
        // spaced by the next row's top margin.
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, int itemPosition, @NonNull RecyclerView parent) {
                super.getItemOffsets(outRect, itemPosition, parent);
                int margin = getResources().getDimensionPixelSize(R.dimen.album_margin);
                outRect.top = margin;
                outRect.right = margin;
                outRect.left = margin;
            }
        });

        mAdapter = new AlbumSubAdapter(getContext(), mDatas);
        mAdapter.addCommonClickListener(this);

        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This hint can arrive before onCreateView; the null check skips the refresh until the
        // grid exists.
        if (isVisibleToUser && mRecyclerView != null) {
            refreshAlbum();
        }
    }

    /**
     * 刷新相册
     */
    private void refreshAlbum() {
        Log.d("45353432123", "refreshAlbum:  ------------------------  刷新新图片    " + mType);
        // A type of 0 or less never starts a scan, so the grid stays as it is.
        if (mType > 0) {
            scanHandler.sendEmptyMessage(0);
        }
    }


    /**
     * Created with the looper of the thread that constructs the fragment, so a refresh requested
     * from the worker thread in onStart still builds and starts the MediaScanTask on that looper.
     */
    private Handler scanHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Each message starts a fresh scan of FileUtils.getMediaPath() for mType; results come
            // back through onScanResultCallback.
            MediaScanTask task = new MediaScanTask(getContext(), FileUtils.getMediaPath(), mType);
            task.setResultCallback(AlbumFragment.this);
            task.execute();
        }
    };


    @Override
    public void onScanResultCallback(List<AlbumItemModel> list) {
        mDatas.clear();
        mDatas.addAll(list);

        Log.d("456464132", "onScanResultCallback:  --------------------       这里的数据长度是  " + mDatas.size());

        // If selection mode is already on, freshly scanned items show their markers and are marked
        // selected again when their path is still in deleteMap, so a rescan keeps the user's
        // choice.
        if (CameraParmeras.IsSelectFiles) {
            if (mDatas != null && mDatas.size() >= 0) {
                for (int i = 0; i < mDatas.size(); i++) {
                    mDatas.get(i).setNeedShowSelect(true);
                    if (CameraParmeras.deleteMap.containsKey(mDatas.get(i).getPath())) {
                        mDatas.get(i).setSelect(true);
                    }
                }
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Newest first: for added dates 100 (o1) and 300 (o2), 300 - 100 = 200 is positive, so
            // the item added at 300 comes first. Below API 24 the list keeps scan order.
            mDatas.sort((o1, o2) -> (int) (o2.getAddedDate() - o1.getAddedDate()));
        }

        mAdapter.notifyDataSetChanged();
        //如果是 list ，数据长度为0 则显示 没有数据
        if (mDatas.size() == 0) {
            // The empty-state label replaces the grid only when the scan returned no items.
            tv_no_file.setVisibility(View.VISIBLE);
        } else {
            tv_no_file.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCommonClick(int position) {
        // The adapter position is mapped to an index in mDatas; the data below uses that index
        // while notifyItemChanged uses the original position.
        int index = mAdapter.getIndexForPosition(position);
        //预览
        if (!CameraParmeras.IsSelectFiles) {
            // Outside selection mode a tap opens the preview over the whole list at the tapped
            // item, with a fixed last argument of 2.
            AlbumPreviewActivity.open(getContext(), mDatas, index, 2);
        } else {
            // The flag and deleteMap change together; key and value are both the path, so the
            // map's values are exactly the selected paths.
            if (mDatas.get(index).isSelect()) {
                mDatas.get(index).setSelect(false);
                CameraParmeras.deleteMap.remove(mDatas.get(index).getPath());
            } else {
                mDatas.get(index).setSelect(true);
                CameraParmeras.deleteMap.put(mDatas.get(index).getPath(), mDatas.get(index).getPath());
            }
            mAdapter.notifyItemChanged(position);  //局部刷新
            MessageFileEvent messageFileEvent = new MessageFileEvent();
            // Posts code 4 after every selection change.
            messageFileEvent.setMESSAGE_EVENT(4);
            EventBus.getDefault().post(messageFileEvent);
        }
    }

    /**
     * Deletes each path, then clears deleteMap before rescanning so no stale path marks a new item
     * as selected.
     */
    private void deleteFiles(ArrayList<String> pathList) {
        for (int i = 0; i < pathList.size(); i++) {
            FileUtils.delete(pathList.get(i), getContext(), mType);
        }
        CameraParmeras.deleteMap.clear();
        refreshAlbum();
    }

    /**
     * Opens DlgForDeleteLocalProcessActivity for a result with request code 0; the path list goes
     * through the ActionCamApp instance rather than the intent, and task IDs are added only when a
     * list is given.
     */
    public void startDeleteDlg(ArrayList<String> pathList, ArrayList<Integer> nTaskIDList, Activity activity, int canDel) {
        Intent deleteIntent = new Intent(activity,
                DlgForDeleteLocalProcessActivity.class);
        deleteIntent.putExtra("progressType", 1);
        deleteIntent.putExtra("TYPE", canDel);
        ((ActionCamApp) activity.getApplication()).setPathList(pathList);
        if (nTaskIDList != null) {
            deleteIntent.putIntegerArrayListExtra("nTaskIDArray",
                    nTaskIDList);
        }
        activity.startActivityForResult(deleteIntent, 0);
    }

    @Override
    public void onStart() {
        super.onStart();

        // On every start Glide's disk cache is cleared on a worker thread, since Glide requires
        // that call off the main thread, and then a rescan is requested.
        new Thread() {
            @Override
            public void run() {
                super.run();
                Glide.get(getContext()).clearDiskCache();
                Looper.prepare();
                refreshAlbum();
            }
        }.start();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onViewCreated.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MesageEvent messageEvent) {
        // A finished download or clip triggers a rescan; a finished delete also drops the shared
        // selection first.
        if (messageEvent.isDownloadFinish() || messageEvent.isClip()) {
            refreshAlbum();
        }
        if (messageEvent.isDeleteFinish()) {
            CameraParmeras.deleteMap.clear();
            Log.d("shuaxin", "onMessageEvent:  -----------------  刷新");
            refreshAlbum();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageFileEvent messageEvent) {
        Log.d("CURRENT_PAGES", "onMessageEvent:  ---------AlbumNormalFragment----------   " + CameraParmeras.CURRENT_PAGES);

        // Every registered subscriber receives each post; this check limits the work to the case
        // where CURRENT_PAGES is 2.
        if (CameraParmeras.CURRENT_PAGES != 2){
            return;
        }

        // Code 2 shows selection markers on all items without touching deleteMap.
        if (messageEvent.getMESSAGE_EVENT() == 2) {
            for (int i = 0; i < mDatas.size(); i++) {
                mDatas.get(i).setNeedShowSelect(true);
            }
            handler.sendEmptyMessage(0);
        } else if (messageEvent.getMESSAGE_EVENT() == 3) {

            // Code 3 hides the markers, clears every flag and the map, redraws, then posts code 4.
            for (int i = 0; i < mDatas.size(); i++) {
                mDatas.get(i).setNeedShowSelect(false);
                mDatas.get(i).setSelect(false);
            }
            CameraParmeras.deleteMap.clear();
            handler.sendEmptyMessage(0);
            MessageFileEvent clickEvent = new MessageFileEvent();
            clickEvent.setMESSAGE_EVENT(4);
            EventBus.getDefault().post(clickEvent);
        } else if (messageEvent.getMESSAGE_EVENT() == 1) {
            if (CameraParmeras.CURRENT_PAGES != 2) return;
            // Code 1 rebuilds deleteMap from empty so that it holds exactly the paths of the
            // current items, then posts code 4.
            if (CameraParmeras.deleteMap.size() != 0) {
                CameraParmeras.deleteMap.clear();
            }
            for (int i = 0; i < mDatas.size(); i++) {
                mDatas.get(i).setSelect(true);
                CameraParmeras.deleteMap.put(mDatas.get(i).getPath(), mDatas.get(i).getPath());
            }
            handler.sendEmptyMessage(0);
            MessageFileEvent clickEvent = new MessageFileEvent();
            clickEvent.setMESSAGE_EVENT(4);
            EventBus.getDefault().post(clickEvent);

        } else if (messageEvent.getMESSAGE_EVENT() == 0) { //执行删除
            ArrayList<String> deleteList = new ArrayList<>(); //准备删除的集合
            // Code 0 deletes the paths held in deleteMap and posts code 5; with an empty map
            // nothing is deleted and nothing is posted.
            if (CameraParmeras.deleteMap.size() != 0) {
                for (String eachValue : (Collection<String>) CameraParmeras.deleteMap.values()) {
                    deleteList.add(eachValue);
                }
                deleteFiles(deleteList);
                MessageFileEvent clickEvent = new MessageFileEvent();
                clickEvent.setMESSAGE_EVENT(5);
                EventBus.getDefault().post(clickEvent);
            }
        } else if (messageEvent.getMESSAGE_EVENT() == 6){
            // Code 6 only requests a rescan.
            refreshAlbum();
        }
    }

    /**
     * Redraws through the adapter's notifyNoFlash from the message queue, so the redraw runs after
     * the current event handler returns.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            mAdapter.notifyNoFlash();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // The null check skips the redraw when initView has not built the adapter yet.
        if (mAdapter != null) {
            handler.sendEmptyMessage(0);
        }
    }
}
