/*
 * Runs the video editor end to end on real media, with clips and tunes made by the system ffmpeg
 * binary and results read back with ffprobe. Robolectric's metadata retriever decodes nothing, so
 * each file the app will open gets its width, height, sound and duration registered under the path
 * the app uses. The tests open the editor from a phone video or a camera video, trim the video or
 * the music, or turn the original sound off, and press cut. cutAndShare then opens the share
 * screen and probes the file it names. The home built before each test supplies the context, and
 * the app's media folder is set up again from it each time.
 */
package com.ralrovo.videoedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.callario.xtugo.CameraHost;
import com.callario.xtugo.R;
import com.luck.picture.lib.utils.PictureFileUtils;
import com.ralrovo.HomeNewActivity;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.refesh.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.file.Files;

/** The video editor, with ffmpeg (through the RxFFmpeg stand-in) doing the cuts. */
@RunWith(RobolectricTestRunner.class)
public class CutActivityTest {
    /**
     * Built again before each test; it is the context for the content resolver, the file paths and
     * the first editor start.
     */
    private Activity home;

    @Before
    public void phone() {
        // Storage is marked mounted before the home is built and the media path is set up, so both
        // see a card.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        home = Robolectric.buildActivity(HomeNewActivity.class).setup().get();
        G.localUpdateDataPath = null; // the app's media folder, as the app start makes it with the card mounted
        G.initUpdateFileDataPath(home);
    }

    /** A small real MP4 as a camera makes it: 320x240, a key frame every second, with sound. */
    private static File makeVideo(File dir, String name, int seconds) throws Exception {
        File out = new File(dir, name);
        // Produces test pattern video at 10 fps, with -g 10 giving one key frame every 10 frames
        // and no B-frames; the sine source never ends, so -t bounds the file. For example, 8
        // seconds gives 80 frames, 8 of them key frames. A non-zero exit fails the test, and
        // inheritIO prints ffmpeg's errors.
        assertEquals(0, new ProcessBuilder("/usr/bin/ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=10",
                "-f", "lavfi", "-i", "sine=frequency=440", "-t", String.valueOf(seconds), "-c:v", "libx264", "-g", "10", "-bf", "0",
                "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest", out.getPath()).inheritIO().start().waitFor());
        return out;
    }

    /** ffprobe's "key=value" lines for a file. */
    private static String probe(File file) throws Exception {
        // nw=1 drops the section wrappers, leaving bare lines such as codec_type=video, width=320
        // and duration=8.000000.
        Process p = new ProcessBuilder("/usr/bin/ffprobe", "-v", "error", "-show_entries",
                "stream=codec_type,width,height,channels:format=duration", "-of", "default=nw=1", file.getPath()).start();
        StringBuilder all = new StringBuilder();
        BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
        // All output is read before waitFor, so ffprobe cannot stall on a full pipe.
        for (String line; (line = r.readLine()) != null; ) all.append(line).append('\n');
        p.waitFor();
        return all.toString();
    }

    private static String value(String probe, String key) {
        // Returns the rest of the first line that starts the key. Only audio streams carry
        // channels, and only the format part carries duration. The key must be present.
        int i = probe.indexOf(key + "=");
        return probe.substring(i + key.length() + 1, probe.indexOf('\n', i));
    }

