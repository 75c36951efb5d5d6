/*
 * Each test starts from a fresh media folder, writes videos and a photo, and drives the home's
 * Videos and Photos tabs. Video names ending in s go to the normal grid and those without it go to
 * the HD grid; each grid puts a date header before each day's files, newest first. The select bar
 * opened by the save button acts only on the page on screen: select-all, per-cell toggles and the
 * "Delete(n)" count all follow that page, and deleting removes only those files from disk and
 * grid.
 */
package com.selnelor.dv.localimage;

import static com.selnelor.dv.localimage.AlbumScreens.DAY;
import static com.selnelor.dv.localimage.AlbumScreens.cell;
import static com.selnelor.dv.localimage.AlbumScreens.fragment;
import static com.selnelor.dv.localimage.AlbumScreens.grid;
import static com.selnelor.dv.localimage.AlbumScreens.header;
import static com.selnelor.dv.localimage.AlbumScreens.jpeg;
import static com.selnelor.dv.localimage.AlbumScreens.open;
import static com.selnelor.dv.localimage.AlbumScreens.tap;
import static com.selnelor.dv.localimage.AlbumScreens.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.callario.xtugo.CameraHost;
import com.callario.xtugo.R;
import com.ralrovo.HomeNewActivity;
import com.selnelor.dv.localimage.weight.AlbumFragment;
import com.selnelor.dv.localimage.weight.AlbumHDFragment;
import com.selnelor.dv.localimage.weight.AlbumNormalFragment;
import com.selnelor.dv.refesh.AlbumItemModel;
import com.selnelor.dv.ui.fragment.FragmentPhotos;
import com.selnelor.dv.ui.fragment.FragmentVideos;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

/** The home's Videos and Photos tabs list the phone's media folder; the select bar deletes files. */
@RunWith(RobolectricTestRunner.class)
public class LocalAlbumTest {
    private File media;

    @Before
    public void mediaFolder() throws Exception {
        // Resets the album state and event bus and grants storage, so files written afterwards are
        // the only ones the tabs list.
        media = AlbumScreens.freshMediaFolder();
    }

    @Test
    public void tabsListTheMediaByDateAndSelectAllDeletes() throws Exception {
        long now = System.currentTimeMillis();
        // Three days apart, so the two normal videos fall into two date groups.
        File normal1 = video(media, "A001s.MP4", now), normal2 = video(media, "A002s.MP4", now - 3 * DAY);
        // The HD video and the photo share the date of normal1 but must never appear in the normal
        // grid.
        File hd = video(media, "A001.MP4", now), photo = jpeg(media, "IMG_0001.JPG", now);
        HomeNewActivity home = Robolectric.buildActivity(HomeNewActivity.class).setup().get();

        tap(home.findViewById(R.id.bottom_video));
        FragmentVideos videos = fragment(home, FragmentVideos.class);
        RecyclerView normalGrid = grid(videos, AlbumNormalFragment.class);
        // two days: a header and a file each, newest first
        assertTrue(CameraHost.idleUntil(() -> normalGrid.getAdapter().getItemCount() == 4, 5));
        assertNotNull(header(normalGrid, 0));
        assertNull(header(normalGrid, 1));
        assertNotEquals(header(normalGrid, 0), header(normalGrid, 2));
        // Position 3 is normal2, the file under the second, older header.
        Intent preview = open(home, normalGrid, 3);
        ArrayList<AlbumItemModel> shown = preview.getParcelableArrayListExtra("data");
        // The position extra indexes into the data list the preview receives, and that list holds
        // the page's files newest first.
        assertEquals(normal2.getPath(), shown.get(preview.getIntExtra("position", -1)).getPath());
        assertEquals(normal1.getPath(), shown.get(0).getPath());
        RecyclerView hdGrid = grid(videos, AlbumHDFragment.class);
        // The HD grid holds one header and A001.MP4.
        assertTrue(CameraHost.idleUntil(() -> hdGrid.getAdapter().getItemCount() == 2, 5));

        tap(home.findViewById(R.id.iv_save));
        assertEquals(View.VISIBLE, home.findViewById(R.id.select_files_layout).getVisibility());
        // Select-all picks only the normal page's files, so the count is 2, not 4.
        tap(home.findViewById(R.id.select_all_files));
        Button delete = home.findViewById(R.id.delete_files);
        assertEquals(home.getString(R.string.delete) + "(2)", delete.getText().toString());
        tap(delete);
        // The grid empties without the headers, since no day is left.
        assertTrue(CameraHost.idleUntil(() -> normalGrid.getAdapter().getItemCount() == 0, 5));
        assertFalse(normal1.exists() || normal2.exists());
        assertTrue(hd.exists() && photo.exists());
        // The select bar closes itself after deleting.
        assertEquals(View.GONE, home.findViewById(R.id.select_files_layout).getVisibility());

        tap(home.findViewById(R.id.bottom_photo));
        RecyclerView photoGrid = grid(fragment(home, FragmentPhotos.class).albumFragment, AlbumFragment.class);
        // The photo grid is untouched by the video deletion: still a header and the photo.
        assertTrue(CameraHost.idleUntil(() -> photoGrid.getAdapter().getItemCount() == 2, 5));
        preview = open(home, photoGrid, 1);
        assertEquals(photo.getPath(), ((AlbumItemModel) preview.getParcelableArrayListExtra("data").get(0)).getPath());
    }

    @Test
    public void selectionActsOnTheShownPageOnly() throws Exception {
        long now = System.currentTimeMillis();
        // One normal and two HD videos a day apart, so the HD grid gets two headers: four items.
        File normal = video(media, "C001s.MP4", now), hd1 = video(media, "C001.MP4", now), hd2 = video(media, "C002.MP4", now - DAY);
        HomeNewActivity home = Robolectric.buildActivity(HomeNewActivity.class).setup().get();
        tap(home.findViewById(R.id.bottom_video));
        RecyclerView hdGrid = grid(fragment(home, FragmentVideos.class), AlbumHDFragment.class);
        // The second tab child switches the shown page to HD, which the selection below must act
        // on.
        tap(((ViewGroup) home.findViewById(R.id.ss_tab)).getChildAt(1));
        assertTrue(CameraHost.idleUntil(() -> hdGrid.getAdapter().getItemCount() == 4, 5));
        Button delete = home.findViewById(R.id.delete_files);
        tap(home.findViewById(R.id.iv_save));
        // a tap picks a file, a second tap drops it again
        tap(cell(hdGrid, 1));
        // Positions 1 and 3 are hd1 and hd2; positions 0 and 2 are their headers.
        tap(cell(hdGrid, 3));
        assertEquals(home.getString(R.string.delete) + "(2)", delete.getText().toString());
        tap(cell(hdGrid, 1));
        // Tapping hd1 again drops it, leaving only hd2 picked.
        assertEquals(home.getString(R.string.delete) + "(1)", delete.getText().toString());
        tap(delete);
        assertTrue(CameraHost.idleUntil(() -> hdGrid.getAdapter().getItemCount() == 2, 5));
        // The normal video on the other page and the deselected hd1 both remain.
        assertTrue(normal.exists() && hd1.exists());
        assertFalse(hd2.exists());
    }
}
