// Stand-in for PictureSelector v3 (com.luck.picture.lib, not served): options of one picking session
// and the picker itself (a list of the phone's media of the requested kind, from MediaStore).
package com.luck.picture.lib.basic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.engine.UriToFileTransformEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.luck.picture.lib.style.PictureSelectorStyle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Shows the videos or audio files of the phone (newest first) in a list dialog. Picking one
 * (single selection, returned at once) runs the sandbox engine for it on a worker thread, then
 * hands the item to the result listener on the main thread; closing the dialog reports onCancel.
 */
public class PictureSelectionModel {
    private static final String TAG = "PictureSelectionModel";
    private final Activity activity;
    private final int chooseMode;
    /**
     * Held but never read: the dialog keeps the platform's default look, unlike the library, which
     * styles its picker screens from this.
     */
    private PictureSelectorStyle selectorStyle;
    private ImageEngine imageEngine;
    private UriToFileTransformEngine sandboxFileEngine;
    /**
     * This flag, directReturnSingle, maxSelectNum and displayCamera are stored but never read in
     * this stub. A tap always returns exactly one item and no camera entry is offered, whereas the
     * library honours all four.
     */
    private boolean maxSelectEnabledMask;
    private boolean directReturnSingle;
    private int maxSelectNum = 1;
    private boolean displayCamera;

    PictureSelectionModel(Activity activity, int chooseMode) {
        this.activity = activity;
        this.chooseMode = chooseMode;
    }

    public PictureSelectionModel setSelectorUIStyle(PictureSelectorStyle style) {
        this.selectorStyle = style;
        return this;
    }

    public PictureSelectionModel setImageEngine(ImageEngine engine) {
        this.imageEngine = engine;
        return this;
    }

    public PictureSelectionModel isMaxSelectEnabledMask(boolean enabled) {
        this.maxSelectEnabledMask = enabled;
        return this;
    }

    public PictureSelectionModel isDirectReturnSingle(boolean directReturn) {
        this.directReturnSingle = directReturn;
        return this;
    }

    public PictureSelectionModel setMaxSelectNum(int maxSelectNum) {
        this.maxSelectNum = maxSelectNum;
        return this;
    }

    public PictureSelectionModel isDisplayCamera(boolean displayCamera) {
        this.displayCamera = displayCamera;
        return this;
    }

    public PictureSelectionModel setSandboxFileEngine(UriToFileTransformEngine engine) {
        this.sandboxFileEngine = engine;
        return this;
    }

    /**
     * Unlike the library, which opens its own picker activity, this stub shows an AlertDialog over
     * the caller's activity. It first queries MediaStore on the calling thread, before the dialog
     * appears.
     */
    public void forResult(final OnResultCallbackListener<LocalMedia> listener) {
        final List<LocalMedia> media = queryMedia();
        final boolean[] picked = {false};
        ListView listView = new ListView(activity);
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(chooseMode == SelectMimeType.TYPE_AUDIO ? "Audio" : "Videos")
                .setView(listView)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        if (media.isEmpty()) {
            dialog.setMessage(chooseMode == SelectMimeType.TYPE_AUDIO ? "No audio files" : "No videos");
        }
        listView.setAdapter(new MediaAdapter(media));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            picked[0] = true;
            dialog.dismiss();
            deliver(media.get(position), listener);
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (!picked[0] && listener != null) {
                    listener.onCancel();
                }
            }
        });
        dialog.show();
    }

    private void deliver(final LocalMedia item, final OnResultCallbackListener<LocalMedia> listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        final ArrayList<LocalMedia> result = new ArrayList<>();
        result.add(item);
        if (sandboxFileEngine == null) {
            if (listener != null) listener.onResult(result);
            return;
        }
        final ProgressDialog progress = new ProgressDialog(activity);
        progress.setCancelable(false);
        progress.setMessage("Loading…");
        progress.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final CountDownLatch done = new CountDownLatch(1);
                try {
                    sandboxFileEngine.onUriToFileAsyncTransform(activity, item.getPath(), item.getMimeType(), new OnKeyValueResultCallbackListener() {
                        @Override
                        public void onCallback(String key, String value) {
                            if (key != null && key.equals(item.getPath())) {
                                item.setSandboxPath(value);
                            }
                            done.countDown();
                        }
                    });
                    done.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                } catch (RuntimeException e) {
                    Log.e(TAG, "sandbox engine failed", e);
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (progress.isShowing()) progress.dismiss();
                        if (listener != null) listener.onResult(result);
                    }
                });
            }
        }, "PictureSelectorSandbox").start();
    }

    private List<LocalMedia> queryMedia() {
        List<LocalMedia> list = new ArrayList<>();
        // Any mode other than TYPE_AUDIO lists videos, so TYPE_IMAGE and TYPE_ALL also get videos
        // in this stub, unlike the library.
        Uri collection = chooseMode == SelectMimeType.TYPE_AUDIO
                ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE, "duration", MediaStore.MediaColumns.SIZE};
        try (Cursor cursor = activity.getContentResolver().query(collection, projection, null, null,
                MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
            if (cursor == null) return list;
            while (cursor.moveToNext()) {
                LocalMedia item = new LocalMedia();
                long id = cursor.getLong(0);
                item.setId(id);
                item.setPath(ContentUris.withAppendedId(collection, id).toString());
                item.setFileName(cursor.getString(1));
                item.setRealPath(cursor.getString(2));
                item.setMimeType(cursor.getString(3));
                item.setDuration(cursor.getLong(4));
                item.setSize(cursor.getLong(5));
                if (item.getFileName() == null && item.getRealPath() != null) {
                    item.setFileName(item.getRealPath().substring(item.getRealPath().lastIndexOf('/') + 1));
                }
                list.add(item);
            }
        } catch (RuntimeException e) {
            // No permission to read the media, or no media provider.
            Log.e(TAG, "media query failed: " + e.getMessage());
        }
        return list;
    }

    private class MediaAdapter extends BaseAdapter {
        private final List<LocalMedia> items;

        MediaAdapter(List<LocalMedia> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return items.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout row = (LinearLayout) convertView;
            int thumb = dp(64);
            if (row == null) {
                row = new LinearLayout(activity);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setPadding(dp(12), dp(6), dp(12), dp(6));
                ImageView image = new ImageView(activity);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                row.addView(image, new LinearLayout.LayoutParams(thumb, thumb));
                TextView text = new TextView(activity);
                text.setPadding(dp(12), 0, 0, 0);
                row.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            }
            LocalMedia item = items.get(position);
            ImageView image = (ImageView) row.getChildAt(0);
            TextView text = (TextView) row.getChildAt(1);
            long seconds = item.getDuration() / 1000;
            text.setText(item.getFileName() + "\n" + String.format("%02d:%02d", seconds / 60, seconds % 60));
            boolean showThumb = chooseMode != SelectMimeType.TYPE_AUDIO && imageEngine != null;
            image.setVisibility(showThumb ? View.VISIBLE : View.GONE);
            if (showThumb) {
                imageEngine.loadGridImage(activity, item.getPath(), image);
            }
            return row;
        }

        private int dp(int value) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, activity.getResources().getDisplayMetrics());
        }
    }
}
