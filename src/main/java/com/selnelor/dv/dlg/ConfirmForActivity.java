/*
 * Shows a two-button confirmation screen as an activity and reports the choice to its caller
 * through the activity result. OK sets RESULT_OK with a delete-confirm dialog type and a true flag
 * before finishing. Cancel finishes with no result set, so the caller receives the platform
 * default RESULT_CANCELED with no data.
 */
package com.selnelor.dv.dlg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.callario.xtugo.R;
import com.selnelor.dv.biz.HiDefine;

public class ConfirmForActivity extends Activity{
    private Button btnCancel;
    private Button btnOK;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm);
        findView();
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResultForActivity(true);
                finish();
            }
        });
    }
    /**
     * 查找控件
     */
    private void findView(){
        btnCancel = (Button) findViewById(R.id.btnDialogCancel);
        btnOK = (Button) findViewById(R.id.btnDialogOK);
    }
    /**
     * 设置activity返回的值
     * @param value
     */
    private void setResultForActivity(boolean value){
        Intent intent = new Intent();
        intent.putExtra("dlgType", HiDefine.DLG_FOR_DELETE_CONFIRM);
        // Only true is ever passed from this class, so a caller sees false for this extra only
        // through its own default value.
        intent.putExtra("oprateType", value);
        setResult(RESULT_OK, intent);
    }
}
