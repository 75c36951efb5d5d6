/*
 * Lists audio clips as rows in a RecyclerView, and lets the user pick a time range in one clip and
 * save that range as an mp3. Tapping a row makes it the selected row and collapses any other, and
 * binding the selected row shows a range seek bar. The bind also loads the clip into the adapter's
 * single MediaPlayer and loops playback over the chosen range while a marker icon slides across
 * the bar. The range, the pixel scale, the polling task and the animator are adapter fields shared
 * by all rows, so they describe only the selected row. The use button runs ffmpeg on that range,
 * and on success the subscriber stores a record and finishes the activity with result 333.
 */
package com.ralrovo.videoedit;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.callario.xtugo.R;

import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AudioCollectAdapter extends RecyclerView.Adapter {
    private Activity activity;
    private List<VideoEditInfo> videoEditInfos;

    /**
     * One player serves every row, and each new selection resets it and loads that row's file.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Runs the 100 ms position checks on its own thread, and after onDestory cancels it no task
     * can be scheduled on it again.
     */
    private final Timer timer = new Timer();
    /**
     * The running position check, or null when none is running; each path that stops or restarts
     * playback cancels it first so only one check runs.
     */
    private TimerTask task = null;
    /**
     * Start and end of the chosen range in milliseconds of the selected clip, used by playback,
     * the marker animation and the ffmpeg cut.
     */
    private long leftProgress;
    private long rightProgress;
    Handler handler = new Handler();
    private ValueAnimator animator;
    /**
     * Pixels of track width per millisecond of the clip, so a time times this value gives the
     * marker's offset.
     */
    private float averagePxMs;

    public AudioCollectAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Resetting the player stops whatever was playing before the list rebinds.
     */
    public void addData(VideoEditInfo info) {
        if (videoEditInfos == null) {
            videoEditInfos = new ArrayList<>();
        }
        videoEditInfos.add(info);
        mediaPlayer.reset();
        notifyDataSetChanged();
    }

    /**
     * Appends rather than replaces, so calling it twice with the same list shows each clip twice.
     */
    public void addAllData(List<VideoEditInfo> infos) {
        if (videoEditInfos == null) {
            videoEditInfos = new ArrayList<>();
        }
        videoEditInfos.addAll(infos);
        notifyDataSetChanged();
    }

    /**
     * Stops playback and polling and deselects every row, so after the rebind all rows are
     * collapsed and nothing restarts.
     */
    public void onPause() {
        mediaPlayer.pause();
        mediaPlayer.reset();
        if (task != null) {
            task.cancel();
            task = null;
        }
        if (videoEditInfos != null) {
            for (VideoEditInfo videoEditInfo : videoEditInfos) {
                videoEditInfo.isSelect = false;
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Final teardown: after this the player is released and the timer is dead, so no row may be
     * selected and bound again.
     */
    public void onDestory() {
        if (task != null) {
            task.cancel();
            task = null;
        }
        timer.cancel();
        mediaPlayer.stop();
        mediaPlayer.release();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_audio_collect, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        MyViewHolder holder = (MyViewHolder) viewHolder;
        VideoEditInfo info = videoEditInfos.get(position);
        holder.tv_name.setText(info.name);
        holder.tv_time.setText(getGapTime(info.time));

        if (info.isSelect) {
            holder.fl_audio.setVisibility(View.VISIBLE);
            holder.ll_audio.setVisibility(View.VISIBLE);
            RangeSeekBar rangeSeekBar = null;
            // The seek bar is added as the third child the first time the item is selected
            if (holder.fl_audio.getChildCount() == 2) {
                rangeSeekBar = new RangeSeekBar(holder.tv_name.getContext(), 0, info.time);
                rangeSeekBar.setSelectedMinValue(0L);
                rangeSeekBar.setSelectedMaxValue(info.time);
                rangeSeekBar.setMin_cut_time(3000);
                rangeSeekBar.setNotifyWhileDragging(true);
                rangeSeekBar.setOnRangeSeekBarChangeListener(null);
                holder.fl_audio.addView(rangeSeekBar);
            } else {
                // A recycled holder already carries a bar at child index 2, made for the length of
                // the item it showed before, so it is replaced by one over this item's full range.
                holder.fl_audio.removeViewAt(2);
                rangeSeekBar = new RangeSeekBar(holder.tv_name.getContext(), 0, info.time);
                holder.fl_audio.addView(rangeSeekBar);
                rangeSeekBar.setSelectedMinValue(0L);
                rangeSeekBar.setSelectedMaxValue(info.time);
                rangeSeekBar.setMin_cut_time(3000);
                rangeSeekBar.setNotifyWhileDragging(true);
                rangeSeekBar.setOnRangeSeekBarChangeListener(null);
            }

            // prepare() loads the file synchronously, and if it throws, ready stays false so
            // neither the bind nor releasing the seek bar starts playback.
            boolean prepared = false;
            try {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(info.path);
                mediaPlayer.prepare();
                prepared = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
            final boolean ready = prepared;

            // The range goes back to the full length, as the bar was reset above.
            leftProgress = 0;
            rightProgress = info.time;
            // The end label rounds to whole seconds, so a 65400 ms clip shows "0.00s-65.00s" and a
            // 65500 ms clip shows "0.00s-66.00s".
            holder.tv_collect_time.setText("0.00s-" + String.format("%.0f", rightProgress / 1000.0) + ".00s");
            // The track is the screen width less 110 dp, spread over the range; with 750 px left
            // and a 60000 ms clip the scale is 0.0125 px per ms.
            averagePxMs = (UIUtils.getScreenWidth(holder.tv_name.getContext()) - UIUtils.dp2px(holder.tv_name.getContext(), 110)) * 1.0f / (rightProgress - leftProgress);
            if (ready) {
                startVideo(holder.positionIcon);
            }

            rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
                @Override
                public void onRangeSeekBarValuesChanged(RangeSeekBar bar, long minValue, long maxValue, int action, boolean isMin, RangeSeekBar.Thumb pressedThumb) {
                    leftProgress = minValue;
                    rightProgress = maxValue;
                    holder.tv_collect_time.setText(minValue / 1000 + ".00s - " + maxValue / 1000 + ".00s");
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            pauseVideo(holder.positionIcon);
                            break;
                        case MotionEvent.ACTION_UP:
                            if (ready) {
                                startVideo(holder.positionIcon);
                            }
                            break;
                    }
                }
            });
        } else {
            holder.fl_audio.setVisibility(View.GONE);
            holder.ll_audio.setVisibility(View.GONE);
        }

        // The click toggles this row's selection, and the rebind that follows does the loading and
        // playing.
        holder.rl_audio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectData(position);
            }
        });

        holder.tv_use.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String sourcePath = info.path;
                // Cuts of clips with the same name go to the same file.
                String outputPath = createCutFilePath(holder.tv_use.getContext()) + "/" + info.name + ".mp3";
                // -vn drops any video stream, -acodec copy keeps the audio without re-encoding,
                // and -y overwrites an existing file of the same name. -t is the length of the
                // chosen range. Times are whole seconds because getGapTime drops the milliseconds.
                String[] command = {"ffmpeg", "-y", "-i", sourcePath, "-vn", "-acodec", "copy", "-ss", getGapTime(leftProgress), "-t", getGapTime(rightProgress - leftProgress), outputPath};
                // The subscriber receives the same output path and the range length in
                // milliseconds, read when the button is pressed.
                RxFFmpegInvoke.getInstance().runCommandRxJava(command)
                        .subscribe(new MyRxFFmpegSubscriber(createCutFilePath(holder.tv_use.getContext()) + "/" + info.name + ".mp3", info.name, rightProgress - leftProgress));
            }
        });
    }

    /**
     * Returns the audiocut folder under the app's base path, creating it on first use.
     */
    private String createCutFilePath(Context context) {
        File file = new File(FilePathUtils.getBaseLocalPath(context), "audiocut/");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getPath();
    }

    @Override
    public int getItemCount() {
        return videoEditInfos == null ? 0 : videoEditInfos.size();
    }

    /**
     * Formats milliseconds as HH:mm:ss and drops the leftover milliseconds: 3725999 gives hour 1,
     * minute 2, second 5, so "01:02:05". Hours of 10 or more are written without padding.
     */
    public String getGapTime(long gapTime) {
        String timeStr = "";
        long hour = 0;
        long minute = 0;
        long second = 0;

        hour = gapTime / 3600000;
        minute = (gapTime - hour * 3600000) / (60 * 1000);
        second = (gapTime - minute * 60 * 1000 - hour * 3600000) / 1000;

        if (hour < 10) {
            timeStr = "0" + hour;
        } else {
            timeStr = hour + "";
        }
        if (minute < 10) {
            timeStr = timeStr + ":0" + minute;
        } else {
            timeStr = timeStr + ":" + minute;
        }
        if (second < 10) {
            timeStr = timeStr + ":0" + second;
        } else {
            timeStr = timeStr + ":" + second;
        }
        return timeStr;
    }

    /**
     * Splits the command on single spaces, so each space-separated word becomes one ffmpeg
     * argument.
     */
    private void executeCommand(String commandStr, String path, String name, long time) {
        String[] commands = commandStr.split(" ");
        RxFFmpegInvoke.getInstance().runCommandRxJava(commands)
                .subscribe(new MyRxFFmpegSubscriber(path, name, time));
    }

    /**
     * Receives the result of one ffmpeg cut and keeps the path, name and length needed to record
     * it.
     */
    class MyRxFFmpegSubscriber extends RxFFmpegSubscriber {

        private String path;
        private String name;
        private long time;

        public MyRxFFmpegSubscriber(String path, String name, long time) {
            this.path = path;
            this.name = name;
            this.time = time;
        }

        @Override
        public void onFinish() {

            Log.e("3333", "剪切成功");
            AudioDbBean dbBean = new AudioDbBean();
            dbBean.setName(name);
            dbBean.setPath(path);
            dbBean.setTime(time);
            // The path condition makes a record with the same path be updated instead of stored
            // twice.
            dbBean.saveOrUpdate("path=?", dbBean.getPath());
            // The host activity gets result 333 and closes as soon as one cut finishes.
            activity.setResult(333);
            activity.finish();
        }

        @Override
        public void onProgress(int progress, long progressTime) {

        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onError(String errorInfo) {
            // A failed cut is only logged, and the activity stays open.
            Log.e("mainactivity", errorInfo + "");
        }
    }


    /**
     * Slides the marker's left margin linearly across the range over the range's own duration, so
     * it keeps pace with playback. With a range of 10000 to 40000 ms at 0.0125 px per ms, it moves
     * from 125 px to 500 px plus 15 dp over 30000 ms. The icon must sit in a FrameLayout for the
     * layout-params cast to work.
     */
    private void anim(ImageView imageView) {
        imageView.clearAnimation();

        // Cancelling the previous run keeps a single animator moving the marker.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }

        if (imageView.getVisibility() == View.GONE) {
            imageView.setVisibility(View.VISIBLE);
        }
        final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageView.getLayoutParams();
        animator = ValueAnimator.ofInt((int) (leftProgress * averagePxMs) + UIUtils.dp2px(imageView.getContext(), 15),
                (int) (rightProgress * averagePxMs) + UIUtils.dp2px(imageView.getContext(), 15))
                .setDuration((rightProgress - leftProgress));
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                params.leftMargin = (int) valueAnimator.getAnimatedValue();
                imageView.setLayoutParams(params);
            }
        });
        animator.start();
    }

    /**
     * Pausing first cancels the old check, so restarting never leaves two running. The completion
     * listener replays the range when the file ends before the end check fires.
     */
    private void startVideo(ImageView imageView) {
        pauseVideo(imageView);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                startVideo(imageView);
            }
        });
        mediaPlayer.seekTo((int) leftProgress);
        mediaPlayer.start();
        anim(imageView);
        // TimerTask runs on the timer thread, so the check is posted to the Handler's thread,
        // where the player and views are touched.
        task = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        videoProgressUpdate(imageView);
                    }
                });
            }
        };
        timer.schedule(task, 0, 100);
    }

    /**
     * Restarts from the range start once the position is within 200 ms of the range end; with an
     * end of 40000 ms that is at 39800 ms or later. With checks every 100 ms, the 200 ms window
     * gives at least one chance to catch it.
     */
    private void videoProgressUpdate(ImageView imageView) {
        try {
            long curProgress = mediaPlayer.getCurrentPosition();
            if (curProgress >= rightProgress - 200) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        startVideo(imageView);
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    /**
     * Hides the marker, pauses if playing and stops the position check, leaving the range
     * unchanged.
     */
    private void pauseVideo(ImageView imageView) {
        imageView.setVisibility(View.GONE);
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    /**
     * Stops playback and polling, then either clears this row or makes it the only selected row;
     * the rebind then collapses or expands the rows.
     */
    private void selectData(int position) {
        mediaPlayer.reset();
        if (task != null) {
            task.cancel();
            task = null;
        }
        if (videoEditInfos != null) {
            if (videoEditInfos.get(position).isSelect) {
                videoEditInfos.get(position).isSelect = false;
            } else {
                for (VideoEditInfo videoEditInfo : videoEditInfos) {
                    videoEditInfo.isSelect = false;
                }
                videoEditInfos.get(position).isSelect = true;
            }
        }
        notifyDataSetChanged();
    }


    /**
     * fl_audio holds two children from the layout, and the seek bar is added at index 2.
     * positionIcon is the marker that anim moves.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout rl_audio;
        public TextView tv_name;
        public TextView tv_time;
        public TextView tv_collect_time;
        public TextView tv_use;
        public ImageView positionIcon;

        public LinearLayout ll_audio;
        public FrameLayout fl_audio;

        public MyViewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_use = itemView.findViewById(R.id.tv_use);
            rl_audio = itemView.findViewById(R.id.rl_audio);
            tv_collect_time = itemView.findViewById(R.id.tv_collect_time);
            ll_audio = itemView.findViewById(R.id.ll_audio);
            fl_audio = itemView.findViewById(R.id.fl_audio);
            positionIcon = itemView.findViewById(R.id.positionIcon);
        }
    }
}
