/*
 * Fills a fresh media folder with two photos a day apart and one video, then uses the home's
 * Photos and Videos tabs to open previews. The photo preview is checked for paging, which updates
 * its title as current/total, for sharing through a chooser, and for deleting after a confirm
 * dialog, which also shrinks the home's photo grid. The video preview has no edit button, and
 * tapping its page starts TrackActivity playing that file. Grid counts include one date header per
 * day, so two photos on two days give four items.
 */
package com.selnelor.dv.localimage;

import static com.selnelor.dv.localimage.AlbumScreens.DAY;
import static com.selnelor.dv.localimage.AlbumScreens.fragment;
import static com.selnelor.dv.localimage.AlbumScreens.grid;
import static com.selnelor.dv.localimage.AlbumScreens.jpeg;
import static com.selnelor.dv.localimage.AlbumScreens.open;
import static com.selnelor.dv.localimage.AlbumScreens.tap;
import static com.selnelor.dv.localimage.AlbumScreens.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.callario.xtugo.CameraHost;
import com.callario.xtugo.R;
import com.ralrovo.HomeNewActivity;
import com.selnelor.dv.localimage.weight.AlbumFragment;
import com.selnelor.dv.localimage.weight.AlbumNormalFragment;
import com.selnelor.dv.ui.fragment.FragmentPhotos;
import com.selnelor.dv.ui.fragment.FragmentVideos;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;

/** The preview of an album file pages, shares, deletes, and plays a video. */
@RunWith(RobolectricTestRunner.class)
public class AlbumPreviewActivityTest {

    @Test
    public void pagesSharesDeletesAndPlaysAVideo() throws Exception {
        File media = AlbumScreens.freshMediaFolder();
        long now = System.currentTimeMillis();
        // The grid lists newest first, so grid position 1 and preview page 1 are newer while page
        // 2 is older, although older sorts first by name.
        File newer = jpeg(media, "IMG_0002.JPG", now), older = jpeg(media, "IMG_0001.JPG", now - DAY);
        // A name ending in s before the extension puts the video in the Videos tab's
        // AlbumNormalFragment grid, not in the Photos grid, which counts only the two photos.
        File video = video(media, "B001s.MP4", now);
        HomeNewActivity home = Robolectric.buildActivity(HomeNewActivity.class).setup().get();
        tap(home.findViewById(R.id.bottom_photo));
        // The photo page sits in FragmentPhotos' albumFragment field, not directly in the home's
        // fragments.
        RecyclerView photoGrid = grid(fragment(home, FragmentPhotos.class).albumFragment, AlbumFragment.class);
        // Four items: a date header and a photo for each of the two days.
        assertTrue(CameraHost.idleUntil(() -> photoGrid.getAdapter().getItemCount() == 4, 5));
        // Position 1 is the first photo, since position 0 is the newest day's header.
        AlbumPreviewActivity preview = Robolectric.buildActivity(AlbumPreviewActivity.class, open(home, photoGrid, 1)).setup().get();
        assertEquals("1/2", preview.getTitle().toString());
        // The edit button shows for a photo; the video preview below hides it with GONE.
        assertEquals(View.VISIBLE, preview.findViewById(R.id.iv_edit).getVisibility());
        ((ViewPager) preview.findViewById(R.id.vpager)).setCurrentItem(1);
        assertEquals("2/2", preview.getTitle().toString());

        // share: a send intent with a content URI of the app's FileProvider
        ((Toolbar) preview.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_share, 0);
        // The started activity is a chooser, and the send intent sits inside it under
        // EXTRA_INTENT.
        Intent send = shadowOf(preview).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI comes from the app's FileProvider, whose authority is the package name plus
        // ".FileProvider".
        assertEquals(preview.getPackageName() + ".FileProvider", uri.getAuthority());
        // Page 2 is the current page after paging, so the shared file is the older photo.
        assertEquals(older.getName(), uri.getLastPathSegment());
        try (java.io.InputStream shared = preview.getContentResolver().openInputStream(uri)) {
            // Reading the URI through the content resolver must give the file's full length, which
            // shows the provider maps the URI to that file.
            assertEquals(older.length(), shared.readAllBytes().length);
        }

        tap(preview.findViewById(R.id.iv_delete));
        // Deleting asks first; only the dialog's positive button removes the file.
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertFalse(older.exists());
        assertTrue(newer.exists());
        // Only the shown page's file goes, and the title recounts from the remaining page: 1/1.
        assertEquals("1/1", preview.getTitle().toString());
        // the album page drops the file too
        assertTrue(CameraHost.idleUntil(() -> photoGrid.getAdapter().getItemCount() == 2, 5));

        tap(home.findViewById(R.id.bottom_video));
        // FragmentVideos itself hosts the normal video page, so there is no intermediate field as
        // with photos.
        RecyclerView videoGrid = grid(fragment(home, FragmentVideos.class), AlbumNormalFragment.class);
        // Two items: the video's date header and the video.
        assertTrue(CameraHost.idleUntil(() -> videoGrid.getAdapter().getItemCount() == 2, 5));
        AlbumPreviewActivity videoPreview = Robolectric.buildActivity(AlbumPreviewActivity.class, open(home, videoGrid, 1)).setup().get();
        // GONE, not INVISIBLE: the video preview keeps no space for the edit button.
        assertEquals(View.GONE, videoPreview.findViewById(R.id.iv_edit).getVisibility());
        // The first page's image is the play control; the tap starts the next activity.
        tap(((ViewGroup) videoPreview.findViewById(R.id.vpager)).getChildAt(0).findViewById(R.id.iv_bg));
        Intent play = shadowOf(videoPreview).getNextStartedActivity();
        TrackActivity track = Robolectric.buildActivity(TrackActivity.class, play).setup().get();
        ShadowVideoView player = shadowOf((VideoView) track.findViewById(R.id.track_video));
        assertEquals(Uri.fromFile(video).toString(), player.getVideoURIString());
        // The VideoView gets the file's own URI, not a content URI, and playback is started at
        // once.
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
    }
}
