/*
 * Asks the user how to handle downloaded files that already exist and returns the choice as the
 * activity result. The SameFileCount extra, which defaults to 0, fills the prompt text. Two rows
 * act as a radio pair that sets mOption to rename or reload, starting at reload. Skip returns the
 * skip option and OK returns mOption as it stands, both with RESULT_OK and a download-exception
 * dialog type, and mOption survives recreation through the saved instance state.
 */
package com.selnelor.dv.dlg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.callario.xtugo.R;
import com.selnelor.dv.biz.HiDefine;

public class DownloadExceptionActivity extends Activity{
    /**
     * This is also what OK returns if neither row is tapped first.
     */
    private int mOption  = HiDefine.RELOAD_OP;//默认 选重新加载
    private LinearLayout btReload;
    private LinearLayout btRename;
    private TextView btSkip;
    private TextView btOK;
    private RadioButton rbRename;//重命名按钮
    private RadioButton rbReload;//重新加载按钮
    private TextView tvContent;//提示文本
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, since a window feature cannot be requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.downloadfile_exception);
        initView();
        int sameFileCount = getIntent().getIntExtra("SameFileCount", 0);
        String content = getString(R.string.exception_content);
        // The string resource is used as a format pattern with the file count as its argument.
        tvContent.setText(String.format(content, sameFileCount));
        btRename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rbReload.setChecked(false);
                rbRename.setChecked(true);
                btReload.setClickable(true);
                // The chosen row is made non-clickable and the other clickable, so tapping the
                // current choice again does nothing.
                btRename.setClickable(false);
                mOption = HiDefine.RENAME_OP;
            }
        });
        btReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rbReload.setChecked(true);
                rbRename.setChecked(false);
                btReload.setClickable(false);
                btRename.setClickable(true);
                mOption = HiDefine.RELOAD_OP;
            }
        });
        btSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skip overrides any rename or reload choice made before.
                mOption = HiDefine.SKIP_OP;
                setReturnForResult();
                finish();
            }
        });
        btOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setReturnForResult();
                finish();
            }
        });
    }
    private void initView(){
        tvContent = (TextView) findViewById(R.id.ibContent);
        btRename = (LinearLayout) findViewById(R.id.ibrename);
        btReload = (LinearLayout) findViewById(R.id.ibover_load);
        rbRename = (RadioButton) findViewById(R.id.rbrename);
        rbReload = (RadioButton) findViewById(R.id.rboverload);

        btSkip = (TextView) findViewById(R.id.ibUndo);
        btOK = (TextView) findViewById(R.id.ibConfirm);
    }
    private void setReturnForResult(){
        Intent intent = new Intent();
        intent.putExtra("dlgType", HiDefine.DLG_FOR_DOWNLOAD_EXCEPTION);
        intent.putExtra("Option",mOption);
        setResult(RESULT_OK, intent);
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // getInt falls back to 0 if the key is missing, though onSaveInstanceState always writes
        // it.
        mOption = savedInstanceState.getInt("mOption");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("mOption", mOption);

        super.onSaveInstanceState(outState);
    }
}
