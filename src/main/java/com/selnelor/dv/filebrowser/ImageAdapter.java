/*
 * Shows a list of PathConnection entries as square thumbnail cells built in code, each with a
 * picture view, selection mask and icon, a centred play icon and two small text labels. getView
 * fills a cell from the entry at its position: it shows the play icon and time label only for
 * non-picture names, reflects the entry's bSelect flag, and stores the local .THM path on the
 * picture view. startTask runs a LoadImageTask that fetches the entry's .THM thumbnail over HTTP
 * into local storage when it is absent, then posts to a handler that has ImageLoader decode it
 * into the cell. Reads and swaps of the shared list are guarded by HiDefine.mFileListLock.
 * setFileList cancels pending tasks before swapping the list.
 */
package com.selnelor.dv.filebrowser;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callario.xtugo.R;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.biz.GetLocalPath;
import com.selnelor.dv.biz.HiDefine;
import com.selnelor.dv.filebrowser.obj.MediaModel;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** 
* @ClassName: ImageAdapter 
* @Description: adapter for thumbnails loaded by ImageLoader
*  
*/
public class ImageAdapter extends ArrayAdapter<HiDefine.PathConnection>{
		
	private static final String TAG = "ImageAdapter";
	
	//picture or video file list
	private List<HiDefine.PathConnection> mPathConList = null;
	

	/**
	 * Margins and cell side are in dp and are scaled by display density where used; the time text
	 * size is passed to setTextSize, which treats it as sp.
	 */
	private static final int SELECT_X_POS = 2;
	private static final int SELECT_Y_POS = 2;
	private static final int IMAGE_WIDTH_HEIGHT = 85;
	private static final int TIME_TEXT_SIZE = 7;//unit  sp


	/**
	 * Replaced in the constructor by the context's own display metrics, so the initial empty
	 * instance is never read for sizes.
	 */
	private DisplayMetrics mDispalyMetrix = new DisplayMetrics();
	private Context mContext;
	private ImageLoader imgLoader;
	/**
	 * Tasks add themselves in their constructor and leave in onPostExecute; AsyncTask does not
	 * call onPostExecute for a cancelled task, so cancelled ones are dropped only by
	 * cancelAllTasks clearing the set.
	 */
	private Set<LoadImageTask> taskCollection = null;
	private GetLocalPath mGetLocalPath;
	/**
	 * When true, getView blanks a cell's bitmap, cached entry and labels before refilling it,
	 * except at position 0.
	 */
	private boolean bClearShow = true;
	/** 
	* @param context
	* @param textViewResourceId
	* @param webList list of picture file name 
	*/ 
	public ImageAdapter(Context context, int textViewResourceId,
			List<HiDefine.PathConnection> webList) {
		// The list goes to ArrayAdapter and into mPathConList; getView, getCount and getItemId
		// read only mPathConList, so later swaps through setFileList take effect without touching
		// the superclass copy.
		super(context, textViewResourceId, webList);
		mPathConList=webList;
		mDispalyMetrix = context.getResources().getDisplayMetrics();
		mContext=context;
		imgLoader = new ImageLoader();		
		mGetLocalPath = new GetLocalPath(context);
		taskCollection = new HashSet<LoadImageTask>();
	}
	
	/**
	 * Pending downloads are cancelled first, so no task started for the old list keeps loading
	 * into cells after the new list is in place.
	 */
	public void setFileList(List<HiDefine.PathConnection> imgList)
	{
		cancelAllTasks();
		synchronized (HiDefine.mFileListLock) 
		{
			mPathConList = imgList;	
		}
	}
	
	public void release() {
		imgLoader.release();
	}

