/*
 * Stores two boolean flags, HasUpdate and NeitherShow, in the app's private SharedPreferences file
 * named after the package. commit writes each change before the save method returns.
 */
package com.selnelor.dv.ui.data;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtils {
    private static SharedPreferencesUtils instance;
    /**
     * Set only on the first getInstance call; any context passed later is ignored.
     */
    private static Context mContext;
    public static SharedPreferencesUtils getInstance(Context context) {
        if (instance == null) {
            mContext = context;
            instance = new SharedPreferencesUtils();
        }
        return instance;
    }

    private SharedPreferencesUtils() {

    }

    public void saveDataHasUpdate() {
        SharedPreferences sp = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("HasUpdate",true);
        editor.commit();
    }
    public void saveDataNeitherShow(boolean isNeitherShow) {
        SharedPreferences sp = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("NeitherShow",isNeitherShow);
        editor.commit();
    }

    public boolean getDataHasUpdate() {
        SharedPreferences sp = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        // Returns true when HasUpdate has never been saved.
        return sp.getBoolean("HasUpdate",true);
    }

    public boolean getDataNeitherShow() {
        SharedPreferences sp = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        return sp.getBoolean("NeitherShow",false);
    }
}
