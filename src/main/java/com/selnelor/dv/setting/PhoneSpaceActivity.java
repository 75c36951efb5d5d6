/*
 * Shows how much of the external storage volume is used. onCreate binds the views, reads the total
 * and available byte counts from two StatFs queries on the same root, then feeds the used
 * percentage to the circular progress widget and the used and free gigabytes to a formatted hint
 * string, while the back icon closes the screen.
 */
package com.selnelor.dv.setting;

import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.callario.xtugo.R;
import com.ralrovo.widget.MyCircleProgress;

import java.io.File;

public class PhoneSpaceActivity extends AppCompatActivity {

    private ImageView ic_back;
    private TextView mode_set_tv;
    private TextView device_set_tv;
    private MyCircleProgress mcp_space;
    private TextView tv_space;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_space);
        ic_back = findViewById(R.id.ic_back);
        mode_set_tv = findViewById(R.id.mode_set_tv);
        device_set_tv = findViewById(R.id.device_set_tv);
        mcp_space = findViewById(R.id.mcp_space);
        tv_space = findViewById(R.id.tv_space);
        ic_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mode_set_tv.setText(getString(R.string.mobile_storage_title));
        device_set_tv.setVisibility(View.GONE);
        // Both sizes come from StatFs on the external storage root. getphonesize returns the
        // available bytes, so usedSize is the used part.
        long allSize = getphoneallsize();
        long availableSize=getphonesize();
        long usedSize=allSize-availableSize;
        // Double math gives the used percentage, e.g. 64 GiB total and 16 GiB free give 48 GiB
        // used and 75.0; a zero total makes this NaN, which the int cast below turns into 0.
        double progress= 100.0 * usedSize / allSize;
        // The int cast truncates, so 74.9 is shown as 74.
        mcp_space.SetCurrent((int) progress);
        // Dividing bytes by 1024 three times gives GiB with one decimal, e.g. 51539607552 bytes
        // gives 48.0; the used value fills the first placeholder and the free value the second,
        // and the default locale picks the decimal separator.
        tv_space.setText(String.format(getString(R.string.mobile_storage_hint),
                String.format("%.1f",(double)usedSize/1024/1024/1024), String.format("%.1f",(double)availableSize/1024/1024/1024)));
    }

    //得到手机可用存储空间大小
    private long getphonesize(){
        File path = Environment.getExternalStorageDirectory();
        StatFs statFs = new StatFs(path.getAbsolutePath());
        // The long getters keep the product of block count and block size from overflowing int on
        // large volumes.
        return  statFs.getAvailableBlocksLong()*statFs.getBlockSizeLong();
    }


    //得到手机总大小
    private long getphoneallsize() {
        File path = Environment.getExternalStorageDirectory();
        StatFs statFs = new StatFs(path.getAbsolutePath());
        // The total is block size times the full block count for the same root used above.
        return statFs.getBlockSizeLong()*statFs.getBlockCountLong();
    }
}
