/*
 * Shows the scanned media items of one type in a two-column grid, and drives a multi-select delete
 * mode through EventBus messages. The type comes from the arguments bundle that newFragment fills,
 * and each refresh schedules a MediaScanTask 500 ms later. The scan callback replaces mDatas,
 * reapplies selection from CameraParmeras.deleteMap, sorts newest first and redraws. Selection
 * state is shared with other screens through the static CameraParmeras.IsSelectFiles flag,
 * deleteMap (path to path) and CURRENT_PAGES, and clicks and event codes keep deleteMap and each
 * item's select flag in step. Bus registration happens in onViewCreated and is released in
 * onDestroy.
 */
package com.selnelor.dv.localimage.weight;

import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.callario.xtugo.R;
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

/**
 * 图像show出来的页面
 */
public class AlbumNormalFragment extends Fragment implements MediaScanTask.CallBack, CommonAdapter.CommonClickListener {

    /**
     * Key under which newFragment stores the type; onViewCreated reads it back with a default of
     * 1.
     */
    private static final String ARG_TYPE = "type";
    /**
     * Media type handed to MediaScanTask, FileUtils.delete and the preview; it stays 0 when there
     * are no arguments, and refreshAlbum then never scans.
     */
    private int mType;
    private RecyclerView mRecyclerView;
    private AlbumSubAdapter mAdapter;
    /**
     * The same list object is given to the adapter in initView and is only cleared and refilled by
     * onScanResultCallback, never reassigned.
     */
    private List<AlbumItemModel> mDatas = new ArrayList<>();
    private TextView tv_no_file;

