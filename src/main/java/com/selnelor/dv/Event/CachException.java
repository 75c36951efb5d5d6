/*
 * Records fatal crashes to disk. Once attached, it becomes the process-wide default handler for
 * uncaught exceptions and keeps the handler it replaced. On a crash it gathers the app version and
 * Build fields, appends the exception and its chain of causes, writes a timestamped log under the
 * update data directory, then hands the crash to the previous handler and kills the process.
 */
package com.selnelor.dv.Event;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.selnelor.dv.biz.G;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CachException implements Thread.UncaughtExceptionHandler{

    private Context context;

    /**
     * Handler that was the default before attach; if it was null, the crash is only logged and the
     * process killed.
     */
    Thread.UncaughtExceptionHandler exceptionHandler;


    /**
     * Saving the previous default before replacing it lets uncaughtException chain to it.
     */
    public void attach(Application context) {
        this.context = context;
        exceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }


    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // Relies on G.localUpdateDataPath being set by crash time; the name joins the formatted
        // time with raw milliseconds, as crash-<yyyy-MM-dd-HH:mm:ss>-<millis>.log, so crashes
        // within the same second still get different names.
        String path = G.localUpdateDataPath.getAbsolutePath()+"/CrashLog/";
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
        long current = System.currentTimeMillis();
        String time = dateFormat.format(new Date());
        String name = "crash-" + time + "-" + current + ".log";
        File dir = new File(path);
        if (!dir.exists())
            dir.mkdirs();
        //保存当前崩溃时候的手机信息
        StringBuilder buffer = new StringBuilder();
        Map<String, String> maps = collectDeviceInfo(context);
        for (Map.Entry<String, String> info : maps.entrySet()) {
            buffer.append(info.getKey() + "=" + info.getValue() + "\n");
        }
        //保存当前崩溃的异常信息
        buffer.append(throwable.toString() + "\n");

        // Only each cause's toString is recorded, not its stack frames; the loop ends when
        // getCause returns null.
        Throwable cause = throwable.getCause();
        while (cause != null) {
            buffer.append(cause + "\n");
            cause = cause.getCause();
        }
        //保存到文件
        writeToFile(new File(dir, name), buffer.toString());
        if (exceptionHandler != null) {
            //交给原来的默认异常处理器处理
            exceptionHandler.uncaughtException(thread, throwable);
        }
        // Runs after the previous handler returns, so the process ends even if that handler does
        // not end it.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public HashMap<String, String> collectDeviceInfo(Context context) {
        HashMap<String, String> map = new HashMap<>();
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (info != null) {
                String name = info.versionName == null ? "null" : info.versionName;
                String code = info.versionCode + "";
                map.put("versionName", name);
                map.put("versionCode", code);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        //Build.XXX是手机的参数,反射拿到所有的字段
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                map.put(field.getName(), field.get(null).toString());
            } catch (IllegalAccessException e) {

            }
        }
        return map;
    }


    //保存文件
    private void writeToFile(File file, String msg) {
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(file);
            // getBytes uses the platform default charset; any failure is printed and the log is
            // lost, while finally still closes the stream.
            os.write(msg.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
