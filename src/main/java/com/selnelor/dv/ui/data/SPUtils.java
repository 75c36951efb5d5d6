/*
 * Stores and reads a single boolean under the key "IsSysnec" in a private SharedPreferences file
 * named after the app's package. putData() writes it and getData() reads it back.
 */
package com.selnelor.dv.ui.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 管理类
 */

public class SPUtils {

    private static SPUtils instance;

    public static SPUtils getInstance() {
        if (instance == null) {
            instance = new SPUtils();
        }
        return instance;
    }

    //私有化无参构造函数
    private SPUtils() {

    }

    /**
     * 保存数据
     *
     * @param isSysnec 是否 同步
     * @param context  context
     */
    public void putData(boolean isSysnec, Context context) {
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        // Written under the same key and file that getData() reads; commit() below writes the
        // change synchronously before returning.
        edit.putBoolean("IsSysnec", isSysnec);
        //使用提交的方法
        edit.commit();
    }


    /**
     * 获取数据
     *
     * @param context context
     * @return false or true
     */
    public boolean getData(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // Until putData() has been called, the default true is returned.
        return preferences.getBoolean("IsSysnec", true);
    }


}
