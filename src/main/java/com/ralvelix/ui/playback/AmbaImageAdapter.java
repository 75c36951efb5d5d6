/*
 * Shows camera media files as square grid cells, each built in code as a RelativeLayout holding a
 * thumbnail, a mask, a check icon, a centred play icon and two bottom labels. The child views
 * carry the fixed IDs 1 to 6, and getView, updateInfo and updateState all look them up again by
 * those IDs. getView binds one PathConnection to a cell: it stores a .THM thumbnail path as a tag,
 * sets icons by file type and selection, and optionally blanks the cell first. updateInfo and
 * updateState later fill the thumbnail, the duration and the download label of a cell that is
 * already bound.
 */
package com.ralvelix.ui.playback;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.callario.xtugo.R;
import com.selnelor.dv.biz.GetLocalPath;
import com.selnelor.dv.biz.HiDefine.PathConnection;
import com.selnelor.dv.filebrowser.HiImageView;
import com.selnelor.dv.filebrowser.obj.MediaModel;

import java.util.ArrayList;
import java.util.List;

public class AmbaImageAdapter extends ArrayAdapter<PathConnection>{
	
	private Context context;
	/**
	 * When true, getView blanks the thumbnail and both labels of every cell it binds.
	 * setbClearShow changes it and redraws; setClearShowNoFresh changes it without a redraw.
	 */
	private boolean bClearShow = true;
	/**
	 * The list read by getView, getCount and getItemId; setFileList can replace it apart from the
	 * list held by the superclass.
	 */
	private List<PathConnection> mPathConList;
	/**
	 * Cell edge in dp, turned into pixels with the display density, e.g. 85 × 2.0 = 170 px per
	 * side.
	 */
	private static final int AMBA_IMAGE_WIDTH_HEIGHT = 85;
	/**
	 * Given to setTextSize, which reads it as scaled pixels.
	 */
	private static final int AMBA_TIME_TEXT_SIZE = 7;
	private static final int AMBA_SELECT_X_POS = 2;
	private static final int AMBA_SELECT_Y_POS = 2;
	private DisplayMetrics mDisplayMetrics;
	private GetLocalPath getLocalPath;

	@SuppressWarnings("deprecation")
	public AmbaImageAdapter(Context context, int textViewResourceId, List<PathConnection> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		// Kept so addImage and selectMode can turn the dp constants into pixels.
		mDisplayMetrics = context.getResources().getDisplayMetrics();
		this.mPathConList = objects;
		getLocalPath = new GetLocalPath(context);
	}
	
	/**
	 * 设置文件List
	 * @param fileslist
	 */
	public void setFileList(ArrayList<PathConnection> fileslist){
		// Only swaps the reference and calls no notifyDataSetChanged, so visible cells change on
		// the next refresh.
		this.mPathConList = fileslist;	
	}
	
	/**
	 * 设置是否清除文件信息标识
	 */
	public void setbClearShow(boolean bClearShow){
		this.bClearShow = bClearShow;
		// Redraw so each visible cell is bound again under the new flag.
		this.notifyDataSetChanged();
		Log.d("yunqi_debug", "setbClearShow");
	}
	
	/**
	 * 设置是否清除文件信息标识
	 */
	public void setClearShowNoFresh(boolean bClearShow){
		this.bClearShow = bClearShow;
		Log.d("yunqi_debug", "setClearShowNoFresh");
	}


