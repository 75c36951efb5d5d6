/*
 * Walks the user through connecting to a camera over Wi‑Fi in four steps, tracked in CURRENTSTEP
 * from 0 to 3. onActivityCreated renders the current step with setView. The next and previous
 * buttons are routed by the ViewBinder to onViewClicked, which moves the step and renders it
 * again. On the last step, next either retries a lost connection through HomeNewActivity or opens
 * the system Wi‑Fi settings.
 */
package com.selnelor.dv.ui.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.callario.xtugo.R;
import com.selnelor.dv.biz.DV;
import com.ralrovo.HomeNewActivity;

public class FragmentDisConnectCamera extends Fragment {
    ImageView picTop;
    TextView textPageTitle;
    TextView textPageStep;
    Button nextBtn;
    Button prevousBtn;

    //当前引导步骤 0-3
    private int CURRENTSTEP = 0;

    public static FragmentDisConnectCamera newInstance() {
        Bundle args = new Bundle();
        FragmentDisConnectCamera fragment = new FragmentDisConnectCamera();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // One layout serves every step; setView swaps its image and texts.
        View view = inflater.inflate(R.layout.layout_disconnect_camera_1, container, false);
        //注册
        ButterKnife.bind(this, view);
        //返回创建好的View
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setView();
    }

    private void setView() {
        // Step 0 is the only step that hides the previous button. Steps 0 and 3 label the next
        // button connect_camera.
        if (CURRENTSTEP == 0) {
            picTop.setImageResource(R.drawable.picture_camera_nor);
            textPageTitle.setText(R.string.welcome_camera_xtu);
            textPageTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            textPageStep.setText(R.string.no_connect_camera);
            textPageStep.setVisibility(View.VISIBLE);
            nextBtn.setText(R.string.connect_camera);
            prevousBtn.setVisibility(View.GONE);
        } else if (CURRENTSTEP == 1) {
            picTop.setImageResource(R.drawable.picture_camera_b_open_wifi);
            textPageTitle.setText(R.string.open_wifi);
            textPageTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            textPageStep.setText(R.string.open_wifi_step);
            textPageStep.setVisibility(View.VISIBLE);
            nextBtn.setText(R.string.next);
            prevousBtn.setVisibility(View.VISIBLE);
        } else if (CURRENTSTEP == 2) {
            int infor_image;
            // Example: a locale with country "CN" gives isOutChina false and the plain information
            // image, while country "US" picks the _en image.
            if (!isOutChina())
                infor_image = R.drawable.picture_camera_wifi_information;
            else
                infor_image = R.drawable.picture_camera_wifi_information_en;
            picTop.setImageResource(infor_image);
            textPageTitle.setText(R.string.camera_wifi_infor);
            textPageTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

            // INVISIBLE keeps the line's space so the layout does not shift between steps. Its
            // text stays as the previous step left it.
            textPageStep.setVisibility(View.INVISIBLE);
            nextBtn.setText(R.string.next);
            prevousBtn.setVisibility(View.VISIBLE);
        } else if (CURRENTSTEP == 3) {
            picTop.setImageResource(R.drawable.picture_camera_link_wifi);
            textPageTitle.setText(R.string.select_wifi);
            textPageTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            textPageStep.setText(R.string.initial_password);
            textPageStep.setVisibility(View.VISIBLE);
            nextBtn.setText(R.string.connect_camera);
            prevousBtn.setVisibility(View.VISIBLE);
        }
    }

    private boolean isOutChina() {
        Configuration configuration = getResources().getConfiguration();
        String country = configuration.locale.getCountry();
        return !country.equals("CN");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.next_btn:
                // Next advances one step, up to 3. At step 3 it no longer moves and instead opens
                // the Wi‑Fi settings, or retries through HomeNewActivity when
                // DV.isLostConnectByBug reports a lost link; with any other host activity it then
                // does nothing.
                if (CURRENTSTEP < 3) {
                    CURRENTSTEP++;
                    setView();
                } else {
                    if (DV.isLostConnectByBug(getContext())) {
                        if(getActivity() instanceof  HomeNewActivity)
                            ((HomeNewActivity)getActivity()).connectByRetry();
                    } else {
                        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    }
                }
                break;
            case R.id.prevous_btn:
                // Previous stops at step 0, where the button is hidden anyway.
                if (CURRENTSTEP > 0) {
                    CURRENTSTEP--;
                    setView();
                }
                break;
        }
    }

    /**
     * Broadcasts the "UpdateUI" action that FragmentConnectedCamera's receiver handles. That
     * receiver reads DV.IsConnectCamera rather than the isConnected extra.
     */
    private void sendInfor(boolean isconnected) {
        Intent intent = new Intent();
        intent.setAction("UpdateUI");
        intent.putExtra("isConnected", isconnected);
        getActivity().sendBroadcast(intent);
    }
}
