/*
 * Walks the custom RTMP path: the third platform cell opens CustomLiveActivity, and a start before
 * a Wi-Fi network is chosen starts nothing. The scan screen's list is fed results through the
 * WifiManager shadow and a SCAN_RESULTS_AVAILABLE_ACTION broadcast, and picking a network with a
 * password returns ssid and password to the live screen. The live screen's next start then opens
 * QRShowActivity, whose image decode reads back with ZXing; CloudLiveActivityTest uses decode too.
 */
package com.selnelor.dv.remote_live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.callario.xtugo.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.selnelor.dv.remote_live.custom.CustomLiveActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/** A custom rtmp stream and a Wi-Fi picked from the scan make the QR code the camera reads. */
@RunWith(RobolectricTestRunner.class)
public class CustomLiveActivityTest {

    @Test
    public void rtmpUrlAndScannedWifiGiveTheQrCode() throws Exception {
        SelectLiveActivity select = Robolectric.buildActivity(SelectLiveActivity.class).setup().get();
        GridView platforms = select.findViewById(R.id.select_live_grid);
        platforms.performItemClick(platforms.getChildAt(2), 2, 2);
        Intent custom = shadowOf(select).getNextStartedActivity();
        CustomLiveActivity live = Robolectric.buildActivity(CustomLiveActivity.class, custom).setup().get();
        ((EditText) live.findViewById(R.id.custom_live_rtmp_edit)).setText("rtmp://live.example.net/app/key42");
        live.findViewById(R.id.start_live_button).performClick();
        assertEquals(null, shadowOf(live).getNextStartedActivity());   // no Wi-Fi yet

        live.findViewById(R.id.custom_live_wifi_scan).performClick();
        Intent scanIntent = shadowOf(live).getNextStartedActivityForResult().intent;
        ScanWifiActivity scan = Robolectric.buildActivity(ScanWifiActivity.class, scanIntent).setup().get();
        ListView networks = scan.findViewById(R.id.scan_wifi_list);
        // Frequencies are in MHz: 5180 lies in the 5 GHz band and 2437 in the 2.4 GHz band, so
        // only HomeNet is listed.
        scanFinds(result("Cafe_5G", 5180), result("HomeNet", 2437));
        assertEquals(1, networks.getCount());   // 2.4 GHz only
        scanFinds(result("Cafe_5G", 5180));
        assertEquals(0, networks.getCount());   // a rescan with no 2.4 GHz network empties the list
        scanFinds(result("Cafe_5G", 5180), result("HomeNet", 2437));
        // Position 0 is HomeNet, the only network shown; the click opens the password dialog.
        networks.performItemClick(null, 0, 0);
        android.app.Dialog dialog = ShadowAlertDialog.getLatestDialog();
        EditText password = dialog.findViewById(R.id.scan_wifi_dialog_pwd_edit);
        TextView ok = dialog.findViewById(R.id.scan_wifi_dialog_positive);
        // A 5-character password leaves OK unclickable and an 11-character one enables it, so the
        // dialog's minimum length lies between 6 and 11 characters.
        password.setText("short");
        assertFalse(ok.isClickable());
        password.setText("secret-pass");
        ok.performClick();
        // OK finishes the scan screen; its result code and Intent are then handed to the live
        // screen by hand, because the two activities are built separately.
        assertTrue(scan.isFinishing());
        shadowOf(live).receiveResult(scanIntent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        assertEquals("HomeNet", ((TextView) live.findViewById(R.id.custom_live_wifi_name)).getText().toString());

        live.findViewById(R.id.start_live_button).performClick();
        // The Intent from the second start click goes straight into QRShowActivity.
        QRShowActivity qr = Robolectric.buildActivity(QRShowActivity.class, shadowOf(live).getNextStartedActivity()).setup().get();
        assertEquals("[SSID:HomeNet,PWD:secret-pass,URL:rtmp://live.example.net/app/key42]", decode(qr));
    }

    /** What the camera reads from the screen. */
    static String decode(Activity qr) throws Exception {
        // The drawable is cast to BitmapDrawable; getPixels copies the whole bitmap into one ARGB
        // array, row after row with a stride equal to the width.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.qr_show_image)).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // RGBLuminanceSource turns the ARGB pixels into luminance for the binarizer.
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        // The image is the generated code itself, not a photo of one.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)),
                java.util.Collections.singletonMap(com.google.zxing.DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    private static void scanFinds(ScanResult... results) {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // setScanResults replaces the list, so each call describes a whole scan and not an
        // addition to the last one.
        shadowOf(wifi).setScanResults(Arrays.asList(results));
        // The broadcast tells the scan screen to read the results again; idling the main looper
        // runs that before the caller counts the list.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ScanResult result(String ssid, int frequency) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.frequency = frequency;
        // Every result gets the same level, so results differ only in name and frequency.
        result.level = -50;
        return result;
    }
}
