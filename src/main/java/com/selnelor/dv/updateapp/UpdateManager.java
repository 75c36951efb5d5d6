/*
 * Checks whether a newer build of the app is published by scraping an app-store detail page, with
 * a second page as fallback. It offers the download, saves the package to local storage and passes
 * it to the system installer once its package name and signatures match the running app. Network
 * work runs on a private HandlerThread. checkUpdate queues CHECK_UPDATE, the worker runs
 * onlineCheckAppVersion, and results come back as messages to mHandler, which drives
 * showLoadingDialog on the UI thread. The OK button queues DOWNLOAD_START, which streams the file
 * and reports progress the same way. Both handlers and the read loops check the shared flag
 * cancelUpdate, so dismissing the dialog or calling stopUpdateApp halts pending work, while
 * isStartInstall and isShowCheck decide whether the dismiss listener or stopUpdateApp starts the
 * install.
 */
package com.selnelor.dv.updateapp;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callario.xtugo.R;
import com.selnelor.dv.biz.HiWifiManager;
import com.selnelor.dv.biz.Utility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

/***************************** 
 * 类名：UpdateManager
 * 功能说明：自动升级程序的
 *****************************/ 
public class UpdateManager implements View.OnClickListener{
	// 错误码
	private final int FAILURE = -1;
	/**
	 * SUCCESS and FAILURE travel in arg1 of a CHECK_UPDATE_FINISH message. The cancel button also
	 * passes FAILURE as a status, which matches no case in showLoadingDialog, so only the hide
	 * step runs.
	 */
	private final int SUCCESS = 0;
	//------handler消息
	private final int DOWNLOAD_START = 0;
	/**
	 * These codes serve as message `what` values for both handlers and as the status argument of
	 * showLoadingDialog. DOWNLOAD_START shares the value 0 with SUCCESS, but the two are only ever
	 * read from different fields.
	 */
	private final int DOWNLOAD_PERCENT = 1;
	private final int DOWNLOAD_FINISH = 2;
	private final int DOWNLOAD_FAIL = 3;
	private final int CHECK_UPDATE = 4;
	private final int CHECK_UPDATE_FINISH = 5;
	private final int CHECK_UPDATE_FAIL = 6;

    /**
     * Notifies the caller that the update flow has ended, either because the dialog was dismissed
     * or because a silent check failed.
     */
    public interface IAppUpdateDialogDismissListener {
        public void dialogDismissListener();
    }
	
	private static String TAG = "UpdateManager";
	
	private Context mContext;
	//版本信息
	private static final String ONLINE_360_GET_APP_INFO_URL = "http://zhushou.360.cn/detail/index/soft_id/2716804";
	/**
	 * Pages scraped for the download address. The second page is fetched only when the first
	 * yields a null or empty address.
	 */
	private static final String ONLINE_BAIDU_GET_APP_INFO_URL = "http://shouji.baidu.com/soft/item?docid=7566824";
	//版本关键字及文件保存名称
    private static final String ONLINE_360_GET_VERSION_KEY = "downloadUrl";
    /**
     * Marker searched for inside the second page's tags; the double quotes in it are stripped
     * later, before the attributes are split.
     */
    private static final String ONLINE_BAIDU_GET_VERSION_KEY = "data_package=\"com.callario.xtugo\"";
    /**
     * Base of the saved file name. For example, an online version of 25 gives the name
     * ActionCameraDLNA_25.apk.
     */
    private static final String APK_ORIGINA_NAME = "ActionCameraDLNA";
    /**
     * Set by onlineCheckAppVersion; onlineDownloadApk and installApk both build the file path from
     * it, so a check must run before either of them.
     */
    private String apkName;
    /**
     * Stays null until a check finds an address. The 800 ms silent-check timer reads it to tell
     * whether the check has produced a result, and it is reset to null after an install or a stop.
     */
    private String apkDownloadUrl;
    //保存路径
    private String mSavePath; 
	//显示dialog
    private Dialog mLoadingDialog;
    private TextView txtDialogUpdateMessage;
    private RelativeLayout relDownloadPercent;
    private TextView txtDialogUpdatePercent;
    private Button btnDialogCancel;
    private Button btnDialogOK;
    //dialog的视图
    private View vUpdateAppDialog;
    
