/*
 * Tests the Tuya flow: phoneLogin fills TuyaRegisterActivity in phone-code mode and submits it,
 * which succeeds when the number matches the user set on TuyaHomeSdk and fails for another. The
 * main test also grants location and places the phone, then checks that login leads to
 * TuyaDeviceListActivity and that one home with a room was made at that spot. It then checks that
 * a scan pairs a device only for a device code, that pulling the list down shows it, and that
 * TuyaPreviewActivity moves the P2P camera state with its lifecycle. The user set on TuyaHomeSdk
 * outlives a test, so signOut clears it after each one.
 */
package com.selnelor.dv.tuya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.callario.xtugo.R;
import com.king.zxing.CaptureActivity;
import com.selnelor.dv.tuya.account.TuyaRegisterActivity;
import com.selnelor.dv.tuya.home.TuyaDeviceListActivity;
import com.selnelor.dv.tuya.preview.mainlive.TuyaPreviewActivity;
import com.tuya.smart.camera.middleware.p2p.TuyaSmartCameraP2P;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.callback.ITuyaGetHomeListCallback;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Phone-code login on the Tuya stand-in leads to the device list of the app's home; a scanned device pairs and previews. */
@RunWith(RobolectricTestRunner.class)
public class TuyaDeviceListActivityTest {

    @After
    public void signOut() {
        TuyaHomeSdk.setStandInUser(null);
    }

