/*
 * Shows one short toast at a time from any thread. displayToast posts to the main looper when
 * called on another thread, and show cancels the previous toast before making the next one, so the
 * static sToast is only touched on the main thread.
 */
package com.selnelor.dv.biz;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows short toasts; a new toast replaces the one still showing. Safe to call from any thread.
 */
public class ToastManager {

    private static Toast sToast;
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public static void displayToast(Context context, int resId) {
        // A zero id is never a valid resource, so it is ignored in the same way as a null context.
        if (context == null || resId == 0) {
            return;
        }
        displayToast(context, context.getString(resId));
    }

    public static void displayToast(final Context context, final String text) {
        if (context == null || text == null) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            sHandler.post(new Runnable() {
                @Override
                public void run() {
                    show(context, text);
                }
            });
        } else {
            show(context, text);
        }
    }

    private static void show(Context context, String text) {
        if (sToast != null) {
            sToast.cancel();
        }
        // Using the application context keeps the static toast from holding on to an Activity.
        sToast = Toast.makeText(context.getApplicationContext() != null ? context.getApplicationContext() : context,
                text, Toast.LENGTH_SHORT);
        sToast.show();
    }
}