	/**
	* Function: 创建Item
	* Parameters: 
	* 		position:索引
	* 		convertView:到这个位置
	* 		parent:所有视图的组件
	* Return: 视图
	*/	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {	
		MediaModel model = mPathConList.get(position).mediaModel;
		HiImageView picImageView = null;
		View playIcon = null;
		View selectIcon = null;
		View mask = null;
		View layout = null;
		TextView TimeText = null;
		TextView typeText = null;
		// A recycled cell also came from addImage, so it has the same child IDs and can be rebound
		// in place.
		if(convertView == null){
			layout = addImage();
		}else{
			layout = convertView;
		}				
		// Binding is skipped when the list is shorter than the requested position.
		if(mPathConList != null && mPathConList.size() > position){
			PathConnection tmpConDev = mPathConList.get(position);
			TimeText = (TextView)layout.findViewById(1);
			playIcon = (View)layout.findViewById(5);
			selectIcon = (View)layout.findViewById(2);
			mask = layout.findViewById(4);
			picImageView = (HiImageView)layout.findViewById(3);
			typeText = (TextView)layout.findViewById(6);
			String fileName = tmpConDev.strPath;
			// Drops the last four characters (a dot and a three-letter extension) and adds .THM,
			// so "A0001.MP4" becomes "A0001.THM"; the local path resolved from it becomes the
			// image tag.
			fileName = fileName.substring(0, fileName.length() - 4);
			fileName = fileName + ".THM";
			picImageView.setTag(R.string.image_url, getLocalPath.getImagePath(fileName));
			if(model != null){
				typeText.setTag(R.string.image_infor, model);
			}
			// Blanking first stops a recycled cell from showing the previous file's thumbnail or
			// text until updateInfo fills it.
			if(bClearShow){
				picImageView.setImageBitmap(null);
				TimeText.setText("");
				typeText.setText("");
			}
			// ".JPG" is matched case-sensitively and "dng" case-insensitively with no dot; these
			// stills lose the duration and play icon, and any other path is treated as video.
			if(tmpConDev.strPath.endsWith(".JPG") || tmpConDev.strPath.toLowerCase().endsWith("dng")){
				TimeText.setVisibility(View.GONE);
				playIcon.setVisibility(View.GONE);
			}
			else{
				TimeText.setVisibility(View.VISIBLE);
				playIcon.setVisibility(View.VISIBLE);
			}
			//选中
			if(tmpConDev.bSelect){
				selectIcon.setVisibility(View.VISIBLE);
				mask.setVisibility(View.VISIBLE);	
			}else{
				selectIcon.setVisibility(View.GONE);
				mask.setVisibility(View.GONE);
			}
			// Tags the cell with its file path so the file a view shows can be read back from the
			// view.
			layout.setTag(R.string.origin_file, tmpConDev.strPath);			
		}
		return layout;
	}
	
	
	/**
	 * 添加图片(控件)
	 */
	private View addImage(){

		// The thumbnail and mask share these square params, so the mask covers the image exactly.
		LinearLayout.LayoutParams vl = new LinearLayout.LayoutParams((int)(AMBA_IMAGE_WIDTH_HEIGHT * mDisplayMetrics.density),(int)(AMBA_IMAGE_WIDTH_HEIGHT * mDisplayMetrics.density));
		HiImageView view = new HiImageView(this.getContext());
		ImageView maskView = new ImageView(this.getContext());
		view.setLayoutParams(vl);
		maskView.setLayoutParams(vl);
		view.setBackgroundResource(R.drawable.pic_default_img);
		maskView.setBackgroundResource(R.drawable.mask_layer);
		view.setPadding(1,1,1,1);
		// AbsListView params are used because this RelativeLayout is returned to the list as the
		// item view itself.
		AbsListView.LayoutParams myLayout = new AbsListView.LayoutParams((int)(AMBA_IMAGE_WIDTH_HEIGHT * mDisplayMetrics.density),(int)(AMBA_IMAGE_WIDTH_HEIGHT * mDisplayMetrics.density));
		view.setScaleType(ScaleType.FIT_XY);
		RelativeLayout RL=new RelativeLayout(this.getContext());		
		RL.setLayoutParams(myLayout);
		// IDs 1 to 6 are the keys used by getView, updateInfo and updateState, so a change here
		// must be matched there.
		view.setId(3);
		RL.addView(view);
		//初始化
		maskView.setId(4);
		RL.addView(maskView);
		
		// Children are drawn in the order they are added: image, then mask, then check, then play
		// icon and labels, so each lies above the ones before it.
		selectMode(RL);	
		
		//时间显示
		TextView timeText = new TextView(this.getContext());
		TextView typeText = new TextView(this.getContext());
		ImageView playImage = new ImageView(this.getContext());
		playImage.setBackgroundResource(R.drawable.selector_play);
		RelativeLayout.LayoutParams layoutPlay = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutPlay.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutPlay.addRule(RelativeLayout.CENTER_VERTICAL);
		RelativeLayout.LayoutParams layout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		RelativeLayout.LayoutParams layouttype = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layouttype.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layouttype.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		playImage.setLayoutParams(layoutPlay);	
		timeText.setTextColor(context.getResources().getColor(R.color.button_text_color));
		timeText.setBackgroundResource(R.drawable.video_time_bg);
		timeText.setLayoutParams(layout);
		timeText.setTextSize(AMBA_TIME_TEXT_SIZE);
		timeText.setGravity(Gravity.CENTER);
		timeText.setId(1);
		
		
		typeText.setTextColor(context.getResources().getColor(R.color.button_text_color));
		typeText.setBackgroundResource(R.drawable.video_time_bg);
		typeText.setLayoutParams(layouttype);
		typeText.setTextSize(AMBA_TIME_TEXT_SIZE);
		typeText.setGravity(Gravity.CENTER);
		typeText.setId(6);
		playImage.setId(5);
		RL.addView(playImage);
		RL.addView(timeText);
		RL.addView(typeText);
		return RL;

	}
	
