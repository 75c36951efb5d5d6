/*
 * Editor helpers built around one cache folder. getCachePath names files in it, copyToCachePath
 * copies the album image there as "source" plus its suffix, and setColorFilter decodes one file
 * and writes a filtered JPEG. clearCache deletes what the folder holds. buildImageEditObjs lists
 * the actions of a tab; every colour-filter entry shares effect code 273 and carries one of the
 * matrices below, or null for the original. clearCache is the only place that removes these files.
 */
package com.selnelor.dv.localimage.ImageEditLib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.util.Log;

import com.callario.xtugo.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The editor's working files and its action lists. Intermediate results live in one cache folder
 * that {@link #clearCache(Context)} empties when the editor closes; colour filters are 4x5 colour
 * matrices applied with a ColorMatrixColorFilter.
 */
public class ImageEditFactory {

    /**
     * SOURCE_NAME is the fixed base name of the copied image. For example, "/a/b.png" is copied to
     * "source.png", and a later ".png" copy overwrites it.
     */
    private static final String TAG = "ImageEditFactory";
    private static final String CACHE_DIR = "imageEdit";
    private static final String SOURCE_NAME = "source";

    /** Effect code of the colour filters (the filters tab). */
    private static final int EFFECT_COLOR_FILTER = 273;

    /**
     * Each row computes one output channel (R, G, B, A): four weights on the input R, G, B, A,
     * then an offset in 0-255 units. Here every colour channel becomes 0.299R + 0.587G + 0.114B,
     * so pure red 255 turns into a grey of about 76.
     */
    private static final float[] FILTER_BLACK_WHITE = {
            0.299f, 0.587f, 0.114f, 0, 0,
            0.299f, 0.587f, 0.114f, 0, 0,
            0.299f, 0.587f, 0.114f, 0, 0,
            0, 0, 0, 1, 0};
    /**
     * Results above 255 are clamped. For example, white gives red 0.393 + 0.769 + 0.189 = 1.351
     * times 255, which ends up as 255.
     */
    private static final float[] FILTER_SEPIA = {
            0.393f, 0.769f, 0.189f, 0, 0,
            0.349f, 0.686f, 0.168f, 0, 0,
            0.272f, 0.534f, 0.131f, 0, 0,
            0, 0, 0, 1, 0};
    /** Saturation 1.5 around the luminance weights. */
    private static final float[] FILTER_VIVID = {
            1.351f, -0.294f, -0.057f, 0, 0,
            -0.150f, 1.206f, -0.057f, 0, 0,
            -0.150f, -0.294f, 1.443f, 0, 0,
            0, 0, 0, 1, 0};
    /**
     * Red is scaled by 1.2 and raised by 10, and blue by 0.85. For example, red 200 becomes 250
     * and blue 200 becomes 170.
     */
    private static final float[] FILTER_WARM = {
            1.2f, 0, 0, 0, 10,
            0, 1.05f, 0, 0, 0,
            0, 0, 0.85f, 0, 0,
            0, 0, 0, 1, 0};
    /**
     * This mirrors the warm matrix: blue is scaled by 1.2 and raised by 10, and red is reduced.
     */
    private static final float[] FILTER_COOL = {
            0.85f, 0, 0, 0, 0,
            0, 1.05f, 0, 0, 0,
            0, 0, 1.2f, 0, 10,
            0, 0, 0, 1, 0};
    /**
     * Each colour channel becomes 255 minus itself, for example 200 becomes 55; alpha is kept.
     */
    private static final float[] FILTER_INVERT = {
            -1, 0, 0, 0, 255,
            0, -1, 0, 0, 255,
            0, 0, -1, 0, 255,
            0, 0, 0, 1, 0};

    /**
     * getExternalCacheDir returns null when shared storage is not available, and the internal
     * cache is used instead.
     */
    private static File getCacheDir(Context context) {
        File base = context.getExternalCacheDir();
        if (base == null) {
            base = context.getCacheDir();
        }
        File dir = new File(base, CACHE_DIR);
        // The mkdirs result is not checked; if it fails, opening a file in the folder fails later.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * @return the path of a file called name in the editor's cache folder (the folder is created)
     */
    public static String getCachePath(Context context, String name) {
        return new File(getCacheDir(context), name).getAbsolutePath();
    }

    /**
     * Deletes every file in the editor's cache folder.
     */
    public static void clearCache(Context context) {
        // listFiles returns null when the folder cannot be listed. A subfolder that still has
        // content cannot be deleted by File.delete, so it is only logged.
        File[] files = getCacheDir(context).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (!file.delete()) {
                Log.d(TAG, "cannot delete " + file);
            }
        }
    }

    /**
     * Copies the image into the cache folder so that edits never touch the album file.
     *
     * @return the copy's path, or the source path itself when it cannot be copied
     */
    public static String copyToCachePath(Context context, String sourcePath) {
        // The name is fixed, so each call overwrites the previous copy that has the same suffix.
        String target = getCachePath(context, SOURCE_NAME + getFileSuff(sourcePath));
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(sourcePath);
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int length;
            // Copying goes in 8 KB chunks until read returns -1 at the end of the file.
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            return target;
        } catch (Exception e) {
            Log.e(TAG, "copy of " + sourcePath + " failed", e);
            // The caller then gets the album path itself, and later edits read from it. A partly
            // written copy may stay in the cache folder.
            return sourcePath;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * Close errors are ignored because the result has already been decided.
     */
    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * @return the path's suffix with its dot, e.g. ".jpg"; ".jpg" when the name has none
     */
    public static String getFileSuff(String path) {
        if (path == null) {
            return ".jpg";
        }
        // For example, "/d/photo.png" has slash 2 and dot 8, giving ".png". "/d.x/file" has dot 2
        // before slash 4 and gets ".jpg". A name ending in a dot, or with no dot (dot -1), also
        // gets ".jpg".
        int slash = path.lastIndexOf(File.separatorChar);
        int dot = path.lastIndexOf('.');
        if (dot <= slash || dot == path.length() - 1) {
            return ".jpg";
        }
        return path.substring(dot);
    }

    /**
     * Applies the colour matrix to the image file inPath and writes the result to outPath as a
     * JPEG.
     *
     * @return whether the result file was written
     */
    public static boolean setColorFilter(String inPath, String outPath, float[] matrix) {
        Bitmap source = null;
        Bitmap result = null;
        FileOutputStream out = null;
        try {
            // decodeFile returns null for a missing or undecodable file, and nothing is written in
            // that case.
            source = BitmapFactory.decodeFile(inPath);
            if (source == null) {
                return false;
            }
            result = setColorFilter(source, matrix);
            if (result == null) {
                return false;
            }
            out = new FileOutputStream(outPath);
            // The output is always JPEG at quality 90, whatever suffix outPath has. The existence
            // check confirms the file is on disk.
            return result.compress(Bitmap.CompressFormat.JPEG, 90, out) && new File(outPath).exists();
        } catch (Exception e) {
            Log.e(TAG, "colour filter on " + inPath + " failed", e);
            return false;
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "colour filter on " + inPath + " ran out of memory");
            return false;
        } finally {
            closeQuietly(out);
            // Both bitmaps are recycled in finally, so the caller gets only the written file.
            if (source != null) {
                source.recycle();
            }
            if (result != null) {
                result.recycle();
            }
        }
    }

    /**
     * @return a new bitmap: the source drawn through the colour matrix (the source is kept)
     */
    public static Bitmap setColorFilter(Bitmap source, float[] matrix) {
        // A null matrix gives null, which the file version turns into false; ColorMatrix expects
        // 20 values.
        if (source == null || matrix == null) {
            return null;
        }
        // The result always has the source's size and the ARGB_8888 config, whatever config the
        // source used.
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(matrix)));
        canvas.drawBitmap(source, 0, 0, paint);
        return result;
    }

    /**
     * The actions of one editor tab: 1 tools (rotate, crop, adjustments), 2 colour filters,
     * 3 effects.
     */
    public static List<ImageEditObj> buildImageEditObjs(Context context, int type) {
        List<ImageEditObj> objs = new ArrayList<>();
        // type picks the tab; any other value gives an empty list.
        switch (type) {
            case 1:
                // Ids 1-9 are the tool codes, and no tool carries a matrix.
                objs.add(new ImageEditObj(1, context.getString(R.string.editor_tools_rotate_left), R.drawable.ic_edit_rotate_left, null));
                objs.add(new ImageEditObj(2, context.getString(R.string.editor_tools_rotate_right), R.drawable.ic_edit_rotate_right, null));
                objs.add(new ImageEditObj(3, context.getString(R.string.editor_tools_clip), R.drawable.ic_edit_clip, null));
                objs.add(new ImageEditObj(4, context.getString(R.string.editor_tools_brightness), R.drawable.ic_edit_adjust, null));
                objs.add(new ImageEditObj(5, context.getString(R.string.editor_tools_contrast), R.drawable.ic_edit_adjust, null));
                objs.add(new ImageEditObj(6, context.getString(R.string.editor_tools_saturation), R.drawable.ic_edit_adjust, null));
                objs.add(new ImageEditObj(7, context.getString(R.string.editor_tools_sharpness), R.drawable.ic_edit_adjust, null));
                objs.add(new ImageEditObj(8, context.getString(R.string.editor_tools_exposure), R.drawable.ic_edit_adjust, null));
                objs.add(new ImageEditObj(9, context.getString(R.string.editor_tools_hue), R.drawable.ic_edit_adjust, null));
                break;
            case 2:
                // Every filter entry has code 273 and differs only in its matrix. The Original
                // entry has a null matrix, for which both setColorFilter methods give no result.
                objs.add(new ImageEditObj(EFFECT_COLOR_FILTER, context.getString(R.string.editor_filter_original), R.drawable.ic_edit_filter, null));
                objs.add(new ImageEditObj(EFFECT_COLOR_FILTER, context.getString(R.string.editor_filter_black_white), R.drawable.ic_edit_filter, FILTER_BLACK_WHITE));
                objs.add(new ImageEditObj(EFFECT_COLOR_FILTER, context.getString(R.string.editor_filter_sepia), R.drawable.ic_edit_filter, FILTER_SEPIA));
                objs.add(new ImageEditObj(EFFECT_COLOR_FILTER, context.getString(R.string.editor_filter_vivid), R.drawable.ic_edit_filter, FILTER_VIVID));
                objs.add(new ImageEditObj(EFFECT_COLOR_FILTER, context.getString(R.string.editor_filter_warm), R.drawable.ic_edit_filter, FILTER_WARM));
                objs.add(new ImageEditObj(EFFECT_COLOR_FILTER, context.getString(R.string.editor_filter_cool), R.drawable.ic_edit_filter, FILTER_COOL));
                objs.add(new ImageEditObj(EFFECT_COLOR_FILTER, context.getString(R.string.editor_filter_invert), R.drawable.ic_edit_filter, FILTER_INVERT));
                break;
            case 3:
                // Ids 18-22 are the effect codes; these entries carry no matrix.
                objs.add(new ImageEditObj(18, context.getString(R.string.spec_effect_blur), R.drawable.ic_edit_effect, null));
                objs.add(new ImageEditObj(19, context.getString(R.string.spec_effect_toon), R.drawable.ic_edit_effect, null));
                objs.add(new ImageEditObj(20, context.getString(R.string.spec_effect_emboss), R.drawable.ic_edit_effect, null));
                objs.add(new ImageEditObj(21, context.getString(R.string.spec_effect_white_balance), R.drawable.ic_edit_effect, null));
                objs.add(new ImageEditObj(22, context.getString(R.string.spec_effect_sketch), R.drawable.ic_edit_effect, null));
                break;
            default:
                break;
        }
        return objs;
    }
}