    private NetworkInfo info;
    private ConnectivityManager mConnectivity;
    //设置是否取消自动升级程序
	private boolean cancelUpdate = false;
	/**
	 * When false, the check runs silently: the "checking" and "no update" states are never shown,
	 * and only an update offer opens the dialog.
	 */
	private boolean isShowCheck = false;
    
    //下载进度
	private int progress;
	
	//异步线程
    private String APP_UPDATE_THREAD = "app_update_thread";
	private HandlerThread appUpdateThread;
	/**
	 * Created by startAppUpdateHandler; runs the page scraping and the download away from the UI
	 * thread.
	 */
	private Handler appUpdateHandler;
	
	//是否可以调起安装程序
	private boolean isStartInstall = false;
	
	private IAppUpdateDialogDismissListener dialogDismissListener;
    
    /**
     * The no-argument Handler binds to the looper of the thread that builds this object, so
     * UpdateManager must be constructed on the UI thread for the dialog updates to work.
     */
    @SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			
			// Once the flow is cancelled, every result is dropped, so a late worker message cannot
			// reopen or change the dialog.
			if(cancelUpdate) {
				return;
			}
			
			switch (msg.what) {
			case DOWNLOAD_START:
				break;
			// 正在下载
			case DOWNLOAD_PERCENT:
				// 设置进度条
				txtDialogUpdatePercent.setText(progress+"%");
				break;
			// 下载完毕
			case DOWNLOAD_FINISH:
				// Sets isStartInstall and hides the dialog, and the dismiss listener then starts
				// the install when isShowCheck is true.
				showLoadingDialog(false, DOWNLOAD_FINISH);
				break;
			case DOWNLOAD_FAIL:
				showLoadingDialog(true, DOWNLOAD_FAIL);
				break;
			case CHECK_UPDATE_FINISH:
				// SUCCESS means the online version code is greater than the installed one.
				if(msg.arg1 == SUCCESS) {
					showLoadingDialog(true, CHECK_UPDATE_FINISH);
				}else {
					showLoadingDialog(true, CHECK_UPDATE_FAIL);
				}
				break;
			default:
				break;
			}
		};
	};
	
	/*****************************
	 * 方法说明：构造函数
	 *****************************/
	public UpdateManager(Context context) {
		mContext = context;
		mConnectivity = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		vUpdateAppDialog = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_app_update, null,true);
		txtDialogUpdateMessage = (TextView)vUpdateAppDialog.findViewById(R.id.txtDialogUpdateMessage);
		relDownloadPercent = (RelativeLayout)vUpdateAppDialog.findViewById(R.id.relDownloadPercent);
		txtDialogUpdatePercent = (TextView)vUpdateAppDialog.findViewById(R.id.txtDialogUpdatePercent);
		
		btnDialogCancel = (Button)vUpdateAppDialog.findViewById(R.id.btnDialogCancel);
		btnDialogOK = (Button)vUpdateAppDialog.findViewById(R.id.btnDialogOK);
		btnDialogCancel.setOnClickListener(this);
		btnDialogOK.setOnClickListener(this);
		btnDialogOK.setTag(-1);
		if(mLoadingDialog == null){
			mLoadingDialog = new Dialog(mContext, R.style.ott_process_dialog);
			mLoadingDialog.setContentView(vUpdateAppDialog);
			// Every dismissal (a button, the back key or stopUpdateApp) marks the flow as
			// cancelled, which stops the worker loops and drops further messages.
			mLoadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					Log.i(TAG, "333333333333333 set cancelUpdate is true");
					cancelUpdate = true;
					if(dialogDismissListener != null) {
						Log.i(TAG, "mLoadingDialog dismiss finish welcome");
						dialogDismissListener.dialogDismissListener();
					}
					// When the check dialog was visible and a download has finished, installation
					// starts here; in silent mode stopUpdateApp starts it instead.
					if(isStartInstall && isShowCheck) {
						installApk();
						isStartInstall = false;
						apkDownloadUrl = null;
					}
				}
			});
		}
	}
	
	/*****************************
	 * 方法说明：注册升级提示框dismiss的监听
	 *****************************/
	public void registerAppUpdateDialogDismissListener(IAppUpdateDialogDismissListener listener) {
		dialogDismissListener = listener;
	}
	
	/*****************************
	 * 方法说明：注销升级提示框dismiss的监听
	 *****************************/
	public void unRegisterAppUpdateDialogDismissListener() {
		dialogDismissListener = null;
	}
	
	/*****************************
	 * 方法说明：停止APP升级
	 *****************************/
	public void stopUpdateApp(){
		if(mLoadingDialog != null){
			// The dismiss triggers the listener set up in the constructor before the field is
			// cleared.
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
			Log.i(TAG, "2222222222222222 set cancelUpdate is true");
			cancelUpdate = true;
			apkDownloadUrl = null;
		}
		// Silent-mode install path: the dismiss listener skips the install when isShowCheck is
		// false.
		if(isStartInstall == true && isShowCheck == false) {
			installApk();
			isStartInstall = false;
			apkDownloadUrl = null;
		}
		// Both queues are cleared only when the worker handler exists, so no queued check or
		// download runs after a stop.
		if(appUpdateHandler != null){
			appUpdateHandler.removeCallbacksAndMessages(null);
			mHandler.removeCallbacksAndMessages(null);
		}
		stopAppUpdateHandler();
	}
	
	/*****************************
	 * 方法说明：开始异步线程
	 *****************************/
	private void startAppUpdateHandler() {
		// Reuses a live thread. Otherwise it starts a new thread and replaces appUpdateHandler
		// with one bound to the new looper.
		if(appUpdateThread == null || !appUpdateThread.isAlive()) {
			appUpdateThread = new HandlerThread(APP_UPDATE_THREAD);
			appUpdateThread.start();	
			appUpdateHandler = new Handler(appUpdateThread.getLooper(), new Handler.Callback() {
	
				@Override
				public boolean handleMessage(Message msg) {
					Log.i(TAG, "--------------------------appUpdateHandler msg="+msg.what);
					// A pending CHECK_UPDATE or DOWNLOAD_START is skipped after a cancel.
					if(cancelUpdate) {
						return true;
					}
					switch(msg.what) {
					case CHECK_UPDATE:
						onlineCheckAppVersion();
						break;
					case DOWNLOAD_START:
						onlineDownloadApk();
						break;
					}
					return true;
				}
				
			});
		}
	}
	
	/*****************************
	 * 方法说明：停止异步线程
	 *****************************/
	private void stopAppUpdateHandler() {
		if(appUpdateThread != null) {
			// quit drops the pending messages; once the thread ends, isAlive returns false and the
			// next checkUpdate creates a fresh thread.
			appUpdateThread.quit();
		}
	}
	
	/**************************************
	 * 函数说明：显示进度框
	 * @param show 是显示还是取消
	 * @param status 显示的状态
	 ***************************************/
	private void showLoadingDialog(boolean show, int status){
		
		// First sets up the views for the status, then decides whether the dialog may show at all.
		switch(status) {
		case DOWNLOAD_START:
			txtDialogUpdateMessage.setVisibility(View.GONE);
			relDownloadPercent.setVisibility(View.VISIBLE);
			txtDialogUpdatePercent.setText("");
			btnDialogCancel.setVisibility(View.VISIBLE);
			btnDialogOK.setVisibility(View.GONE);
			btnDialogCancel.setText(R.string.soft_update_cancle);
			break;
		case DOWNLOAD_FINISH:
			// Only sets the flag; the caller passes show=false, and the dismissal that follows
			// starts the install through the listener.
			isStartInstall = true;
			break;
		case DOWNLOAD_FAIL:
			txtDialogUpdateMessage.setText(R.string.soft_update_download_fail);
			txtDialogUpdateMessage.setVisibility(View.VISIBLE);
			relDownloadPercent.setVisibility(View.GONE);
			btnDialogCancel.setVisibility(View.VISIBLE);
			btnDialogOK.setVisibility(View.GONE);
			btnDialogCancel.setText(R.string.soft_update_ok);
			break;
		case CHECK_UPDATE:
			txtDialogUpdateMessage.setText(R.string.soft_update_checking);
			txtDialogUpdateMessage.setVisibility(View.VISIBLE);
			relDownloadPercent.setVisibility(View.GONE);
			btnDialogCancel.setVisibility(View.VISIBLE);
			btnDialogOK.setVisibility(View.GONE);
			btnDialogCancel.setText(R.string.soft_update_cancle);
			break;
		case CHECK_UPDATE_FINISH:
			// The message depends on the network type; when there is no active network, the
			// mobile-data text is shown.
			info = mConnectivity.getActiveNetworkInfo();
	    	if(info != null && info.getType()==ConnectivityManager.TYPE_WIFI){
	    		txtDialogUpdateMessage.setText(R.string.soft_update_info_wifi);
			} else { 
				txtDialogUpdateMessage.setText(R.string.soft_update_info_gprs);
			} 
			txtDialogUpdateMessage.setVisibility(View.VISIBLE);
			relDownloadPercent.setVisibility(View.GONE);
			btnDialogCancel.setVisibility(View.VISIBLE);
			btnDialogOK.setVisibility(View.VISIBLE);
			btnDialogCancel.setText(R.string.soft_update_later);
			btnDialogOK.setText(R.string.soft_update_updatebtn);
			break;
		case CHECK_UPDATE_FAIL:
			txtDialogUpdateMessage.setText(R.string.soft_update_no);
			txtDialogUpdateMessage.setVisibility(View.VISIBLE);
			relDownloadPercent.setVisibility(View.GONE);
			btnDialogCancel.setVisibility(View.VISIBLE);
			btnDialogOK.setVisibility(View.GONE);
			btnDialogCancel.setText(R.string.soft_update_ok);
			break;
		}
		
		Log.i(TAG, "status="+status+" cancelUpdate="+cancelUpdate+" isShowCheck="+isShowCheck+" mLoadingDialog is null="+(mLoadingDialog == null));
		// Nothing is shown when the dialog is gone, the flow is cancelled, or a silent check
		// reaches the checking or failed state.
		if(mLoadingDialog == null || cancelUpdate || (status == CHECK_UPDATE && !isShowCheck) || (status == CHECK_UPDATE_FAIL && !isShowCheck)) {
			// A silent failure ends the flow only once. For example, if a check fails at 300 ms,
			// the listener is notified and cancelUpdate becomes true; the 800 ms timer's failure
			// message is then dropped by mHandler.
			if(status == CHECK_UPDATE_FAIL && !cancelUpdate && !isShowCheck) {
				Log.i(TAG, "11111111111111 set cancelUpdate is true");
				cancelUpdate = true;
				isStartInstall = false;
				if(dialogDismissListener != null) {
					Log.i(TAG, "CHECK_UPDATE_FAIL finish welcome");
					dialogDismissListener.dialogDismissListener();
				}
			}
			return;
		}

		if (show) {
			if(!mLoadingDialog.isShowing()) {
				// Keeps stray touches from closing the dialog, so it closes only through a button,
				// the back key or stopUpdateApp.
				mLoadingDialog.setCanceledOnTouchOutside(false);
				mLoadingDialog.show();
			}
		} else {
			if(mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}
		}

	}

	/*****************************
	 * 方法说明：检查App更新
	 * @param isShowCheckDialog 是否显示检查提示框
	 *****************************/
	public void checkUpdate(boolean isShowCheckDialog) {
		
		Log.i(TAG, "--------------------------checkUpdate start isShowCheckDialog="+isShowCheckDialog);
		isShowCheck = isShowCheckDialog;
		// Clears a cancel left over from an earlier dismissal; otherwise both handlers would drop
		// the new check.
		cancelUpdate = false;
		
		HiWifiManager wifiManager = new HiWifiManager(mContext);
		String wifiName = wifiManager.getConnectWifiName();
		info = mConnectivity.getActiveNetworkInfo();
		Log.i(TAG, "------wifiName="+wifiName);
		// Fails at once when there is no active network and the Wi-Fi name is empty or accepted by
		// Utility.isCameraWifi.
		if(info == null && (TextUtils.isEmpty(wifiName) || Utility.isCameraWifi(wifiName))) {
			showLoadingDialog(true,CHECK_UPDATE_FAIL);
		}else {
			startAppUpdateHandler();
			// The dialog state is set before the check is queued, so a fast result cannot be
			// overwritten by the "checking" state.
			showLoadingDialog(true,CHECK_UPDATE);
			appUpdateHandler.sendEmptyMessage(CHECK_UPDATE);
			if(isShowCheck == false) {
				// If no address has been found within 800 ms, the silent check is reported as
				// failed, which ends the flow; any later result is then dropped because
				// cancelUpdate is true.
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if(dialogDismissListener != null && apkDownloadUrl == null) {
							Message msg = new Message();
			                msg.what = CHECK_UPDATE_FINISH;
			                msg.arg1 = FAILURE;
			                mHandler.sendMessage(msg);
						}
					}
				}, 800L);
			}
		}
		
	}
	
	/*****************************
	 * 方法说明：在线检查App版本
	 *****************************/
	private void onlineCheckAppVersion() {
		// getVersionCode returns 0 when lookup fails, so any parsed online version above 0 then
		// counts as newer.
		int currentAppVersion = getVersionCode(mContext);
	    int compareVersion = FAILURE;
	    try {
	    	apkDownloadUrl = getOnlineApkDownloadUrl();
		    Log.i(TAG, "-------------apkDownloadUrl="+apkDownloadUrl);
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }  
	    
	    if(apkDownloadUrl != null) {
	    	// The version is read between the last underscore and the last dot. For an address
	    	// ending in app_25.apk this gives "25". With no underscore, lastIndexOf returns -1, so
	    	// versionStart is 0 and the check below rejects it.
	    	int versionStart = apkDownloadUrl.lastIndexOf("_") + 1;
    	   	int versionEnd = apkDownloadUrl.lastIndexOf(".");
    	   	if(versionStart < 1 || versionEnd < versionStart){
    		  Log.d(TAG, "apkDownloadUrl format exception");
    	   	}else {
    	   		try{
					int onlineAppVersion = Integer.parseInt(apkDownloadUrl.substring(versionStart, versionEnd));
					// apkName is set even when the online version is not newer.
					apkName = APK_ORIGINA_NAME+"_"+onlineAppVersion+".apk";
					if(onlineAppVersion > currentAppVersion) {
	    				compareVersion = SUCCESS;
	    			}
    	   		}catch(NumberFormatException e) {
    	   			e.printStackTrace();
    	   		}
    	   	}
	    }
	    
	    // A result is always posted; any fetch or parse problem leaves compareVersion at FAILURE.
	    Message msg = new Message();
	    msg.what = CHECK_UPDATE_FINISH;
	    msg.arg1 = compareVersion;
	    mHandler.sendMessage(msg);
	}
	
	/*****************************
	 * 方法说明：获取Apk Version Code
	 *****************************/
    private int getVersionCode(Context context) {  
        int versionCode = 0;  
        try {  
            versionCode = context.getPackageManager().getPackageInfo(  
                    context.getPackageName(), 0).versionCode;  
        } catch (PackageManager.NameNotFoundException e) {  
            e.printStackTrace();  
        }  
        return versionCode;  
    }  
    
    /*****************************
     * 方法说明：在线下载软件
     *****************************/
	private void onlineDownloadApk() {
		Log.i(TAG, "--------------------------onlineDownloadApk start");
		// Progress is reset so the dialog does not show the previous run's value.
		progress = 0;
		URL url = null;
		HttpURLConnection conn = null;
		InputStream is = null;
		FileOutputStream fos = null;
		File file = null;
		// 最后一次读取的字节数，大于0表示下载未完成
		int numread = 0;
		try  {
			mSavePath = Utility.getLocaUpdatelDataPath(mContext).getAbsolutePath()+"/download/";
			url = new URL(apkDownloadUrl);
			Log.i(TAG, "mSavePath="+mSavePath+" apkName="+apkName);
			// 创建连接
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(800);
			conn.connect();
			
			// 获取文件大小
			int length = conn.getContentLength();
			// 创建输入流
			is = conn.getInputStream();
			
			File dir = new File(mSavePath);
			// 目录不存在创建目录
			if (!dir.exists()){
				if(!dir.mkdirs()){
					Log.d(TAG, dir.getAbsolutePath()+" mkdirs failed");
				}
			}
			
			mSavePath = mSavePath + "/apk/";
			dir = new File(mSavePath);
			if (!dir.exists()){
				if(!dir.mkdirs()){
					Log.d(TAG, dir.getAbsolutePath()+" mkdirs failed");
				}
			}
			
			file = new File(mSavePath, apkName);
			// A file with the same name is treated as a complete download, and nothing is fetched.
			if(file.exists()){
				mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
			}else {
				fos = new FileOutputStream(file);	
				// 缓存
				byte buf[] = new byte[1024];
				int count = 0;
				// 写入到文件中
				do {
					// read returns -1 at the end of the stream. numread keeps the last value read,
					// so a positive numread after the loop means the loop was stopped by a cancel.
					numread = is.read(buf);
					count += numread;
					// 计算进度条位置
					progress = (int) (((float) count / length) * 100);
					// 更新进度
					mHandler.sendEmptyMessage(DOWNLOAD_PERCENT);
					if (numread <= 0) {
						// 下载完成
						mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
						break;
					}
					fos.write(buf, 0, numread);
				} while (!cancelUpdate);// 点击取消就停止下载，
				Log.i(TAG, "--------------------------onlineDownloadApk end");
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A failed download removes the partial file, so the existence check above cannot
			// later accept it as complete.
			if(file != null){
				if(!file.delete()){
					Log.d(TAG, file.getAbsolutePath()+" delete failed");
				}
				Log.i(TAG, "--------------------------onlineDownloadApk  exception end");
			}
			mHandler.sendEmptyMessage(DOWNLOAD_FAIL);
		}finally{
			try{
				if(fos != null){
					fos.close();
				}
				if(is != null){
					is.close();
				}
				if(conn != null){
					conn.disconnect();	
				}
				// A download stopped by a cancel leaves numread positive, and the partial file is
				// deleted for the same reason.
				if(numread > 0 && file != null){
					if(!file.delete()){
						Log.d(TAG, file.getAbsolutePath()+" delete failed");
					}
					Log.i(TAG, "--------------------------onlineDownloadApk  not finish download apk end");
				}
			}catch(Exception e){}
		}
	}
	
	/*****************************
	 * 方法说明：安装软件
	 *****************************/
	private void installApk() {
		Log.i(TAG, "--------------------------installApk start");
		// Relies on mSavePath and apkName having been set by a check and a download.
		File updateApkFile = new File(mSavePath, apkName);
		if(!updateApkFile.exists()){
			return;
		}
		// The install only goes ahead when the package name and signatures match the running app;
		// a mismatched file is deleted.
		if(!hasSameSignatures(updateApkFile)){
			Log.d(TAG, updateApkFile.getAbsolutePath()+" signature mismatch");
			if(!updateApkFile.delete()){
				Log.d(TAG, updateApkFile.getAbsolutePath()+" delete failed");
			}
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Opens the file through a file URI with the package-archive MIME type so the system
		// installer handles it.
		intent.setDataAndType(Uri.parse("file://" + updateApkFile.toString()),
				"application/vnd.android.package-archive");
		mContext.startActivity(intent);
	}
	
	/*****************************
	 * 方法说明：校验安装包与当前应用的包名和签名是否一致
	 *****************************/
	private boolean hasSameSignatures(File apkFile) {
		try {
			PackageManager pm = mContext.getPackageManager();
			PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			// No signatures, or a different package name, fails the check before the installed app
			// is read.
			if(archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
					|| !mContext.getPackageName().equals(archiveInfo.packageName)) {
				return false;
			}
			PackageInfo installedInfo = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
			if(installedInfo.signatures == null || installedInfo.signatures.length == 0) {
				return false;
			}
			// The signatures are compared as sets, so their order and any repeats are ignored; for
			// example, one identical signature on each side returns true.
			return new HashSet<Signature>(Arrays.asList(archiveInfo.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installedInfo.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/*****************************
	 * 方法说明：获取360或百度上提交的下载地址
	 *****************************/
	private String getOnlineApkDownloadUrl() {
		String downloadUrl = null;
		downloadUrl = get360ApkDownloadUrl();
		// Falls back on either a null or an empty result.
		if(TextUtils.isEmpty(downloadUrl)) {
			downloadUrl = getBaiduApkDownloadUrl();
		}
		return downloadUrl;
	}
	
	/*****************************
	 * 方法说明：从360页面解析下载地址
	 *****************************/
	private String get360ApkDownloadUrl() {
		Log.i(TAG, "get360ActionCamVersion start");
		String html = getHtmlContent(ONLINE_360_GET_APP_INFO_URL, "UTF-8");
		if(html == null || html.length() == 0) {
			return null;
		}
		String info = "";
		// Splits the page on '{', keeps the first block that contains the key up to its first '}',
		// and strips single quotes. The result is then split into comma-separated key:value pairs.
		String[] words = html.split("\\{");
		for(int i=0;i<words.length;i++){
			if(words[i].contains(ONLINE_360_GET_VERSION_KEY)) {
				info = words[i].substring(0, words[i].indexOf("}")).trim();
				info = info.replace("'", "");
				break;
			} 
		}
		// If the key was never found, info is empty, no pair has a colon, and the method returns
		// null.
		words = info.split(",");
		for(int i=0;i<words.length;i++){
			int keyIndex = words[i].indexOf(":");
			if(keyIndex >= 0 && words[i].substring(0, keyIndex).trim().equals(ONLINE_360_GET_VERSION_KEY)){
				// Returns everything after the first colon, so colons inside the address are kept.
				return words[i].substring(keyIndex+1).trim();
			}
		}
		return null;
	}
	
	/*****************************
	 * 方法说明：从百度页面解析下载地址
	 *****************************/
	private String getBaiduApkDownloadUrl() {
		Log.i(TAG, "getbaiduActionVersion start");
		String html = getHtmlContent(ONLINE_BAIDU_GET_APP_INFO_URL, "UTF-8");
		if(html == null || html.length() == 0) {
			return null;
		}
		String info = "";
		// Splits the page on '<', keeps the first tag that contains the package marker, and
		// removes its double quotes.
		String[] words = html.split("<");
		for(int i=0;i<words.length;i++){
			if(words[i].contains(ONLINE_BAIDU_GET_VERSION_KEY)) {
				info = words[i].replace("\"", "");
				break;
			} 
		}
		Log.i(TAG, "------------version="+info);
		if(TextUtils.isEmpty(info)) {
			return null;
		}
		// Splitting on "data_" gives one word per attribute, such as url=...; the word named url
		// returns the text after its '='.
		words = info.split("data_");
		for(int i=0;i<words.length;i++){
			int keyIndex = words[i].indexOf("=");
			if(words[i].substring(0, keyIndex).trim().equals("url")){
				return words[i].substring(keyIndex+1).trim();
			}
		}
		return null;
	}
	
	/*****************************
	 * 方法说明：获取网页的内容
	 *****************************/
	private String getHtmlContent(URL url, String charsetName) {
		Log.i(TAG, "--------------------------url="+url);
		StringBuffer html = new StringBuffer();  
		HttpURLConnection huc = null;  
		InputStream is = null;  
		InputStreamReader isr = null;  
		BufferedReader br = null;
		try {  
			huc = (HttpURLConnection) url.openConnection();  
			huc.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)");  
			// Only the connect timeout is set here.
			huc.setConnectTimeout(1000);
			is = huc.getInputStream();
			isr = new InputStreamReader(is, charsetName);
			br = new BufferedReader(isr);
			String line = "";
			Log.i(TAG, "--------------------------read html start");
			// Reading stops as soon as a cancel is seen, and the partial text is returned.
			while ((line = br.readLine()) != null && !cancelUpdate) {  
				html.append(line);  
			}
			Log.i(TAG, "--------------------------read html end");
	    } catch (SocketTimeoutException e) {  
	        Log.e(TAG, e.getMessage());  
	    } catch(IllegalArgumentException e){
	    	Log.e(TAG, e.getMessage());  
	    } catch (IOException e) {  
	        e.printStackTrace();  
	        html = null;  
	    } finally {  
	    	try{
	    		if(br != null){
	    			br.close();
	    		}
		        if (is != null) {  
		            is.close();  
		        }   
		        if (huc != null) {  
		            huc.disconnect();  
		        }  
		    }catch(Exception e){}  
	    } 
	    
	    if(html == null){
	    	return null;
	    }

	    String ret = html.toString();
	    Log.i(TAG, "--------------------------html="+ret);
	    return ret;
	}
	
	/*****************************
	 * 方法说明：获取网页的内容
	 *****************************/
	private String getHtmlContent(String url_path, String charsetName) {
		// Skips the network once the flow is cancelled; a malformed address also yields null.
		if(cancelUpdate){
			return null;
		}
		URL url = null;
		String ret = null;
		try {  
			url = new URL(url_path);  
			ret = getHtmlContent(url, charsetName);
		}catch(Exception e){
			e.printStackTrace();
		}
		return ret;
	}

	/*************************** 
	 * 方法说明：dialog按钮的点击监听
	 ***************************/ 
	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		// The OK button is visible only after a successful check, which means the worker thread
		// and handler already exist. The dialog switches to progress before the download is
		// queued.
		case R.id.btnDialogOK:
			showLoadingDialog(true,DOWNLOAD_START);
			appUpdateHandler.sendEmptyMessage(DOWNLOAD_START);
			break;
		case R.id.btnDialogCancel:
			// FAILURE matches no status case, so only show=false takes effect. The dismissal sets
			// cancelUpdate, which also stops a running download loop.
			showLoadingDialog(false,FAILURE);
			break;
		}
	}
	
}