	/**
	 * Builds or reuses a cell, then sets its labels, icons and tags from the entry at position; no
	 * bitmap is loaded here, that is left to startTask.
	 */
	@Override
	public View getView(int position, View convertView,
			ViewGroup parent) {
		
		MediaModel mediaModel = null;
		View view =  convertView;
		
		if (view == null) {
			view = addImage();
		}
		
        HiDefine.PathConnection connection = null;
        // The entry is read under the lock; if the list is null or too short, the view is returned
        // as built or recycled, without being updated.
        synchronized (HiDefine.mFileListLock) {
        	if(mPathConList==null || mPathConList.size() <= position)
        		return view;
        	connection = mPathConList.get(position);
        	mediaModel = connection.mediaModel;
        }       
        String mFilePath = connection.strPath;
		
		TextView videoTimeText = (TextView) view.findViewById(HiDefine.VIDEO_TIME_TEXT_ID);
		View PlayIcon = view.findViewById(HiDefine.PLAY_ICON_ID);
		View selectIcon = view.findViewById(HiDefine.SELECT_STATUS_IMG_ID);
		View mImageMask = view.findViewById(HiDefine.SELECT_MASK_LAYER_ID);
		
		HiImageView mSmallImage = (HiImageView) view.findViewById(HiDefine.SHOW_PICTURE_IMG_ID);
		TextView downloadStateText = (TextView) view.findViewById(6);
		
		// The last four characters are taken as the extension: "DCIM/A0001.MP4" becomes
		// "DCIM/A0001.THM". A path shorter than four characters would throw.
		String mThmName = mFilePath.substring(0, mFilePath.length() - 4) + ".THM";
		Log.d(TAG, "getView: "+ mThmName);
	    // The local path of the thumbnail is kept on the picture view under the image_url key, and
	    // the media model on the download-state label under image_infor, when the entry has one.
	    mSmallImage.setTag(R.string.image_url,mGetLocalPath.getImagePath(mThmName));
	    if(mediaModel !=null)
		{
	    	Log.d("6665656566666", "getView:  -----------------   把 media 传输到 imageloader  "+position);
	    	downloadStateText.setTag(R.string.image_infor,mediaModel);
		}
        
        // Position 0 is never blanked here, even with bClearShow set.
        if(bClearShow && position>0){
        	mSmallImage.setImageBitmap(null);
        	imgLoader.removeBitmapMemoryCache(mFilePath);
        	videoTimeText.setText("");
        	downloadStateText.setText("");
        }
        
        //time text and play icon only for non-picture files
        if(!mFilePath.endsWith(".JPG") && !mFilePath.toLowerCase().endsWith("dng"))
        {
        	// Reached for any name not ending in uppercase ".JPG" and not ending in "dng" in any
        	// case, so "a.jpg" in lowercase is shown with the play icon and time label.
        	videoTimeText.setVisibility(View.VISIBLE);
        	PlayIcon.setVisibility(View.VISIBLE);
        }
        else{
        	videoTimeText.setVisibility(View.GONE);
        	PlayIcon.setVisibility(View.GONE);
        }
        // The mask and the select icon are shown or hidden together from the entry's bSelect flag.
        if(connection.bSelect)
        {
        	selectIcon.setVisibility(View.VISIBLE);
        	mImageMask.setVisibility(View.VISIBLE);
        }
        else{
        	selectIcon.setVisibility(View.GONE);
        	mImageMask.setVisibility(View.GONE);
        }
        
        // The full source path is stored on the cell so code holding only the view can tell which
        // file it shows.
        view.setTag(R.string.origin_file, mFilePath);
		return view;
	}

	/**
	 * Reads the list size without taking mFileListLock, unlike getView and getItemId.
	 */
	@Override
	public int getCount() {
		
		if(mPathConList == null)
			return 0;
		
		return mPathConList.size();
	}

	/**
	 * Returns the entry's nPathID, or 0 when the list is null or position is past its end.
	 */
	@Override
	public long getItemId(int position) {
		
		synchronized (HiDefine.mFileListLock) 
		{
			if(mPathConList !=null && mPathConList.size() > position)
				return mPathConList.get(position).nPathID;
		}
		return 0;
	}