	/**
	 * 如果选中需要显示对号
	 */
	private void selectMode(RelativeLayout RL){
		ImageView selectImage = new ImageView(this.getContext());
		RelativeLayout.LayoutParams layoutSelect = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutSelect.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutSelect.addRule(RelativeLayout.ALIGN_PARENT_TOP);	
		// Sets the check icon's gap from the top-right corner, using the constants as dp.
		layoutSelect.topMargin = (int)mDisplayMetrics.density * AMBA_SELECT_Y_POS;
		layoutSelect.rightMargin = (int)mDisplayMetrics.density * AMBA_SELECT_X_POS;
		selectImage.setLayoutParams(layoutSelect);
		selectImage.setBackgroundResource(R.drawable.icon_select);
		selectImage.setId(2);
		RL.addView(selectImage);
	}
	
	/**
	 * 更新Video
	 */
	public void updateInfo(View v, Bitmap bitmap, boolean isDownLoad, String videoTime){
		// Both values are needed; if either is null the cell is left unchanged.
		if(videoTime == null || bitmap == null)
			return;
		try{
			HiImageView image = (HiImageView)v.findViewById(3);
			TextView time = (TextView)v.findViewById(1);
	        TextView state = (TextView)v.findViewById(6);
	        image.setImageBitmap(bitmap);		
	        time.setText(videoTime);
	        state.setText(isDownLoad? getContext().getResources().getString(R.string.downloaded):getContext().getResources().getString(R.string.downloaded_no));
		}catch(NullPointerException e){
			Log.d("yunqi_debug", "updateInfo: "+e.getMessage());
		}
	}
	
	/**
	 * 更新Video是否下载状态
	 */
	public void updateState(View v, boolean isDownLoad){
		// Changes only the bottom-left label and leaves the thumbnail and duration as they are.
		try{
			TextView state = (TextView)v.findViewById(6);
	        state.setText(isDownLoad? getContext().getResources().getString(R.string.downloaded):getContext().getResources().getString(R.string.downloaded_no));
		}catch(NullPointerException e){
			Log.d("yunqi_debug", "updateInfo: "+e.getMessage());
		}
	}

	/**
	 * 得到对象个数
	 */	
	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no cells.
		if(mPathConList == null){
			return 0;
		}
		return mPathConList.size();
	}
	
	/**
	* Function:  item_id
	* Parameters: 
	* 		position:索引
	* Return: 返回ID
	*/	
	@Override
	public long getItemId(int position) {
		// An empty list or an out-of-range position gives ID 0 instead of throwing.
		if(mPathConList == null || mPathConList.size() == 0 | mPathConList.size() <= position){
			return 0;
		}
		return mPathConList.get(position).nPathID;
	}

}
