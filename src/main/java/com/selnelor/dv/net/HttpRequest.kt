/*
 * Fetches the device attribute page over HTTP and parses lines shaped like var key="value"; into a
 * string map. getDeviceAttrCameraInfo turns selected keys into typed CameraInfors fields, with
 * absent or empty numeric keys becoming zero. getDeviceAttrMap returns the raw map, or null when
 * anything throws. Both build a new OkHttpClient per call with 5-second timeouts and append the
 * CGI name straight onto baseIp, so baseIp must already end with a slash.
 */
package com.selnelor.dv.net

import com.selnelor.dv.ui.model.CameraInfors
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.HashMap
import java.util.concurrent.TimeUnit

class HttpRequest {

    private val getDeviceAttrCGI = "getdeviceattr.cgi"

    /**
     * 请求摄像头的参数保存到CameraInfors里
     */
    fun getDeviceAttrCameraInfo(baseIp: String): CameraInfors? {
        val httpClient = OkHttpClient.Builder().apply {
            this.connectTimeout(5, TimeUnit.SECONDS)
            this.writeTimeout(5, TimeUnit.SECONDS)
            this.readTimeout(5, TimeUnit.SECONDS)
            this.retryOnConnectionFailure(true)
        }.build()
        val response = httpClient.newCall(
            Request.Builder().url(baseIp + getDeviceAttrCGI).get().build()
        ).execute()
        // This method catches nothing: failures from execute and NumberFormatException from the
        // parse calls below reach the caller, unlike in getDeviceAttrMap.
        var msg = response.body()?.string() ?: ""
        val maps = getMap(msg)
        // An empty body or a body with no well-formed pair gives an empty map, and then null
        // instead of an all-default object.
        if (maps.size == 0) return null
        val deviceName = maps["name"] ?: ""
        // A missing or empty serialnum gives 0, "123" gives 123, and a non-numeric value such as
        // "abc" throws.
        val serialnum = if (!maps.containsKey("serialnum") || "" == (maps["serialnum"] ?: "")) {
            0
        } else {
            Integer.parseInt(maps["serialnum"])
        }
        val type = maps["type"] ?: ""
        val networkstatus = if (!maps.containsKey("networkstatus") || "" == maps["networkstatus"]) {
            0
        } else {
            Integer.parseInt(maps["networkstatus"])
        }
        val softversion = maps["softversion"] ?: ""
        val hardversion = maps["hardversion"] ?: ""
        val startdate = maps["startdate"] ?: ""
        // runtimes is read as a Long, so values beyond the Int range are kept.
        val runtimes = if (!maps.containsKey("runtimes") || "" == maps["runtimes"]) {
            0L
        } else {
            java.lang.Long.parseLong(maps["runtimes"])
        }
        val model = if (!maps.containsKey("model") || "" == maps["model"]) {
            0
        } else {
            Integer.parseInt(maps["model"])
        }
        val timeout = if (!maps.containsKey("timeout") || "" == maps["timeout"]) {
            0
        } else {
            Integer.parseInt(maps["timeout"])
        }
        return CameraInfors(
            deviceName,
            serialnum,
            type,
            networkstatus,
            softversion,
            hardversion,
            startdate,
            runtimes,
            model,
            timeout
        )
    }

    fun getDeviceAttrMap(baseIp: String): HashMap<String, String>? {
        try {
            val httpClient = OkHttpClient.Builder().apply {
                this.connectTimeout(5, TimeUnit.SECONDS)
                this.writeTimeout(5, TimeUnit.SECONDS)
                this.readTimeout(5, TimeUnit.SECONDS)
                this.retryOnConnectionFailure(true)
            }.build()
            val response = httpClient.newCall(
                Request.Builder().url(baseIp + getDeviceAttrCGI).get().build()
            ).execute()
            val msg = response.body()?.string() ?: ""
            return getMap(msg)

        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }

    }

    /**
     * Scans for "var ", then the next =", then the next "; after the quote. For var
     * name="cam";\r\nvar type="x";\r\n the result is {name=cam, type=x}. A later duplicate key
     * overwrites the earlier one.
     */
    private fun getMap(content: String): HashMap<String, String> {
        val maps = HashMap<String, String>()
        var varIndex = -1
        var quoteIndex = -1
        var endIndex = -1
        varIndex = content.indexOf("var ", 0)
        while (varIndex >= 0) { //从varIndex处开始，找第一个”=\””
            //从varIndex处开始，找下一个”\”;\r\n”
            quoteIndex = content.indexOf("=\"", varIndex)
            endIndex = content.indexOf("\";", quoteIndex + 2)
            // A missing =" makes quoteIndex -1, and a missing "; makes endIndex -1 or not past the
            // quote; either one stops the scan. A pair not closed by exactly ";\r\n also stops it.
            // Pairs already read are kept.
            if (varIndex + 1 > quoteIndex || endIndex <= quoteIndex || !content.startsWith("\";\r\n", endIndex)) //表示这对空间不完整
            {
                break
            }
            // Key and value are trimmed of spaces and control characters, meaning every char up to
            // ' '.
            var key = content.substring(varIndex + 4, quoteIndex).trim { it <= ' ' }
            var value = content.substring(quoteIndex + 2, endIndex).trim { it <= ' ' }
            maps[key] = value //找下一个
            // Skips the 4-character ";\r\n terminator before looking for the next pair.
            varIndex = content.indexOf("var ", endIndex + 4)
        }
        return maps


    }


}