    /** 
    * @Description: add image and button layout
    */ 
	private View addImage() {
		// Cell side is 85 dp converted to pixels, e.g. density 2.0 gives 170 by 170 pixels; the
		// same params object is shared by the picture and mask views.
		LinearLayout.LayoutParams mImagePicLayout =  new LinearLayout.LayoutParams( (int) (IMAGE_WIDTH_HEIGHT * mDispalyMetrix.density),  
				   														    (int) (IMAGE_WIDTH_HEIGHT * mDispalyMetrix.density));
		HiImageView mSmallImage = new HiImageView(getContext());
		ImageView mImageMask = new ImageView(getContext());
		mSmallImage.setLayoutParams(mImagePicLayout);
		mImageMask.setLayoutParams(mImagePicLayout);
				
		mSmallImage.setBackgroundResource(R.drawable.pic_default_img);
		mImageMask.setBackgroundResource(R.drawable.mask_layer);
		mSmallImage.setPadding(1, 1, 1, 1);
		mSmallImage.setScaleType(ImageView.ScaleType.FIT_XY);
		
		RelativeLayout mRl = new RelativeLayout(getContext());
		mRl.setLayoutParams(new AbsListView.LayoutParams(
				(int) (IMAGE_WIDTH_HEIGHT * mDispalyMetrix.density),
				(int) (IMAGE_WIDTH_HEIGHT * mDispalyMetrix.density)));

		// Each child gets a fixed id so getView can find it with findViewById; children added
		// later are drawn above earlier ones, so the mask, select icon, play icon and labels sit
		// over the picture.
		mSmallImage.setId(HiDefine.SHOW_PICTURE_IMG_ID);
		mRl.addView(mSmallImage);
		
		ImageView selectIcon = new ImageView(getContext());
		RelativeLayout.LayoutParams selectIconLayout = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		selectIconLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		selectIconLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// The cast applies to density before multiplying, so density 1.5 truncates to 1 and the
		// margin is 2 pixels rather than 3.
		selectIconLayout.topMargin = (int) mDispalyMetrix.density
				* SELECT_Y_POS;
		selectIconLayout.rightMargin = (int) mDispalyMetrix.density
				* SELECT_X_POS;
		selectIcon.setLayoutParams(selectIconLayout);
		selectIcon.setBackgroundResource(R.drawable.icon_select);
		
		mImageMask.setId(HiDefine.SELECT_MASK_LAYER_ID);
		mRl.addView(mImageMask);
		
		selectIcon.setId(HiDefine.SELECT_STATUS_IMG_ID);
		mRl.addView(selectIcon);
		ImageView Play = new ImageView(getContext());
		Play.setId(HiDefine.PLAY_ICON_ID);
		TextView videoTimeView = new TextView(getContext());
        
		TextView downloadStateView = new TextView(getContext());
		
		
		Play.setBackgroundResource(R.drawable.selector_play);
		
		RelativeLayout.LayoutParams PlayLayoutPL = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		PlayLayoutPL.addRule(RelativeLayout.CENTER_HORIZONTAL);//to central
		PlayLayoutPL.addRule(RelativeLayout.CENTER_VERTICAL);//to central
		
		RelativeLayout.LayoutParams videoTimeLayout = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		videoTimeLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		videoTimeLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		RelativeLayout.LayoutParams downloadStateLayout = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		downloadStateLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		downloadStateLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		Play.setLayoutParams(PlayLayoutPL);
		
		videoTimeView.setTextColor(mContext.getResources().getColor(R.color.button_text_color));
		videoTimeView.setBackgroundResource(R.drawable.video_time_bg);
		videoTimeView.setLayoutParams(videoTimeLayout);
		videoTimeView.setTextSize(TIME_TEXT_SIZE);
		videoTimeView.setGravity(Gravity.CENTER);
		videoTimeView.setId(HiDefine.VIDEO_TIME_TEXT_ID);
		
		downloadStateView.setTextColor(mContext.getResources().getColor(R.color.button_text_color));
		downloadStateView.setBackgroundResource(R.drawable.video_time_bg);
		downloadStateView.setLayoutParams(downloadStateLayout);
		downloadStateView.setTextSize(TIME_TEXT_SIZE);
		downloadStateView.setGravity(Gravity.CENTER);
		// Id 6 is the value getView uses to find this label.
		downloadStateView.setId(6);
		
		
		mRl.addView(Play);
		mRl.addView(videoTimeView);
		mRl.addView(downloadStateView);
		
		return mRl;
	}
	
