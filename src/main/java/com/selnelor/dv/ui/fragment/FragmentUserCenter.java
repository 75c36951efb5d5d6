/*
 * Builds the user-centre list of header rows and item rows, picking the row set by whether the
 * locale's country is "CN", and shows it in a RecyclerView bound by ButterKnife. Rows that report
 * isOutLink open their URL in a browser, or open a dialog when the URL is empty. Other rows are
 * handled by their distance from the end of the list: the last opens PhonePreferActivity, the
 * second-to-last clears the cache and refreshes its size label, and the third-to-last opens
 * PhoneSpaceActivity. A view-lifecycle observer refreshes that cache label on every resume.
 */
package com.selnelor.dv.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.callario.xtugo.R;
import com.selnelor.dv.localimage.utils.ToastUtils;
import com.selnelor.dv.setting.PhonePreferActivity;
import com.selnelor.dv.setting.PhoneSpaceActivity;
import com.selnelor.dv.ui.HomeActivity;
import com.selnelor.dv.ui.adapter.UserCenterRecyAdapter;
import com.selnelor.dv.ui.model.UserCenterItem;
import com.ralrovo.util.DataCleanManager;

import java.util.ArrayList;
import java.util.List;

public class FragmentUserCenter extends Fragment {


    /**
     * Package-private so the generated ViewBinder can assign it. It is null between onDestroyView
     * and the next bind.
     */
    RecyclerView recyclerUser;
    private boolean IsCN;
    /**
     * The adapter receives this same list instance, so changing a row and calling
     * notifyDataSetChanged is enough to redraw it.
     */
    private ArrayList<UserCenterItem> list = new ArrayList<>();
    private UserCenterRecyAdapter adapter;

