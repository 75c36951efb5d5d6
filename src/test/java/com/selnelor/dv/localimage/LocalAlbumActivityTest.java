/*
 * Runs the album screen's storage-permission flow twice on one prepared media folder. With the
 * permission denied, a denied result delivered by hand must finish the screen. A second screen
 * must request READ_EXTERNAL_STORAGE and add no fragment until a granted result arrives, after
 * which its photo grid shows the one photo under a date header. Results are passed straight to
 * onRequestPermissionsResult, because Robolectric shows no permission dialog.
 */
package com.selnelor.dv.localimage;

import static com.selnelor.dv.localimage.AlbumScreens.fragment;
import static com.selnelor.dv.localimage.AlbumScreens.grid;
import static com.selnelor.dv.localimage.AlbumScreens.jpeg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;

import androidx.recyclerview.widget.RecyclerView;

import com.callario.xtugo.CameraHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The phone album screen asks for storage first: denied it closes, granted it lists the photos. */
@RunWith(RobolectricTestRunner.class)
public class LocalAlbumActivityTest {
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE};

    @Test
    public void asksForStorageFirst() throws Exception {
        jpeg(AlbumScreens.freshMediaFolder(), "IMG_0003.JPG", System.currentTimeMillis());
        Application app = RuntimeEnvironment.getApplication();
        // The fresh media folder comes with storage granted, so it is revoked here to reach the
        // denied path.
        shadowOf(app).denyPermissions(STORAGE);
        LocalAlbumActivity denied = Robolectric.buildActivity(LocalAlbumActivity.class).setup().get();
        denied.onRequestPermissionsResult(5, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(denied.isFinishing());

        LocalAlbumActivity album = Robolectric.buildActivity(LocalAlbumActivity.class).setup().get();
        assertEquals(STORAGE[0], shadowOf(album).getLastRequestedPermission().requestedPermissions[0]);
        // No fragment is added while the permission is still pending.
        assertTrue(album.getSupportFragmentManager().getFragments().isEmpty());
        // The grant is made before the result arrives, so the screen finds the permission held
        // when it reads the folder.
        shadowOf(app).grantPermissions(STORAGE);
        album.onRequestPermissionsResult(5, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        // Two classes share the simple name AlbumFragment: the screen's own, from this package,
        // hosts the one in the weight package, which holds the grid.
        RecyclerView photos = grid(fragment(album, AlbumFragment.class), com.selnelor.dv.localimage.weight.AlbumFragment.class);
        // Two items: the photo's date header and the photo.
        assertTrue(CameraHost.idleUntil(() -> photos.getAdapter().getItemCount() == 2, 5));
    }
}
