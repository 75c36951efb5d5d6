/*
 * Shows local media items in a two-column grid, where a tap either opens a preview or toggles the
 * item into a shared deletion selection, and deletes whatever is selected. Each refresh posts a
 * MediaScanTask 500 ms later, and its callback refills mDatas, sorts it and redraws. Refreshes
 * come from view creation, every ON_RESUME of the view, onStart when MediaScanTask.isRefresh() is
 * true, and bus events. Selection lives both in each item's select flag and in the static
 * CameraParmeras.deleteMap, and the two must stay in step. MessageFileEvent codes are handled only
 * while CameraParmeras.CURRENT_PAGES is 0.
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

public class AlbumHDFragment extends Fragment implements MediaScanTask.CallBack, CommonAdapter.CommonClickListener {
    private static final String ARG_TYPE = "type";
    /**
     * Media type passed to the scan, the preview and FileUtils.delete; refreshAlbum does nothing
     * while it is 0 or less.
     */
    private int mType;
    private RecyclerView mRecyclerView;
    private TextView tv_no_file;
    /**
     * Backing list for the adapter, cleared and refilled in place rather than reassigned.
     */
    private List<AlbumItemModel> mDatas = new ArrayList<>();
    private AlbumSubAdapter mAdapter;

    /**
     * Stores the type in the arguments bundle that onViewCreated reads back into mType.
     */
    public static AlbumHDFragment newFragment(int type) {
        AlbumHDFragment fragment = new AlbumHDFragment();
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
        if (!EventBus.getDefault().isRegistered(this)) {
            // The isRegistered check avoids a second registration when the view is recreated,
            // because unregistering happens only in onDestroy.
            EventBus.getDefault().register(this);
        }
        Bundle bundle = getArguments();
        if (bundle != null) {
            // With no arguments mType stays 0 and no scan runs; with a bundle that lacks the key
            // it becomes 1.
            mType = getArguments().getInt(ARG_TYPE, 1);
        }
        Log.d("4523132", "onViewCreated:  -----------------  查询媒体库   " + mType);
        initView();
        // Observes the view's lifecycle, so every ON_RESUME of the view, including the first,
        // schedules another scan.
        getViewLifecycleOwner().getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(@NonNull LifecycleOwner lifecycleOwner, @NonNull Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_RESUME) {
                    refreshAlbum();
                }
            }
        });
    }

    public void initView() {
        // This runs before mAdapter is created; it works only because the scan starts 500 ms
        // later, after initView has set up the adapter.
        refreshAlbum();
        // Every cell gets album_margin on its top, left and right but not its bottom.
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


    private void refreshAlbum() {
        if (mType > 0) {
            Log.d("456464132", "onMessageEvent:  ------开始刷新数据，重新去获取");
            // Each call posts its own delayed scan on a Handler bound to the calling thread's
            // looper. Calls close together (view creation, onStart, ON_RESUME) each start a
            // separate scan, and because each callback clears and refills mDatas, the last one to
            // finish decides what is shown.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MediaScanTask task = new MediaScanTask(getContext(), FileUtils.getMediaPath(), mType);
                    Log.d("456464132", "run:  --------------   " + FileUtils.getMediaPath());
                    task.setResultCallback(AlbumHDFragment.this);
                    task.execute();
                }
            }, 500);
        }
    }

    @Override
    public void onScanResultCallback(List<AlbumItemModel> list) {

        Log.d("456464132", "onMessageEvent:  ------拿到数据了，刷新一下UI");
        mDatas.clear();
        mDatas.addAll(list);
        Log.d("456464132", "onScanResultCallback:  --------------------       这里的数据长度是  " + mDatas.size());

        // If selection mode is on, scanned items show their markers and are marked selected again
        // when their path is still in deleteMap, so a rescan keeps the user's choice.
        if (CameraParmeras.IsSelectFiles){
            if (mDatas != null && mDatas.size() >= 0){
                for (int i = 0; i < mDatas.size(); i++){
                    mDatas.get(i).setNeedShowSelect(true);
                    if (CameraParmeras.deleteMap.containsKey(mDatas.get(i).getPath())) {
                        mDatas.get(i).setSelect(true);
                    }
                }
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Newest first: for added dates 100 (o1) and 300 (o2), 300 - 100 = 200 is positive, so
            // the item added at 300 leads. Below API 24 the list keeps scan order.
            mDatas.sort((o1, o2) -> (int) (o2.getAddedDate() - o1.getAddedDate()));
        }

        // After a full redraw, the empty-state label is shown only when the scan found nothing.
        mAdapter.notifyDataSetChanged();
        //如果是 list ，数据长度为0 则显示 没有数据
        if (mDatas.size() == 0){
            tv_no_file.setVisibility(View.VISIBLE);
        }else {
            tv_no_file.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCommonClick(int position) {
        // The adapter position is mapped to an index in mDatas; the data uses the index and
        // notifyItemChanged uses the position.
        int index = mAdapter.getIndexForPosition(position);
        //预览
        if (!CameraParmeras.IsSelectFiles) {
            // Outside selection mode a tap opens the preview over the whole list at the tapped
            // item, passing mType.
            AlbumPreviewActivity.open(getContext(), mDatas, index, mType);
        } else {
            Log.d("4531231032", "onCommonClick:  ------------------  " + index);

            // The flag and deleteMap change together; key and value are both the path, so the
            // map's values are exactly the selected paths.
            if ( mDatas.get(index).isSelect()){
                mDatas.get(index).setSelect(false);
                Log.d("4531231032", "onCommonClick:  ------------------  false");
                CameraParmeras.deleteMap.remove(mDatas.get(index).getPath());
            }else {
                Log.d("4531231032", "onCommonClick:  ------------------  true");
                mDatas.get(index).setSelect(true);
                CameraParmeras.deleteMap.put(mDatas.get(index).getPath(), mDatas.get(index).getPath());
            }
            mAdapter.notifyItemChanged(position);
            MessageFileEvent messageFileEvent = new MessageFileEvent();
            // Posts code 4 after every selection change.
            messageFileEvent.setMESSAGE_EVENT(4);
            EventBus.getDefault().post(messageFileEvent);
        }
    }

    /**
     * Deletes each path, then clears deleteMap before the delayed rescan so stale paths don't
     * reselect new items.
     */
    private void deleteFiles(ArrayList<String> pathList) {
        for (int i = 0; i < pathList.size(); i++) {
            FileUtils.delete(pathList.get(i), getContext(), mType);
        }
        CameraParmeras.deleteMap.clear();
        refreshAlbum();
    }

    @Override
    public void onStart() {
        super.onStart();
        // This rescans only when MediaScanTask.isRefresh() returns true, whereas the ON_RESUME
        // observer rescans every time.
        if (MediaScanTask.isRefresh()) {
            refreshAlbum();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onViewCreated.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MesageEvent messageEvent) {
        // Only a finished download or clip triggers a rescan here.
        if (messageEvent.isDownloadFinish() || messageEvent.isClip()) {
            refreshAlbum();
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageFileEvent messageEvent) {


        Log.d("CURRENT_PAGES", "onMessageEvent:  ---------AlbumNormalFragment----------   " + CameraParmeras.CURRENT_PAGES);


        //只处理当前页的事件
        if (CameraParmeras.CURRENT_PAGES != 0) return;

        // Code 2 shows markers on all items, empties deleteMap so selection starts from nothing,
        // redraws and posts code 4.
        if (messageEvent.getMESSAGE_EVENT() == 2) {
            Log.d("4531231032", "onMessageEvent:  --------------------    进入文件删除选择模式");
            for (int i = 0; i < mDatas.size(); i++) {
                mDatas.get(i).setNeedShowSelect(true);
            }
            CameraParmeras.deleteMap.clear();
            handler.sendEmptyMessage(0);
            MessageFileEvent clickEvent = new MessageFileEvent();
            clickEvent.setMESSAGE_EVENT(4);
            EventBus.getDefault().post(clickEvent);
        } else if (messageEvent.getMESSAGE_EVENT() == 3) {
            // Code 3 hides the markers, clears every flag and the map, redraws and posts code 4.
            Log.d("4531231032", "onMessageEvent:  --------------------    退出文件删除选择模式");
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

            if (CameraParmeras.CURRENT_PAGES != 0) return;

            Log.d("4531231032", "onMessageEvent:  ----------2----------    选中所有文件");

            // Code 1 rebuilds deleteMap from empty so that it holds exactly the paths of the
            // current items, then redraws and posts code 4.
            if (CameraParmeras.deleteMap.size() != 0){
                CameraParmeras.deleteMap.clear();
            }

            for (int i = 0; i < mDatas.size(); i++) {
                mDatas.get(i).setSelect(true);
                CameraParmeras.deleteMap.put(mDatas.get(i).getPath(), mDatas.get(i).getPath());
            }

            Log.d("4531231032", "onMessageEvent:  -----------2---------    选中所有文件   " + CameraParmeras.deleteMap.size());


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
                // This redraws the list as it stands right after deletion; the rescan scheduled by
                // deleteFiles replaces the contents 500 ms later.
                mAdapter.notifyDataSetChanged();

                MessageFileEvent clickEvent = new MessageFileEvent();
                clickEvent.setMESSAGE_EVENT(5);
                EventBus.getDefault().post(clickEvent);
            }
        } else if (messageEvent.getMESSAGE_EVENT() == 6){
            // Code 6 only requests a rescan.
            refreshAlbum();
        }
    }

    public void RefeshUI(){

    }

    /**
     * Redraws through notifyNoFlash from the message queue, so the redraw runs after the current
     * event handler returns.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            Log.d("456464132", "onMessageEvent:  ------执行UI刷新");
            mAdapter.notifyNoFlash();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // The null check skips the redraw when initView has not built the adapter yet; the
        // ON_RESUME observer schedules the rescan.
        if (mAdapter != null) {
            handler.sendEmptyMessage(0);
        }
    }
}
