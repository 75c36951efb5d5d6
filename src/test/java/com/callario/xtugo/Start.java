package com.callario.xtugo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnelor.dv.ui.model.CameraInfor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import standin.camera.CameraStandIn;

/**
 * The program's start in its host, Robolectric: boots the Application named in the manifest, starts the launcher
 * (then, after it has looked for the camera, the activity named by -Dstart.activity with the extras of
 * -Dstart.extras="key=text;key:int=5;key:bool=true;key:camera=name") with the camera stand-in of -Dstart.camera (a type, or none) up and
 * the phone on its Wi-Fi, lets the main looper run for -Dstart.seconds, prints the texts the
 * screen shows and writes target/start.png. Run with the README's start command; not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    private static final String LAUNCHER = "com.ralrovo.HomeNewActivity";

    @Test
    public void start() throws Exception {
        String name = System.getProperty("start.activity", LAUNCHER);
        double seconds = Double.parseDouble(System.getProperty("start.seconds", "4"));
        String cameraType = System.getProperty("start.camera", "newapp");
        CameraStandIn camera = "none".equals(cameraType) ? null : CameraHost.connect(cameraType);
        // The phone: its card mounted, and OpenGL ES 2.0, which the photo effect screen asks for
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ConfigurationInfo phone = new ConfigurationInfo();
        phone.reqGlEsVersion = 0x20000;
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setDeviceConfigurationInfo(phone);
        // As a user starts the app: the launcher first, which finds the camera on the Wi-Fi.
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(Class.forName(LAUNCHER).asSubclass(Activity.class), new Intent()).setup();
        if (camera != null) {
            CameraHost.announceWifi();
        }
        if (!LAUNCHER.equals(name)) {
            CameraHost.idleUntil(() -> false, 3);
            Intent intent = new Intent();
            for (String extra : System.getProperty("start.extras", "").split(";")) {
                putExtra(intent, extra);
            }
            controller = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup();
        }
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(100);
        }
        Activity activity = controller.get();
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + name + " shows:");
        printTexts(root);
        File png = new File("target/start.png");
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + png.getAbsolutePath());
        if (camera != null) {
            camera.stop();
        }
    }

    /** "key=text", "key:int=5", "key:bool=true" or "key:camera=name". */
    private static void putExtra(Intent intent, String extra) {
        int equals = extra.indexOf('=');
        if (equals < 0) {
            return;
        }
        String key = extra.substring(0, equals);
        String value = extra.substring(equals + 1);
        if (key.endsWith(":int")) {
            intent.putExtra(key.substring(0, key.length() - 4), Integer.parseInt(value));
        } else if (key.endsWith(":bool")) {
            intent.putExtra(key.substring(0, key.length() - 5), Boolean.parseBoolean(value));
        } else if (key.endsWith(":camera")) { // a camera of the connection guide, by its name
            intent.putExtra(key.substring(0, key.length() - 7), new CameraInfor(value, 0, false));
        } else {
            intent.putExtra(key, value);
        }
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
