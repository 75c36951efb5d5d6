/*
 * Runs media-player control on its own HandlerThread looper. Command messages (pull, play, pause,
 * stop, seek, volume, image play) arrive in handleMessage, which runs them on one
 * HiDVPlayerInterface instance and posts a reply to the UI handler with arg1 set to
 * CONTROL_SUCCESS or CONTROL_FAIL. The same object listens to the player and forwards its state,
 * progress, volume, seek-buffering and error events to the UI handler. mPlayLock guards the player
 * across command handling, the getters and stopPlayer, and the volatile mBquit flag, set by
 * stopPlayer and cleared by startPlayer, makes queued commands and pending replies be dropped. A
 * VIDEO_PULL must come first because it creates the player from the surface holder given to
 * startPlayer; any other command that finds no player still replies, but does nothing.
 */
package com.selnelor.dv.player;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;

public class PlayControlThread extends HandlerThread implements Handler.Callback, HiDVPlayerInterface.HiDVPlayerListener
{
    public static final int SEEKBAR_MAX = 100;

    /**
     * Command codes, read from msg.what in handleMessage; VIDEO_PULL carries the source URI in
     * obj, and VIDEO_SEEK and SET_VOLUME carry an Integer in obj.
     */
    public static final int VIDEO_PULL = 12;

    public static final int VIDEO_PLAY = 13;

    public static final int VIDEO_STOP = 14;

    public static final int VIDEO_PAUSE = 15;

    public static final int VIDEO_SEEK = 16;

    public static final int SET_VOLUME = 17;

    public static final int IMAGE_PLAY = 103;
    
    /**
     * Reply code for VIDEO_PULL; as with every reply, the outcome is in arg1.
     */
    public static final int LOCAL_PLAY_SET_URI_RESULT = 26;

    /**
     * Values placed in arg1 of each reply that handleMessage sends.
     */
    public static final int CONTROL_SUCCESS = 100;
   
    
    /**
     * Reply codes for the matching commands; a command that finds no player is answered with
     * UNSUPPORT_OPERATE instead, except SET_VOLUME.
     */
    public static final int VIDEO_PAUSE_RESULT = 21;

    public static final int VIDEO_PLAY_RESULT = 22;

    public static final int VIDEO_SEEK_RESULT = 23;
    
    public static final int SET_VOLUME_RESULT = 24;

    public static final int VIDEO_STOP_RESULT = 106;
    /**
     * 控制失败
     */
    public static final int CONTROL_FAIL = 101;

    /**
     * 不支持的操作
     */
    public static final int UNSUPPORT_OPERATE = 200;

    /**
     * Posted by the listener callbacks without any command: UPDATE_POSITION carries the position
     * in arg1 and the duration in arg2, and UPDATE_VOLUME carries the volume in arg1.
     */
    public static final int UPDATE_POSITION = 201;

    public static final int UPDATE_VOLUME = 202;

    public static final int UPDATE_PLAY_STATE_PLAYING = 203;

    public static final int UPDATE_PLAY_STATE_PAUSED = 204;

    public static final int UPDATE_PLAY_STATE_STOPPED = 205;

    public static final int UPDATE_PLAY_STATE_NO_MEDIA_PRESENT = 206;

    /**
     * Seek buffering codes sent from onSeekBufferringState; only SEEK_BUFFERRING_LOAD carries a
     * percent, in arg1.
     */
    public static final int SEEK_BUFFERRING_START = 300;

    public static final int SEEK_BUFFERRING_LOAD = 301;

    public static final int SEEK_BUFFERRING_END = 302;

    /**
     * Posted by onError with the error text in obj.
     */
    public static final int PLAY_ERROR = 400;

    public static final int IMAGE_PLAY_RESULT = 104;

    public static final int IMAGE_STOP_RESULT = 105;

    /**
     * 播放状态
     */
    private boolean bPlaying = false;

    /**
     * Held while a command runs and by the getters, stopPlayer and unRegisterPlayListener, so the
     * player is not swapped or released in the middle of a call; commands sleep one second inside
     * it, so the getters can block that long.
     */
    private final Object mPlayLock = new Object();

    private static final String TAG = "PlayControlThread";

    /**
     * Volatile so that a write from another thread is seen by handleMessage on this looper.
     */
    private volatile boolean mBquit = false;

    private Handler mUIHandler;

    private Context mContext;

    /**
     * Stored by startPlayer and read only when VIDEO_PULL builds a new player, so a later
     * startPlayer affects only the next pull.
     */
    private SurfaceHolder videoSurfaceHolder;

    private HiDVPlayerInterface mPlayer;

