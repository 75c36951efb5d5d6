/*
 * Pop-up menu for choosing a capture mode. It inflates menu_mode and shows the check image of the
 * row given by selectedIndex. On a row click it writes a numeric code to G.dv.Nomode and dismisses
 * itself. The index that marks a row and the code written on click are separate numberings: video,
 * for example, is index 0 but code 20. The video-loop and video-timelapse rows are shown only when
 * G.dv.deviceAttr is set and its type equals "117".
 */
package com.selnelor.dv.live;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.callario.xtugo.R;
import com.selnelor.dv.biz.G;

public class PopupWindowMode extends PopupWindow {

	/**
	 * Seven slots, filled in the constructor. Only the slot at selectedIndex is made visible; the
	 * rest keep the visibility menu_mode gives them.
	 */
	private ImageView ivSelected[] = new ImageView[7];

	private LinearLayout layoutRowModeVideo, layoutRowModePhoto, layoutRowModeBurst, layoutRowModeTimelapse, layoutRowModeTimer,
			layoutRowModeVideoTimelapse,layoutRowModeVideoLoop;

	/**
	 * selectedIndex is an index into ivSelected, not a mode code. Valid values are 0 video, 1 photo, 2
	 * burst, 3 timelapse, 4 timer, 5 video timelapse and 6 video loop. Any other value throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public PopupWindowMode(Context context, int selectedIndex) {

		// Passing true makes the window focusable. Together with outside touch and the non-null
		// background set below, this lets a tap outside dismiss it, and the transparent color
		// leaves the layout's own look unchanged.
		super(LayoutInflater.from(context).inflate(R.layout.menu_mode, null), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

		View menuView = getContentView();

		layoutRowModeVideo = (LinearLayout) menuView.findViewById(R.id.layoutRowModeVideo);
		layoutRowModeVideoTimelapse = (LinearLayout) menuView.findViewById(R.id.layoutRowModeVideoTimelapse);
		layoutRowModePhoto = (LinearLayout) menuView.findViewById(R.id.layoutRowModePhoto);
		layoutRowModeBurst = (LinearLayout) menuView.findViewById(R.id.layoutRowModeBurst);
		layoutRowModeTimelapse = (LinearLayout) menuView.findViewById(R.id.layoutRowModeTimelapse);
		layoutRowModeTimer = (LinearLayout) menuView.findViewById(R.id.layoutRowModeTimer);
		layoutRowModeVideoLoop = (LinearLayout) menuView.findViewById(R.id.layoutRowModeVideoLoop);
		ivSelected[0] = (ImageView) menuView.findViewById(R.id.ivModeVideoSelected);
		ivSelected[1] = (ImageView) menuView.findViewById(R.id.ivModePhotoSelected);
		ivSelected[2] = (ImageView) menuView.findViewById(R.id.ivModeBurstSelected);
		ivSelected[3] = (ImageView) menuView.findViewById(R.id.ivModeTimelapseSelected);
		ivSelected[4] = (ImageView) menuView.findViewById(R.id.ivModeTimerSelected);
		ivSelected[5] = (ImageView) menuView.findViewById(R.id.ivModeVideoTimelapseSelected);
		ivSelected[6] = (ImageView) menuView.findViewById(R.id.ivModeVideoLoopSelected);
		// 设置按钮可点击
		setOutsideTouchable(true);
		setTouchable(true);
		// 背景透明
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		View.OnClickListener l = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only these seven rows get this listener. Their codes are photo 0, timer 1, burst
				// 10, timelapse 11, video 20, video loop 21 and video timelapse 22.
				switch (v.getId()) {
				case R.id.layoutRowModePhoto:
					G.dv.Nomode = 0;
					break;
				case R.id.layoutRowModeBurst:
					G.dv.Nomode = 10;
					
					break;
				case R.id.layoutRowModeTimelapse:
					G.dv.Nomode = 11;
					break;
				case R.id.layoutRowModeTimer:
					G.dv.Nomode = 1;
					break;
				case R.id.layoutRowModeVideo:
					G.dv.Nomode = 20;
					break;
				case R.id.layoutRowModeVideoTimelapse:
					G.dv.Nomode = 22;
					break;
				case R.id.layoutRowModeVideoLoop:
					G.dv.Nomode = 21;
					break;
				}
				// The window dismisses on every click, after Nomode is set. Nothing here notifies
				// other code, so a caller that needs the new mode must read G.dv.Nomode itself,
				// for example from a dismiss listener.
				dismiss();
			}
		};
		layoutRowModeVideo.setOnClickListener(l);
		layoutRowModePhoto.setOnClickListener(l);
		layoutRowModeBurst.setOnClickListener(l);
		layoutRowModeTimelapse.setOnClickListener(l);
		layoutRowModeTimer.setOnClickListener(l);
		layoutRowModeVideoTimelapse.setOnClickListener(l);
		layoutRowModeVideoLoop.setOnClickListener(l);
		// This must come after the lookups above because it indexes the filled array. The marked
		// row can still be hidden by the check below, for example index 6 on a device whose type
		// is not "117".
		ivSelected[selectedIndex].setVisibility(View.VISIBLE);

		// equals is called on type, so if deviceAttr is set but its type is null, this throws
		// NullPointerException.
		if(G.dv.deviceAttr != null &&
				G.dv.deviceAttr.type.equals("117")) {
			layoutRowModeVideoLoop.setVisibility(View.VISIBLE);
			layoutRowModeVideoTimelapse.setVisibility(View.VISIBLE);
		}else{
			layoutRowModeVideoLoop.setVisibility(View.GONE);
			layoutRowModeVideoTimelapse.setVisibility(View.GONE);
		}
	}

}