    private static TuyaRegisterActivity phoneLogin(String phone) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TuyaRegisterActivity.class)
                .putExtra(TuyaRegisterActivity.PAGE_MODE, TuyaRegisterActivity.MODE_PHONE_VALIDATE_LOGIN);
        TuyaRegisterActivity login = Robolectric.buildActivity(TuyaRegisterActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.tuya_register_name_edit)).setText(phone);
        ((EditText) login.findViewById(R.id.tuya_register_validate_edit)).setText("246810");
        // Asserts that the form accepts this number and code before it is submitted.
        assertTrue(login.findViewById(R.id.tuya_register_button).isEnabled());
        login.findViewById(R.id.tuya_register_button).performClick();
        // Idling the main looper runs the login callback, which either finishes the screen and
        // starts the device list or shows an error toast.
        shadowOf(Looper.getMainLooper()).idle();
        return login;
    }

    private static void scan(TuyaDeviceListActivity list, String text) {
        // The scan_wifi_refresh menu item starts the scan flow; the CAMERA grant is then delivered
        // by hand under REQUEST_CODE_SCAN_QR, after which the list has started the capture screen
        // for a result.
        list.onOptionsItemSelected(new RoboMenuItem(R.id.scan_wifi_refresh));
        list.onRequestPermissionsResult(TuyaDeviceListActivity.REQUEST_CODE_SCAN_QR,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent scan = shadowOf(list).getNextStartedActivityForResult().intent;
        // CaptureActivity returns this text as its scan result when it is built, and the text is
        // cleared right after so no later capture reuses it.
        CaptureActivity.setStandInResult(text);
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        CaptureActivity.setStandInResult(null);
        // The capture result goes back to the device list, which handles the text; idling lets any
        // pairing it starts finish.
        shadowOf(list).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drags the list down. Robolectric never ends the spinner's view animation, so its end is run here. */
    private static void pullDown(SwipeRefreshLayout refresh) throws ReflectiveOperationException {
        long now = SystemClock.uptimeMillis();
        // All events share one timestamp; the touch goes down at y 10 and moves in 40-pixel steps
        // to 400, a drag long enough that release starts a refresh.
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 10, 0));
        for (int y = 40; y <= 400; y += 40) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 50, 400, 0));
        assertTrue(refresh.isRefreshing());
        // The field is private, so it is read by reflection; getDeclaredField throws
        // NoSuchFieldException if the SwipeRefreshLayout in use names it differently.
        Field spinnerEnd = SwipeRefreshLayout.class.getDeclaredField("mRefreshListener");
        spinnerEnd.setAccessible(true);
        ((Animation.AnimationListener) spinnerEnd.get(refresh)).onAnimationEnd(null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void phoneLoginShowsDeviceListPairsScannedDeviceAndPreviewsIt() throws ReflectiveOperationException {
        User user = new User();
        user.setUid("az1600000001");
        user.setUsername("13800138000");
        TuyaHomeSdk.setStandInUser(user);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Location permission, an enabled GPS provider and a simulated fix give the device list a
        // position, and the home's latitude is later compared with this fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.54);
        here.setLongitude(114.06);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);

        TuyaRegisterActivity login = phoneLogin("13800138000");
        assertTrue(login.isFinishing());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(TuyaDeviceListActivity.class.getName(), next.getComponent().getClassName());
        TuyaDeviceListActivity list = Robolectric.buildActivity(TuyaDeviceListActivity.class, next).setup().get();
        // The list activity sets up the home when it starts; idling lets that asynchronous work
        // finish before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        ListView devices = list.findViewById(R.id.tuya_device_list);
        SwipeRefreshLayout refresh = list.findViewById(R.id.tuya_device_list_swipe_refresh);

        List<HomeBean> homes = new ArrayList<>();
        // queryHomeList reports through a callback, so homes fills only once the looper idles, and
        // onError leaves it empty so the size check fails.
        TuyaHomeSdk.getHomeManagerInstance().queryHomeList(new ITuyaGetHomeListCallback() {
            @Override public void onSuccess(List<HomeBean> found) { homes.addAll(found); }
            @Override public void onError(String code, String message) { }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, homes.size());   // created once at the phone's location, with its room
        assertEquals("XTU Family", homes.get(0).getName());
        assertEquals(22.54, homes.get(0).getLat(), 1e-6);
        assertEquals("XTU Car", homes.get(0).getRooms().get(0).getName());
        assertEquals(0, devices.getCount());
        assertFalse(refresh.isRefreshing());

        // A QR that is no device code: the cloud parse fails and nothing is paired.
        scan(list, "WIFI:S:YUTU_220301;P:12345678;;");
        // A Wi-Fi network QR is not a device code, so neither the visible list nor the home gains
        // a device.
        assertEquals(0, devices.getCount());
        assertTrue(homes.get(0).getDeviceList().isEmpty());

        // A device QR: the device joins the home; pulling the list down shows it.
        scan(list, "https://a.tuya.com/qr?code=AY1234");
        // The pairing is read from the home itself; the visible list is checked only after
        // pullDown reloads it.
        assertEquals("AY1234", homes.get(0).getDeviceList().get(0).getDevId());
        pullDown(refresh);
        assertFalse(refresh.isRefreshing());
        assertEquals(1, devices.getCount());
        // Building the row through the adapter reads its name without depending on the ListView
        // having laid out children.
        TextView name = devices.getAdapter().getView(0, null, devices).findViewById(R.id.tuya_device_list_item_name);
        assertEquals("Camera AY1234", name.getText().toString());

        // Opening it: the preview connects over P2P and starts; it stops and restarts with the screen, and hangs up.
        devices.performItemClick(null, 0, 0);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(TuyaPreviewActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<TuyaPreviewActivity> preview = Robolectric.buildActivity(TuyaPreviewActivity.class, open).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // standInState reads the P2P camera state by device id: previewing after setup, connected
        // but not previewing after stop, previewing again after start, and null once the activity
        // is destroyed.
        assertEquals(TuyaSmartCameraP2P.STATE_PREVIEWING, TuyaSmartCameraP2P.standInState("AY1234"));
        preview.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TuyaSmartCameraP2P.STATE_CONNECTED, TuyaSmartCameraP2P.standInState("AY1234"));
        preview.start();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TuyaSmartCameraP2P.STATE_PREVIEWING, TuyaSmartCameraP2P.standInState("AY1234"));
        preview.stop().destroy();
        assertNull(TuyaSmartCameraP2P.standInState("AY1234"));
    }

    @Test
    public void loginFailsForAnotherAccountOrWithoutCloudUser() {
        // This user has a username but no uid; logging in with a different number must fail with
        // the error toast, keep the screen open and start nothing.
        User user = new User();
        user.setUsername("13800138000");
        TuyaHomeSdk.setStandInUser(user);
        TuyaRegisterActivity login = phoneLogin("13900139000");
        assertEquals("Incorrect account or password", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());

        // With no user at all, both the code button and another submit fail: the toast shows
        // TuyaHomeSdk.ERROR_MESSAGE and the screen stays open.
        TuyaHomeSdk.setStandInUser(null);
        login.findViewById(R.id.tuya_register_validate_button).performClick();   // the SMS code needs the cloud
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TuyaHomeSdk.ERROR_MESSAGE, ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.tuya_register_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(login.isFinishing());
    }
}
