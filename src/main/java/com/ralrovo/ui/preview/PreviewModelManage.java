/*
 * Chooses the preview model implementation once, at construction, from the camera type held in
 * local storage, and getModel returns that same instance each time.
 */
package com.ralrovo.ui.preview;

import com.selnelor.dv.ui.model.CameraInfors;
import com.ralrovo.Interface.ISSPreviewModel;
import com.ralrovo.Interface.ISSPreviewModelCallback;
import com.ralrovo.util.CameraInforLocalDataUtils;

public class PreviewModelManage {
    private ISSPreviewModel previewModelImp;

    public PreviewModelManage(ISSPreviewModelCallback callback) {

        CameraInfors infor = CameraInforLocalDataUtils.getInstance().getCameraInfors();

        // The three listed SSC types get SigmastartPreviewModel, H75N gets AmbaPreviewModel, and
        // any other type falls back to HaisiPreviewModel. The stored CameraInfors and its type
        // must be non-null.
        if (infor.getType().equals("SSC8838")|| infor.getType().equals("SSC8826")||infor.getType().equals("SSC8838C")) {

            previewModelImp = new SigmastartPreviewModel(callback);
        } else if (infor.getType().equals("H75N")) {
            previewModelImp = new AmbaPreviewModel(callback);

        }


        else {
            previewModelImp = new HaisiPreviewModel(callback);

        }

    }

    public ISSPreviewModel getModel() {
        return previewModelImp;
    }

}
