/*
 * Prepares a download of camera files to the local folder in G.localUpdateDataPath. A quality
 * dialog is optional; then each path is switched between .MP4 and .LRV, and the result is checked
 * against files already present. That check fills mNoExistList and mListPath. It then opens either
 * DownloadExceptionActivity, when some files already exist, or DlgForDeleteProcessActivity to run
 * the download. downloadFileDialg and downloadFileDialgUpdate read both lists, so one of the check
 * methods must run first on the same instance. The save and restore methods carry both lists
 * across activity recreation.
 */
package com.selnelor.dv.biz;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callario.xtugo.R;
import com.selnelor.dv.dlg.DlgForDeleteProcessActivity;
import com.selnelor.dv.dlg.DownloadExceptionActivity;
import com.selnelor.dv.ui.config.CameraParmeras;

import java.io.File;
import java.util.ArrayList;

public class HiDownloadFile {
	private final String TAG = HiDownloadFile.class.getSimpleName();
	/**
	 * Paths from the latest check that have no local copy; cleared at the start of each check and
	 * handed on when the option is SKIP_OP.
	 */
	private ArrayList<String> mNoExistList = new ArrayList<String>();
	private ArrayList<HiDefine.PathConnection> mNoExistListPathConnection = new ArrayList<HiDefine.PathConnection>();
	private ArrayList<HiDefine.PathConnection> mListPathPathConnection = new ArrayList<HiDefine.PathConnection>();
	/**
	 * The list passed to the latest check, after its extensions were rewritten; it is the caller's
	 * own list object, not a copy, and it is handed on for any option other than SKIP_OP.
	 */
	private ArrayList<String> mListPath;

	
	public HiDownloadFile () {

	}
	
	/**
	 * Saves both lists so that a recreated activity can still start the download after the result
	 * of the warning screen comes back.
	 */
	public void onSaveInstanceState(Bundle outState) {
		outState.putStringArrayList("mListPath", mListPath);
		outState.putStringArrayList("mNoExistList", mNoExistList);
	}
	
