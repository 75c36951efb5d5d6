/*
 * Wraps a HiCamPlayer behind HiDVPlayerInterface so video at a given path can be played on a
 * SurfaceHolder. The constructor binds the player to the surface and registers this object as its
 * state and seek-buffering listener. Control calls go down to the player, and its exceptions
 * become a false return. Player callbacks come back up, are mapped to HiDVPlayerStatus or
 * HiDVPlayerSeekStatus values, and go to the one registered HiDVPlayerListener.
 */
package com.selnelor.dv.player;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;
import android.view.SurfaceHolder;

import com.selnelor.camplayer.HiCamPlayer;

import java.io.IOException;

public class HiDVRemoteFilePlayer implements HiDVPlayerInterface, HiCamPlayer.HiCamPlayerStateListener,
		HiCamPlayer.onSeekBufferingStateListener {
	private String TAG = "HiDVRemoteFilePlayer";
	private AudioManager audioManager;
	private HiCamPlayer player;
	/**
	 * Holds at most one listener. It is written under the lock on this object, and each callback
	 * copies it into a local before using it.
	 */
	private HiDVPlayerListener mPlayerListeners;

	/**
	 * The audio manager is fetched before the player is set up, so setVolume still works if player
	 * setup fails.
	 */
	public HiDVRemoteFilePlayer(Context context, SurfaceHolder mSurfaceHolder) {
		audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		try {
			player = new HiCamPlayer();
			player.setDisplay(mSurfaceHolder);
			player.reset();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			// Returning here skips attaching the listeners, so no player callbacks reach this
			// object after a failed setup.
			return;
		}
		player.setHiCamPlayerListener(this);
		player.setOnSeekBufferingStateListener(this);
	}
	
	@Override
	public void registerListener(HiDVPlayerListener listener) {
		synchronized (this) {
			// Replaces any earlier listener rather than adding to it.
			mPlayerListeners = listener;
		}
	}

	@Override
	public void unRegisterListener(HiDVPlayerListener listener) {
		synchronized (this) {
			// The listener is cleared only when it equals the current one, so a stale unregister
			// cannot remove a newer listener. The argument must be non-null because equals is
			// called on it.
			if (listener.equals(mPlayerListeners)) {
				Log.d("575421546", "unRegisterListener: --------------------  播放器的  mPlayerListeners  置空");
				mPlayerListeners = null;
			}else{
				Log.d("575421546", "unRegisterListener: --------------------  播放器的  listener.equals(mPlayerListeners) 为false ");

			}

		}
	}


	@Override
	public boolean setDataSource(String path, HiDVMediaType type) {
		if (player == null) {
			return false;
		}
		// Only VIDEO is accepted; any other type returns false without touching the player.
		if (HiDVMediaType.VIDEO == type) {
			try {
				player.setDataSource(path);
				return true;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				Log.e(TAG, "reason=" + e.getMessage());
				return false;
			} catch (IllegalStateException e) {
				e.printStackTrace();
				Log.e(TAG, "reason=" + e.getMessage());
				return false;
			} catch (IOException e) {
				e.printStackTrace();
				Log.e(TAG, "reason=" + e.getMessage());
				return false;
			}
		}
		return false;
	}

	@Override
	public boolean prepare() {
		if (player == null) {
			return false;
		}
		try {
			player.prepare();
			return true;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			Log.e(TAG, "reason=" + e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(TAG, "reason=" + e.getMessage());
		}
		return false;
	}

	@Override
	public boolean play() {
		if (player == null) {
			return false;
		}
		try {
			// Catches any Exception, wider than prepare, which catches only IllegalStateException
			// and IOException.
			player.start();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "reason=" + e.getMessage());
		}
		return false;
	}

	@Override
	public boolean pause() {
		if (player == null) {
			return false;
		}
		try {
			player.pause();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "reason=" + e.getMessage());
		}
		return false;
	}

	@Override
	public boolean stop() {
		if (player == null) {
			return false;
		}
		try {
			player.stop();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "reason=" + e.getMessage());
		}
		return false;
	}

	@Override
	public boolean seek(int msec) {
		if (player == null) {
			return false;
		} 
		// Returns true whenever a player exists, and any exception from seekTo is not caught here.
		player.seekTo(msec);
		return true;
	}

	@Override
	public int getCurrentPosition() {
		// Yields 0 with no player, the same value as a position at the very start.
		if (player == null) {
			return 0;
		}
		return player.getCurrentPosition();
	}

	@Override
	public int getDuration() {
		if (player == null) {
			return 0;
		}
		return player.getDuration();
	}

	@Override
	public int getVideoWidth() {
		if (player == null) {
			return 0;
		}
		return player.getVideoWidth();
	}

	@Override
	public int getVideoHeight() {
		if (player == null) {
			return 0;
		}
		return player.getVideoHeight();
	}

	@Override
	public void release() {
		if (player == null) {
			return;
		}
		try {
			player.release();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "reason=" + e.getMessage());
		}
	}

	@Override
	public boolean setVolume(int volume) {
		if (audioManager == null) {
			return false;
		}
		// Sets the device-wide music stream volume as an index, not a per-player level. Flags 0
		// means no volume UI is shown.
		audioManager
				.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
		return true;
	}

	@Override
	public HiDVPlayerType getType() {
		return HiDVPlayerType.REMOTE_FILE_PLAYER;
	}
	
	@Override
	public void onError(HiCamPlayer mp, String err, int errorCode) {
		// Copying the field first means a concurrent unRegisterListener between the null check and
		// the call cannot null it mid-use.
		HiDVPlayerListener listener = mPlayerListeners;
		if (listener != null) { 
			Log.i(TAG, "onError=" + err);
			listener.onError(err);
		}
	}

	@Override
	public void onFinish(HiCamPlayer mp) {
		HiDVPlayerListener listener = mPlayerListeners;
		if (listener != null) {
			// The end of playback is reported as STOPED.
			listener.onTransportStateChange(HiDVPlayerStatus.STOPED);
		}
	}
	
	@Override
	public void onStateChange(HiCamPlayer mp, HiCamPlayer.HiCamPlayerState state) {
		HiDVPlayerListener listener = mPlayerListeners;
		// Only the pause, play and prepared states are forwarded; every other state is dropped.
		switch (state) {
		case HICAMPLAYER_STATE_PAUSE:
			if (listener != null) {
				listener.onTransportStateChange(HiDVPlayerStatus.PAUSED);
			}
			break;
		case HICAMPLAYER_STATE_PLAY:
			if (listener != null) {
				listener.onTransportStateChange(HiDVPlayerStatus.PLAYING);
			}
			break;
		case HICAMPLAYER_STATE_PREPARED:
			if (listener != null) {
				listener.onTransportStateChange(HiDVPlayerStatus.PREPARED);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBufferingUpdate(HiCamPlayer mp, int percent) {
	}

	@Override
	public void onSeekBufferingStart(HiCamPlayer mp) {
		HiDVPlayerListener listener = mPlayerListeners;
		if (listener != null) {
			// Start and end of seek buffering carry -1 for the percent. Only SEEK_MID passes a
			// real loading percent.
			listener.onSeekBufferringState(HiDVPlayerSeekStatus.SEEK_START, -1);
		}
	}

	@Override
	public void onSeekBufferingEnd(HiCamPlayer mp) {
		HiDVPlayerListener listener = mPlayerListeners;
		if (listener != null) {
			listener.onSeekBufferringState(HiDVPlayerSeekStatus.SEEK_END, -1);
		}
	}

	@Override
	public void onSeekBufferingLoadingPercent(HiCamPlayer mp, int percent) {
		HiDVPlayerListener listener = mPlayerListeners;
		if (listener != null) {
			Log.i(TAG, "bufferingpercent=" + percent);
			listener.onSeekBufferringState(HiDVPlayerSeekStatus.SEEK_MID, percent);
		}
	}

	@Override
	public void onASRChange(HiCamPlayer mp) {
	}

	@Override
	public HiDVPlayerStatus getStatus() {
		return null;
	}

}
