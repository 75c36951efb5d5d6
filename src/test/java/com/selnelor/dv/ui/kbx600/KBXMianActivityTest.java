package com.selnelor.dv.ui.kbx600;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import com.callario.xtugo.CameraHost;
import com.callario.xtugo.CameraTest;
import com.callario.xtugo.R;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.live.MainActivity;
import com.selnelor.dv.ui.config.CameraParmeras;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** The KBX600 menu leads to the connect screen, which opens the camera's live view, and to the albums. */
@RunWith(RobolectricTestRunner.class)
public class KBXMianActivityTest extends CameraTest {
    @Test
    public void connectsToTheCameraOrSendsToTheWifiSettings() throws Exception {
        KBXPreferenceActivity menu = Robolectric.buildActivity(KBXPreferenceActivity.class).setup().get();
        menu.findViewById(R.id.connectionButton).performClick();
        Intent start = shadowOf(menu).getNextStartedActivity();
        KBXMianActivity connect = Robolectric.buildActivity(KBXMianActivity.class, start).setup().get();

        // With this network the connect tap has to fall back to the Wi-Fi settings intent; next
        // waits for it rather than reading it at once.
        CameraHost.joinWifi("HomeWifi", "127.0.0.1"); // no camera answers there
        connect.findViewById(R.id.touchConnect).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, next(connect).getAction());

        // Now a camera is connected, so the same button must open MainActivity.
        camera = CameraHost.connect("hi");
        connect.findViewById(R.id.touchConnect).performClick();
        assertEquals(MainActivity.class.getName(), next(connect).getComponent().getClassName());
        assertEquals(camera.state().softVersion(), CameraParmeras.VersionNo); // what the live view goes on with
    }

    @Test
    public void albumsSelectAllAndDelete() throws Exception {
        // Read access to external storage is granted first so the albums can scan the seeded
        // files.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File photo1 = file("IMG_0001.JPG"), photo2 = file("IMG_0002.JPG"), video = file("A001s.MP4");
        KBXMianActivity connect = Robolectric.buildActivity(KBXMianActivity.class).setup().get();

        connect.findViewById(R.id.touchPhotos).performClick();
        KBXAlbumActivity photos = Robolectric.buildActivity(KBXAlbumActivity.class, shadowOf(connect).getNextStartedActivity()).setup().get();
        assertEquals(photos.getString(R.string.kbx_photos), photos.getTitle().toString());
        // The photo album must select exactly the two .JPG files and leave the .MP4 in place.
        selectAllAndDelete(photos, 2);
        assertFalse(photo1.exists() || photo2.exists());
        assertTrue(video.exists());

        connect.findViewById(R.id.touchVideos).performClick();
        KBXAlbumActivity videos = Robolectric.buildActivity(KBXAlbumActivity.class, shadowOf(connect).getNextStartedActivity()).setup().get();
        assertEquals(videos.getString(R.string.kbx_videos), videos.getTitle().toString());
        selectAllAndDelete(videos, 1);
        assertFalse(video.exists());
    }

    private static void selectAllAndDelete(KBXAlbumActivity album, int files) throws InterruptedException {
        // The condition is never true, so this just idles for the whole limit of 1, giving the
        // album's scan time to finish.
        CameraHost.idleUntil(() -> false, 1); // the album scans the media folder
        // The selection toolbar is looked up before the select menu item is performed, and that
        // item must make it visible.
        View bar = album.findViewById(R.id.selectFilesToolbar);
        ((Toolbar) album.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_kbx_select, 0);
        idle();
        assertEquals(View.VISIBLE, bar.getVisibility());
        album.findViewById(R.id.selectAllButton).performClick();
        idle();
        Button delete = album.findViewById(R.id.deleteFilesButton);
        // The delete button's label is the delete string followed by the selected count in
        // brackets, for example (2) for the photo album, which proves select all picked every
        // listed file.
        assertEquals(album.getString(R.string.delete) + "(" + files + ")", delete.getText().toString());
        delete.performClick();
        idle();
        // After deleting, the selection toolbar is hidden again.
        assertEquals(View.GONE, bar.getVisibility());
    }

    /**
     * Creates the named file in G.localUpdateDataPath with a few header bytes chosen by its
     * extension, so .JPG and .MP4 files carry different content.
     */
    private static File file(String name) throws Exception {
        File f = new File(G.localUpdateDataPath, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(name.endsWith(".JPG") ? new byte[]{(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9}
                    : new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        return f;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent next(Activity activity) throws InterruptedException {
        Intent[] started = new Intent[1];
        // Polls up to a limit of 10 for the next started activity; the one-element array carries
        // the intent out of the lambda, which can only capture effectively final locals, and a
        // timeout fails the assertion.
        assertTrue(CameraHost.idleUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null, 10));
        return started[0];
    }
}
