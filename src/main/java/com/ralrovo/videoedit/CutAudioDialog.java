/*
 * Shows a bottom-anchored dialog for trimming one stored audio item: a RangeSeekBar picks a start
 * and end in milliseconds, and the chosen range plays in a loop while a marker slides across the
 * bar at playback speed. startVideo seeks to the start and restarts the animator. A 100 ms
 * TimerTask and the completion listener both call back into it to loop. Confirming runs ffmpeg to
 * copy the range into a side file, which onFinish renames onto the item's path under audiocut
 * before saving the record. onStop tears down the timer, pending posts, animator and player.
 */
package com.ralrovo.videoedit;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.callario.xtugo.R;

import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class CutAudioDialog extends Dialog {
    /**
     * Computed once from the full range, so anim maps absolute times onto the bar: a 1080 px
     * screen less 110 dp (330 px at density 3), spread over 30000 ms, gives 0.025 px per ms.
     */
    private float averagePxMs;//1毫秒占多少像素
    private TextView tv_collect_time, tv_cut_ok, tv_cut_cancal;
    private FrameLayout fl_audio_play;
    /**
     * Selected range in ms. The left edge starts at 0, initRangeSeekBar sets the right edge to the
     * full duration, and the seek bar listener rewrites both.
     */
    private long audioLeftProgress, audioRightProgress;
    private ImageView positionIcon_audio;
    private RangeSeekBar rangeSeekBar;
    private ValueAnimator animator;
    private MediaPlayer mediaPlayer = new MediaPlayer();
    private Activity activity;
    /**
     * One Timer serves every TimerTask that startVideo schedules. Once onStop cancels it, it
     * accepts no new tasks.
     */
    private final Timer timer = new Timer();
    private TimerTask task = null;
    /**
     * Set only after setDataSource and prepare both succeed; startVideo does nothing while it is
     * false.
     */
    private boolean prepared = false;
    /**
     * Created on the thread that builds the dialog. Timer ticks post through it, so position
     * checks and restarts run on that thread rather than the timer's.
     */
    Handler handler = new Handler();
    private AudioDbBean audioDbBean;

    public CutAudioDialog(@NonNull Activity context, AudioDbBean audioDbBean) {
        super(context);
        activity = context;
        this.audioDbBean = audioDbBean;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_cut_audio);
        Window win = getWindow();
        win.getDecorView().setPadding(0, 0, 0, 0);
        win.getDecorView().setBackgroundColor(Color.WHITE);
        win.setWindowAnimations(R.style.dialogAnimBottomUp); //添加动画
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.dimAmount = 0f; //去背景遮盖 去除半透明
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;//设置位置
        win.setAttributes(lp);
        setCanceledOnTouchOutside(false);
        tv_collect_time = findViewById(R.id.tv_collect_time);
        tv_cut_ok = findViewById(R.id.tv_cut_ok);
        tv_cut_cancal = findViewById(R.id.tv_cut_cancal);
        fl_audio_play = findViewById(R.id.fl_audio_play);
        positionIcon_audio = findViewById(R.id.positionIcon_audio);
        tv_cut_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing runs onStop, which stops and releases the player before the ffmpeg
                // command is started below.
                dismiss();
                String filePath = audioDbBean.getPath();
                // getGapTime drops milliseconds, so a range of 12750 to 20300 ms becomes -ss
                // 00:00:12 with -t 00:00:07.
                String leftTime = getGapTime(audioLeftProgress);
                // -t takes the length of the range, not its end.
                String lengthTime = getGapTime(audioRightProgress - audioLeftProgress);
                // Stream copy keeps the audio as it is without re-encoding. ffmpeg cannot write over
                // its own input (the music is already audiocut/name.mp3), so the cut goes to
                // name_cut.mp3 (-y replaces a leftover one) and takes the music's place when done;
                // each argument is passed separately, so the path and name may contain spaces.
                String[] commandLine = {"ffmpeg", "-y", "-i", filePath, "-vn", "-acodec", "copy", "-ss", leftTime, "-t", lengthTime, createCutFilePath(activity) + "/" + audioDbBean.getName() + "_cut.mp3"};
                // The second argument is the final path the cut file is renamed to. The name and
                // the range length travel with it so onFinish can rewrite the record.
                executeCommand(commandLine, createCutFilePath(activity) + "/" + audioDbBean.getName() + ".mp3", audioDbBean.getName(), audioRightProgress - audioLeftProgress);
            }
        });
        tv_cut_cancal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        initRangeSeekBar();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (task != null) {
            task.cancel();
            task = null;
        }
        timer.cancel();
        // Drops any queued tick or restart, which would otherwise reach the player after it is
        // released below.
        handler.removeCallbacksAndMessages(null);
        if (animator != null) {
            animator.cancel();
        }
        mediaPlayer.release();
    }

    /**
     * Returns the audiocut folder under the app's base path, creating it on first use. The command
     * output, the rename target and onFinish all build their paths from it.
     */
    private String createCutFilePath(Context mCtx) {
        File f = new File(FilePathUtils.getBaseLocalPath(mCtx), "audiocut/");
        if (!f.exists()) {
            f.mkdirs();
        }
        return f.getPath();
    }

    private void executeCommand(final String[] commands, final String filePath, final String name, final long time) {
        RxFFmpegInvoke.getInstance()
                .runCommandRxJava(commands)
                .subscribe(new MyRxFFmpegSubscriber(filePath, name, time));
    }

    /**
     * Carries the values the click handler computed, because the file and record are updated only
     * after ffmpeg finishes.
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
            // Moves name_cut.mp3 onto the item's path, so the trimmed audio takes the old file's
            // name.
            new File(createCutFilePath(activity), name + "_cut.mp3").renameTo(new File(path));
            AudioDbBean item = new AudioDbBean();
            item.setName(name);//剪切后
            item.setPath(path);//剪切后
            item.setTime(time);
            // The record is saved with the condition path=? against that path, and its time is now
            // the selected length, not the original duration.
            item.saveOrUpdate("path=?", item.getPath());
            dismiss();
        }

        @Override
        public void onProgress(int progress, long progressTime) {
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onError(String message) {
            // Only logs; no rename or save happens, so the item's file and record stay as they
            // were.
            Log.e("mainactivity", "" + message);
        }
    }

    private void initRangeSeekBar() {
        // The bar spans 0 to the stored duration in ms, the same unit the player seeks in and the
        // -ss and -t values come from.
        rangeSeekBar = new RangeSeekBar(activity, 0L, audioDbBean.getTime());
        fl_audio_play.addView(rangeSeekBar);
        rangeSeekBar.setSelectedMinValue(0);
        rangeSeekBar.setSelectedMaxValue(audioDbBean.getTime());//音频持续时间
        rangeSeekBar.setMin_cut_time(3000);   //设置最小裁剪时间
        rangeSeekBar.setNotifyWhileDragging(true);//动态监听拖动变化
        rangeSeekBar.setOnRangeSeekBarChangeListener(null);//取消监听
        try {
            mediaPlayer.setDataSource(audioDbBean.getPath());
            // prepare is synchronous. On an IOException prepared stays false, so the bar shows
            // without playback or a moving marker.
            mediaPlayer.prepare();
            prepared = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        audioRightProgress = audioDbBean.getTime();//默认结束位置为音频时长
        // This first label rounds with %.0f, while the listener uses integer division: 65400 ms
        // reads 65.00s both ways, but 65600 ms reads 66.00s here and 65.00s after a drag.
        tv_collect_time.setText(0 + ".00" + "s-" + String.format("%.0f", audioRightProgress / 1000.0) + ".00" + "s");
        //计算平均值
        averagePxMs = (UIUtils.getScreenWidth(activity) - UIUtils.dp2px(activity, 110)) * 1.0f / (audioRightProgress - audioLeftProgress);
        // Starts looping the full length at once; later calls pick up the bar's new edges.
        startVideo(positionIcon_audio);
        rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar bar, long minValue, long maxValue, int action,
                                                    boolean isMin, RangeSeekBar.Thumb pressedThumb) {
                // Values arrive on every drag step because notify-while-dragging is on. anim and
                // startVideo read them only on their next run, so the marker keeps its old path
                // until release.
                audioLeftProgress = minValue;//获取左边滑块移动过程中的值
                audioRightProgress = maxValue;//获取右边滑块移动过程中的值
                tv_collect_time.setText(audioLeftProgress / 1000 + ".00" + "s" + " - " + audioRightProgress / 1000 + ".00" + "s");
                //左右端 播放暂停
                switch (action) {
                    case MotionEvent.ACTION_DOWN://左右滑块按下
                        pauseVideo(positionIcon_audio);
                        break;
                    case MotionEvent.ACTION_UP://左右滑块抬起
                        startVideo(positionIcon_audio);
                        break;
                }
            }
        });
    }



    /**
     * Animates the marker's left margin from the start time to the end time in pixels, shifted by
     * 15 dp, over exactly right minus left ms; with linear timing it keeps pace with playback. For
     * example, left 10000 and right 20000 at 0.025 px per ms move it from 250 px to 500 px plus 15
     * dp over 10000 ms.
     */
    private void anim(ImageView positionIcon) {
        positionIcon.clearAnimation();
        // Cancelling first keeps two animators from writing the same layout params.
        if (animator != null && animator.isRunning())
            animator.cancel();
        // pauseVideo hides the marker; it reappears here when playback restarts.
        if (positionIcon.getVisibility() == View.GONE) {
            positionIcon.setVisibility(View.VISIBLE);
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) positionIcon.getLayoutParams();
        animator = ValueAnimator.ofInt((int) (audioLeftProgress * averagePxMs) + UIUtils.dp2px(positionIcon.getContext(), 15), (int) (audioRightProgress * averagePxMs) + UIUtils.dp2px(positionIcon.getContext(), 15)).setDuration(audioRightProgress - audioLeftProgress);
        animator.setInterpolator(new LinearInterpolator()); //匀速
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                params.leftMargin = (Integer) animation.getAnimatedValue();
                //改变他自身的leftMargin值
                positionIcon.setLayoutParams(params);
            }
        });
        animator.start();
    }

    private void startVideo(ImageView positionIcon) {
        if (!prepared) {
            return;
        }
        // Cancels the previous TimerTask first, so only one progress check is scheduled at a time.
        pauseVideo(positionIcon);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() { //循环播放
            @Override
            public void onCompletion(MediaPlayer mp) {
                startVideo(positionIcon);
            }
        });
        mediaPlayer.seekTo((int) audioLeftProgress);
        mediaPlayer.start();
        anim(positionIcon);
        task = new TimerTask() {
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        videoProgressUpdate(positionIcon);
                    }
                });
            }
        };
        // First check runs at once, then every 100 ms until pauseVideo or onStop cancels the task.
        timer.schedule(task, 0, 100);
    }

    private void videoProgressUpdate(ImageView positionIcon) {
        int currentPlayPosition = mediaPlayer.getCurrentPosition();
        // Restarts once playback is within 200 ms of the right edge: with the right edge at 20000
        // ms, the first tick at 19800 ms or later seeks back to the left edge.
        if (currentPlayPosition >= audioRightProgress - 200) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    startVideo(positionIcon);
                }
            });
        }
    }

    private void pauseVideo(ImageView positionIcon) {
        // The marker stays hidden from touch down until release, when its path would no longer
        // match the range.
        positionIcon.setVisibility(View.GONE);
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    /*
     * 毫秒转化为 时:分:秒
     */
    public String getGapTime(long ms) {
        // Milliseconds below a second are dropped, and hours are zero-padded only below ten:
        // 3725000 ms gives 01:02:05 and 999 ms gives 00:00:00.
        long hour = ms / 3600000L;
        long minute = (ms - 3600000L * hour) / 60000L;
        long second = (ms - 3600000L * hour - 60000L * minute) / 1000L;
        String hourh;
        if (hour < 10L) {
            hourh = "0" + hour;
        } else {
            hourh = "" + hour;
        }
        String minuteh;
        if (minute < 10L) {
            minuteh = hourh + ":0" + minute;
        } else {
            minuteh = hourh + ":" + minute;
        }
        return second < 10L ? minuteh + ":0" + second : minuteh + ":" + second;
    }
}