	/**
	 * Overwrites both lists with the saved values; this must run before downloadFileDialg reads
	 * them on the recreated instance.
	 */
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		mListPath = savedInstanceState.getStringArrayList("mListPath");
		mNoExistList = savedInstanceState.getStringArrayList("mNoExistList");
	}

	
	/**
	 * Mode 0 shows the quality dialog. Any other mode skips the dialog and checks the files at
	 * once with isHigh false, so .MP4 paths become .LRV.
	 */
	public void showSizeDialog(final ArrayList<String> listPath, final String SSID, final Activity activity, int mode) {
		if (mode == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			final View view = View.inflate(activity, R.layout.layout_dialog_size, null);
			builder.setView(view);
			builder.setCancelable(true);
			RelativeLayout highLayout = (RelativeLayout) view.findViewById(R.id.high_layout);
			RelativeLayout smallLayout = (RelativeLayout) view.findViewById(R.id.small_layout);
			TextView tv_sure = (TextView) view.findViewById(R.id.tv_sure);
			final RadioButton radioButton = (RadioButton) view.findViewById(R.id.btn_radio1);
			final RadioButton radioButton2 = (RadioButton) view.findViewById(R.id.btn_radio2);
			final AlertDialog builderdialog = builder.create();
			builderdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			
			// The stored preference chooses the first checked button: "Big" checks the high
			// button, and any other value checks the small one.
			if (G.dv.prefer.downloadVideo.equals("Big")) {
				radioButton.setChecked(true);
				radioButton2.setChecked(false);
			}else{
				radioButton.setChecked(false);
				radioButton2.setChecked(true);
			}
			
			// Each row's click checks its own button and unchecks the other, so exactly one button
			// stays checked; confirming reads only the first button.
			highLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					radioButton.setChecked(true);
					radioButton2.setChecked(false);
				}
			});
			
			smallLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					radioButton.setChecked(false);
					radioButton2.setChecked(true);
				}
			});
		
			
			
			tv_sure.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					boolean isHigh = radioButton.isChecked();
					
					if (isHigh) {
						G.dv.prefer.downloadVideo = "Big";
					} else {
						G.dv.prefer.downloadVideo = "Small";
					}
					// The choice is stored before the check runs, so the next dialog opens on the
					// same option.
					DV.setDownloadViewSize(activity, G.dv.prefer.downloadVideo);
					downloadExceptionDlg(listPath, SSID, activity, isHigh);
					builderdialog.dismiss();
				}
			});;
			
			builderdialog.show();
			
		}else {
			downloadExceptionDlg(listPath, SSID, activity, false);
		}
	}
	
	
	//update
	public void showSizeDialogUpdate(final ArrayList<String> listPath, final String SSID, final Activity activity, int mode, final ArrayList<Long> listSize) {
		// Same dialog as showSizeDialog, but confirming calls the update check with listSize. When
		// G.dv.isDrive is set, only the high option can be chosen.
		if (mode == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			final View view = View.inflate(activity, R.layout.layout_dialog_size, null);
			builder.setView(view);
			builder.setCancelable(true);
			RelativeLayout highLayout = (RelativeLayout) view.findViewById(R.id.high_layout);
			RelativeLayout smallLayout = (RelativeLayout) view.findViewById(R.id.small_layout);
			TextView tv_sure = (TextView) view.findViewById(R.id.tv_sure);
			final RadioButton radioButton = (RadioButton) view.findViewById(R.id.btn_radio1);
			final RadioButton radioButton2 = (RadioButton) view.findViewById(R.id.btn_radio2);
			final AlertDialog builderdialog = builder.create();
			builderdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			
			if (G.dv.prefer.downloadVideo.equals("Big")) {
				radioButton.setChecked(true);
				radioButton2.setChecked(false);
			}else{
				radioButton.setChecked(false);
				radioButton2.setChecked(true);
			}
			
			highLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					radioButton.setChecked(true);
					radioButton2.setChecked(false);
				}
			});
			
			try {
				// With the small row hidden and the high button forced on, confirming always
				// stores "Big" and passes isHigh true.
				if (G.dv.isDrive) {
					
						smallLayout.setVisibility(View.GONE);
						radioButton.setChecked(true);
						radioButton2.setChecked(false);
					
				}
			} catch (StringIndexOutOfBoundsException e) {
				e.printStackTrace();
			}
			
			smallLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					radioButton.setChecked(false);
					radioButton2.setChecked(true);
				}
			});
		
			
			
			tv_sure.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					boolean isHigh = radioButton.isChecked();
					
					if (isHigh) {
						G.dv.prefer.downloadVideo = "Big";
					} else {
						G.dv.prefer.downloadVideo = "Small";
					}
					DV.setDownloadViewSize(activity, G.dv.prefer.downloadVideo);
					downloadExceptionDlgUpdate(listPath, SSID, activity, isHigh, listSize);
					builderdialog.dismiss();
				}
			});;
			
			builderdialog.show();
			
		}else {
			downloadExceptionDlgUpdate(listPath, SSID, activity, false, listSize);
		}
	}
	
	
	
	public void downloadExceptionDlg(ArrayList<String> listPath, String SSID, Activity activity, boolean isHigh) {
		// Without a local folder the method returns quietly: no list is built and no screen opens.
		if (G.localUpdateDataPath == null) {
			return;
		}
		// Clearing first keeps missing paths from an earlier call out of this result.
		mNoExistList.clear();
		String strLocalPath = G.localUpdateDataPath.getAbsolutePath() + "/";
		
		// A failed mkdirs is only logged; every later exists() check then finds nothing, so all
		// files count as missing.
		File dir = new File(strLocalPath);
		if (!dir.exists()) {
			if (!dir.mkdirs()) {
				Log.d("5213213",dir.getAbsolutePath() + " mkdirs() failed");
			}else {
				Log.d("5213213",dir.getAbsolutePath() + " mkdirs() sucessful");
			}
		}else {
			Log.d("5213213",dir.getAbsolutePath() + " 文件夹已存在");
		}
		
		
		
		for (int i = 0; i < listPath.size(); i++) {
			Log.d("5213213", "listPath:  -----------原本地址为   " + listPath.get(i) + "\n");
		}
		
		// The rewrite happens in place, so the caller's list changes too. Low quality turns
		// "x/A.MP4" into "x/A.LRV"; high quality turns it back.
		if (!isHigh) {
			for (int i = 0; i < listPath.size(); i++) {
				if (listPath.get(i).endsWith(".MP4")) {
					listPath.set(i, listPath.get(i).replace(".MP4", ".LRV"));
					Log.d("5213213", "replace:  -----------标清----------   替换地址为   " + listPath.get(i));
				}else {
					Log.d("5213213", "replace: --------标清-------   没有 替换地址   " + listPath.get(i));
				}
			}
		}else {
			for (int i = 0; i < listPath.size(); i++) {
				if (listPath.get(i).endsWith(".LRV")) {
					listPath.set(i, listPath.get(i).replace(".LRV", ".MP4"));
					Log.d("5213213", "replace:  ---------高清------------   替换地址为   " + listPath.get(i));
				}else {
					Log.d("5213213", "replace: ---------高清------   没有 替换地址   " + listPath.get(i));
				}
			}
		}
		
		
		// Counts the entries that already have a local copy; each entry adds either to this count
		// or to mNoExistList.
		int sameFile = 0;
		for (int i = 0; i < listPath.size(); i++) {
			
			//得到url的最后一个url
			int index = listPath.get(i).lastIndexOf("/");
			String fileName = listPath.get(i).substring(index + 1);
			File file = new File(strLocalPath + fileName);
			File fileS = null;
			// An .LRV entry is looked up locally under its name with "s.MP4" in place of ".LRV",
			// so "A.LRV" is checked as "As.MP4". Every other entry is checked under its own file
			// name.
			if (fileName.endsWith("LRV")) {
				fileName = fileName.replace(".LRV", "s.MP4");
				fileS = new File(strLocalPath + fileName);
			}
			if (fileS != null) {
				if (!fileS.exists()) {
					mNoExistList.add(listPath.get(i));
				}else {
					sameFile ++;
				}
			}else {
				if (!file.exists()) {
					mNoExistList.add(listPath.get(i));
				}else {
					sameFile ++;
				}
			}
		}
		mListPath = listPath;
		
		// If even one file exists, the warning screen gets the count under request code 0, and the
		// download waits for the caller's handling of its result. Otherwise every path in
		// mListPath is downloaded with RELOAD_OP.
		if (sameFile > 0) { //进入已经存在文件夹提醒
			Log.d("5213213", "downloadExceptionDlg:  ---------------------   进入已存在提醒");
			Intent intent = new Intent(activity, DownloadExceptionActivity.class);
			intent.putExtra("SameFileCount", sameFile);
			activity.startActivityForResult(intent, 0);
		}else { //不存在，进入下载创 建下载 对话框
			downloadFileDialg(activity, SSID, HiDefine.RELOAD_OP); 
		}
	}
	
	
	
	//update
	public void downloadExceptionDlgUpdate(ArrayList<String> listPath, String SSID, Activity activity, boolean isHigh, ArrayList<Long> listSize) {
		// Same flow as downloadExceptionDlg. It also records isHigh in CameraParmeras.IsHeigh, even
		// when it then returns early, and passes listSize and isHigh on.
		CameraParmeras.IsHeigh = isHigh;
		// The flag has already been set at this point, so an early return still leaves
		// CameraParmeras.IsHeigh updated.
		if (G.localUpdateDataPath == null) {
			return;
		}
		mNoExistList.clear();
		String strLocalPath = G.localUpdateDataPath.getAbsolutePath() + "/";
		
		File dir = new File(strLocalPath);
		if (!dir.exists()) {
			if (!dir.mkdirs()) {
				Log.d("5213213",dir.getAbsolutePath() + " mkdirs() failed");
			}else {
				Log.d("5213213",dir.getAbsolutePath() + " mkdirs() sucessful");
			}
		}else {
			Log.d("5213213",dir.getAbsolutePath() + " 文件夹已存在");
		}
		
		
		
		for (int i = 0; i < listPath.size(); i++) {
			Log.d("5213213", "listPath:  -----------原本地址为   " + listPath.get(i) + "\n");
		}
		
		if (!isHigh) {
			for (int i = 0; i < listPath.size(); i++) {
				if (listPath.get(i).endsWith(".MP4")) {
					listPath.set(i, listPath.get(i).replace(".MP4", ".LRV"));
					Log.d("5213213", "replace:  -----------标清----------   替换地址为   " + listPath.get(i));
				}else {
					Log.d("5213213", "replace: --------标清-------   没有 替换地址   " + listPath.get(i));
				}
			}
		}else {
			for (int i = 0; i < listPath.size(); i++) {
				if (listPath.get(i).endsWith(".LRV")) {
					listPath.set(i, listPath.get(i).replace(".LRV", ".MP4"));
					Log.d("5213213", "replace:  ---------高清------------   替换地址为   " + listPath.get(i));
				}else {
					Log.d("5213213", "replace: ---------高清------   没有 替换地址   " + listPath.get(i));
				}
			}
		}
		
		
		int sameFile = 0;
		for (int i = 0; i < listPath.size(); i++) {
			
			//得到url的最后一个url
			int index = listPath.get(i).lastIndexOf("/");
			String fileName = listPath.get(i).substring(index + 1);
			File file = new File(strLocalPath + fileName);
			File fileS = null;
			// Same local-name rule as downloadExceptionDlg: .LRV entries are checked as the
			// matching "s.MP4" file.
			if (fileName.endsWith("LRV")) {
				fileName = fileName.replace(".LRV", "s.MP4");
				fileS = new File(strLocalPath + fileName);
			}
			if (fileS != null) {
				if (!fileS.exists()) {
					mNoExistList.add(listPath.get(i));
				}else {
					sameFile ++;
				}
			}else {
				if (!file.exists()) {
					mNoExistList.add(listPath.get(i));
				}else {
					sameFile ++;
				}
			}
		}
		mListPath = listPath;
		
		if (sameFile > 0) { //进入已经存在文件夹提醒
			Log.d("5213213", "downloadExceptionDlg:  ---------------------   进入已存在提醒");
			Intent intent = new Intent(activity, DownloadExceptionActivity.class);
			intent.putExtra("SameFileCount", sameFile);
			activity.startActivityForResult(intent, 0);
		}else { //不存在，进入下载创 建下载 对话框
			// No existing files: the download starts for the whole list, and the sizes and quality
			// go to the progress screen.
			downloadFileDialgUpdate(activity, SSID, HiDefine.RELOAD_OP, listSize, isHigh); 
		}
	}
	
	
	
	

	
	/** 
	 * @param option
	 * <p> -------1下载， 3下载不存在文件</p>
	 * */
	public void downloadFileDialg(Activity activity, String SSID,int option) {
		Log.d("453412311", "downloadFileDialg:  -----------------  hahahahha");
		// The path list reaches the progress screen through the ActionCamApp application object,
		// not the intent. Only the option and the SSID travel as extras.
		Intent intent = new Intent(activity, DlgForDeleteProcessActivity.class);
		// SKIP_OP downloads only the files that had no local copy, and it starts nothing if every
		// file existed. Any other option downloads the full list from the last check.
		if (option == HiDefine.SKIP_OP) {
			if (mNoExistList.size() == 0) {
				Log.d("453412311", "downloadFileDialg:  ----------------   " + (mNoExistList.size() == 0));
				return;
			}
			Log.d("453412311", "downloadFileDialg:  ---------1-----------   " + mNoExistList.size());
			
			((ActionCamApp)activity.getApplication()).setPathList(mNoExistList);
			
		}else {
			Log.d("453412311", "downloadFileDialg:  ----------2----------   " + mListPath.size());
			((ActionCamApp)activity.getApplication()).setPathList(mListPath);
		}
		
		// The same request code 0 as the warning screen, so the caller tells the two results apart
		// by its own handling.
		intent.putExtra("progressType", HiDefine.PROGRESS_DOWNLOAD);
		intent.putExtra("option", option);
		intent.putExtra("SSID", SSID);
		activity.startActivityForResult(intent, 0);
	}
	
	
	
	
	/** 
	 * @param option
	 * <p> -------1下载， 3下载不存在文件</p>
	 * */
	public void downloadFileDialgUpdate(Activity activity, String SSID,int option, ArrayList<Long> listSize, boolean isHigh) {
		// Works like downloadFileDialg, but also sends the quality flag as the "IsHeigh" extra.
		Log.d("453412311", "downloadFileDialg:  -----------------  hahahahha: " + isHigh);
		Intent intent = new Intent(activity, DlgForDeleteProcessActivity.class);
		// If mNoExistList is empty, this returns before the progress screen starts.
		if (option == HiDefine.SKIP_OP) {
			if (mNoExistList.size() == 0) {
				Log.d("453412311", "downloadFileDialg:  ----------------   " + (mNoExistList.size() == 0));
				return;
			}
			Log.d("453412311", "downloadFileDialg:  ---------1-----------   " + mNoExistList.size());
			
			((ActionCamApp)activity.getApplication()).setPathList(mNoExistList);
			
		}else {
			Log.d("453412311", "downloadFileDialg:  ----------2----------   " + mListPath.size());
			((ActionCamApp)activity.getApplication()).setPathList(mListPath);
		}
		
		intent.putExtra("progressType", HiDefine.PROGRESS_DOWNLOAD);
		intent.putExtra("option", option);
		intent.putExtra("SSID", SSID);
		intent.putExtra("IsHeigh", isHigh);
		activity.startActivityForResult(intent, 0);
	}

}