    /**
     * The type goes into the arguments bundle rather than a field, so the framework restores it
     * when the fragment is recreated.
     */
    public static AlbumNormalFragment newFragment(int type) {
        AlbumNormalFragment fragment = new AlbumNormalFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_TYPE, type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_camera_file, container, false);
        mRecyclerView = inflate.findViewById(R.id.rv_list);
        tv_no_file = inflate.findViewById(R.id.tv_no_file);
        return inflate;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This registration is paired with the unregister in onDestroy, so a recreated view
        // skips it while the fragment is still registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        Bundle arguments = getArguments();
        if (arguments != null) {
            // A bundle without the key yields type 1.
            mType = arguments.getInt(ARG_TYPE, 1);
        }
        Log.d("4523132", "onViewCreated:  -----------------  查询媒体库   " + mType);
        initView();
        Lifecycle lifecycle = getLifecycle();
        // Every ON_RESUME schedules another scan, so coming back from the preview or another app
        // reloads the list.
        lifecycle.addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_RESUME) {
                    refreshAlbum();
                }
            }
        });
    }

    public void RefeshUI() {
    }


    public void initView() {
        // refreshAlbum only posts a delayed task, so the adapter created below already exists when
        // the scan callback uses mAdapter.
        refreshAlbum();
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, int itemPosition, @NonNull RecyclerView parent) {
                super.getItemOffsets(outRect, itemPosition, parent);
                // The margin goes on top, left and right but not bottom, so rows are separated
                // only by each item's top offset.
                int space = getResources().getDimensionPixelSize(R.dimen.album_margin);
                outRect.top = space;
                outRect.right = space;
                outRect.left = space;
            }
        });
        mAdapter = new AlbumSubAdapter(getContext(), mDatas);
        mAdapter.addCommonClickListener(this);
        // Two columns per row.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * 类型大于0时才刷新
     */
    private void refreshAlbum() {
        // A type of 0 or less means no scan is scheduled at all.
        if (mType > 0) {
            Log.d("456464132", "onMessageEvent:  ------开始刷新数据，重新去获取");
            //延迟0.5秒执行
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // getContext() is read when the runnable runs, 500 ms after scheduling, not
                    // when refreshAlbum was called.
                    MediaScanTask task = new MediaScanTask(getContext(), FileUtils.getMediaPath(), mType);
                    Log.d("456464132", "run:  --------------   "+FileUtils.getMediaPath());
                    // Results come back through onScanResultCallback.
                    task.setResultCallback(AlbumNormalFragment.this);
                    task.execute();
                }
            }, 500);
        }
    }

    /**
     * In selection mode every item shows its check box, and items whose path is still a key in
     * deleteMap are marked selected again, so selections survive a rescan.
     */
    @Override
    public void onScanResultCallback(List<AlbumItemModel> images) {
        Log.d("456464132", "onMessageEvent:  ------拿到数据了，刷新一下UI");
        mDatas.clear();
        mDatas.addAll(images);
        Log.d("456464132", "onScanResultCallback:  --------------------       这里的数据长度是  " + mDatas.size());
        if (CameraParmeras.IsSelectFiles) {
            if (mDatas != null && mDatas.size() >= 0)
                for (int i = 0; i < mDatas.size(); i++) {
                    mDatas.get(i).setNeedShowSelect(true);
                    if (CameraParmeras.deleteMap.containsKey(mDatas.get(i).getPath())) {
                        mDatas.get(i).setSelect(true);
                    }
                }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // List.sort exists only from API 24, so older devices keep the scan order. The
            // comparator sorts by added date descending: for dates 100 and 300, compare(100, 300)
            // returns 200, a positive value, so 300 comes first.
            mDatas.sort((o1, o2) -> (int)(o2.getAddedDate() - o1.getAddedDate()));
        }
        mAdapter.notifyDataSetChanged();
        // Toggles the empty-state label against the refilled list.
        if (mDatas.size() == 0) {
            tv_no_file.setVisibility(View.VISIBLE);
        } else {
            tv_no_file.setVisibility(View.GONE);
        }
    }

    /**
     * The click position is an adapter position; getIndexForPosition converts it into an index
     * into mDatas. Outside selection mode it opens the preview with the whole list; in selection
     * mode it toggles that item and its deleteMap entry.
     */
    @Override
    public void onCommonClick(int position) {
        int index = mAdapter.getIndexForPosition(position);
        if (!CameraParmeras.IsSelectFiles) {
            AlbumPreviewActivity.open(getContext(), mDatas, index, mType);
        } else {
            Log.d("4531231032", "onCommonClick:  ------------------  " + index);
            if (mDatas.get(index).isSelect()) {
                mDatas.get(index).setSelect(false);
                Log.d("4531231032", "onCommonClick:  ------------------  false");
                Log.d("yunqi_debug", "onCommonClick: this: " + mDatas.get(index).getPath());
                CameraParmeras.deleteMap.remove(mDatas.get(index).getPath());
                for (Object key : CameraParmeras.deleteMap.keySet()) {
                    Log.d("yunqi_debug", "onCommonClick: " + String.format("key:%s, value:%s", key, CameraParmeras.deleteMap.get(key)));
                }
            } else {
                Log.d("4531231032", "onCommonClick:  ------------------  true");
                mDatas.get(index).setSelect(true);
                // Key and value are both the path; the delete branch (event code 0) collects the
                // values into the list of files to remove.
                CameraParmeras.deleteMap.put(mDatas.get(index).getPath(), mDatas.get(index).getPath());
            }
            Log.d("yunqi_debug", "onCommonClick: position: " + position);
            // Redraws by adapter position, not by the list index used above.
            mAdapter.notifyItemChanged(position);
            MessageFileEvent event = new MessageFileEvent();
            // Code 4 is posted after each selection change: here, on select-all and on leaving
            // selection mode.
            event.setMESSAGE_EVENT(4);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Deletes each path through FileUtils with this fragment's type, empties the shared map, then
     * schedules a rescan that replaces the list 500 ms later.
     */
    private void deleteFiles(ArrayList<String> delete) {
        for (int i = 0; i < delete.size(); i++) {
            FileUtils.delete(delete.get(i), getContext(), mType);
        }
        CameraParmeras.deleteMap.clear();
        refreshAlbum();
    }

    @Override
    public void onStart() {
        super.onStart();
        // On start it rescans only when MediaScanTask.isRefresh() reports true.
        if (MediaScanTask.isRefresh()) {
            refreshAlbum();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the guarded register in onViewCreated.
        EventBus.getDefault().unregister(this);
    }

    /**
     * A finished download or a clip event triggers a rescan.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MesageEvent event) {
        if (event.isDownloadFinish() || event.isClip()) {
            refreshAlbum();
        }
    }

    /**
     * Handles only while CURRENT_PAGES is 1. Code 2 enters selection mode, 3 leaves it and
     * unselects all, 1 selects every item, 0 deletes the selected paths, and 6 rescans. Other
     * codes are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageFileEvent event) {
        Log.d("CURRENT_PAGES", "onMessageEvent:  ---------AlbumNormalFragment----------   " + CameraParmeras.CURRENT_PAGES);
        if (CameraParmeras.CURRENT_PAGES == 1) {
            if (event.getMESSAGE_EVENT() == 2) {
                Log.d("4531231032", "onMessageEvent:  --------------------    进入文件删除选择模式");
                for (int j = 0; j < mDatas.size(); j++) {
                    mDatas.get(j).setNeedShowSelect(true);
                }
                CameraParmeras.deleteMap.clear();
                // The message goes through the handler below, which calls notifyNoFlash.
                handler.sendEmptyMessage(0);
            } else if (event.getMESSAGE_EVENT() == 3) {
                Log.d("4531231032", "onMessageEvent:  --------------------    退出文件删除选择模式");
                for (int j = 0; j < mDatas.size(); j++) {
                    mDatas.get(j).setNeedShowSelect(false);
                    mDatas.get(j).setSelect(false);
                }
                CameraParmeras.deleteMap.clear();
                handler.sendEmptyMessage(0);

                MessageFileEvent clickEvent = new MessageFileEvent();
                clickEvent.setMESSAGE_EVENT(4);
                EventBus.getDefault().post(clickEvent);
            } else if (event.getMESSAGE_EVENT() == 1) {
                if (CameraParmeras.CURRENT_PAGES != 1) return;
                Log.d("4531231032", "onMessageEvent:  ----------1----------    选中所有文件");
                if (CameraParmeras.deleteMap.size() != 0) {
                    CameraParmeras.deleteMap.clear();
                }
                for (int j = 0; j < mDatas.size(); j++) {
                    mDatas.get(j).setSelect(true);
                    CameraParmeras.deleteMap.put(mDatas.get(j).getPath(), mDatas.get(j).getPath());
                }
                Log.d("4531231032", "onMessageEvent:  -----------1---------    选中所有文件   " + CameraParmeras.deleteMap.size());
                handler.sendEmptyMessage(0);

                MessageFileEvent clickEvent = new MessageFileEvent();
                clickEvent.setMESSAGE_EVENT(4);
                EventBus.getDefault().post(clickEvent);
            } else if (event.getMESSAGE_EVENT() == 0) {
                ArrayList<String> deleteList = new ArrayList<>();
                // With nothing selected, no file is deleted and code 5 is not posted.
                if (CameraParmeras.deleteMap.size() != 0) {
                    for (String s : (Collection<String>) CameraParmeras.deleteMap.values()) {
                        deleteList.add(s);
                    }
                    deleteFiles(deleteList);
                    // This redraws the old items at once; the list itself is replaced only when
                    // the delayed rescan returns.
                    mAdapter.notifyDataSetChanged();
                    MessageFileEvent clickEvent = new MessageFileEvent();
                    // Code 5 is posted once the deletions have been issued.
                    clickEvent.setMESSAGE_EVENT(5);
                    EventBus.getDefault().post(clickEvent);
                }
            } else if (event.getMESSAGE_EVENT() == 6) {
                refreshAlbum();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdapter != null) {
            // Redraws the current items on each resume, while the lifecycle observer separately
            // schedules a reload.
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Whatever the message's what value, it just calls notifyNoFlash; every sender here uses what
     * 0.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d("456464132", "onMessageEvent:  ------执行UI刷新");
            mAdapter.notifyNoFlash();
        }
    };
}
