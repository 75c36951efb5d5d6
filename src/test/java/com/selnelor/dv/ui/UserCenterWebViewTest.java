/*
 * Builds the user center web screen with an explicit intent that carries a "url" extra. Through
 * the WebView shadow, it checks that exactly that URL was the last one loaded and that JavaScript
 * is on. It needs no camera, so it does not extend the camera base class.
 */
package com.selnelor.dv.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.callario.xtugo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The user center's web page screen loads the URL it is given, with JavaScript on. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterWebViewTest {

    @Test
    public void loadsTheGivenUrl() {
        // The query string with its ampersand goes in as is; the equality check shows that the
        // screen loads it unchanged.
        String url = "http://help.example/index.php?r=article/Category/index&class_id=15";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserCenterWebView.class).putExtra("url", url);
        UserCenterWebView page = Robolectric.buildActivity(UserCenterWebView.class, intent).setup().get();
        WebView web = page.findViewById(R.id.webview);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
    }
}
