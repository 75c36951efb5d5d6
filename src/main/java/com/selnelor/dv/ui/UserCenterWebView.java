/*
 * Shows a web page in a WebView, using the address from the "url" intent extra, with a progress
 * bar tied to loading. webViewClient shows and hides the bar as pages start and finish, and it
 * swallows one exact URL. webChromeClient feeds load progress to the bar and turns JavaScript
 * alerts into native dialogs. The activity itself is exposed to page script under the name
 * android, so scripts can call getClient. The back key steps back through WebView history before
 * leaving.
 */
package com.selnelor.dv.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.callario.xtugo.R;

/**
 * 个人中心 webViewActivity
 */
public class UserCenterWebView extends AppCompatActivity {
    private WebView webView;
    /**
     * Overwritten in getData; it becomes null if the intent carries no "url" extra.
     */
    private String url="";
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        // getData must run before addData, because addData passes url to loadUrl.
        getData();

        addData();

    }

    private void getData() {
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
    }


    private void addData() {
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        webView = (WebView) findViewById(R.id.webview);

        //加载网页
        webView.loadUrl(url);
        //设置JS接口（JS调用Android代码）
        //参数1: 注入的Java对象    参数2:JS接口的别名
        webView.addJavascriptInterface(this, "android");
        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(webViewClient);

        // With LOAD_NO_CACHE each load goes to the network instead of using cached copies, and
        // zoom is allowed with the built-in controls.
        WebSettings settings = webView.getSettings();
        //支持JS(Js调用Android代码)
        settings.setJavaScriptEnabled(true);

        //不使用缓存
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //设置支持缩放
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);//设置出现缩放工具



    }



    /**
     * 响应返回键（如果有上一页就返回上一页）
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        Log.i("webview", "是否有上一个页面:" + webView.canGoBack());

        // Only the back key is taken over, and only while history exists. For example, after
        // following two links, two back presses return to the first page, and a third goes to
        // super.onKeyDown.
        if (webView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
            webView.goBack();// 返回前一个页面
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }


    private WebViewClient webViewClient = new WebViewClient() {
        //所有跳转的链接都在这里
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i("webview", "拦截url:" + url);
            // Returning true for this one exact URL makes the WebView skip loading it; every other
            // URL gets the default handling.
            if (url.equals("http://www.google.com/")) {
                return true;//表示我已经处理过了
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        // 页面开始加载
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // progressBar is assigned in addData before either client is attached, so it is set by
            // the time these callbacks run.
            progressBar.setVisibility(View.VISIBLE);
        }

        // 页面加载完成
        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
        }
    };




    private WebChromeClient webChromeClient = new WebChromeClient() {
        //监听加载进度
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // newProgress runs from 0 to 100 and is passed straight to the bar.
            progressBar.setProgress(newProgress);
        }

        //监听标题
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            Log.i("webview","网页标题:"+title);
        }

        //监听JS的Alert对话框
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setMessage(message)
                    .setPositiveButton("确定",null);
            builder.setCancelable(false);
            AlertDialog dialog = builder.create();
            dialog.show();
            // The alert is confirmed as soon as the dialog is shown, so the page's script carries
            // on without waiting for the user to press the button.
            result.confirm();                   //确认，结束JS对话框
            return true;                        //返回true 就是我已经处理过了
        }
    };


    //Js调用android代码
    @JavascriptInterface
    public void getClient(String str) {
        // Callable from page script as android.getClient(str) because of the annotation and the
        // name registered in addData; it only logs the string.
        Log.i("webview", "html调用客户端:" + str);
    }


    // 当Activity销毁时回收WebView资源
    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.destroy();
        webView = null;
    }

}
