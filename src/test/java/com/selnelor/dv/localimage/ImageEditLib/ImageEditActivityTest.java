/*
 * Each test writes a 64 by 48 red JPEG into the media folder, reaches the editor through the album
 * preview's edit button, and drives it with taps on its tab bars and action list. The first test
 * turns the image twice with a colour filter in between, opens and cancels the brightness screen,
 * then saves. The second test crops through the clip screen by dragging the overlay's corner.
 * Results are judged by their size, and the saved copy is found as the only file in the media
 * folder whose name starts with hei_.
 */
package com.selnelor.dv.localimage.ImageEditLib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.callario.xtugo.CameraHost;
import com.callario.xtugo.R;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.localimage.AlbumPreviewActivity;
import com.selnelor.dv.refesh.AlbumItemModel;
import com.yalantis.ucrop.view.OverlayView;
import com.yalantis.ucrop.view.UCropView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

/** The editor, opened from the album preview, saves a rotated, colour-filtered or cropped copy to the media folder. */
@RunWith(RobolectricTestRunner.class)
public class ImageEditActivityTest {
    /**
     * Set anew by each test's setup from the init call's result.
     */
    private File media;
    /**
     * The album's original; the edits must leave it unchanged.
     */
    private File photo;

    @Before
    public void photo() throws Exception {
        // Both paths are cleared and then set again by the init call, so media is whatever folder
        // that call yields in this run.
        G.localDataPath = G.localUpdateDataPath = null;
        G.initUpdateFileDataPath(RuntimeEnvironment.getApplication());
        media = G.localUpdateDataPath;
        photo = new File(media, "IMG_0001.JPG");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        // Pure red, so after JPEG loss a pixel's red channel still stays above 180, which is what
        // the last check of the first test relies on.
        bitmap.eraseColor(Color.rgb(220, 30, 30));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
    }

    @Test
    public void rotateColourFilterAndRotateAgainSaveANewImage() throws Exception {
        ImageEditActivity editor = openEditor();
        // The tap goes to the parent of the tab's inner layout, which is the view that takes the
        // click.
        View tools = (View) editor.findViewById(R.id.ll_tab_1).getParent();
        tap(tools);
        tapAction(editor, 1); // rotate right
        tap((View) editor.findViewById(R.id.ll_tab_2).getParent());
        tapAction(editor, 1); // black and white
        // The colour filter leaves its result in the cache as colorFilter.jpg before it returns.
        assertTrue(new File(ImageEditFactory.getCachePath(editor, "colorFilter.jpg")).exists());
        tap(tools);
        tapAction(editor, 1); // rotate right: half a turn in all
        // brightness opens the GPUImage screen on the image as it is now (it opens on a phone with OpenGL ES 2; this
        // host renders no GL frame, so its capture on "done" would wait for one)
        tapAction(editor, 3);
        Intent effect = shadowOf(editor).getNextStartedActivity();
        // The effect screen gets the cache path of rotation.jpg, because a rotation was the last
        // step before it opened.
        assertEquals(ImageEditFactory.getCachePath(editor, "rotation.jpg"), effect.getStringExtra("path"));
        ConfigurationInfo gl = new ConfigurationInfo();
        // 0x20000 encodes OpenGL ES 2.0 as the major version in the high 16 bits; the brightness
        // screen is built only after this is set on the ActivityManager.
        gl.reqGlEsVersion = 0x20000;
        shadowOf(editor.getSystemService(ActivityManager.class)).setDeviceConfigurationInfo(gl);
        ImageEditEffectActivity brightness = Robolectric.buildActivity(ImageEditEffectActivity.class, effect).setup().get();
        // The action bar title shows which effect was opened.
        assertEquals(editor.getString(R.string.editor_tools_brightness), brightness.getSupportActionBar().getTitle().toString());
        tap(brightness.findViewById(R.id.iv_cancel));
        // Cancel closes the effect screen without returning an image, so the saved copy reflects
        // only the turns and the filter.
        assertTrue(brightness.isFinishing());
        // (this host draws no pixels for Canvas and Matrix work, so the sizes tell the turns apart)
        Bitmap result = BitmapFactory.decodeFile(save(editor).getPath());
        // Two quarter turns: 64x48 becomes 48x64 and then 64x48 again, while a single turn would
        // leave 48 by 64.
        assertEquals(64, result.getWidth());
        assertEquals(48, result.getHeight());
        // the album's file is left as it was
        assertTrue(Color.red(BitmapFactory.decodeFile(photo.getPath()).getPixel(8, 24)) > 180);
    }

