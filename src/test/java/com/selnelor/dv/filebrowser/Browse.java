package com.selnelor.dv.filebrowser;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.callario.xtugo.CameraHost;
import com.callario.xtugo.R;
import com.ralrovo.HomeNewActivity;
import com.selnelor.dv.live.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.function.Supplier;

/** Drives the HiSilicon file browser as a user does: home, camera card, live view, browse button; taps and pulls. */
public final class Browse {
    private Browse() {
    }

    /** The phone's storage is mounted (the browser loads thumbnails only then) and the home opens the camera's live view. */
    public static MainActivity liveView() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CameraHost.obtainAddress("127.0.0.2");
        HomeNewActivity home = Robolectric.buildActivity(HomeNewActivity.class).setup().get();
        CameraHost.announceWifi();
        String connected = home.getString(R.string.connected_camera_1);
        assertTrue(CameraHost.idleUntil(() -> connected.contentEquals(((TextView) home.findViewById(R.id.connect_state)).getText()), 10));
        home.findViewById(R.id.enter_camera_btn).performClick();
        return Robolectric.buildActivity(MainActivity.class, next(home, false)).setup().get();
    }

    /** The live view's browse button opens the browser; it shows once the camera's list has come. */
    public static Hi3518PriviewImageActivity browser(MainActivity live) throws Exception {
        CameraHost.idleUntil(() -> false, 1);
        live.findViewById(R.id.layoutFragPort).findViewById(R.id.ivBrowseFile).performClick();
        Hi3518PriviewImageActivity browser = Robolectric.buildActivity(Hi3518PriviewImageActivity.class, next(live, false)).setup().get();
        assertTrue(CameraHost.idleUntil(() -> grid(browser).getChildCount() > 0, 10));
        return browser;
    }

    private static boolean busy(Activity browser) {
        return browser.findViewById(R.id.firstLoading).getVisibility() == View.VISIBLE
                || browser.findViewById(R.id.loadingView).getVisibility() == View.VISIBLE;
    }

    public static HiGridView grid(Activity browser) {
        return (HiGridView) browser.findViewById(R.id.ibImgGridView);
    }

    /** The file a grid cell shows (the camera URL). */
    public static String cellFile(Activity browser, int position) {
        return (String) grid(browser).getChildAt(position).getTag(R.string.origin_file);
    }

    /** A finger taps the cell (down and up on it). */
    public static void tapCell(Activity browser, int position) throws InterruptedException {
        press(browser, position, 0);
    }

    public static void longPressCell(Activity browser, int position) throws InterruptedException {
        press(browser, position, 1);
    }

    private static void press(Activity browser, int position, double seconds) throws InterruptedException {
        // the user taps once the list has settled (no loading spinner, the grid laid out)
        CameraHost.idleUntil(() -> !busy(browser) && !grid(browser).isLayoutRequested(), 5);
        CameraHost.idleUntil(() -> false, 0.3);
        View cell = grid(browser).getChildAt(position);
        float x = cell.getLeft() + cell.getWidth() / 2f;
        float y = cell.getTop() + cell.getHeight() / 2f;
        touch(grid(browser), MotionEvent.ACTION_DOWN, x, y);
        CameraHost.idleUntil(() -> false, seconds);
        touch(grid(browser), MotionEvent.ACTION_UP, x, y);
        CameraHost.idleUntil(() -> false, 0.3);
    }

    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A tap on the segment of this index (0 videos, 1 photos). */
    public static void tapSegment(Activity browser, int index) {
        View segment = browser.findViewById(R.id.segment_control);
        float x = segment.getWidth() * (index + 0.5f) / 2;
        touch(segment, MotionEvent.ACTION_DOWN, x, segment.getHeight() / 2f);
        touch(segment, MotionEvent.ACTION_UP, x, segment.getHeight() / 2f);
    }

    /** The top-right menu, then one of its items (download, share, delete). */
    public static void menu(Activity browser, int item) {
        browser.findViewById(R.id.ibPreviewMenu).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(item).performClick();
    }

    /** Pulls the grid down far and lets go: the pull-to-refresh header reloads the list. */
    public static void pullToRefresh(Activity browser) {
        HiGridView grid = grid(browser);
        touch(grid, MotionEvent.ACTION_DOWN, 50, 10);
        for (int y = 40; y <= 400; y += 40) {
            touch(grid, MotionEvent.ACTION_MOVE, 50, y);
        }
        touch(grid, MotionEvent.ACTION_UP, 50, 400);
    }

    /** The next screen the activity started (waiting for it while the looper runs). */
    public static Intent next(Activity activity, boolean forResult) throws InterruptedException {
        Intent[] started = new Intent[1];
        Supplier<Intent> poll = forResult
                ? () -> {
                    org.robolectric.shadows.ShadowActivity.IntentForResult result = shadowOf(activity).getNextStartedActivityForResult();
                    return result == null ? null : result.intent;
                }
                : () -> shadowOf(activity).getNextStartedActivity();
        CameraHost.idleUntil(() -> (started[0] = poll.get()) != null, 10);
        assertNotNull("no screen started", started[0]);
        return started[0];
    }

    /** Opens the dialog screen the activity started for a result and returns it; reply() hands its result back. */
    public static <T extends Activity> T dialog(Activity activity, Class<T> type) throws InterruptedException {
        return Robolectric.buildActivity(type, next(activity, true)).setup().get();
    }

    /** What the dialog screen returned goes back to the screen that started it. */
    public static void reply(Activity activity, Activity dialog) throws InterruptedException {
        assertTrue(CameraHost.idleUntil(dialog::isFinishing, 10));
        shadowOf(activity).receiveResult(dialog.getIntent(), shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
    }
}
