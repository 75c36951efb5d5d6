/*
 * Decodes grid-cell thumbnails one at a time off the UI thread and hands each result to a
 * main-thread handler that fills the cell. Callers queue RelativeLayout cells with
 * decodeSampledBitmapFromResource, which starts a Timer on first use. Every 50 ms the timer task
 * takes the head of the queue, but only once the previous cell is done. It then decodes a bitmap
 * or reuses a cached one, keyed by the cell's origin-file tag, and posts a Message. The handler
 * sets the image, a mm:ss duration from arg1 and a downloaded label, then sets bDecodeFinish so
 * the next cell may start. listRelative is guarded by listAbsLock, and the decoder and handler
 * reach the cache under HiDefine.mBmpAbsLock.
 */
package com.selnelor.dv.filebrowser;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.util.LruCache;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callario.xtugo.R;
import com.selnelor.dv.biz.ActionCamApp;
import com.selnelor.dv.biz.DV;
import com.selnelor.dv.biz.GetLocalPath;
import com.selnelor.dv.biz.HiDefine;
import com.selnelor.dv.filebrowser.obj.MediaModel;
import com.selnelor.dv.imagelookover.StorageValue;
import com.selnelor.dv.ui.HomeActivity;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ImageLoader {
	private static final String TAG = "ImageLoader";
	/**
	 * Bitmaps keyed by origin file path, measured in bytes by sizeOf so the constructor's cap is a
	 * byte budget; entries past it are evicted least recently used first.
	 */
	private LruCache<String, Bitmap> mMemoryCache;
	/**
	 * Created by the first queued cell and cleared only by release(); the next queue request after
	 * that builds a new one.
	 */
	private Timer timer = null;
	// 当前待解码数据
	private ArrayList<RelativeLayout> listRelative = new ArrayList<RelativeLayout>();
	/**
	 * Gate that keeps one decode in flight: the timer task clears it when it takes a cell, and the
	 * early returns of getImageThumbnail and every path through the handler set it back.
	 */
	private boolean bDecodeFinish = true;
	private static final Object listAbsLock = new Object();
	/**
	 * Created with the no-argument Handler constructor, so handleMessage runs on the looper of the
	 * thread that built this loader, where the views are touched.
	 */
	private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) 
        {
            RelativeLayout relativeLayout;
            HiImageView hiImageView;
            synchronized (listAbsLock) {
                relativeLayout = (RelativeLayout) msg.obj;
                if (relativeLayout == null) {
                    bDecodeFinish = true;
                    return;
                }

                hiImageView = (HiImageView) relativeLayout.findViewById(HiDefine.SHOW_PICTURE_IMG_ID);
                if (hiImageView == null) {
                    bDecodeFinish = true;
                    return;
                }
            }
            // The bitmap is looked up again here instead of travelling in the message, so a path
            // removed from the cache in the meantime leaves the cell's image unchanged.
            synchronized (HiDefine.mBmpAbsLock) {
                String filePath = (String) relativeLayout.getTag(R.string.origin_file);
                Bitmap bitmap = getBitmapFromMemoryCache(filePath);
                if (bitmap == null) {
                    bDecodeFinish = true;
                    return;
                }
                hiImageView.setImageBitmap(bitmap);
                // 设置时间
                TextView tVFileTime = (TextView) relativeLayout.findViewById(HiDefine.VIDEO_TIME_TEXT_ID);
                TextView textDownload = (TextView) relativeLayout.findViewById(6);
                String fileTime;
                if (tVFileTime != null) {
                    DecimalFormat format = new DecimalFormat();
                    format.applyPattern("00");// 两位数的格式
                    // arg1 holds seconds, e.g. 125 gives 02:05; pattern 00 only sets a minimum, so
                    // 6000 seconds print as 100:00.
                    fileTime = format.format(msg.arg1/60) + ":" + format.format(msg.arg1%60);
                    tVFileTime.setText(fileTime);
                }
                //设置下载状态
                if (textDownload != null) {
                    Bundle bundle = msg.getData();
                    MediaModel file = bundle.getParcelable("file");
                    if (file != null) {
                        for (int i = 0; i < HomeActivity.list.size(); i++) {
                            // Base name is the text after the last slash of the part before the
                            // first dot, e.g. /DCIM/A001.MP4 gives A001.
                            String[] split = file.getPath().split("\\.")[0].split("/");
                            String baseName = split[split.length - 1];
                            Log.d("85423", "handleMessage:  ---------------   "+baseName);
                            // Entries are scanned in order: each non-matching entry writes
                            // not-downloaded, and the first entry whose path contains the base
                            // name writes the final text and stops the loop; an empty list leaves
                            // the text untouched.
                            if (HomeActivity.list.get(i).getPath().contains(baseName)) {
                                // Only an exact base-name match compares sizes; a partial match counts
                                // as downloaded. An entry without a size (size 0, the name-only list
                                // of the Hi3518EV300) cannot be compared and counts as downloaded.
                                if (new File(HomeActivity.list.get(i).getPath()).getName().split("\\.")[0].equals(baseName)) {
                                    if (file.getSize() == 0 || file.getSize() == HomeActivity.list.get(i).getSize()) {
                                        textDownload.setText(ActionCamApp.getContext().getResources().getString(R.string.downloaded));
                                    } else {
                                        textDownload.setText(ActionCamApp.getContext().getResources().getString(R.string.downloaded_no));
                                    }
                                } else {
                                    textDownload.setText(ActionCamApp.getContext().getResources().getString(R.string.downloaded));
                                }
                                break;
                            } else {
                                textDownload.setText(ActionCamApp.getContext().getResources().getString(R.string.downloaded_no));
                            }
                        }
                    }
                }

                bDecodeFinish = true;
            }
        }
    };

	public ImageLoader() {
		// 设置缓存最大空间为当前程序最大内存的八分之一
		final int maxMemory = (int) Runtime.getRuntime().maxMemory();
		// For example, a 256 MB heap limit gives a 32 MB cache budget.
		final int cacheSize = maxMemory / 8;
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// 重写该方法返回值为Bitmap占用的字节大小
				return bitmap.getByteCount();
			}
		};
	}

	/**
	 * Keeps the first bitmap stored for a key; a later put for the same path is dropped rather
	 * than replacing it.
	 */
	private void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		if (mMemoryCache.get(key) == null) {
			mMemoryCache.put(key, bitmap);
		}
	}

	/**
	 * recycle() frees the pixels, so a view still holding this bitmap must be given another one
	 * before it draws again.
	 */
	public void removeBitmapMemoryCache(String key) {
		if (key == null)
			return;
		Bitmap bitmap = mMemoryCache.get(key);
		if (bitmap != null) {
			Log.d(TAG, key);
			mMemoryCache.remove(key);
			bitmap.recycle();
		}
	}

	// 从内存缓存中获取一个Bitmap
	public Bitmap getBitmapFromMemoryCache(String key) {
		if (key == null)
			return null;
		return mMemoryCache.get(key);
	}

	/**
	 * res only reaches the timer task created on the first call; later calls just append the cell,
	 * and the res they pass is not used until release() lets a new timer be made.
	 */
	public void decodeSampledBitmapFromResource(Resources res,
			RelativeLayout relativeLayout) {
		synchronized (listAbsLock) {
			listRelative.add(relativeLayout);
		}
		if (timer == null) {
			timer = new Timer();
			// No initial delay, then a tick every 50 ms on the Timer's own background thread.
			timer.schedule(new DecodeImageTimer(res), 0, 50);
		}
	}

	/**
	 * 释放信息
	 */
	public void clearDecodeData() {
		// Drops only the queued cells; a cell already taken by the timer still completes and posts
		// its message.
		synchronized (listAbsLock) {
			listRelative.clear();
		}
	}

	/**
	 * Stops future ticks; cells still in listRelative stay queued for the timer created by the
	 * next queue call.
	 */
	public void release() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	private class DecodeImageTimer extends TimerTask {
		// 解码listView中的图片
		private Resources mRes;
		public DecodeImageTimer(Resources res) {
			mRes = res;
		}

		@Override
		public void run() {
			// A tick that finds a decode or UI update still pending does nothing, so ticks never
			// overlap.
			if (!bDecodeFinish) {
				return;
			}
			RelativeLayout relativeLayout = null;
			// 加锁去数据
			synchronized (listAbsLock) {
				if (listRelative.size() == 0) {
					return;
				}
				// The gate is cleared under the same lock as the removal, so no second tick can
				// take a cell in between.
				bDecodeFinish = false;
				relativeLayout = listRelative.get(0);
				listRelative.remove(0);
			}

			getImageThumbnail(mRes, relativeLayout);
		}
	}

	/** 获取某个图片的缩略图 */
	private void getImageThumbnail(Resources mRes, RelativeLayout relativeLayout) {
		Bitmap bitmap = null;
		if (relativeLayout == null) {
			bDecodeFinish = true;
			return;
		}

		String filePath = (String) relativeLayout.getTag(R.string.origin_file);
		if (filePath == null) {
			bDecodeFinish = true;
			return;
		}

        // The TextView with id 6 carries the MediaModel in its image_infor tag; it is forwarded to
        // the handler for the downloaded check.
        MediaModel file = (MediaModel) ((TextView) relativeLayout.findViewById(6)).getTag(R.string.image_infor);
        int durationSeconds = 0;
        // Duration in seconds: read from the local file for this camera type, otherwise taken from
        // the last entry in pathConnectionArrayList whose path equals filePath; it stays 0 when
        // nothing matches.
        if (DV.cameraInfors.getType().equals("Hi3518EV300")) {
            durationSeconds = GetLocalPath.getFileAttr(filePath);
        } else if (StorageValue.pathConnectionArrayList != null) {
            for (HiDefine.PathConnection pathConnection : StorageValue.pathConnectionArrayList) {
                if (filePath.equals(pathConnection.strPath)) {
                    durationSeconds = pathConnection.mediaModel.getTime();
                }
            }
        }
		// 先从缓存获取bitmap，常用的bitmap就走到这里返回了
		Bitmap cachedBitmap = getBitmapFromMemoryCache(filePath);
		// A cache hit skips decoding entirely; arg2 is set but the handler never reads it.
		if (cachedBitmap != null) {
			Message msg = handler.obtainMessage();
			msg.obj = relativeLayout;
			msg.arg1 = durationSeconds;
			msg.arg2 = 0;
            Bundle bundle = new Bundle();
            if (file != null) {
                bundle.putParcelable("file", file);
            }
            msg.setData(bundle);
			handler.sendMessage(msg);
			return;
		}

        HiImageView hiImageView = (HiImageView) relativeLayout.findViewById(HiDefine.SHOW_PICTURE_IMG_ID);
        String strUrl = (String) hiImageView.getTag(R.string.image_url);
        Log.d("54645323", "getImageThumbnail: ----------------------   获取缩略图路径-------   "+strUrl);
		if (strUrl == null) {
			bDecodeFinish = true;
			return;
		}
		File thumbFile;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// 设置为true后所有的方法会返回空，因此再次decode方法需要改为false
		opts.inJustDecodeBounds = true;
		thumbFile = new File(strUrl);
		// When the thumbnail path is missing, its extension is replaced by one chosen from the
		// origin path. ".DNG", ".JPG", ".LRV" and ".MP4" replace the last four characters. Video
		// paths get a frame thumbnail here.
		if (!thumbFile.exists()) {
			// When the thumbnail is missing, its last four characters are swapped for the origin's
			// kind, e.g. origin B.JPG with thumbnail x/B.THM gives x/B.JPG.
			if (filePath.contains(".JPG") || filePath.toLowerCase().contains("dng")) {
				if (filePath.toLowerCase().endsWith("dng"))
					strUrl = strUrl.substring(0, strUrl.length() - 4) + ".DNG";
				else
					strUrl = strUrl.substring(0, strUrl.length() - 4) + ".JPG";
			} else if (filePath.contains(".LRV")) {
                strUrl = strUrl.substring(0, strUrl.length() - 4) + ".LRV";
                Log.d("tagyxq", "getImageThumbnail: -----------0----------   "+strUrl);
                //实现本地获取视频首帧截图代码
                bitmap = getVideoThumbnail(strUrl,170,170);// 调用ThumbnailUtils类的静态方法createVideoThumbnail获取视频的截图；
            } else if (filePath.contains(".MP4")) {
                strUrl = strUrl.substring(0, strUrl.length() - 4) + ".MP4";
                Log.d("tagyxq", "getImageThumbnail: -----------1----------   "+strUrl);
                //实现本地获取视频首帧截图代码
                bitmap = getVideoThumbnail(strUrl,170,170);// 调用ThumbnailUtils类的静态方法createVideoThumbnail获取视频的截图；
            }
        }
        Log.d(TAG, strUrl);
		// Video URLs are never decoded here; their bitmap comes from getVideoThumbnail above, or
		// else from the failure image below.
		if (!strUrl.endsWith(".MP4") && !strUrl.endsWith(".LRV") && new File(strUrl).exists()) {
		    Log.d("tagyxq", "getImageThumbnail: -----------2----------   "+strUrl);
			bitmap = BitmapFactory.decodeFile(strUrl, opts);// 解析为bitmap,配置为只解析原图片样式，图片高宽可以从opts里面获取，
															// bitmap为null，但是width和height有效
			// 设置为false后解码时会按照inSampleSize来缩放
			opts.inJustDecodeBounds = false;
			// 获取图片高宽
			int height = opts.outHeight;
			int width = opts.outWidth;
			// 理论上inSampleSize代表缩小的倍数，设置为2则表示宽高为1/2，内存为1/4
			int xSampleSize = width / 160;
			int ySampleSize = height / 120;
			// 计算应该缩小的倍数，取最小值
			if (xSampleSize >= ySampleSize) {
				xSampleSize = ySampleSize;
			}
			opts.inSampleSize = xSampleSize > 0 ? xSampleSize : 1;// 设置缩放比例

			try {
			    Log.d("tagyxq", "getImageThumbnail: -----------3----------   "+strUrl);
				bitmap = BitmapFactory.decodeFile(strUrl, opts);
			} catch (OutOfMemoryError error) {
				error.printStackTrace();
			}
		}
		// Any failure, including a caught OutOfMemoryError or a missing file, caches the failure
		// drawable under this path, so later requests reuse it until it is removed.
		if (bitmap == null) {
            Log.d("tagyxq", "getImageThumbnail: -----------4----------   "+strUrl);
			bitmap = BitmapFactory.decodeResource(mRes, R.drawable.pic_fail_img);
		}
		synchronized (HiDefine.mBmpAbsLock) {
			addBitmapToMemoryCache(filePath, bitmap);
		}

		// 更新UI必须要在主线程
		Message msg = handler.obtainMessage();
		msg.obj = relativeLayout;
		msg.arg1 = durationSeconds;
        Bundle bundle = new Bundle();
        if (file != null) {
            bundle.putParcelable("file", file);
        }
        msg.setData(bundle);
		handler.sendMessage(msg);
	}

    /**
     * Takes a MICRO_KIND frame and crops and scales it to width x height; OPTIONS_RECYCLE_INPUT
     * recycles the intermediate frame, and a frame that cannot be read gives null.
     */
    private Bitmap getVideoThumbnail(String videoPath, int width, int height) {

        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MICRO_KIND);
        // 缩放到指定宽高
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

        Log.d("54645323", "getVideoThumbnail: ----------------------   获取缩略图路径-------   "+videoPath);
        return bitmap;
    }
}
