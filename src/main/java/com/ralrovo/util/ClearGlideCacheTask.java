/*
 * Clears Glide's image caches in two steps: the disk cache on the AsyncTask's background thread,
 * then the memory cache in onPostExecute on the main thread, because Glide needs each call on that
 * kind of thread.
 */
package com.ralrovo.util;

import android.os.AsyncTask;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.selnelor.dv.biz.ActionCamApp;

public class ClearGlideCacheTask extends AsyncTask<Void, Void, Void> {
    public static final String TAG = "ClearGlideCacheTask";
    @Override
    protected Void doInBackground(Void... params) {
        Glide.get(ActionCamApp.getContext()).clearDiskCache();
        Log.d(TAG, "doInBackground: clearDiskCache");
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        Glide.get(ActionCamApp.getContext()).clearMemory();
        Log.d(TAG, "onPostExecute: clearMemory");
    }
}
