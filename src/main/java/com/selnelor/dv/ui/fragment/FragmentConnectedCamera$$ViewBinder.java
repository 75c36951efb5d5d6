/*
 * Wires the views of the connected-camera layout into a FragmentConnectedCamera and releases them
 * again. bind looks up seven views by id in the inflated root and stores each one, cast to the
 * field's declared type, in the matching package-private field of the target. unbind sets the same
 * seven fields back to null. ButterKnife.bind in onCreateView and ButterKnife.unbind in
 * onDestroyView drive these two calls, so the fields are usable only between them.
 */
package com.selnelor.dv.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.callario.xtugo.R;

public class FragmentConnectedCamera$$ViewBinder<T extends FragmentConnectedCamera> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with an exception instead of returning null when the id is
        // missing, and the quoted text names the field in that error. Both layout variants chosen
        // in onCreateView must therefore contain every one of these ids.
        view = finder.findRequiredView(source, R.id.camera_name, "field 'cameraName'");
        target.cameraName = finder.castView(view, R.id.camera_name, "field 'cameraName'");
        view = finder.findRequiredView(source, R.id.camera_connected_state, "field 'cameraConnectedState'");
        target.cameraConnectedState = finder.castView(view, R.id.camera_connected_state, "field 'cameraConnectedState'");
        view = finder.findRequiredView(source, R.id.camera_img_state, "field 'cameraImgState'");
        target.cameraImgState = finder.castView(view, R.id.camera_img_state, "field 'cameraImgState'");
        view = finder.findRequiredView(source, R.id.enter_camera_btn, "field 'enterCameraBtn'");
        target.enterCameraBtn = finder.castView(view, R.id.enter_camera_btn, "field 'enterCameraBtn'");
        view = finder.findRequiredView(source, R.id.camera_image, "field 'cameraImage'");
        target.cameraImage = finder.castView(view, R.id.camera_image, "field 'cameraImage'");
        view = finder.findRequiredView(source, R.id.connected_update_version_tips, "field 'UpdateTips'");
        target.UpdateTips = finder.castView(view, R.id.connected_update_version_tips, "field 'UpdateTips'");

        view = finder.findRequiredView(source, R.id.connect_state, "field 'ConnectState'");
        target.ConnectState = finder.castView(view, R.id.connect_state, "field 'ConnectState'");
    }

    @Override public void unbind(T target) {
        target.cameraName = null;
        target.cameraConnectedState = null;
        target.cameraImgState = null;
        target.enterCameraBtn = null;
        target.cameraImage = null;
        target.UpdateTips = null;
        target.ConnectState = null;
    }
}
