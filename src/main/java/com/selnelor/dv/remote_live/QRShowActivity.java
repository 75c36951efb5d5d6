/*
 * Reads a network name, password and URL from the launching intent and shows them as a QR code
 * sized to the screen. The three values are packed into a QRContentBean, and its toString text is
 * the QR payload. The toolbar Up arrow closes the screen.
 */
package com.selnelor.dv.remote_live;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.callario.xtugo.R;

import java.util.Objects;

public class QRShowActivity extends AppCompatActivity {
    private Toolbar qr_show_toolbar;

    private ImageView qr_show_image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_q_r_show);
        String ssid = getIntent().getStringExtra("ssid");
        String password = getIntent().getStringExtra("pwd");
        String url = getIntent().getStringExtra("url");

        // The screen is closed if any of the three extras is missing or empty.
        if(TextUtils.isEmpty(ssid)|TextUtils.isEmpty(password)|TextUtils.isEmpty(url)){
            finish();
        }

        initView();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The QR image is square, with each side 80% of the screen width in pixels; for example, a
        // 1080-px-wide display gives 864 x 864.
        int ImgWidth = (int) (dm.widthPixels * 0.8);

        QRContentBean qrContentBean = new QRContentBean(ssid,password,url);
        Log.d("yunqi_debug","onCreate: " + qrContentBean.toString());

        try{
            // The payload looks like [SSID:cam,PWD:12345678,URL:x]. If the encoder throws
            // IllegalArgumentException, only a log line is written and the image view gets no
            // bitmap.
            qr_show_image.setImageBitmap(QRCodeUtil.getInstance().zxingQRBitmap(ImgWidth,ImgWidth,qrContentBean.toString()));
        }catch (IllegalArgumentException e){
            Log.e("yunqi_debug","onCreate: "+e.getMessage() );
        }
    }

    private void initView() {
        qr_show_toolbar = findViewById(R.id.qr_show_toolbar);
        qr_show_toolbar.setTitle(R.string.rl_scan_code_live);
        setSupportActionBar(qr_show_toolbar);
        Objects.requireNonNull(getSupportActionBar());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        qr_show_image = findViewById(R.id.qr_show_image);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar Up arrow closes this screen.
        if(item.getItemId()==android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