	/**
	 * Starts a background thumbnail load for the entry at pos into the given cell; nothing runs
	 * when the list is null or pos is out of range.
	 */
	public void startTask(View view,int pos)
	{	
		// The constructor registers the task in taskCollection even when execute is then skipped.
		LoadImageTask loadImageTask = new LoadImageTask(view);
		try {
			synchronized (HiDefine.mFileListLock) 
			{
				if(mPathConList==null) return ;
				if(mPathConList.size() > pos)
					loadImageTask.execute(mPathConList.get(pos).strPath);
			}
		} catch (IllegalStateException e) {
			// AsyncTask.execute throws IllegalStateException for a task already run or running; it
			// is logged and the cell stays without a loaded thumbnail.
			e.printStackTrace();
            Log.d(TAG, "IllegalStateException");
		}
	}
	
	/**
	 * Changes the blanking mode and calls notifyDataSetChanged so the visible cells are rebuilt
	 * under the new mode; setClearShowNotFresh changes it without a redraw.
	 */
	public void setClearShow(boolean set){
		bClearShow = set;
		if (null != mPathConList) {

			// Only logs each path; the list is read here without the lock.
			for (int j = 0; j < mPathConList.size(); j++) {
				Log.d("453412311111",
						"setClearShow:  ----------------------    "+ mPathConList.get(j).strPath);
			}
		}
		notifyDataSetChanged();
	}
	
	public void updateSSID()
	{
		mGetLocalPath.setClearSSID();
	}
	
	public void setClearShowNotFresh(boolean set){
		bClearShow = set;
	}

	/**
	 * Drops each given path from ImageLoader's memory cache; a null list does nothing.
	 */
	public void removeBitmap(List<String> file){
        if(null == file){
        	return;
        }
        for(int i = 0; i < file.size(); i++){
        	imgLoader.removeBitmapMemoryCache(file.get(i));
        }

	}

	/**
	 * Removes cached bitmaps for up to nQuantity entries from start, clipped to the list end.
	 */
	public void clearAllBitmap(int start, int nQuantity)
	{
		synchronized (HiDefine.mFileListLock)
		{
			if(mPathConList==null) return;
			if(start<0 || start>= mPathConList.size()) return;
			// E.g. start 10, nQuantity 20 and 25 entries give end 30, clipped to 25, so entries 10
			// to 24 are cleared; a start outside the list clears nothing.
			int end = start+nQuantity;
			if(end > mPathConList.size()) 
				end=mPathConList.size();
				
			for (int j = start; j < end; j++) {
				Log.d("453412311111",
						"clearAllBitmap: ---------bitmap----------------    "+ mPathConList.get(j).strPath);
				imgLoader.removeBitmapMemoryCache(mPathConList.get(j).strPath);
			}
		}
	}

	/** 
	* @ClassName: LoadImageTask 
	*/ 
	private class LoadImageTask extends AsyncTask<String, Void, Void> {
		/**
		 * The cell this task fills; it is passed to ImageLoader as a RelativeLayout, which
		 * addImage guarantees for cells it built.
		 */
		private View mVShowlayout;
		
		public LoadImageTask(View view) {
			taskCollection.add(this);	
			mVShowlayout = view;	
		}
		
