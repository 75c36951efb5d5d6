/*
 * Shares local files through the system chooser. shareImg first moves Wi-Fi off a camera network,
 * or off one with no address, toward an internet connection. It then calls the list overload of
 * shareImage, which sends a single file as ACTION_SEND and several as ACTION_SEND_MULTIPLE.
 */
package com.selnelor.dv.biz;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;

import com.callario.xtugo.R;

import java.io.File;
import java.util.ArrayList;

public class HiShareFile {

    /**
     * ".jpg", ".png" and "dng" match in any case and are shared as images (png as image/png,
     * the others as image/jpg). Everything else is shared as video/mp4.
     */
    private static void shareImage(Context mContext, String fileStr) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);

        if (fileStr.toLowerCase().endsWith(".jpg")
				|| fileStr.toLowerCase().endsWith(".png")
				|| fileStr.toLowerCase().endsWith("dng")) {
			shareIntent.setType(fileStr.toLowerCase().endsWith(".png") ? "image/png" : "image/jpg");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT,
                    mContext.getString(R.string.share_image));
        } else {
            shareIntent.setType("video/mp4");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT,
                    mContext.getString(R.string.share_video));
        }
        Uri imageUri = Uri.fromFile(new File(fileStr));
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        mContext.startActivity(Intent.createChooser(shareIntent,
                mContext.getString(R.string.action_share)));
    }

    private static void shareImage(Context mContext, ArrayList<String> list, int selectsize) {
    	if (list.size() == 1) {
    		shareImage(mContext, list.get(0));
    	} else {
			ArrayList<Uri> imageUris = new ArrayList<Uri>();
            for (int i = 0; i < list.size(); i++) {
            	imageUris.add(Uri.fromFile(new File(list.get(i))));
            }
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
            if(selectsize==0){
            	shareIntent.setType("*/*");
            }else{
            	shareIntent.setType("image/jpg");
            }
           
            mContext.startActivity(Intent.createChooser(shareIntent, mContext.getString(R.string.action_share)));
		}
    }

    public static void shareImg(Context mContext, ArrayList<String> list, int selectsize) {
        HiWifiManager mhiWifiManager = new HiWifiManager(mContext);
        WifiInfo connectWifiInfo = mhiWifiManager.getConnectWifiInfo();
        // Switches networks when there is no connection info, the IP address is 0, the SSID is
        // null, or the SSID is a camera network; the camera configuration is removed only when
        // info exists. The share starts right after connectStartInternet, with no wait for the new
        // connection.
        if (connectWifiInfo == null
                || connectWifiInfo.getIpAddress() == 0
                || connectWifiInfo.getSSID() == null
                || Utility.isCameraWifi(connectWifiInfo.getSSID())) {
        	mhiWifiManager.disconnectWifi();
        	if (connectWifiInfo != null) {
        		mhiWifiManager.clearConfigure(connectWifiInfo.getSSID());
        	}
        	mhiWifiManager.connectStartInternet();
        }
        shareImage(mContext, list, selectsize);
    }
}
