/*
 * Shows one video: open() starts this activity with a file path in the intent, and onCreate builds
 * an XXXPlayer tied to this activity's lifecycle, binds it to the layout's PlayerView and loads
 * that path.
 */
package com.selnelor.compat

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.callario.xtugo.R
import android.view.View
import com.google.android.exoplayer2.ui.PlayerView

class XXXPlayerActivity : AppCompatActivity() {

    companion object {
        @JvmStatic
        fun open(context: Context, path: String) {
            val intent = Intent(context, XXXPlayerActivity::class.java)
            // Swaps the extension, so "clip.LRV" is passed on as "clip.MP4".
            intent.putExtra("path", path.replace(".LRV", ".MP4"))
            context.startActivity(intent)
        }
    }

    private lateinit var player: XXXPlayer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_xxxplayer)
        window.statusBarColor = Color.BLACK
        findViewById<View>(R.id.viewClose).setOnClickListener {
            finish()
        }
        val intent = intent
        if (intent != null) {
            val path = intent.getStringExtra("path")

            // With no path, no player is created, so nothing is bound and nothing needs releasing.
            if (!path.isNullOrEmpty()) {
                player = XXXPlayer(this)
                player.with(findViewById<PlayerView>(R.id.viewPlayer))
                player.loadSource(path)
            }
        }
    }

}