		/**
		 * Created with the no-argument Handler constructor, so messages are handled on the looper
		 * of the thread that built the task; the decode reads the cell, not message.obj.
		 */
		private Handler decodeImghan = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				imgLoader.decodeSampledBitmapFromResource(mContext.getResources(),
						(RelativeLayout) mVShowlayout);
			}

		};

		@Override
		protected Void doInBackground(String... params) {

			// Requests the .THM sibling of the source path, using the same four-character cut as
			// getView.
			downloadImage(params[0].substring(0, params[0].length() - 4) + ".THM");

			return null;

		}

		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);
			// Frees the task's slot once it finishes without being cancelled.
			taskCollection.remove(this);

		}
		

		/**
		 * Downloads the thumbnail into a temporary file and renames it to the local path,
		 * then asks the handler to decode it.
		 */
		private void downloadImage(String aImageUrl) {
			
			
			// Without mounted external storage nothing is downloaded and no decode is posted.
			if (!Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())) {
				Log.d(TAG, "has no sdcard");
				return;
			}

			// The same mapping getView stored on the picture view, so the decode finds the file
			// written here.
			String filePath = mGetLocalPath.getImagePath(aImageUrl);
			if (filePath == null) {
				Log.d(TAG, "LocalFileName is null");
				return;
			}
			
			File file = new File(filePath);	
			// A download happens only when the local copy is missing and the URL contains the
			// device download path; otherwise the decode is posted straight away.
			if (!file.exists() && aImageUrl.contains(G.dv.getDownloadPath())) {
	
				BufferedInputStream bufIn = null;
				BufferedOutputStream bufOut = null;
				// Starts as the final file so it is never null in the cleanup below, and is
				// switched to the ".TMP" path once the connection is open.
				File TmpFile = file;
				boolean bFailed = false;
				
				HttpURLConnection conn = null;
				try {
					Log.d(TAG, aImageUrl);
					conn = (HttpURLConnection) new URL(aImageUrl)
							.openConnection();
					conn.setConnectTimeout(HiDefine.DOWNLOAD_CONNECT_TIMEOUT);
					conn.setReadTimeout(HiDefine.DOWNLOAD_READ_TIMEOUT);// 读数据超时
					conn.setDoInput(true);
					conn.setDoOutput(false);
					conn.setUseCaches(false);
					bufIn = new BufferedInputStream(conn.getInputStream());
					// Writing to a ".TMP" sibling keeps a half-written file from sitting under the
					// final name.
					TmpFile = new File(filePath + ".TMP");
					bufOut = new BufferedOutputStream(new FileOutputStream(
							TmpFile));

					byte[] buf = new byte[1024];
					// 得到文件总大小
					int nFileLenght = conn.getContentLength();
					Log.d(TAG, "nFileLenght:" + nFileLenght);
					// 每次循环读一次，写一次
					int nLenght;
					// Cancellation is checked after each chunk of up to 1024 bytes is written and
					// flushed, so cancel(true) stops the copy within one chunk.
					while ((nLenght = bufIn.read(buf)) != -1) {
						bufOut.write(buf, 0, nLenght);
						// 刷新缓冲
						bufOut.flush();
						if (this.isCancelled()){
							Log.d(TAG,"isCancelled");
							break;
						}
	
					}
					bufIn.close();
					bufOut.close();
	
				} catch (Exception e) {
					e.printStackTrace();
					bFailed = true;
				} finally {
					try {
						
						if (bufIn != null) {
							bufIn.close();
						}
						if (bufOut != null) {
							bufOut.close();
						}
						if (conn != null)
							conn.disconnect();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
				// A cancelled or failed download leaves no temp file behind and posts no decode.
				if (this.isCancelled() || bFailed) {
					if (TmpFile.exists()) {
						if (!TmpFile.delete())
							Log.d(TAG, TmpFile.getAbsolutePath()
									+ " delete() failed");
					}

					return;
				}

				// A failed rename is only logged; the decode is still posted for the final path.
				if (!TmpFile.renameTo(new File(filePath)))
					Log.d(TAG, TmpFile.getAbsolutePath() + " renameTo() failed");

				Message message = decodeImghan.obtainMessage();
				message.obj = filePath;
				decodeImghan.sendMessage(message);
			}
			else	
			{
				// Also reached when the file is missing but the URL lacks the download path.
				Message message = decodeImghan.obtainMessage();
				message.obj = filePath;
				decodeImghan.sendMessage(message);
				Log.d(TAG, filePath + " is exists");	
			}
		}
	}
	
	/**
	 * Cancels every registered task with interruption, empties the set, then has ImageLoader drop
	 * its pending decode data.
	 */
	public void cancelAllTasks() {
		if (taskCollection != null) {
			for (LoadImageTask task : taskCollection) {
				task.cancel(true);
			}
			taskCollection.clear();
		}
		imgLoader.clearDecodeData();
	}	
}
