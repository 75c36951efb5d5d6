/*
 * Starts the two activities of deleting files: a confirmation screen and a progress dialog. The
 * progress dialog gets the selected paths through the ActionCamApp application object and the
 * optional task IDs through the intent. Both activities are started with request code 0, so a
 * result handler cannot tell them apart by that code.
 */
package com.selnelor.dv.biz;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.selnelor.dv.dlg.ConfirmForActivity;
import com.selnelor.dv.dlg.DlgForDeleteProcessActivity;

import java.util.ArrayList;

/**
 * 删除功能
 */
public class HiDeleteFile {

    /**
     * 确认是否删除
     */
    public void confirmDeletefile(Activity activity) {
        Intent confirmIntent = new Intent(activity, ConfirmForActivity.class);
        activity.startActivityForResult(confirmIntent, 0);
    }

    /**
     * 启动删除进度对话框
     */
    public void startDeleteDlg(ArrayList<String> pathList, ArrayList<Integer> IDList, Activity activity) {
        //启动对话框提示正在删除文件
        Intent dlgIntent = new Intent(activity, DlgForDeleteProcessActivity.class);
        // Selects deletion rather than PROGRESS_DOWNLOAD in the shared progress activity.
        dlgIntent.putExtra("progressType", HiDefine.PROGRESS_DELETE);

        // 将选中的文件路径列表传递给删除进度的对话框
        ((ActionCamApp) activity.getApplication()).setPathList(pathList);
        // The IDs are optional. When the list is null, no nTaskIDArray extra is sent and only the
        // paths are passed.
        if (null != IDList) {
            for (int i = 0; i < IDList.size(); i++) {
                Log.d("453412311111", "startDeleteDlg:  ----------选中要删除文件的ID---------   " + IDList.get(i));
            }
            dlgIntent.putIntegerArrayListExtra("nTaskIDArray", IDList);
        }

        activity.startActivityForResult(dlgIntent, 0);
    }
}
