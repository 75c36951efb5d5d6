/*
 * Holds the live activity passed in and builds its own model when constructed, with no further
 * behavior.
 */
package com.selnelor.dv.remote_live.youtube;

import com.google.android.gms.auth.api.signin.GoogleSignInClient;

public class YouTubeLivePresenter {

    private YouTubeLiveModel youTubeLiveModel;
    private YouTubeLiveActivity youTubeLiveActivity;
    private GoogleSignInClient googleSignInClient;

    public YouTubeLivePresenter(YouTubeLiveActivity youTubeLiveActivity) {
        this.youTubeLiveActivity = youTubeLiveActivity;
        youTubeLiveModel = new YouTubeLiveModel();
    }

}