    public PlayControlThread(String name, Handler uiHandler)
    {
        this(name, uiHandler, null);
    }

    /**
     * context is null when the two-argument constructor is used; it is passed unchanged to each
     * player that VIDEO_PULL creates.
     */
    public PlayControlThread(String name, Handler uiHandler, Context context)
    {
        super(name);
        this.mUIHandler = uiHandler;
        this.mContext = context;
    }

    /**
     * Sets mBquit before taking the lock, so a command already running skips its reply and queued
     * commands return early. It then clears every pending message and callback on the UI handler,
     * and stops, unregisters and releases the player under the lock.
     */
    public void stopPlayer()
    {
        mBquit = true;
        mUIHandler.removeCallbacksAndMessages(null);
        synchronized (mPlayLock)
        {
            if (null != mPlayer)
            {
                 mPlayer.stop();
                mPlayer.unRegisterListener(this);
                mPlayer.release();
                mPlayer = null;
            }
        }
    }

    /**
     * Does not create a player; it only stores the surface for the next VIDEO_PULL and lets
     * commands and replies go through again.
     */
    public void startPlayer(SurfaceHolder videoSurfaceHolder)
    {
        this.videoSurfaceHolder = videoSurfaceHolder;
        mBquit = false;
    }

    @Override
    public synchronized void start()
    {
        super.start();
    }

    /**
     * Calls the device-listener hook before the looper is told to quit.
     */
    @Override
    public boolean quit()
    {
        unRegisterDeviceListener();
        return super.quit();
    }

    public void unRegisterDeviceListener()
    {
    }