    @Test
    public void cropSavesTheFramedPart() throws Exception {
        ImageEditActivity editor = openEditor();
        tap((View) editor.findViewById(R.id.ll_tab_1).getParent());
        // Position 2 of the first tab's actions starts the clip screen rather than editing in
        // place.
        tapAction(editor, 2);
        Intent clipIntent = shadowOf(editor).getNextStartedActivity();
        ImageEditClipActivity clip = Robolectric.buildActivity(ImageEditClipActivity.class, clipIntent).setup().get();
        UCropView cropView = clip.findViewById(R.id.ucv_cover);
        OverlayView overlay = cropView.getOverlayView();
        // drag the frame's bottom-right corner to the image's middle
        int[] box = imageBox(cropView);
        // Moving that corner to the middle halves each side: 64 to 32 and 48 to 24, and the checks
        // allow two pixels either way for rounding.
        drag(overlay, box[2], box[3], (box[0] + box[2]) / 2f, (box[1] + box[3]) / 2f);
        tap(clip.findViewById(R.id.iv_done));
        // The clip screen finishes only after its crop completes, which may take main-looper
        // turns, hence the wait.
        assertTrue(CameraHost.idleUntil(clip::isFinishing, 5));
        Bitmap result = BitmapFactory.decodeFile(save(editor).getPath());
        assertTrue(result.getWidth() <= 34 && result.getWidth() >= 30);
        assertTrue(result.getHeight() <= 26 && result.getHeight() >= 22);
    }

    /** The preview of the album's photo, and its edit button. */
    private ImageEditActivity openEditor() {
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        // A bare activity launches the preview, and the started intent is taken from it on the
        // next line.
        AlbumPreviewActivity.open(app, new ArrayList<>(Collections.singletonList(new AlbumItemModel(photo.getPath(), 0, 1))), 0, 2);
        AlbumPreviewActivity preview = Robolectric.buildActivity(AlbumPreviewActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        tap(preview.findViewById(R.id.iv_edit));
        Intent edit = shadowOf(preview).getNextStartedActivity();
        // The edit button must start ImageEditActivity itself, not a chooser.
        assertEquals(ImageEditActivity.class.getName(), edit.getComponent().getClassName());
        return Robolectric.buildActivity(ImageEditActivity.class, edit).setup().get();
    }

    private static void tapAction(ImageEditActivity editor, int position) throws InterruptedException {
        RecyclerView actions = editor.findViewById(R.id.rlv_action);
        // The looper runs first so the list lays out its rows; findViewHolderForAdapterPosition
        // returns null for a row not yet laid out.
        shadowOf(Looper.getMainLooper()).idle();
        tap(actions.findViewHolderForAdapterPosition(position).itemView);
        // The action may show no progress dialog, so null counts as done; otherwise the wait lasts
        // until the latest dialog closes.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(CameraHost.idleUntil(() -> progress == null || !progress.isShowing(), 5));
    }

    /** The save menu item: the new file it leaves in the media folder. */
    private File save(ImageEditActivity editor) {
        ((Toolbar) editor.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_save, 0);
        // Only names starting with hei_ count, so the original IMG_0001.JPG is never taken for the
        // result.
        File[] saved = media.listFiles((dir, name) -> name.startsWith("hei_"));
        // Exactly one such file: a save that writes none, or two, fails here.
        assertEquals(1, saved.length);
        // Saving also closes the editor.
        assertTrue(editor.isFinishing());
        return saved[0];
    }

    /** Where the crop view draws the image: left, top, right, bottom in the overlay's pixels. */
    private static int[] imageBox(UCropView cropView) {
        View image = cropView.getCropImageView();
        // The image is fitted whole and centred: with a 640x400 view the scale is min(10, 8.33) =
        // 8.33, so the box is 53, 0, 586, 400.
        float scale = Math.min(image.getWidth() / 64f, image.getHeight() / 48f);
        int left = Math.round((image.getWidth() - 64 * scale) / 2), top = Math.round((image.getHeight() - 48 * scale) / 2);
        return new int[]{left, top, Math.round(left + 64 * scale), Math.round(top + 48 * scale)};
    }

    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long now = SystemClock.uptimeMillis();
        // One down, one move and one up event share the same down time, 50 ms apart, which the
        // overlay reads as a single drag.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    private static void tap(View view) {
        // Unlike the album helper's tap, this one also fails on a null view, so a missing button
        // fails with a clear assertion rather than a NullPointerException.
        assertNotNull(view);
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