    public static FragmentUserCenter newInstance() {

        Bundle args = new Bundle();
        FragmentUserCenter fragment = new FragmentUserCenter();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_user_center, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears recyclerUser along with the view, so nothing uses the list widget after the view
        // is gone.
        ButterKnife.unbind(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only the country code counts, so any locale whose country is "CN" gets the 12-row list
        // and all others get the 8-row list.
        String country = getContext().getResources().getConfiguration().locale.getCountry();
        Log.d("4124124152", "onActivityCreated: ---------------  " + country);
        IsCN = country.equals("CN");
        initView(IsCN);

        // Tied to the view's lifecycle, so the observer is dropped with the view. It fires on each
        // return to the screen, for example after PhoneSpaceActivity closes.
        getViewLifecycleOwner().getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {

                // The size check needs at least three rows. Index size-2 is then the clear-cache
                // row: index 10 of 12, or 6 of 8.
                if (event == Lifecycle.Event.ON_RESUME && list.size() -2>0) {
                    list.get(list.size() -2).setItemName(getResources().getString(R.string.clear_cache) + "(" + DataCleanManager.getCacheSize(getContext()) + ")");
                    adapter.notifyDataSetChanged();

                }
            }
        });
    }

    private void initView(boolean IsCN1) {

        // Clearing first keeps repeated calls from appending a second copy of every row.
        if (list.size() != 0) {
            list.clear();
        }
        if (IsCN1) {

            list.add(new UserCenterItem(true, getResources().getString(R.string.mall), null,-1, "",false));

            list.add(new UserCenterItem( false,"",getResources().getString(R.string.taobao),R.drawable.icon_personal_shop_tb, "https://store-one.example/",true));
            list.add(new UserCenterItem( false,"",getResources().getString(R.string.jd_self),R.drawable.icon_personal_shop_jdzy, "https://store-two.example/",true));
            list.add(new UserCenterItem( false,"",getResources().getString(R.string.jd),R.drawable.icon_personal_shop_jdpop, "https://store-three.example/",true));

            list.add(new UserCenterItem(true, getResources().getString(R.string.social_contact), null,-1, "",false));
            list.add(new UserCenterItem(false,"",getResources().getString(R.string.sina_webo),R.drawable.icon_personal_social_xlweibo, "https://social.example/profile",true));
            list.add(new UserCenterItem( false,"",getResources().getString(R.string.wechat_public),R.drawable.icon_personal_social_weixin, "",true));

            list.add(new UserCenterItem(true, "", null, -1, "",false));
            list.add(new UserCenterItem(false,"",getResources().getString(R.string.help),R.drawable.icon_personal_help, "http://help.example/index.php?r=article/Category/index&class_id=19",true));
            // The last three rows in each branch must stay storage, clear-cache, setting, in that
            // order, because the click handler and the resume observer find them by distance from
            // the end.
            list.add(new UserCenterItem(false,"",getResources().getString(R.string.mobile_storage_title),R.drawable.icon_personal_downlocal, "",false));
            list.add(new UserCenterItem( false,"",getResources().getString(R.string.clear_cache) + "(" + DataCleanManager.getCacheSize(getContext()) + ")",R.drawable.icon_personal_clear, "",false));
            list.add(new UserCenterItem(false,"",getResources().getString(R.string.setting),R.drawable.icon_personal_set_up, "",false));
        } else {
            list.add(new UserCenterItem(true, getResources().getString(R.string.social_contact), null,-1, "",false));
            list.add(new UserCenterItem(false,"",getResources().getString(R.string.face_book),R.drawable.icon_personal_social_facebook, "https://www.facebook.com/",true));
            list.add(new UserCenterItem(false,"",getResources().getString(R.string.youtube),R.drawable.icon_personal_social_youtobe, "https://www.youtube.com/",true));

            list.add(new UserCenterItem(true, "", null,-1, "",false));
            list.add(new UserCenterItem(false,"",getResources().getString(R.string.help),R.drawable.icon_personal_help, "http://en.help.example/index.php?r=article/Category/index&class_id=15",true));
            list.add(new UserCenterItem(false,"",getResources().getString(R.string.mobile_storage_title),R.drawable.icon_personal_downlocal, "",false));
            list.add(new UserCenterItem(false, "",getResources().getString(R.string.clear_cache) + "(" + DataCleanManager.getCacheSize(getContext()) + ")",R.drawable.icon_personal_clear,"",false));
            list.add(new UserCenterItem( false,"",getResources().getString(R.string.setting),R.drawable.icon_personal_set_up, "",false));
        }

        // A new layout manager and adapter are created on each call, replacing any earlier ones.
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerUser.setLayoutManager(manager);
        adapter = new UserCenterRecyAdapter(getActivity(), list);
        adapter.setOnItemClickListener(new UserCenterRecyAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The out-link check comes first, so an out-link row is never sent to the
                // position-based branches below.
                if (list.get(position).isOutLink()) {
                    if (list.get(position).getUrl().equals("")) {
                        showDialog();
                    } else {
                        Uri uri = Uri.parse(list.get(position).getUrl());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri)
                                ;
                        startActivity(intent);
                        HomeActivity.IsOutLink=true;
                    }


                } else if (position == list.size() - 1) {
                    startActivity(new Intent(getActivity(), PhonePreferActivity.class));

                } else if (position == list.size() - 2) {
                    // The cache is cleared first and then measured again, so the label shows the
                    // size left after clearing.
                    DataCleanManager.clearIntExtCache(getContext());
                    list.get(list.size() - 2).setItemName(getResources().getString(R.string.clear_cache) + "(" + DataCleanManager.getCacheSize(getContext()) + ")");
                    adapter.notifyDataSetChanged();
                    ToastUtils.show(getContext(),getResources().getString(R.string.clear_cache_success));
                }else if (position == list.size() - 3){
                    Intent intent=new Intent(getContext(),PhoneSpaceActivity.class);
                    startActivity(intent);
                }
            }
        });
        recyclerUser.setAdapter(adapter);
    }
    //  这个对话框显示 是否跳转微信
    public void showDialog() {
        // Builds a cancelable dialog from layout_wechat_center and wires its cancel and sure
        // buttons. Both buttons dismiss it.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        final View view = View.inflate(getContext(), R.layout.layout_wechat_center, null);
        builder.setView(view);
        builder.setCancelable(true);
        final Dialog dialog = builder.create();


        Button cancelButton = view.findViewById(R.id.cancel);
        Button sureButton = view.findViewById(R.id.sure);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {  // 跳转微信
                // The installed check comes before the explicit launch. When the package is
                // missing, a toast is shown instead of starting an activity.
                if (isWeixinAvilible(getContext())) {
                    Intent intent = new Intent();
                    // Targets that package's launcher activity directly. FLAG_ACTIVITY_NEW_TASK
                    // starts it in its own task.
                    ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setComponent(cmp);
                    startActivity(intent);
                    dialog.dismiss();
                } else {
                    Toast.makeText(getContext(), "你还没有安装微信APP", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }
            }
        });

        dialog.show();

    }

    /**
     * 检测手机是否安装微信
     */
    public static boolean isWeixinAvilible(Context context) {
        // Scans every installed package for an exact name match and returns at the first hit. It
        // returns false when the package list is null or has no match.
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String packageName = pinfo.get(i).packageName;
                if (packageName.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

}