    /** What the phone's retriever reads from the file (Robolectric's has no decoder): told from ffprobe, under the path the app opens. */
    private static void describe(File file, String path) throws Exception {
        String p = probe(file);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, value(p, "width"));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, value(p, "height"));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, p.contains("codec_type=audio") ? "yes" : null);
        // The seconds are turned into whole milliseconds, for example duration=8.000000 becomes
        // 8000.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf((long) (Double.parseDouble(value(p, "duration")) * 1000)));
    }

    /** A video on the phone: a MediaStore row with the file's bytes, as the phone's gallery holds it. */
    private Uri phoneVideo(String name, int seconds) throws Exception {
        // The clip is made in a temporary folder, and its bytes are written through the resolver
        // into a new MediaStore row, so the picker finds it by its content Uri.
        File made = makeVideo(Files.createTempDirectory("phone").toFile(), name, seconds);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
        Uri uri = home.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = home.getContentResolver().openOutputStream(uri)) {
            Files.copy(made.toPath(), out);
        }
        return uri;
    }

    private static void pickFirst() {
        // Takes the first ListView in the latest dialog, requires exactly one entry, and picks it.
        ListView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        assertEquals(1, list.getCount());
        shadowOf(list).performItemClick(0);
    }

    @Test
    public void trimsAndMutesALocalVideoAndOpensTheResult() throws Exception {
        Uri uri = phoneVideo("clip.mp4", 8);
        // The path the MediaStore row resolves to; its name is used to work out where the app
        // keeps its copy.
        File stored = new File(PictureFileUtils.getPath(home, uri));
        describe(stored, PictureFileUtils.createFilePath(home, "", "video/mp4", stored.getName())); // its copy in the app
        CutVideoDialog dialog = new CutVideoDialog(home);
        dialog.show();
        // Opens the local picker, whose single entry is the clip inserted above.
        dialog.findViewById(R.id.tv_local_iamge).performClick();
        pickFirst();
        assertTrue(CameraHost.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null, 20));
        CutActivity editor = Robolectric.buildActivity(CutActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // The listener the editor set on its VideoView is called directly with a new MediaPlayer,
        // as the view would once the video is ready, so the editor sets up its controls.
        shadowOf((VideoView) editor.findViewById(R.id.videoview)).getOnPreparedListener().onPrepared(new MediaPlayer());
        editor.findViewById(R.id.tv_video_audio_open).performClick(); // original sound off
        assertEquals(editor.getString(R.string.original_audio_off), ((TextView) editor.findViewById(R.id.tv_video_audio_open)).getText().toString());
        endToMiddle((RangeSeekBar) ((ViewGroup) editor.findViewById(R.id.id_seekBarLayout)).getChildAt(0));
        // Dragging the end to the middle of the 8 s clip leaves the range ending at 4.00s.
        assertEquals("4.00s", ((TextView) editor.findViewById(R.id.tv_end_time)).getText().toString());
        String p = cutAndShare(editor);
        assertEquals(4.0, Double.parseDouble(value(p, "duration")), 0.3);
        // The cut is about 4 s long and, with the original sound off, has no audio stream.
        assertTrue(p.contains("codec_type=video") && !p.contains("codec_type=audio"));
    }

    @Test
    public void opensACameraVideoAndCollectsMusicFromAVideo() throws Exception {
        File camVideo = makeVideo(new File(FileUtils.getMediaPath()), "20261216_120000_0001.MP4", 6); // downloaded from the camera
        describe(camVideo, camVideo.getPath());
        CameraVideoActivity videos = Robolectric.buildActivity(CameraVideoActivity.class).setup().get();
        RecyclerView grid = videos.findViewById(R.id.rv_list);
        // Index 1 is therefore the video row, and its thumbnail is what gets tapped.
        assertTrue(CameraHost.idleUntil(() -> grid.getChildCount() == 2, 10)); // the date header and the video
        grid.getChildAt(1).findViewById(R.id.iv_bg).performClick();
        assertTrue(CameraHost.idleUntil(() -> shadowOf(videos).peekNextStartedActivity() != null, 30));
        Intent cut = shadowOf(videos).getNextStartedActivity();
        assertEquals(camVideo.getPath(), cut.getStringExtra("videopath"));
        // A frames folder named after the video's base name is expected to hold exactly 8 images
        // once the editor is started.
        File frames = new File(FilePathUtils.getBaseLocalPath(home), "image/20261216_120000_0001");
        assertEquals(8, frames.list().length);
        CutActivity editor = Robolectric.buildActivity(CutActivity.class, cut).setup().get();
        editor.findViewById(R.id.tv_music).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.ll_audio).getVisibility());

        Uri song = phoneVideo("song.mp4", 5);
        // The mp3 is expected in collect_audio under the stored copy's name with .mp4 turned into
        // .mp3, and its 5000 ms duration is registered before it exists.
        String stored = new File(PictureFileUtils.getPath(home, song)).getName();
        File mp3 = new File(FilePathUtils.getBaseLocalPath(home), "collect_audio/" + stored.replace(".mp4", ".mp3"));
        ShadowMediaMetadataRetriever.addMetadata(mp3.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        Intent more = new Intent(editor, AudioCollectActivity.class); // what tv_more_audio starts
        AudioCollectActivity collect = Robolectric.buildActivity(AudioCollectActivity.class, more).setup().get();
        collect.findViewById(R.id.tv_collect).performClick();
        pickFirst();
        // the picker's progress closes once ffmpeg is done writing the mp3
        assertTrue(CameraHost.idleUntil(() -> mp3.length() > 0 && !ShadowDialog.getLatestDialog().isShowing(), 20));
        String p = probe(mp3);
        assertTrue(p.contains("codec_type=audio") && !p.contains("codec_type=video"));
        assertEquals(5.0, Double.parseDouble(value(p, "duration")), 0.3);
        // Opening the collect screen again lists what is on disk: the one collected mp3.
        collect = Robolectric.buildActivity(AudioCollectActivity.class, more).setup().get();
        RecyclerView rows = collect.findViewById(R.id.rv_list);
        assertTrue(CameraHost.idleUntil(() -> rows.getChildCount() == 1, 3));
    }

    /** The editor for a camera video (6 s, with sound), with music collected earlier (8 s) taken into its music list by "use". */
    private CutActivity editorWithMusic() throws Exception {
        File video = makeVideo(new File(FileUtils.getMediaPath()), "20261216_130000_0002.MP4", 6);
        describe(video, video.getPath());
        File collected = new File(FilePathUtils.getBaseLocalPath(home), "collect_audio/tune.mp3");
        // ffmpeg does not create folders, so collect_audio must exist before the tune is written.
        collected.getParentFile().mkdirs();
        assertEquals(0, new ProcessBuilder("/usr/bin/ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "sine=frequency=880",
                "-t", "8", collected.getPath()).start().waitFor());
        ShadowMediaMetadataRetriever.addMetadata(collected.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "8000");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(8000, 0)); // the players play the tune
        ShadowChoreographer.setPaused(true); // chosen music loops with a moving marker: frames only as the test lets time pass
        CutActivity editor = Robolectric.buildActivity(CutActivity.class, new Intent(home, CutActivity.class)
                .putExtra("videopath", video.getPath()).putExtra("videoname", "20261216_130000_0002")).setup().get();
        shadowOf((VideoView) editor.findViewById(R.id.videoview)).getOnPreparedListener().onPrepared(new MediaPlayer());
        editor.findViewById(R.id.tv_music).performClick();
        AudioCollectActivity collect = Robolectric.buildActivity(AudioCollectActivity.class, new Intent(editor, AudioCollectActivity.class)).setup().get();
        RecyclerView rows = collect.findViewById(R.id.rv_list);
        assertTrue(CameraHost.idleUntil(() -> rows.getChildCount() == 1, 3));
        rows.getChildAt(0).findViewById(R.id.rl_audio).performClick(); // opens the row, plays the tune
        assertTrue(CameraHost.idleUntil(() -> rows.getChildAt(0).findViewById(R.id.tv_use).isShown(), 3));
        rows.getChildAt(0).findViewById(R.id.tv_use).performClick();
        // Use finishes the collect screen, and its result code is passed on below.
        assertTrue(CameraHost.idleUntil(collect::isFinishing, 20));
        shadowOf(editor).callOnActivityResult(222, shadowOf(collect).getResultCode(), null); // tv_more_audio's request
        RecyclerView music = editor.findViewById(R.id.rv_audio);
        // The editor's music list shows the one tune brought in by use.
        assertTrue(CameraHost.idleUntil(() -> music.getChildCount() == 1, 3));
        return editor;
    }

    /** The result VideoShareActivity opens with, once btn_cut's ffmpeg work is done; its ffprobe lines. */
    private static String cutAndShare(CutActivity editor) throws Exception {
        // Pressing cut starts the ffmpeg work, and the share screen is started only when that work
        // is done, hence the long wait.
        editor.findViewById(R.id.btn_cut).performClick();
        assertTrue(CameraHost.idleUntil(() -> shadowOf(editor).peekNextStartedActivity() != null, 30));
        Intent share = shadowOf(editor).getNextStartedActivity();
        VideoShareActivity shown = Robolectric.buildActivity(VideoShareActivity.class, share).setup().get();
        // The share screen shows the same path it was given, and that file is what gets probed.
        assertEquals(share.getStringExtra("videoPath"), ((TextView) shown.findViewById(R.id.tv_video_path)).getText().toString());
        return probe(new File(share.getStringExtra("videoPath")));
    }

    @Test
    public void trimsTheMusicAndPutsItUnderTheMutedVideo() throws Exception {
        CutActivity editor = editorWithMusic();
        RecyclerView music = editor.findViewById(R.id.rv_audio);
        music.getChildAt(0).findViewById(R.id.iv_audio).performClick(); // chosen
        editor.findViewById(R.id.tv_audio_cut).performClick();
        CutAudioDialog trim = (CutAudioDialog) ShadowDialog.getLatestDialog();
        RangeSeekBar bar = find(trim.getWindow().getDecorView(), RangeSeekBar.class);
        // endToMiddle works from the bar's width, so the dialog's bar must be laid out first; at
        // width 0 every touch would land at x 0.
        assertTrue(CameraHost.idleUntil(() -> bar.getWidth() > 0, 3));
        endToMiddle(bar);
        // Half of the 8 s tune gives a range from 0.00s to 4.00s.
        assertEquals("0.00s - 4.00s", ((TextView) trim.findViewById(R.id.tv_collect_time)).getText().toString());
        trim.findViewById(R.id.tv_cut_ok).performClick();
        // The trim updates the tune's database row, and its path is the file probed next, which is
        // now about 4 s long.
        assertTrue(CameraHost.idleUntil(() -> LitePal.findAll(AudioDbBean.class).get(0).getTime() == 4000, 20));
        String p = probe(new File(LitePal.findAll(AudioDbBean.class).get(0).getPath()));
        assertEquals(4.0, Double.parseDouble(value(p, "duration")), 0.3);
        assertTrue(CameraHost.idleUntil(() -> editor.findViewById(R.id.ll_audio).isShown(), 3)); // the list again
        // Once the list is back, the trimmed tune is chosen again before the cut.
        music.getChildAt(0).findViewById(R.id.iv_audio).performClick();
        editor.findViewById(R.id.tv_video_audio_open).performClick(); // original sound off: the music replaces it
        p = cutAndShare(editor);
        assertTrue(p.contains("codec_type=video") && p.contains("codec_type=audio"));
        // The result has both streams, and its length is the 6 s of the video, not the 4 s of the
        // tune.
        assertEquals(6.0, Double.parseDouble(value(p, "duration")), 0.3);
    }

    @Test
    public void mixesTheMusicIntoTheVideosOwnSound() throws Exception {
        // The original sound is left on, so the cut has to combine the tune with the clip's own
        // audio.
        CutActivity editor = editorWithMusic();
        ((RecyclerView) editor.findViewById(R.id.rv_audio)).getChildAt(0).findViewById(R.id.iv_audio).performClick();
        String p = cutAndShare(editor);
        assertEquals("2", value(p, "channels")); // amix's stereo, not the mono sound of either
        assertEquals(6.0, Double.parseDouble(value(p, "duration")), 0.3); // as long as the video, not the music
    }

    /** Drags the end thumb of a range bar to its middle. */
    private static void endToMiddle(RangeSeekBar bar) {
        // Down lands 15 dp inside the right edge. For example, a 300 px bar at density 1 gives x
        // 285, and the move and up go to x 150 at half the height, with event times 0, 10 and 20
        // ms.
        float y = bar.getHeight() / 2f, end = bar.getWidth() - 15 * bar.getResources().getDisplayMetrics().density;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, end, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, bar.getWidth() / 2f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, bar.getWidth() / 2f, y, 0));
    }

    /**
     * Searches depth first in child order, the root included, and returns the first view of the
     * type or null.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
