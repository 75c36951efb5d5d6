/*
 * Menu screen: the connection entry opens KBXMianActivity, and three other entries open fixed web
 * pages through an ACTION_VIEW intent.
 */
package com.selnelor.dv.ui.kbx600

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Window
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.callario.xtugo.R

class KBXPreferenceActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_kbxpreference)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window: Window = window
            window.statusBarColor = Color.BLACK
        }



        findViewById<TextView>(R.id.connectionButton).setOnClickListener {
            startActivity(Intent(this, KBXMianActivity::class.java))

        }

        findViewById<TextView>(R.id.titleSupport).setOnClickListener {
            openWebSite("https://www.vendor.example/support-x600")
        }

        findViewById<TextView>(R.id.titleInfo).setOnClickListener {
            openWebSite("https://www.vendor.example/uguide-x600")
        }

        findViewById<TextView>(R.id.titleFirUpdate).setOnClickListener {
            openWebSite("https://www.vendor.example/fw-x600")
        }

    }

    /**
     * Any exception from startActivity, such as no app being able to handle the link, is caught
     * and dropped. The tap then does nothing visible.
     */
    private fun openWebSite(url: String) {
        try {
            Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse(url)
                startActivity(this)
            }

        } catch (e: Exception) {

        }


    }
}
