/*
 * Holds one shared presenter linked to a preview activity and a fresh model; getInstance builds it
 * on the first call under double-checked locking and returns that same instance afterwards.
 */
package com.selnelor.dv.tuya.preview.mainlive;

public class TuyaPreviewPresenter {

    private TuyaPreviewModel model = new TuyaPreviewModel();

    private static TuyaPreviewPresenter tuyaPreviewPresenter;

    private TuyaPreviewActivity tuyaPreviewActivity;

    private TuyaPreviewPresenter(TuyaPreviewActivity tuyaPreviewActivity) {
        this.tuyaPreviewActivity = tuyaPreviewActivity;
    }

    /**
     * Only the activity passed on the first call is stored; later calls return the existing
     * instance and ignore their argument.
     */
    public static TuyaPreviewPresenter getInstance(TuyaPreviewActivity tuyaPreviewActivity){
        if (tuyaPreviewPresenter == null) {
            synchronized (TuyaPreviewPresenter.class) {
                if (tuyaPreviewPresenter == null) {
                    tuyaPreviewPresenter = new TuyaPreviewPresenter(tuyaPreviewActivity);
                }
            }
        }
        return tuyaPreviewPresenter;
    }
}
