/*
 * Chooses which playback model implementation serves the playback screen, based on the camera type
 * stored by CameraInforLocalDataUtils, and hands it out through getModel.
 */
package com.ralrovo.ui.playback;

import android.widget.ImageView;

import com.selnelor.dv.ui.model.CameraInfors;
import com.ralrovo.Interface.ISSPlaybackModel;
import com.ralrovo.Interface.ISSPlaybackModelCallback;
import com.ralrovo.bean.SSFileInfoBean;
import com.ralrovo.util.CameraInforLocalDataUtils;

import java.util.ArrayList;

public class  PlaybackModelManage {

    private ISSPlaybackModel playbackModel;

    /**
     * The model is chosen only once, at construction, so a different camera type needs a new
     * manager.
     */
    public PlaybackModelManage(ISSPlaybackModelCallback callback) {
        CameraInfors cameraInfors = CameraInforLocalDataUtils.getInstance().getCameraInfors();
        if (cameraInfors != null) {
            // SSC8838, SSC8826 and SSC8838C use the Ralrovo model, H75N uses Amba, and any other
            // type uses Hisi. No model is set when no CameraInfors is stored.
            if (cameraInfors.getType().equals("SSC8838") || cameraInfors.getType().equals("SSC8826") || cameraInfors.getType().equals("SSC8838C")){
                playbackModel = new SigmastartPlaybackModel(callback);
            } else if (cameraInfors.getType().equals("H75N")){
                playbackModel = new AmbaPlaybackModel(callback);
            } else {
                playbackModel = new HisiPlaybackModel(callback);
            }

        }
    }

    public ISSPlaybackModel getModel() {
        if (playbackModel != null) {
            return playbackModel;
        }
        // When no camera info was stored, a do-nothing model is created and cached, so callers
        // never receive null and their calls have no effect.
        playbackModel = new ISSPlaybackModel() {
            @Override
            public void loadData(String type) {

            }

            @Override
            public void loadThumb(String url, String localImageUrl, int position, ImageView imageView) {

            }

            @Override
            public void loadFileInfo(SSFileInfoBean param) {

            }

            @Override
            public void delFile(SSFileInfoBean param, ArrayList<SSFileInfoBean> beans) {

            }
        };
        return playbackModel;
    }
}
