/*
 * Scrolling list of label/value pairs. setKeyAndCode appends, for each index, a smaller label line
 * and a larger value line to the LinearLayout with id device_info_option inside this view, then a
 * blank spacer. Row heights and margins are given in dp and scaled by the screen density read in
 * the constructor.
 */
package com.selnelor.dv.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.callario.xtugo.R;

import java.util.ArrayList;

public class HiwifiInfoScrollView extends ScrollView{
	private LinearLayout linLayout;
	private DisplayMetrics mDispalyMetrix;
	private static final int TEXT_SIZE_KEY_HEIGHT = 20;
	private static final int TEXT_SIZE_CODE_HEIGHT = 25;
	private static final int LEFT_MARGIN = 30;
	private static final int TOP_BOTTOM_MARGIN = 20;
	public HiwifiInfoScrollView(Context context, AttributeSet attrs) {
		super(context,attrs);
		if(mDispalyMetrix == null)
		{
			mDispalyMetrix = new DisplayMetrics();
		}
		mDispalyMetrix = context.getResources().getDisplayMetrics();
	}

	public void setKeyAndCode(ArrayList<String> key,ArrayList<String> code)
	{
		if(linLayout == null)
		{
			// Looked up only on the first call, so the layout must already be inflated into this
			// view by then.
			linLayout = (LinearLayout) findViewById(R.id.device_info_option);
		}
		if(key != null && code != null)
		{
			// Pairs are matched by index, so code needs at least as many entries as key. Each call
			// appends again without clearing earlier rows.
			for(int i = 0;i < key.size();i++)
			{
				addWifiDevice(key.get(i),code.get(i));
			}
			addBottomMargin();
		}
	}
	private void addWifiDevice(String key,String code)
	{
		// With density 2.0 the label row is 20*2 = 40 px high and the value row 25*2 = 50 px, both
		// indented 60 px, and the label also gets a 40 px top margin.
		LinearLayout.LayoutParams layoutParamsKey=new LinearLayout.LayoutParams (LayoutParams.MATCH_PARENT,(int) (TEXT_SIZE_KEY_HEIGHT * mDispalyMetrix.density));
		LinearLayout.LayoutParams layoutParamsCode=new LinearLayout.LayoutParams (LayoutParams.MATCH_PARENT,(int) (TEXT_SIZE_CODE_HEIGHT * mDispalyMetrix.density));
		
		layoutParamsKey.leftMargin = (int) (LEFT_MARGIN * mDispalyMetrix.density);
		layoutParamsKey.topMargin = (int) (TOP_BOTTOM_MARGIN * mDispalyMetrix.density);
		
		TextView txtdeviceKey = new TextView(getContext());
		txtdeviceKey.setLayoutParams(layoutParamsKey);
		txtdeviceKey.setTextSize(16);
		txtdeviceKey.setText(key);
		
		TextView txtdeviceCode = new TextView(getContext());
		layoutParamsCode.leftMargin = (int) (LEFT_MARGIN * mDispalyMetrix.density);
		txtdeviceCode.setLayoutParams(layoutParamsCode);
		txtdeviceCode.setTextSize(18);
		txtdeviceCode.setText(code);

		linLayout.addView(txtdeviceKey);
		linLayout.addView(txtdeviceCode);
	}

	private void addBottomMargin()
	{
		// The spacer height is 20*2 = 40 raw pixels, not scaled by density.
		LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams (LayoutParams.MATCH_PARENT, TOP_BOTTOM_MARGIN * 2);
		ImageView imgView = new ImageView(getContext());
		imgView.setLayoutParams(layoutParams);
		linLayout.addView(imgView);
	}
}
