/*
 * Application entry point that sets up process-wide services before any activity runs, and watches
 * activity lifecycles to detect when the app leaves the foreground. onCreate installs the crash
 * logger, fills G's data directories, initialises LitePal and loads the DV preferences. The first
 * use of G also runs its static block, which loads the native libraries. A count of started
 * activities drops to zero when the last one stops, and at that point both Amba model connections
 * are disconnected.
 */
package com.selnelor.dv.biz;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.ralvelix.model.AmbaCmdModel;
import com.ralvelix.model.AmbaDataModel;
import com.selnelor.dv.Event.CachException;

import io.microshow.rxffmpeg.RxFFmpegInvoke;

import java.util.ArrayList;

import org.litepal.LitePal;

public class ActionCamApp extends Application {

    public static boolean IsSkip;

    public static ArrayList<Long> lengths = new ArrayList<>();

    private ArrayList<String> mArrayPathlist = null;
    private ArrayList<Integer> mArrayInt = null;

    /**
     * Number of activities started but not yet stopped; it is changed only by the lifecycle
     * callbacks below, which run on the main thread.
     */
    public int count =0;

    private static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        RxFFmpegInvoke.getInstance().setDebug(true);
        // Attaching before the paths are set works because the handler reads G.localUpdateDataPath
        // only when a crash occurs.
        new CachException().attach(this);
        // First reference to G, which triggers its static initialiser, including native library
        // loading.
        G.initFileDataPath(getApplicationContext());
        G.initUpdateFileDataPath(getApplicationContext());
        LitePal.initialize(this);
        G.dv.loadLocalPreferences(this);



        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                Log.v("danxx", ">>>>>>>>>>>>>>>>>>>onActivityCreated");
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // A change from 0 to 1 means the app has come to the foreground.
                if(count == 0){
                    Log.v("danxx", ">>>>>>>>>>>>>>>>>>>App切到前台");
                }
                count++;


            }

            @Override
            public void onActivityResumed(Activity activity) {
                Log.v("danxx", ">>>>>>>>>>>>>>>>>>>onActivityResumed");
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Log.v("danxx", ">>>>>>>>>>>>>>>>>>>onActivityPaused");


            }

            @Override
            public void onActivityStopped(Activity activity) {
                count--;
                // Reaching 0 means no activity of this app is started any more, so both
                // connections are closed.
                if(count == 0){
                    Log.v("danxx", ">>>>>>>>>>>>>>>>>>>App切到后台");

                    AmbaCmdModel.getInstance(null).disConnect();

                    AmbaDataModel.getInstance(null).disConnect();
                }

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                Log.v("danxx", ">>>>>>>>>>>>>>>>>>>onActivitySaveInstanceState");
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                Log.v("danxx", ">>>>>>>>>>>>>>>>>>>onActivityDestroyed");
            }
        });
    }


    /**
     * Stores the caller's list reference as is, so later changes to that list are seen through
     * getPathList.
     */
    public void setPathList(ArrayList<String> mArrayPathlist)
    {
        this.mArrayPathlist = mArrayPathlist;
    }

    public ArrayList<String> getPathList()
    {
        return this.mArrayPathlist;
    }

    public void setIntArray(ArrayList<Integer> mArrayInt)
    {
        this.mArrayInt = mArrayInt;
    }

    public ArrayList<Integer> getIntArray()
    {
        return this.mArrayInt;
    }

    /**
     * Application context saved in onCreate; it is null before onCreate has run.
     */
    public static Context getContext() {
        return mContext;
    }
}
