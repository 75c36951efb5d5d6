/*
 * Plays a list of video URIs, given as intent extras, on a SurfaceView, with an overlay of play,
 * pause, previous, next and seek controls. UI actions are sent as VIDEO_* command messages through
 * mPlayControlHandler to a background PlayControlThread. Its results come back as messages to
 * PlayStateChangedHandler, which updates the flags and views on the UI thread. EventHandler
 * refreshes progress every 500 ms while playing and hides the overlay 8 seconds after the last
 * touch. Playback starts when the surface is created, and pending commands are dropped and the
 * player stopped when the surface is destroyed.
 */
package com.selnelor.dv.player;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.callario.xtugo.R;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.biz.ToastManager;
import com.selnelor.dv.wifi.WifiDisconnectReceiver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class VideoControlActivity extends Activity{
    
    /**
     * Intent extra keys: a string ArrayList of URIs, and the index to start at.
     */
    public static final String INTENT_FLAG_LIST = "list";
    public static final String INTENT_FLAG_START_INDEX = "start";
    private static final String TAG = "VideoControlActivity";

    private static final int MSG_REFRESH_PROGRESS = 1;
    private static final int MSG_SHOW_OVERLAY = 2;
    private static final int MSG_HIDE_OVERLAY = 3;

    private ImageView ivBack = null;
    private ImageView ivPlay = null;
    private ImageView ivNext = null;
    private ImageView ivPrev = null;
    private RelativeLayout layoutOverlay = null;
    private TextView tvCurrentPosition = null;
    private TextView tvDuration = null;
    private TextView tvTitle = null;
    private SeekBar seekBar = null;
    private SurfaceView surface = null;
    /**
     * True while the user drags the seek bar. While it is set, progress refreshes skip updating
     * the bar so they do not fight the drag.
     */
    private boolean bSeeking = false;
    /**
     * Last portrait surface height worked out from the video size, reused when the thread reports
     * no size.
     */
    private int srcVideoHeight = 0;
    private ArrayList<String> mAllURIs = null;
    /**
     * Index into mAllURIs of the item being played. onCreate resets it to 0 when it is past the
     * end.
     */
    private int playingIndex = 0;
    private boolean isDestory = false;
    private boolean isPause = false;
    /**
     * Starts true, but refreshViewStatus in onCreate sets it to false before any playback.
     */
    private boolean isPlaying = true;
    /**
     * Whether the current URI has been pushed to the player. The play button pushes the URI when
     * this is false and sends VIDEO_PLAY when it is true.
     */
    private boolean isClickPlay = false;
    private boolean isShowOverlay = true;
    private int mCurrentPosition;
    private Dialog mLoadingDialog;
    /**
     * Duration in seconds. Zero means unknown, which disables seeking and progress refresh.
     */
    private int  mDuration = 0;
    private View vDialog;
    private TextView txtDialog;
    
    private ImageView imageLine;
    private int screenWidth;
    private int screenHeight;
    private float density;
    
    private PlayControlThread mPlayControlThread = null;
    private Handler mPlayControlHandler;
    /**
     * Both handlers are built during field initialisation on the main thread, so their messages
     * are handled on the UI thread.
     */
    private Handler mPlayStateChangedHandler = new PlayStateChangedHandler();
    private Handler mEventHandler = new EventHandler(this);
    static {
        G.loadLibrarys();
    }
    private class SeekListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // With no known duration, the drag is ignored and bSeeking stays false.
            if (mDuration == 0) {
                return;
            }
        	
            bSeeking = true;
                        
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                boolean fromUser) {

            if (mDuration == 0) {
                return;
            }
            
            // Shows the time under the thumb. For example, duration 120 s, progress 50 and max 100
            // give 60, shown as "00:01:00".
            tvCurrentPosition.setText(seconds2String(mDuration
            		* seekBar.getProgress() / seekBar.getMax()));
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            

            if (mDuration == 0) {
                // Snaps the thumb back, since there is nothing to seek in.
                seekBar.setProgress(0);
                return;
            }
            // Only the VIDEO_SEEK_RESULT case restarts the refresh loop, which stopped while
            // bSeeking was set.
            bSeeking = false;
            showLoadingDialog(true);
            
            Message msg = mPlayControlHandler.obtainMessage();
            msg.what = PlayControlThread.VIDEO_SEEK;
            // The play thread gets the duration in seconds times the raw progress, boxed as an
            // Integer. The logged value is also divided by the bar maximum.
            msg.obj = mDuration * seekBar.getProgress();
            Log.d(TAG, "setSeekP=" + mDuration * seekBar.getProgress() / seekBar.getMax());
            mPlayControlHandler.sendMessage(msg);
        }
    }
    
    private class SurfaceHolderCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Log.d("575421546", "surfaceCreated()");
            // The player must get the surface holder before the URI is pulled. The current item is
            // pushed every time the surface is created.
            mPlayControlThread.startPlayer(holder);
            Log.d("575421546", "surfaceCreated:  ------------------- 3");
            videoPushDmr(null);
            
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                int height) {
            Log.d(TAG, String.format("surfaceChanged(), [%d,%d], format:%d",
                    width, height, format));
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {

            Log.d(TAG, "surfaceDestroyed()");
            // Drops queued commands so that none reach the player after it stops.
            mPlayControlHandler.removeCallbacksAndMessages(null);
            if (mPlayControlThread != null) {
                mPlayControlThread.stopPlayer();
            }
        }

    }
    
    /**
     * Attached to the control buttons and the seek bar. A press cancels the pending overlay hide
     * and a release re-arms it for 8 s. It returns false so that the click and seek listeners
     * still get the event.
     */
    private class setOntouchListen implements View.OnTouchListener{

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mEventHandler.removeMessages(MSG_HIDE_OVERLAY);
				break;
			case MotionEvent.ACTION_UP:
				mEventHandler.sendEmptyMessageDelayed(MSG_HIDE_OVERLAY, 8 * 1000);
				break;
			}
			return false;
		}
    	
    }
    

    /**
     * False from ACTION_DOWN until ACTION_UP on the activity background.
     */
    private boolean mTouchHandUp = true;
    /**
     * Posted 350 ms after a press and toggles the overlay only if the finger is up by then. A 100
     * ms tap toggles it, while a press held past 350 ms does not.
     */
    Runnable runOnclick = new Runnable() {
		
		@Override
		public void run() {
			if (mTouchHandUp) {
				if (isShowOverlay) {
					mEventHandler.sendEmptyMessage(MSG_HIDE_OVERLAY);
				} else {
					mEventHandler.sendEmptyMessage(MSG_SHOW_OVERLAY);
				}
			}
		}
	};

	/**
	 * Static, and holds the activity only weakly, so the delayed hide and refresh messages do not
	 * keep a finished activity in memory. Messages that arrive after the activity is collected are
	 * dropped.
	 */
	private static class EventHandler extends Handler{
		
		
		private WeakReference<VideoControlActivity> activity = null; 
		
		public EventHandler(VideoControlActivity activity){
			this.activity = new WeakReference<VideoControlActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			
			VideoControlActivity outerActivity = activity.get();
			if(null == outerActivity){
				Log.d(TAG, "WeakReference Outer Activity is NULL");
				return ;
			}
			
			switch (msg.what) {
			case MSG_REFRESH_PROGRESS:

                Log.d(TAG, "isDestory=" + outerActivity.isDestory + " bSeeking=" + outerActivity.bSeeking);

				// The loop ends on destroy, during a drag or when not playing. Other code restarts
				// it by sending MSG_REFRESH_PROGRESS.
				if (outerActivity.isDestory || outerActivity.bSeeking || !outerActivity.isPlaying) {
					break;
				}
				outerActivity.refreshProgress();
				sendEmptyMessageDelayed(MSG_REFRESH_PROGRESS, 500);
				break;

			case MSG_SHOW_OVERLAY:

                Log.d(TAG, "MSG_SHOW_OVERLAY");
				
				// Showing the overlay re-arms the 8 s hide timer, replacing any pending one.
				if (!outerActivity.isShowOverlay) {
					outerActivity.isShowOverlay = true;
					outerActivity.layoutOverlay.setVisibility(View.VISIBLE);
					removeMessages(MSG_HIDE_OVERLAY);
					sendEmptyMessageDelayed(MSG_HIDE_OVERLAY, 8 * 1000);
				}
				break;

			case MSG_HIDE_OVERLAY:

                Log.d(TAG, "MSG_HIDE_OVERLAY");

				if (outerActivity.isShowOverlay) {
					outerActivity.isShowOverlay = false;
					outerActivity.layoutOverlay.setVisibility(View.GONE);
				}
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
		
	}

	/**
	 * A new thread is made only if none exists or the old one has ended. The control handler runs
	 * on that thread's looper and passes each message to the thread itself as its
	 * Handler.Callback, so commands run off the UI thread.
	 */
	private void startPlayControlHandler() {

		if (mPlayControlThread == null || !mPlayControlThread.isAlive())
		{
			mPlayControlThread = new PlayControlThread("PlayControlThread", mPlayStateChangedHandler, this);
			mPlayControlThread.start();
			mPlayControlHandler = new Handler(mPlayControlThread.getLooper(), mPlayControlThread);
		}

	}

	private void stopMessageHandler() {
		mPlayControlThread.quit();
	}


    /**
     * Shows the loading dialog and sends VIDEO_PULL with the URI at playingIndex. Most result
     * cases in PlayStateChangedHandler dismiss the dialog. isClickPlay is set even when no thread
     * exists.
     */
    private void videoPushDmr(View v) {
        
		showLoadingDialog(true);
		if (mPlayControlThread != null){
            Log.d("575421546", "videoPushDmr:  ---------------------   23333");
            Message msg = mPlayControlHandler.obtainMessage();
            msg.what = PlayControlThread.VIDEO_PULL;
            msg.obj = mAllURIs.get(playingIndex);
            Log.d("575421546", "videoPushDmr:  ---------------------   2444444");
            mPlayControlHandler.sendMessage(msg);
        }
        isClickPlay = true;
        Log.d("575421546", "videoPushDmr:  ---------------------   66666");
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
     
        setContentView(R.layout.dmc_video_control);
        Log.d(TAG, "onCreate");

		// Views must be found before updateScreenWidthHeight and the intent handling. The thread
		// must be started before setCallbacks, because the surface callback uses
		// mPlayControlThread.
		findAllViews();

		updateScreenWidthHeight();

        Intent intent = getIntent();
        if (intent != null) {
            mAllURIs = intent.getStringArrayListExtra(INTENT_FLAG_LIST);
            if (mAllURIs != null) {
                playingIndex = intent.getIntExtra(INTENT_FLAG_START_INDEX, 0);
                if (playingIndex >= mAllURIs.size()) {
                    playingIndex = 0;
                }
            }
            isDestory = false;

        } else {
            finish();
        }

		startPlayControlHandler();
		
        setCallbacks();
        refreshViewStatus();
        
        refreshTitleBar();
        
        // The overlay starts visible and hides after 8 s if untouched.
        mEventHandler.sendEmptyMessageDelayed(MSG_HIDE_OVERLAY, 8 * 1000);

        // This handler is on the main looper, so runOnUiThread runs the body at once. The thread's
        // duration is in milliseconds, so 95500 gives 95.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                VideoControlActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDuration = mPlayControlThread.getDuration()/1000;
                    }
                });
            }
        }, 500);

    }

    /**
     * Resets the controls to a stopped state. mDuration is left as it was, which the
     * VIDEO_STOP_RESULT case relies on to restore the duration text.
     */
    private void refreshViewStatus() {
        mCurrentPosition = 0;
        seekBar.setProgress(0);
        isPlaying = false;
        ivPlay.setImageResource(R.drawable.selector_button_play);
        tvDuration.setText("00:00:00");
        tvCurrentPosition.setText("00:00:00");
        surface.setVisibility(View.VISIBLE);
    }

    @Override
	protected void onResume() {
		Log.d("4564654654654654654", "onResume");
		isPause = false;

		// imageLine is shown only when G.dv.ip differs from G.DEFAULTE_IP.
		if (!G.dv.ip.equals(G.DEFAULTE_IP)) {
			imageLine.setVisibility(View.VISIBLE);
		}else {
			imageLine.setVisibility(View.GONE);
		}

		super.onResume();
	}

    @Override
    protected void onStop()
    {
        Log.d(TAG,"onStop");
        // The receiver is released and unregistered only if one is held. It is then set to null so
        // a later onStop skips it.
        if(null!=disconnectReceiver){
            disconnectReceiver.release();
            unregisterReceiver(disconnectReceiver);
            disconnectReceiver = null;
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {     	
        Log.d(TAG, "onDestroy");
    	// Set first, so that refreshes and dialog calls still queued become no-ops. Queues are
    	// then cleared before the thread quits.
    	isDestory = true;
    	if (mLoadingDialog != null) {
    		mLoadingDialog.dismiss();
    		mLoadingDialog = null;
    	}
        mEventHandler.removeCallbacksAndMessages(null);
        mPlayControlHandler.removeCallbacksAndMessages(null);
		stopMessageHandler();
        super.onDestroy();
    }
    
    private WifiDisconnectReceiver disconnectReceiver;

    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.d(TAG, "onConfigurationChanged()");
		// Fits the surface to the new orientation using the refreshed screen size.
		resizeSurfaceView(newConfig);
		super.onConfigurationChanged(newConfig);
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
				Log.d(TAG, "ACTION_DOWN MSG_REFRESH_PROGRESS");
				
				// A press on the background cancels the hide timer, and runOnclick decides 350 ms
				// later whether to toggle.
				mEventHandler.removeMessages(MSG_HIDE_OVERLAY);
				mTouchHandUp = false;
				mEventHandler.postDelayed(runOnclick,350);
			break;
		case MotionEvent.ACTION_UP:

			mTouchHandUp = true;
			mEventHandler.sendEmptyMessageDelayed(MSG_HIDE_OVERLAY, 8 * 1000);
			break;
		}

		return super.onTouchEvent(event);
	}

	private void setCallbacks() {
		surface.getHolder().addCallback(new SurfaceHolderCallback());
		seekBar.setOnSeekBarChangeListener(new SeekListener());

		ivPlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// While playing, the button pauses. Otherwise it pushes the URI if it has not yet
				// been pushed, or resumes. Each branch shows the loading dialog until a result
				// arrives.
				if (isPlaying) {
					showLoadingDialog(true);
					Log.i(TAG, "Pause");
				    mPlayControlHandler.sendEmptyMessage(PlayControlThread.VIDEO_PAUSE);
				} else {
                    if (!isClickPlay) {
                        Log.d("575421546", "onClick:  -------------------   1");
                        videoPushDmr(v);
                        
                    } else {
                        showLoadingDialog(true);
                        Log.i(TAG, "Play");
                        mPlayControlHandler.sendEmptyMessage(PlayControlThread.VIDEO_PLAY);
                    }
                }
			}
		});

		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mAllURIs == null || mAllURIs.size() <= 0) {
					return;
				}
				// There is no wrap-around: "prev" at index 0 or "next" at the last item returns
				// without doing anything.
				if (v == ivPrev && playingIndex > 0) {
				    playingIndex--;
					Log.d(TAG, "Prev");
				} else if (v == ivNext && playingIndex < mAllURIs.size() - 1) {
				    playingIndex++;
					Log.d(TAG, "Next");
				} else {
					return;
				}
                Log.d("575421546", "onClick: ------------------------2");
                // The new item is pushed before the UI reset, and refreshViewStatus then sets
                // isPlaying to false until a result arrives.
                videoPushDmr(null);

                refreshTitleBar();
                refreshViewStatus();
			}
		};

		ivPrev.setOnClickListener(clickListener);
		ivNext.setOnClickListener(clickListener);
		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void refreshTitleBar() {
	    if (mAllURIs != null) {
	        // Builds the title from the text after the last '/' plus the position. For
	        // "/sd/v/clip.mp4" at index 1 of 3, this gives "clip.mp4 (2/3)". With no '/', pos is
	        // -1 and the whole string is used.
	        String append = String.format(" (%d/%d)", playingIndex + 1, mAllURIs.size());
	        String url = mAllURIs.get(playingIndex);
            Log.d("45615312", "refreshTitleBar:  ------------------   " + url);
	        int pos = url.lastIndexOf('/');
	        tvTitle.setText(url.substring(pos+1) + append);
	    }
	}
	
	private void refreshProgress(){
    	if (isDestory || mDuration == 0 || bSeeking) {
    		return;
    	}
        tvDuration.setText(seconds2String(mDuration));
        int position = mPlayControlThread.getCurrentPosition();
        // The thread reports milliseconds, while mDuration is in seconds.
        mCurrentPosition = position / 1000;
        Log.d(TAG, "position=" + position + " mDuration=" + mDuration);

		// Percent played. For example, 30000 ms in a 120 s video gives 3000000 / 120 = 25000, then
		// / 1000 = 25.
		seekBar.setProgress(position * 100 / mDuration / 1000);
        tvCurrentPosition.setText(seconds2String(mCurrentPosition));
	}

    private boolean isAutoBrightness() {
        boolean automicBrightness = false;
        try {
            // Returns false when the brightness-mode setting is missing.
            automicBrightness = Settings.System.getInt(getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return automicBrightness;
    }
    
    /**
     * Caches the display size in pixels and the density. resizeSurfaceView calls this again on
     * each configuration change.
     */
    private void updateScreenWidthHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        density = dm.density;
    }
	
	
    private void findAllViews(){
    	surface = (SurfaceView)findViewById(R.id.surfaceView);
		layoutOverlay = (RelativeLayout) findViewById(R.id.layoutOverlay);

        ivBack = (ImageView)findViewById(R.id.ivBack);
        ivPlay = (ImageView)findViewById(R.id.ivPlay);
        ivNext = (ImageView)findViewById(R.id.ivNext);
        ivPrev = (ImageView)findViewById(R.id.ivPrev);
        tvCurrentPosition = (TextView)findViewById(R.id.tvCurrentPosition);

        tvDuration = (TextView)findViewById(R.id.tvDuration);
        tvTitle = (TextView)findViewById(R.id.tvTitle);
        seekBar = (SeekBar)findViewById(R.id.sbProgress);

        imageLine = (ImageView) findViewById(R.id.imageLine);
        LayoutInflater layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The dialog content is inflated once and reused by mLoadingDialog each time it is shown.
        vDialog = layoutInflater.inflate(R.layout.dmc_control_loading_dialog, null, true);
        txtDialog = (TextView) vDialog.findViewById(R.id.txtDialog);

	ivPlay.setOnTouchListener(new setOntouchListen());
	ivNext.setOnTouchListener(new setOntouchListen());
	ivPrev.setOnTouchListener(new setOntouchListen());
	seekBar.setOnTouchListener(new setOntouchListen());
    }
    
	@Override
	protected void onPause() {
		isPause = true;
		super.onPause();
	}

	private void showLoadingDialog(boolean isShow) {
		// Does nothing while paused or destroyed, so no dialog is shown on a window that is not in
		// front.
		if (isDestory || isPause) {
            Log.d("575421546", "showLoadingDialog:  --------------  复位直接结束？");
			return;
		}
		if (mLoadingDialog == null) {
			mLoadingDialog = new Dialog(this, R.style.ott_process_dialog);
			mLoadingDialog.setContentView(vDialog);
			// Cancelling the dialog, for example with back, closes the whole activity.
			mLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
				}

			});

		}
		if(isShow){
			if(!mLoadingDialog.isShowing()){
				mLoadingDialog.setCanceledOnTouchOutside(false);
				// Each show resets the text, which SEEK_BUFFERRING_LOAD may later overwrite with a
				// percentage.
				txtDialog.setText(R.string.push_waiting);
				mLoadingDialog.show();
			}
		}else{
			if(mLoadingDialog.isShowing()){
				mLoadingDialog.dismiss();
			}
		}
		
	}
    
    private String seconds2String(int duration) {
    	int hour, minute, second;
    	// For example, 3725 gives hour 1, then 125 gives minute 2, leaving second 5, shown as
    	// "01:02:05".
    	hour = duration / 3600;
    	duration %= 3600;
    	minute = duration / 60;
    	duration %= 60;
    	second = duration;

		return  String.format("%02d:%02d:%02d",hour, minute, second);
    }

    private void resizeSurfaceView(Configuration newConfig) {

    	updateScreenWidthHeight();
    	
        Configuration cfg;
        if (null == newConfig) {
            cfg = getResources().getConfiguration();
        } else {
            cfg = newConfig;
        }
        
        ViewGroup.LayoutParams params = surface.getLayoutParams();

        // In landscape the surface fills the screen. In portrait it spans the width, with a height
        // matched to the video's aspect ratio.
        if (cfg.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            params.width = screenWidth;
            params.height = screenHeight;
        } else {

            params.width = screenWidth;

            float defaultHeight = getResources().getDimension(
                    R.dimen.video_default_height);

            params.height = (int) defaultHeight;

            int height = mPlayControlThread.getVideoHeight();
            int width = mPlayControlThread.getVideoWidth();
            if (width > 0 && height > 0) {
                // For example, a 1080 px screen and a 1280x720 video give 1080 * 720 / 1280 = 607
                // px.
                params.height = (int) (screenWidth * height * 1.0F / width);
                srcVideoHeight = params.height;

                Log.d(TAG, String.format("Screen:[%d,%d], Video:[%d,%d], Set Surface:[%d,%d]",
                        screenWidth, screenHeight, width, height, screenWidth, params.height));
            } else if (srcVideoHeight > 0) {
                // With no video size, it falls back to the last computed height, or otherwise
                // keeps the default dimension.
                params.height = srcVideoHeight;
            }
        }

        surface.setLayoutParams(params);
    }
    
    /**
     * Handles results and state reports from PlayControlThread on the UI thread. Most cases
     * dismiss the loading dialog and bring isPlaying and the play icon in line with the report.
     */
    private class PlayStateChangedHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
            Log.d(TAG, "msg.what = " + msg.what);
			switch (msg.what) {
				
			case PlayControlThread.LOCAL_PLAY_SET_URI_RESULT:
				showLoadingDialog(false);
				// arg1 == 100 means the URI was set successfully
				if (msg.arg1 == PlayControlThread.CONTROL_SUCCESS) {
					// On success it starts the refresh loop, sizes the surface to the video and
					// reads the duration in seconds.
					isPlaying = true;
					mEventHandler.sendEmptyMessage(MSG_REFRESH_PROGRESS);
					resizeSurfaceView(getResources().getConfiguration());
					ivPlay.setImageResource(R.drawable.selector_button_pause);
					mDuration = mPlayControlThread.getDuration()/1000;                 
					Log.e("yunqi_duration","LOCAL_PLAY_SET_URI_RESULT: " + mDuration);
				} 
				else {
		    	    // Clearing isClickPlay makes the next press of the play button push the URI
		    	    // again.
		    	    isClickPlay = false;
		    	    
					ToastManager.displayToast(VideoControlActivity.this, R.string.video_play_fail);
				}
				break;
				
			case PlayControlThread.VIDEO_PLAY_RESULT:
				showLoadingDialog(false);
				if (msg.arg1 == PlayControlThread.CONTROL_SUCCESS) {
					isPlaying = true;
					ivPlay.setImageResource(R.drawable.selector_button_pause);
				}
				break;
				
			case PlayControlThread.VIDEO_PAUSE_RESULT:
				showLoadingDialog(false);
				if (msg.arg1 == PlayControlThread.CONTROL_SUCCESS) {
					isPlaying = false;
					ivPlay.setImageResource(R.drawable.selector_button_play);
				} 
				break;
				
			case PlayControlThread.UPDATE_POSITION:
				showLoadingDialog(false);
                // Here both arguments are already in seconds, unlike the milliseconds read from
                // the thread elsewhere.
                mDuration = msg.arg1;

                Log.e("yunqi_duration","UPDATE_POSITION: " +mDuration);

                if(mDuration > 0){
                    tvDuration.setText(seconds2String(mDuration));
                }

                /* 处理进度消息
                * arg1 : duration
                * arg2 : current position */
                // 只有在duration和position的变化范围一致时
                if( msg.arg1 >= msg.arg2)
                {
                    mCurrentPosition = msg.arg2;
                    tvCurrentPosition.setText(seconds2String(mCurrentPosition));
                    int progress = 0;
                    if(mDuration>0){
                        // For example, position 30 s of 120 s gives a progress of 25. With zero
                        // duration, progress stays 0.
                        progress = mCurrentPosition * 100 / mDuration;
                    }

                    seekBar.setProgress(progress);
                }
                Log.i(TAG, "duration=" + mDuration);
                Log.i(TAG, "current position=" + mCurrentPosition);
				
				break;
				
			case PlayControlThread.VIDEO_STOP_RESULT:

                Log.d("575421546", "handleMessage:  --------------  播放停止   复位页面");
                
				showLoadingDialog(false);
                // The duration is saved first because refreshViewStatus resets the duration text
                // to zeros.
                int temDuration = mDuration;
				refreshViewStatus();
				if(temDuration>0){
                	tvDuration.setText(seconds2String(temDuration));
                }

                Log.d("575421546", "handleMessage:  -------------------------  播放 stop");
				break;
				
			case PlayControlThread.SEEK_BUFFERRING_START:
				// A seek buffering start shows the loader and is then handled as a pause.
				showLoadingDialog(true);
				// falls through
			case PlayControlThread.UPDATE_PLAY_STATE_PAUSED:
				isPlaying = false;
				ivPlay.setImageResource(R.drawable.selector_button_play);
				break;
				
			case PlayControlThread.SEEK_BUFFERRING_END:
				// A seek buffering end hides the loader and is then handled as playing, which
				// restarts the refresh loop.
				showLoadingDialog(false);
				// falls through
			case PlayControlThread.UPDATE_PLAY_STATE_PLAYING:
				ivPlay.setImageResource(R.drawable.selector_button_pause);
				isPlaying = true;
				mEventHandler.sendEmptyMessage(MSG_REFRESH_PROGRESS);
				break;

			case PlayControlThread.SEEK_BUFFERRING_LOAD:
				// Shows buffering progress in the loading dialog as a percentage.
				txtDialog.setText(msg.arg1 + "%");
				break;
            case PlayControlThread.PLAY_ERROR:
                showLoadingDialog(false);
                isClickPlay = false;
				refreshViewStatus();
                break;
            case PlayControlThread.UPDATE_PLAY_STATE_STOPPED:
            case PlayControlThread.UPDATE_PLAY_STATE_NO_MEDIA_PRESENT:
				showLoadingDialog(false);
                isClickPlay = false;
                isPlaying = false;
                // Asks the thread to stop, and its VIDEO_STOP_RESULT then resets the view.
                mPlayControlHandler.sendEmptyMessage(PlayControlThread.VIDEO_STOP);
                break;
            case PlayControlThread.VIDEO_SEEK_RESULT:
                showLoadingDialog(false);
                // The seek is finished, so the refresh loop, which ended while bSeeking was set,
                // is started again.
                bSeeking = false;
                mEventHandler.sendEmptyMessage(MSG_REFRESH_PROGRESS);
                break;
			default:
				showLoadingDialog(false);
				break;
			}
			super.handleMessage(msg);
		}
    }
}
