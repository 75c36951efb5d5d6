package com.selnelor.UpdateManager;

import com.selnelor.UpdateManager.model.UpgradeModel;

/**
 * Result of UpgradePresenter.gotoUpdateTheCamera: called on the main thread with the downloaded
 * firmware once a newer one was found.
 */
public interface UpgradeInterface {
    void toUpdateTheCamera(UpgradeModel model);
}
