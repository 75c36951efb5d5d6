/*
 * Wraps an ExoPlayer whose lifetime follows a LifecycleOwner: the constructor registers an
 * observer that pauses on ON_PAUSE and releases on ON_DESTROY. with() creates the player once,
 * binds it to a PlayerView and sets it to play when ready, and loadSource() then prepares an HTTP
 * extractor source. Only with() initializes the player, so start(), pause() and loadSource() must
 * be called after it.
 */
package com.selnelor.compat

import android.content.Context
import android.net.Uri
import android.util.Pair

import androidx.lifecycle.GenericLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory

import kotlin.LazyThreadSafetyMode

open class XXXPlayer(owner: LifecycleOwner) : Player.EventListener {

    /**
     * True once with() has created the player; the ON_PAUSE handler checks this so that a pause
     * arriving before with() does not touch the uninitialized player.
     */
    fun isAttachToView(): Boolean = this::player.isInitialized

    private lateinit var player: ExoPlayer
    var playEvent: PlayerEvent? = null

    private val dataSourceFactory: DefaultHttpDataSourceFactory by lazy(LazyThreadSafetyMode.NONE) {
        DefaultHttpDataSourceFactory("test")
    }

    private fun makePlayer(context: Context) {
        player = ExoPlayerFactory.newSimpleInstance(context)
        player.addListener(this)
        // Only sets playWhenReady, so playback starts once loadSource() has prepared media.
        start()
    }

    private fun releasePlayer() {
        // Skips release when with() never ran, such as when no view was ever attached.
        if (this::player.isInitialized) {
            player.removeListener(this)
            player.release()
        }
    }

    fun with(playerView: PlayerView) {
        // Later calls reuse the existing player and only attach it to the given view.
        if (!this::player.isInitialized) {
            playerView.context.also {
                makePlayer(it)
            }
            // Every playback error is shown with code 1 and the error text appended to a fixed
            // prefix.
            playerView.setErrorMessageProvider {
                Pair.create(
                    1, "播放出错:$it"
                )
            }
        }
        playerView.player = player
    }

    fun start() {
        player.playWhenReady = true
    }

    fun pause() {
        player.playWhenReady = false
    }

    fun loadSource(url: String) {
        val uri = Uri.parse(url)
        val mediaSource = ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri)
        player.prepare(mediaSource)
    }

    protected open fun onRelease() {
        releasePlayer()
    }

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        // Passes true only in STATE_READY; idle, buffering and ended all report false, whatever
        // playWhenReady is.
        playEvent?.onLoadingEvent(playbackState == Player.STATE_READY)
    }

    interface PlayerEvent {
        fun onControllerVisibilityEvent(visible: Boolean)
        fun onLoadingEvent(ready: Boolean)
    }

    init {
        // Release on destroy and pause playback when the owner pauses
        owner.lifecycle.addObserver(
            object : GenericLifecycleObserver {
                override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                    when (event) {
                        Lifecycle.Event.ON_DESTROY -> {
                            onRelease()
                            // Removing itself stops further lifecycle events from reaching the
                            // player after it has been released.
                            source.lifecycle.removeObserver(this)
                        }
                        Lifecycle.Event.ON_PAUSE -> {
                            if (isAttachToView()) pause()
                        }
                        else -> {

                        }
                    }
                }
            }
        )
    }

    private fun onLifeStateChange(state: Lifecycle.Event) {
        when (state) {
            Lifecycle.Event.ON_DESTROY -> {
                onRelease()
            }
            Lifecycle.Event.ON_PAUSE -> {
                pause()
            }
            else -> {

            }
        }
    }
}