    /**
     * As a Handler.Callback it runs on the looper of the Handler it is given to. It returns true
     * for every message, so no other handler sees it.
     */
    public boolean handleMessage(Message msg)
    {

    	Log.d("575421546", "handleMessage:  --------1-----------   开始播放");
        // Defaults to UNSUPPORT_OPERATE, so a command that finds no player, or an unknown code, is
        // answered with that code and CONTROL_FAIL.
        Message resultMessage = mUIHandler.obtainMessage();
        resultMessage.what = UNSUPPORT_OPERATE;
        synchronized (mPlayLock)
        {
            // After stopPlayer, queued commands are consumed without touching the player or
            // replying.
            if (mBquit)
            {
                return true;
            }
            boolean result = false;
            switch (msg.what)
            {
            // 图片播放
                case IMAGE_PLAY:
                	Log.d("575421546", "handleMessage:  -------------------   IMAGE_PLAY");
                	if (null != mPlayer)
                    {
                        result = mPlayer.play();
                        resultMessage.what = IMAGE_PLAY_RESULT;
                    }
                    break;
                // 播放暂停
                case VIDEO_PAUSE:
                	Log.d("575421546", "handleMessage:  -------------------   VIDEO_PAUSE");
                	if (null != mPlayer)
                    {
                		result = mPlayer.pause();
                         // A successful pause sets bPlaying to false, and a failed one sets it to
                         // true.
                         bPlaying = !result;
                        resultMessage.what = VIDEO_PAUSE_RESULT;
                    }
                    
                    break;
                // 视频播放
                case VIDEO_PLAY:
                    Log.d("575421546", "handleMessage:  -------------------   VIDEO_PLAY");
                	if (null != mPlayer)
                    {
                        try
                        {
                        	// The one-second wait happens while mPlayLock is held. If it is
                        	// interrupted, play is skipped, result stays false and the reply keeps
                        	// UNSUPPORT_OPERATE.
                        	Thread.sleep(1000);
                            result = mPlayer.play();
                            
                            bPlaying = result;
                            resultMessage.what = VIDEO_PLAY_RESULT;
                        }
                        catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    break;

                // 视频拉流
                case VIDEO_PULL:
                    // Any previous player is torn down before a new one is built around
                    // videoSurfaceHolder, so at most one player exists at a time.
                    if (null != mPlayer)
                    {
                        mPlayer.unRegisterListener(this);
                        mPlayer.stop();
                        mPlayer.release();
                    }
                    mPlayer = new HiDVRemoteFilePlayer(mContext, videoSurfaceHolder);
                    mPlayer.registerListener(this);
                    Log.i(TAG, "REMOTE DataSource=" + msg.obj);
                    // msg.obj must be non-null, since toString is called on it.
                    String sourceUri = msg.obj.toString();
                    // For HTTP sources, every ".MP4" in the URI becomes ".LRV"; the match is
                    // case-sensitive, so a name ending in .mp4 is left unchanged.
                    if (sourceUri.startsWith("http://"))
                    {
                        sourceUri = sourceUri.replace(".MP4", ".LRV");
                    }

                    // The reply goes out as LOCAL_PLAY_SET_URI_RESULT, with arg1 holding the outcome.
                    resultMessage.what = LOCAL_PLAY_SET_URI_RESULT;
                    result = mPlayer.setDataSource(sourceUri, HiDVPlayerInterface.HiDVMediaType.VIDEO);
                    // &= does not short-circuit, so prepare and later play still run after an
                    // earlier step fails, but the reply reports failure if any step returned
                    // false.
                    result &= mPlayer.prepare();

                    try
                    {
                    	// If the sleep is interrupted, play is skipped and the reply carries only
                    	// the outcome of setDataSource and prepare.
                    	Thread.sleep(1000);
                        result &= mPlayer.play();
                        Log.d("575421546", "handleMessage:  -------------------   VIDEO_PULL");
                        bPlaying = result;
                    }
                    catch (InterruptedException e1)
                    {
                        e1.printStackTrace();
                    }
                    break;
                // 视频停止
                case VIDEO_STOP:
                	Log.d("575421546", "handleMessage:  -------------------   VIDEO_STOP");
                	if (null != mPlayer)
                    {
                		Log.d("575421546", "handleMessage:  -------------------   VIDEO_STOP    mPlayer!=null ");
                        // mPlayer is cleared after release, so later commands find no player until
                        // the next VIDEO_PULL.
                        mPlayer.unRegisterListener(this);
                        Log.d("575421546", "handleMessage:  -----------------   播放器的监听已经移除 ");
                        result = mPlayer.stop();
                        Log.d("575421546", "handleMessage:  -----------------   播放器已经stop ");
                        Log.d("575421546", "handleMessage:  -------------------   VIDEO_STOP   发出去了");
                        Log.d("575421546", "handleMessage:  -----------------   播放器准备释放 ");
                        //释放 
                        mPlayer.release();
                        mPlayer = null;
                        Log.d("575421546", "handleMessage:  -----------------   播放器已经置空 ");
                        // A successful stop leaves bPlaying false, and a failed one sets it to
                        // true.
                        bPlaying = !result;
                        resultMessage.what = VIDEO_STOP_RESULT;
                        resultMessage.arg1 = result ? CONTROL_SUCCESS : CONTROL_FAIL;
                        
                        Log.d("575421546", "handleMessage:  -----------------   准备发送消息出去 ");
                    } else {
                    	Log.d("575421546", "handleMessage:  -------------------   VIDEO_STOP    mPlayer==null ");
                    }
                    break;
                case VIDEO_SEEK:
                	Log.d("575421546", "handleMessage:  -------------------   VIDEO_SEEK");
                	if (null != mPlayer)
                    {
                        // msg.obj must be an Integer, or the cast throws.
                        int newPositon = ((Integer) msg.obj).intValue();
                        
                        // remote players take the position in milliseconds
                        if (mPlayer.getType()== HiDVPlayerInterface.HiDVPlayerType.REMOTE_FILE_PLAYER )
                        {
                        	newPositon *=1000;
						}
                        // The value is divided by 100 after any scaling. For example, 50 gives
                        // 50000 / 100 = 500 on a remote player, and 50 / 100 = 0 in integer
                        // division on other player types.
                        result = mPlayer.seek(newPositon /100);

                        resultMessage.what = VIDEO_SEEK_RESULT;
                    }
                    break;
                case SET_VOLUME:
                	Log.d("575421546", "handleMessage:  -------------------   SET_VOLUME");
                	if (null != mPlayer)
                    {
                        // obj is unboxed, so it must be a non-null Integer.
                        result = mPlayer.setVolume((Integer) msg.obj);

                    }
                    // Set outside the null check, so SET_VOLUME is always answered with
                    // SET_VOLUME_RESULT, with CONTROL_FAIL when there is no player.
                    resultMessage.what = SET_VOLUME_RESULT;
                    break;
                default:
                    resultMessage.what = UNSUPPORT_OPERATE;
                    break;
            }
            Log.i(TAG, "operate:" + msg.what + (result ? " success" : " failed"));

            // Replaces any arg1 set inside a case, so arg1 always reflects the final result.
            resultMessage.arg1 = result ? CONTROL_SUCCESS : CONTROL_FAIL;
            // Checked again because stopPlayer sets mBquit before it waits for the lock, so a
            // command that was running when the stop came finishes without replying.
            if (!mBquit)
            {
                mUIHandler.sendMessage(resultMessage);
            }
        }
        return true;
    }

    /**
     * Each getter returns 0 while there is no player, for example before the first VIDEO_PULL or
     * after VIDEO_STOP or stopPlayer.
     */
    public int getVideoHeight()
    {
        synchronized (mPlayLock)
        {
            return null != mPlayer ? mPlayer.getVideoHeight() : 0;
        }
    }

    public int getVideoWidth()
    {
        synchronized (mPlayLock)
        {
            return null != mPlayer ? mPlayer.getVideoWidth() : 0;
        }
    }

    public int getDuration()
    {
        synchronized (mPlayLock)
        {
            return null != mPlayer ? mPlayer.getDuration() : 0;
        }
    }

    public int getCurrentPosition()
    {
        synchronized (mPlayLock)
        {
            return null != mPlayer ? mPlayer.getCurrentPosition() : 0;
        }
    }
    
    
    /**
     * Detaches this listener from the current player without stopping or releasing it; the next
     * VIDEO_PULL registers again on the new player.
     */
    public void unRegisterPlayListener(){
    	synchronized (mPlayLock)
        {
    		if (mPlayer != null) {
    			Log.d("575421546", "unRegisterPlayListener:  ---------------  去除注册监听");
    			 mPlayer.unRegisterListener(this);
			}else{
				Log.d("575421546", "unRegisterPlayListener:  ---------------  mPlayer==null");
			}
        }
    }

    /**
     * Takes no lock and ignores mBquit. It keeps bPlaying in step with the player so that
     * onUpdateProgress can hold back progress, relays PLAYING, STOPED and PAUSED to the UI, and
     * ignores all other states.
     */
    public void onTransportStateChange(HiDVPlayerInterface.HiDVPlayerStatus currentStatus)
    {
        Log.d(TAG, "currentStatus=" + currentStatus.toString());
        switch (currentStatus)
        {
            case PLAYING:
                bPlaying = true;
                mUIHandler.sendEmptyMessage(UPDATE_PLAY_STATE_PLAYING);
                Log.i(TAG, "onTransportStateChange: Playing");
                break;
            case STOPED:
                bPlaying = false;
                mUIHandler.sendEmptyMessage(UPDATE_PLAY_STATE_STOPPED);
                Log.i(TAG, "onTransportStateChange: Stoped");
                break;
            case PAUSED:
                bPlaying = false;
                mUIHandler.sendEmptyMessage(UPDATE_PLAY_STATE_PAUSED);
                Log.i(TAG, "onTransportStateChange: Paused");
                break;
            default:
                break;
        }

    }

    /**
     * Clears bPlaying, so progress updates stop until the player reports playing or a seek ends.
     */
    public void onError(String errorMessage)
    {
        bPlaying = false;
        Message resultMessage = mUIHandler.obtainMessage();
        resultMessage.what = PLAY_ERROR;
        resultMessage.obj = errorMessage;
        mUIHandler.sendMessage(resultMessage);
    }

    public void onUpdateProgress(int currentPosition, int duration)
    {
        // Progress is forwarded only while bPlaying is true, so it stops after a pause, stop,
        // error or seek start.
        if (bPlaying)
        {
            Message resultMessage = mUIHandler.obtainMessage();
            resultMessage.what = UPDATE_POSITION;
            resultMessage.arg1 = currentPosition;
            resultMessage.arg2 = duration;
            mUIHandler.sendMessage(resultMessage);
        }
    }

    public void onUpdateVolume(int currentVolume)
    {
        Message resultMessage = mUIHandler.obtainMessage();
        resultMessage.what = UPDATE_VOLUME;
        resultMessage.arg1 = currentVolume;
        mUIHandler.sendMessage(resultMessage);
    }

    public void onMediaChanged(String objId)
    {

    }

    /**
     * SEEK_START clears bPlaying to hold back progress until SEEK_END sets it again; any other
     * status is still sent, with what left at 0.
     */
    public void onSeekBufferringState(HiDVPlayerInterface.HiDVPlayerSeekStatus currentSeekStatus, int percent)
    {
        Message msg = mUIHandler.obtainMessage();
        switch (currentSeekStatus)
        {
            case SEEK_END:
                bPlaying = true;
                msg.what = SEEK_BUFFERRING_END;
                break;
            case SEEK_START:
                bPlaying = false;
                msg.what = SEEK_BUFFERRING_START;
                break;
            case SEEK_MID:
                msg.what = SEEK_BUFFERRING_LOAD;
                msg.arg1 = percent;
                break;
            default:
                break;
        }

        mUIHandler.sendMessage(msg);

    }

    public void onBufferring(int percent)
    {
        
    }

}
