/*
 * Start screen with photo and video album shortcuts and a connect action. Connecting takes the
 * Wi-Fi remote IP as the camera address and stores it in G and CameraParmeras. It then fetches
 * device attributes through HttpProxy on a background thread. On success it fills DV,
 * CameraParmeras and the local store and opens MainActivity; otherwise it opens the system Wi-Fi
 * settings. The progress dialog is shown before the thread starts and dismissed on the UI thread
 * in both cases.
 */
package com.selnelor.dv.ui.kbx600

import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.callario.xtugo.R
import com.selnelor.dv.biz.DV
import com.selnelor.dv.biz.G
import com.selnelor.dv.live.MainActivity
import com.selnelor.dv.net.HttpProxy
import com.selnelor.dv.ui.config.CameraParmeras
import com.selnelor.dv.ui.data.FileUtils
import com.selnelor.dv.wifi.WifiUtils
import com.ralrovo.util.CameraInforLocalDataUtils
import android.util.Log

class KBXMianActivity : AppCompatActivity() {

    /**
     * Unsynchronized lazy init is enough because the dialog is only touched on the main thread: it
     * is shown from a click and dismissed inside runOnUiThread.
     */
    internal val progressDialog: ProgressDialog by lazy(LazyThreadSafetyMode.NONE) {
        ProgressDialog(this).apply {
            setMessage(getString(R.string.connecting))
            setCancelable(false)

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_kbxmian)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = Color.parseColor("#343741")
        }
        findViewById<View>(R.id.touchPhotos).setOnClickListener {
            KBXAlbumActivity.start(this, KBXAlbumActivity.TYPE_PHOTO)
        }
        findViewById<View>(R.id.touchConnect).setOnClickListener {
            connectByRetry()
        }

        findViewById<View>(R.id.touchVideos).setOnClickListener {
            KBXAlbumActivity.start(this, KBXAlbumActivity.TYPE_VIDEO)
        }


    }

    /**
     * Writes the address into G.dv.ip and G.DEFAULTE_IP as well as returning it.
     */
    private fun guessDeviceIP(): String {
        val wifiRemoteIp = WifiUtils.getWifiRemoteIp(this)
        G.dv.ip = wifiRemoteIp
        G.DEFAULTE_IP = wifiRemoteIp
        return wifiRemoteIp
    }

    fun connectByRetry() {
        progressDialog.show()
        val baseIP = guessDeviceIP()
        CameraParmeras.baseIp = baseIP
        val baseUrl = "http://$baseIP/cgi-bin/hi3510/"
        Thread {
            Log.i("connectByRetry", "-----start ")
            val infors = HttpProxy.doForGetDeviceInfor("${baseUrl}getdeviceattr.cgi")
            var connectSucceed = false

            if (infors != null) {
                connectSucceed = true
                CameraInforLocalDataUtils.getInstance().setCameraInfors(infors)
                DV.cameraInfors = infors
                DV.IsConnectCamera = true
                CameraParmeras.VersionNo = infors.softversion
                // A hardversion of exactly "NewAPP" sets IsNewAPP. Any other value clears it and
                // loads the language XML, still on this background thread.
                if (infors.hardversion == "NewAPP") {
                    CameraParmeras.IsNewAPP = true
                } else {
                    CameraParmeras.IsNewAPP = false
                    FileUtils.getInstance().getLanguageXml(this)
                }
                // BaseUrl is updated only on success, while baseIp was already set before the
                // request.
                CameraParmeras.BaseUrl = baseUrl

            }

            // Dismissal and navigation happen on the UI thread, since views must not be touched
            // from the worker.
            runOnUiThread {
                progressDialog.dismiss()
                if (connectSucceed) {
                    startActivity(Intent(this, MainActivity::class.java))
                } else {
                    startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
                }
            }

        }.start()

    }
}
