/*
 * Displays a file's name, size, modification time and storage path from the starting intent, with
 * a single button that closes the screen.
 */
package com.selnelor.dv.dlg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.callario.xtugo.R;

public class FileInfoActivity extends Activity {
    private Button btnCancel;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before setContentView, as the platform requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_file_info);
        initView();
    }
    private void initView(){
        // All four values are read with getStringExtra, so the caller must pass them as strings,
        // with size and time already formatted; a missing extra gives null.
        Intent intent = this.getIntent();
        btnCancel = (Button) findViewById(R.id.btnDialogCancel);
        ((TextView)findViewById(R.id.ibfilename)).setText(intent.getStringExtra("Filename"));
        ((TextView)findViewById(R.id.ibfilesize)).setText(intent.getStringExtra("FileSize"));
        ((TextView)findViewById(R.id.ibmodifyTime)).setText(intent.getStringExtra("ModifyTime"));
        ((TextView)findViewById(R.id.ibstoragepath)).setText(intent.getStringExtra("StoragePath"));

        SetCancelClickListener();
    }
    /** 
	 * 设置取消按钮的单击事件处理过程
	 */
	private void SetCancelClickListener(){
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Closes without setting a result, so the caller gets RESULT_CANCELED.
				FileInfoActivity.this.finish();
			}
		});
	}
}
