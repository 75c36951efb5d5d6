/*
 * Empty class with only a no-argument constructor and no state.
 */
package com.selnelor.dv.remote_live.custom;

public class CustomLivePresenter {
    public CustomLivePresenter() {
    }
}
