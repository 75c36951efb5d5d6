package com.selnelor.dv.localimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.callario.xtugo.CameraHost;
import com.callario.xtugo.R;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.ui.config.CameraParmeras;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

/** What the album tests share: the media folder of a fresh start, files in it, and a user's taps. */
final class AlbumScreens {
    static final long DAY = 24L * 3600 * 1000;

    private AlbumScreens() {
    }

    /**
     * A fresh process with storage granted (the home ends the process when it closes): the album state and the event
     * bus as at its start, as this sandbox's earlier tests leave screens listening, and this test's media folder.
     */
    static File freshMediaFolder() throws Exception {
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        G.localDataPath = G.localUpdateDataPath = null;
        G.initUpdateFileDataPath(RuntimeEnvironment.getApplication());
        CameraParmeras.IsSelectFiles = false;
        CameraParmeras.CURRENT_PAGES = -1;
        CameraParmeras.CURRENT_PAGES_SUB = 0;
        CameraParmeras.deleteMap.clear();
        CameraHost.joinWifi("HomeWifi", "127.0.0.1");
        return G.localUpdateDataPath;
    }

    /** A video as the app keeps them (only the name and date count for the album). */
    static File video(File folder, String name, long time) throws Exception {
        File f = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        f.setLastModified(time);
        return f;
    }

    static File jpeg(File folder, String name, long time) throws Exception {
        File f = new File(folder, name);
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        f.setLastModified(time);
        return f;
    }

    /** A user's tap, and the time until the next: the buttons ignore a second tap before the main looper ran. */
    static void tap(View view) {
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The grid of the album page of this type that the host fragment holds. */
    static RecyclerView grid(Fragment host, Class<? extends Fragment> page) throws InterruptedException {
        CameraHost.idleUntil(() -> host.getChildFragmentManager().getFragments().stream().anyMatch(page::isInstance), 3);
        for (Fragment f : host.getChildFragmentManager().getFragments()) {
            if (page.isInstance(f)) return f.getView().findViewById(R.id.rv_list);
        }
        throw new AssertionError("no " + page.getSimpleName());
    }

    static View cell(RecyclerView grid, int position) {
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.iv_bg);
    }

    /** The date header at this place of the grid, or null when a file is there. */
    static String header(RecyclerView grid, int position) {
        TextView header = grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.header);
        return header == null ? null : header.getText().toString();
    }

    /** Taps the file at this place of the grid: the preview it starts. */
    static Intent open(Activity activity, RecyclerView grid, int position) {
        tap(cell(grid, position));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlbumPreviewActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
