package com.selnelor.dv.dlg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.callario.xtugo.R;
import com.selnelor.dv.biz.HiDefine;

/**
 * Action menu for one long-pressed file of a browser grid. Extras in: "OriFileName" (the file's
 * path, its name is shown), "bDownloadVisiable" (default false) and "bShareVisiable" (default
 * true) for the optional rows. The chosen action goes back as dlgType 1 with the int "oprateType":
 * 1 delete, 2 share, 3 download, 4 file info. Back closes the menu with no result.
 */
public class PopupWinforPreviewActivity extends Activity {

    private static final int OPERATE_DELETE = 1;
    private static final int OPERATE_SHARE = 2;
    private static final int OPERATE_DOWNLOAD = 3;
    private static final int OPERATE_FILE_INFO = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_popup_preview);

        Intent intent = getIntent();
        String fileName = intent.getStringExtra("OriFileName");
        if (fileName != null) {
            fileName = fileName.substring(fileName.lastIndexOf('/') + 1);
        }
        ((TextView) findViewById(R.id.popup_file_name)).setText(fileName);

        Button btnDownload = (Button) findViewById(R.id.popup_download);
        Button btnShare = (Button) findViewById(R.id.popup_share);
        btnDownload.setVisibility(intent.getBooleanExtra("bDownloadVisiable", false) ? View.VISIBLE : View.GONE);
        btnShare.setVisibility(intent.getBooleanExtra("bShareVisiable", true) ? View.VISIBLE : View.GONE);

        findViewById(R.id.popup_delete).setOnClickListener(v -> returnOperate(OPERATE_DELETE));
        btnShare.setOnClickListener(v -> returnOperate(OPERATE_SHARE));
        btnDownload.setOnClickListener(v -> returnOperate(OPERATE_DOWNLOAD));
        findViewById(R.id.popup_file_info).setOnClickListener(v -> returnOperate(OPERATE_FILE_INFO));
    }

    private void returnOperate(int oprateType) {
        Intent result = new Intent();
        result.putExtra("dlgType", HiDefine.DLG_POPUP_FOR_WINDOW);
        result.putExtra("oprateType", oprateType);
        setResult(RESULT_OK, result);
        finish();
    }
}
