/*
 * Lets the user pick a time range of a local video, preview that range in a loop, optionally add
 * music, and export the result with FFmpeg. initView reads the intent extras and media metadata,
 * then wires the views and listeners; addData then loads or extracts thumbnails, starts playback,
 * and on a background thread renders each GPS speed sample into a PNG overlay. leftProgress and
 * rightProgress, set by the range bar, are shared by the playback loop, the position indicator and
 * the cut commands. Tapping cut runs editVideo off the main thread: createGpsVideo burns in the
 * overlays if they are ready, then cutVideo trims, then replaceAudio or mixVoice adds the chosen
 * music, and each path ends by opening VideoShareActivity.
 */
package com.ralrovo.videoedit;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.callario.gps.GPSInfoBean;
import com.callario.gps.GpsInfo;
import com.callario.xtugo.R;
import com.google.gson.Gson;
import com.ralrovo.base.BaseSSActivity;

import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.FutureTask;

import org.litepal.LitePal;

/**
 * 裁剪页面
 */
public class CutActivity extends BaseSSActivity implements AudioListAdpater.OnItemClickLis {
    private String TAG = "CutActivity";


    //================全局变量======================
    private String videoPath, videoName; //视频的路径和名字(不带扩展名)
    /**
     * Display size rather than stored size: getMediaInfo swaps the two for a 90 or 270 degree
     * rotation, so a portrait clip stored as 1920x1080 ends up here as 1080x1920.
     */
    private int videoWidth, videoHeight; //视频的宽和高
    /**
     * Duration in milliseconds. It is the range bar's upper bound, the starting value of
     * rightProgress, and the basis for thumbnail spacing and the GPS frame rate.
     */
    private long videoTime; //视频的时长
    /**
     * Raw metadata string; cutVideo treats the video as having an audio track only when this
     * equals "yes".
     */
    private String has_audios;
    /**
     * Toggled by tv_video_audio_open; it mutes the preview player and adds -an to the cut command,
     * and a true value also makes cutVideo replace rather than mix the audio.
     */
    private boolean isCloseVideoAudio;  //是否关闭视频原声
    //================控件的声明===================
    private MyVideoView videoview; //视频的真实播放视图
    private RecyclerView video_thumb_listview; //视频缩略图的视图
    private LinearLayout id_seekBarLayout; //滑动条的容器
    private RangeSeekBar rangeSeekBar;  //滑动条
    private TextView tv_start_time;
    private TextView tv_end_time;
    private ImageView positionIcon; //播放位置指示图标
    private TextView tv_video_cut; //视频裁剪选项卡
    private TextView tv_music; //音乐选项卡
    private TextView tv_audio_cut; //音频裁剪按钮
    private TextView tv_video_audio_open; //视频原声打开关闭
    private Button btn_cut; //裁剪按钮
    private Button btn_cancal; //取消裁剪按钮
    private ConstraintLayout ll_audio; //音乐裁剪界面
    private LinearLayout ll_video;  //视频裁剪界面
    private RecyclerView rv_audio; //音乐列表
    private TextView tv_more_audio;
    private LinearLayout ll_speed;//速度布局
    private TextView tv_speed; //每一帧部分覆盖的速度文本
    private MediaPlayer mMediaPlayer;
    /**
     * One Timer for the activity's lifetime; each startVideo schedules a fresh task on it, and
     * onDestroy cancels it.
     */
    private final Timer timer = new Timer();  //用于视频播放进度更新
    /**
     * The currently scheduled progress task, or null while paused; pauseVideo cancels it and
     * clears it.
     */
    private TimerTask task = null;
    private TrimVideoAdapter trimVideoAdapter; //裁剪视频的Adapter
    private AudioListAdpater audioListAdpater;
    private ValueAnimator animator;
    /**
     * Created during field initialisation on the thread that builds the activity, so the runnables
     * posted to it run on the main thread, where VideoView may be touched.
     */
    Handler handler = new Handler();


    /**
     * 是否有gps数据
     */
    private boolean hasGsp = false;

    /**
     * 通过获取到的gps数据列表数量与视频时长相除获取的，gps数据帧数
     */
    private int gpsFrameRate = 0;

    /**
     * #存储视频地址
     */
    private String gpsVideoPath;

    @Override
    public int setContentRes() {
        return R.layout.activity_cut;
    }


    //============================初始化相关方法===============================
    //获取音视频文件信息
    private void getMediaInfo() {
        // Reads the metadata once; the width, height, audio flag and duration it stores are what
        // the layout, the range bar, the thumbnails and the cut commands later rely on.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(videoPath);
        videoWidth = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        videoHeight = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        int rotation = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
        has_audios = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
        videoTime = Long.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        // A failed release is only logged, because every value has already been read by this
        // point.
        try {
            retriever.release();
        } catch (Exception e) {
            Log.e(TAG, "retriever release failed", e);
        }
        if (rotation == 90 || rotation == 270) {  //旋转90度时交换宽高
            int tmp = videoWidth;
            videoWidth = videoHeight;
            videoHeight = tmp;
        }
    }

    //自适应视频的大小
    private void adjustSurfaceSize() {
        // Fits the video into a box whose long side is 4/5 of the screen width. With a 1080 px
        // wide screen the box is 864; a 1920x1080 video (ratio 1.78) becomes 864x486 and a
        // 1080x1920 one becomes 486x864, while a ratio of exactly 1 keeps the 864 square.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int window_height = 4 * metrics.widthPixels / 5;
        int window_width = window_height;
        float videoViewRatio =  (float) videoWidth / (float) videoHeight; //视频的宽高比
        if (videoViewRatio < 1) { //视频的宽高比小于1：1
            window_width = (int) (window_height * videoViewRatio);
        } else if (videoViewRatio > 1) {
            window_height = (int) (window_width / videoViewRatio);
        }
        ViewGroup.LayoutParams layoutParams = videoview.getLayoutParams();
        layoutParams.height = window_height;
        layoutParams.width = window_width;
        videoview.setLayoutParams(layoutParams);
    }

    private String createCutFilePath() {
        // Returns the export directory under the base path and creates it when it is absent. File
        // drops the trailing slash, so callers append "/" before the file name.
        File file = new File(FilePathUtils.getBaseLocalPath(this), "cut/");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getPath();
    }

    //============================初始化相关方法===============================END

    @Override
    public void initView() {
        // Opens the LitePal database before loadAudioData queries AudioDbBean rows.
        LitePal.getDatabase();
        videoPath = getIntent().getStringExtra("videopath");
        videoName = getIntent().getStringExtra("videoname");
        // The same image/<videoName> folder that loadData lists and loadimage writes thumbnails
        // into.
        File file = new File(FilePathUtils.getBaseLocalPath(this), "image/" + videoName);
        if (!file.exists()) {
            file.mkdirs();
        }
        // Must run before initViewId, which needs videoTime for the range bar and for
        // rightProgress.
        getMediaInfo();
        initViewId();
    }

    private void initViewId() {
        // The selection starts as the whole clip: rightProgress is the full duration and
        // leftProgress keeps its default of 0.
        rightProgress = videoTime;
        videoview = findViewById(R.id.videoview);
        video_thumb_listview = findViewById(R.id.video_thumb_listview);
        id_seekBarLayout = findViewById(R.id.id_seekBarLayout);
        tv_start_time = findViewById(R.id.tv_start_time);
        tv_end_time = findViewById(R.id.tv_end_time);
        positionIcon = findViewById(R.id.positionIcon);
        tv_video_cut = findViewById(R.id.tv_video_cut);
        tv_music = findViewById(R.id.tv_music);
        tv_audio_cut = findViewById(R.id.tv_audio_cut);
        tv_video_audio_open = findViewById(R.id.tv_video_audio_open);
        btn_cut = findViewById(R.id.btn_cut);
        btn_cancal = findViewById(R.id.btn_cancal);
        ll_audio = findViewById(R.id.ll_audio);
        ll_video = findViewById(R.id.ll_video);
        rv_audio = findViewById(R.id.rv_audio);
        tv_more_audio = findViewById(R.id.tv_more_audio);
        ll_speed = findViewById(R.id.ll_speed);
        tv_speed = findViewById(R.id.tv_speed);
        // The bar works in milliseconds from 0 to the clip length, so its callback values can be
        // passed straight to seekTo and getGapTime.
        rangeSeekBar = new RangeSeekBar(this, 0L, videoTime); //滑动条的的最小值为0，最大值为视频的时长 ,裁剪最小间隔为3秒
        rangeSeekBar.setSelectedMinValue(0L);
        rangeSeekBar.setSelectedMaxValue(videoTime);
        rangeSeekBar.setMin_cut_time(3 * 1000L);   //设置最小裁剪间隔为3秒
        //拖动过程中也回调
        rangeSeekBar.setNotifyWhileDragging(true);
        rangeSeekBar.setOnRangeSeekBarChangeListener(null);
        id_seekBarLayout.addView(rangeSeekBar);

        //滑动条的上面的缩略图视图
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        };
        video_thumb_listview.setLayoutManager(linearLayoutManager);
        trimVideoAdapter = new TrimVideoAdapter(this, 100);
        video_thumb_listview.setAdapter(trimVideoAdapter);

        //音乐列表
        rv_audio.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        audioListAdpater = new AudioListAdpater(this);
        rv_audio.setAdapter(audioListAdpater);


        // Shows the rounded whole seconds of the end point: 12345 ms gives 12.345, which formats
        // to "12" and then "12.00s".
        tv_end_time.setText(String.format("%.0f", rightProgress / 1000.00) + ".00s");
        rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
            @Override
            //滑动范围改变时候
            public void onRangeSeekBarValuesChanged(RangeSeekBar bar, long minValue, long maxValue, int action, boolean isMin, RangeSeekBar.Thumb pressedThumb) {
                Log.d(TAG, "-----minValue----->>>>>>" + minValue);
                Log.d(TAG, "-----maxValue----->>>>>>" + maxValue);
                leftProgress = minValue;
                rightProgress = maxValue;
                // Integer division drops the milliseconds, so 5800 ms is shown as "5.00s".
                tv_start_time.setText(minValue / 1000 + ".00s");
                tv_end_time.setText(maxValue / 1000 + ".00s");
                Log.d(TAG, "-----leftProgress----->>>>>>" + leftProgress);
                Log.d(TAG, "-----rightProgress----->>>>>>" + rightProgress);
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        Log.d(TAG, "-----ACTION_DOWN---->>>>>>");
                        pauseVideo();
                        break;
                    case MotionEvent.ACTION_UP:
                        Log.d(TAG, "-----ACTION_UP--leftProgress--->>>>>>" + leftProgress);
                        videoview.seekTo((int) leftProgress);
                        startVideo();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        Log.d(TAG, "-----ACTION_MOVE---->>>>>>");
                        break;
                    default:
                        break;
                }
            }
        });
        // Keeps the player so the mute toggle can change its volume later, and applies the current
        // mute state because preparation may finish after the user has already toggled it.
        videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                Log.e("videoview", "视频准备播放");
                mMediaPlayer = mp;
                if (isCloseVideoAudio) {
                    mp.setVolume(0f, 0f);
                } else {
                    mp.setVolume(1f, 1f);
                }
            }
        });
        // When playback reaches the end of the file, it jumps back to the range start so the
        // preview keeps looping.
        videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                videoview.seekTo((int) leftProgress);
                startVideo();
            }
        });

        // editVideo runs on its own thread because cutVideo calls runFFmpegCmd, which returns only
        // once FFmpeg has finished. The progress dialog is shown first so the user can see that
        // work is under way.
        btn_cut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("222222", getGapTime(leftProgress));
                Log.e("222222", getGapTime(rightProgress));
                showProgressDialog(0);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        editVideo();
                    }
                }).start();

            }
        });

        btn_cancal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Switches to the video tab: it shows the video panel, hides the music panel and swaps the
        // two tabs' colours and icons. The tv_music handler below does the reverse.
        tv_video_cut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ll_video.setVisibility(View.VISIBLE);
                ll_audio.setVisibility(View.GONE);
                tv_video_cut.setTextColor(Color.parseColor("#d5d5d5"));
                Drawable drawable = getResources().getDrawable(R.drawable.bottom_cut_select);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tv_video_cut.setCompoundDrawables(null, drawable, null, null);

                tv_music.setTextColor(Color.parseColor("#5b5b5b"));
                drawable = getResources().getDrawable(R.drawable.bottom_music_normal);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tv_music.setCompoundDrawables(null, drawable, null, null);

            }
        });
        tv_music.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ll_video.setVisibility(View.GONE);
                ll_audio.setVisibility(View.VISIBLE);
                tv_video_cut.setTextColor(Color.parseColor("#5b5b5b"));
                Drawable drawable = getResources().getDrawable(R.drawable.bottom_cut_normal);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tv_video_cut.setCompoundDrawables(null, drawable, null, null);

                tv_music.setTextColor(Color.parseColor("#d5d5d5"));
                drawable = getResources().getDrawable(R.drawable.bottom_music_select);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tv_music.setCompoundDrawables(null, drawable, null, null);

            }
        });

        // Opens the music collection screen with request code 222; onActivityResult reloads the
        // list when the result code is 333.
        tv_more_audio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CutActivity.this, AudioCollectActivity.class);
                startActivityIfNeeded(intent, 222);
            }
        });

        // Does nothing until a track is selected. While the crop dialog is open, the music panel
        // is hidden and the adapter is reset.
        tv_audio_cut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (audioListAdpater.getCurSelectAudio() != null) {
                    //弹出音频裁剪页面
                    CutAudioDialog dialog = new CutAudioDialog(CutActivity.this, audioListAdpater.getCurSelectAudio());
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            Log.e("6666", "对话框消失了1111111111");
                            // 500 ms after the dialog closes, the list is reloaded from the
                            // database and the panel is shown again; the null check guards the
                            // case where the view is gone by then.
                            ll_audio.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loadAudioData();
                                    if (ll_audio != null) {
                                        ll_audio.setVisibility(View.VISIBLE);
                                    }
                                }
                            }, 500);
                        }
                    });
                    dialog.show();
                    ll_audio.setVisibility(View.GONE);
                    audioListAdpater.resetRv();
                }
            }
        });

        // Flips the mute flag and updates the label and icon. The player is null until the video
        // is prepared, and in that case onPrepared applies the flag instead.
        tv_video_audio_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isCloseVideoAudio = !isCloseVideoAudio;
                if (isCloseVideoAudio) {
                    tv_video_audio_open.setText(R.string.original_audio_off);
                    if (mMediaPlayer != null) {
                        mMediaPlayer.setVolume(0f, 0f);
                    }
                    Drawable drawable = getResources().getDrawable(R.drawable.guanbishengyin);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv_video_audio_open.setCompoundDrawables(drawable, null, null, null);

                } else {
                    tv_video_audio_open.setText(R.string.original_audio_on);
                    if (mMediaPlayer != null) {
                        mMediaPlayer.setVolume(1f, 1f);
                    }
                    Drawable drawable = getResources().getDrawable(R.drawable.dakaishengyin);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv_video_audio_open.setCompoundDrawables(drawable, null, null, null);

                }
            }
        });

        // The strip's pixel width divided by the range in milliseconds, computed while the range
        // still covers the whole clip. A 1080 px screen at density 3 loses 330 px to the 110 dp
        // margin, so 750 px over a 30000 ms clip gives 0.025 px per ms.
        int width = UIUtils.getScreenWidth(this) - UIUtils.dp2px(this, 110);
        averagePxMs = (width * 1.0f / (rightProgress - leftProgress));
        //加载音频
        loadAudioData();


    }

    private void loadAudioData() {
        // Loads every saved music row and passes the full list to the adapter's addAllData.
        List<AudioDbBean> audioDbBeans = LitePal.findAll(AudioDbBean.class);
        audioListAdpater.addAllData(audioDbBeans);
    }


    @Override
    public void addData() {
        // Thumbnails are requested first, then the view is sized, given the file and started. This
        // relies on the views and metadata that initView has already set.
        loadData();

        adjustSurfaceSize();
        videoview.setVideoPath(videoPath);
        startVideo();

        // Parses the GPS JSON for the video. For each sample it renders the speed into ll_speed on
        // the UI thread, snapshots that view and saves it as a numbered PNG in the <videoName>_gps
        // folder.
        new Thread(new Runnable() {
            @Override
            public void run() {
                GPSInfoBean gpsInfoBean = new Gson().fromJson(new GpsInfo().getGpsInfo(videoPath), GPSInfoBean.class);
                // With no parsed bean, no list or an empty list, no overlays are made and hasGsp
                // stays false.
                if (gpsInfoBean != null && gpsInfoBean.getGps() != null && gpsInfoBean.getGps().size() > 0) {
                    Log.e("2222", "gps数据获取成功" + gpsInfoBean);
                    for (int i = 0; i < gpsInfoBean.getGps().size(); i++) {
                        final double speed = gpsInfoBean.getGps().get(i).getSpeed();
                        // The view is changed and drawn on the UI thread; this thread waits for it.
                        FutureTask<Bitmap> render = new FutureTask<>(() -> {
                        //修改操作
                        tv_speed.setText("速度\n" + speed);
                        //改变后视图
                        return FilePathUtils.viewToBitmap(ll_speed);
                        });
                        runOnUiThread(render);
                        Bitmap bitmap;
                        try {
                            // If a render fails, the thread returns before hasGsp is set, so the
                            // export falls back to a plain cut without the overlay.
                            bitmap = render.get();
                        } catch (Exception e) {
                            Log.e("2222", "gps overlay not drawn", e);
                            return;
                        }
                        // Names are padded to three digits (img000, img042, img123) so they stay
                        // in step with the img%03d.png input pattern used in createGpsVideo.
                        if (i < 10) {
                            FilePathUtils.saveBitmapFile(getBaseContext(), bitmap, videoName + "_gps", "img00" + i + ".png");
                        } else if (i < 100) {
                            FilePathUtils.saveBitmapFile(getBaseContext(), bitmap, videoName + "_gps", "img0" + i + ".png");
                        } else {
                            FilePathUtils.saveBitmapFile(getBaseContext(), bitmap, videoName + "_gps", "img" + i + ".png");
                        }
                    }
                    //开启水印生成
                    hasGsp = true;
                    // Frames per second for the overlay sequence, with integer division and a
                    // floor of 1. For example, 300 samples over 60000 ms gives 5, and 150 samples
                    // over 40 s gives 3. A clip under one second counts as one second. Because
                    // hasGsp is set only after every image is saved, a cut tapped earlier has no
                    // overlay.
                    gpsFrameRate = Math.max(1, (int) (gpsInfoBean.getGps().size() / Math.max(1, videoTime / 1000)));
                } else {
                    Log.e("2222", "此视频没有gps数据" + gpsInfoBean);
                }
            }
        }).start();
    }

    //============================视频播放相关方法===============================

    @Override
    protected void onResume() {
        // Restarts the loop, including the timer task and the indicator animation, from the
        // player's current position.
        super.onResume();
        videoview.resume();
        startVideo();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the video is paused here, and the music list is reset through resetRv.
        videoview.pause();
        if (audioListAdpater != null) {
            audioListAdpater.resetRv();
        }
    }

    private void startVideo() {
        pauseVideo(); //确保只有一个timer 在定时器中做更新进度的动作
        videoview.start();
        anim();
        // The TimerTask runs on the Timer's own thread, so it only posts videoProgressUpdate to
        // the main-thread handler.
        task = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        videoProgressUpdate();
                    }
                });
            }
        };
        // The first check runs at once, then every 500 ms.
        timer.schedule(task, 0, 500);
    }

    /**
     * Pixels the indicator moves per millisecond of video, set once in initViewId.
     */
    float averagePxMs; // 每Ms移动的像素
    private void anim() {
        // Moves the indicator linearly from the range start to the range end over the range's
        // length in milliseconds, so it keeps pace with playback. With left 0, right 30000 and
        // 0.025 px/ms at density 3, it travels from 45 px to 795 px in 30 s, where 45 px is the 15
        // dp offset.
        positionIcon.clearAnimation();
        // Cancels the previous run so that two animators never fight over the same margin.
        if (animator != null && animator.isRunning())
            animator.cancel();
        // pauseVideo hides the icon, so it has to be shown again on every start.
        if (positionIcon.getVisibility() == View.GONE)
            positionIcon.setVisibility(View.VISIBLE);
        final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)
                positionIcon.getLayoutParams();
        animator = ValueAnimator.ofInt((int) (leftProgress * averagePxMs) + UIUtils.dp2px(this, 15), (int)
                (rightProgress * averagePxMs) + UIUtils.dp2px(this, 15)).setDuration((rightProgress -
                leftProgress));
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each animated value becomes the icon's left margin within its FrameLayout.
                params.leftMargin = (int) animation.getAnimatedValue();
                positionIcon.setLayoutParams(params);
            }
        });
        animator.start();
    }

    private void pauseVideo() {
        // Hides the indicator and cancels the progress task, so no restart check fires while the
        // video is paused.
        positionIcon.setVisibility(View.GONE);
        videoview.pause();
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    private void videoProgressUpdate() {
        // Runs on the main thread. The 500 ms margin matches the timer period, so the loop
        // restarts within one tick of the range end: with rightProgress 20000, a position of 19600
        // is at least 19500 and triggers the jump back.
        long currentPosition = videoview.getCurrentPosition();
        Log.d(TAG, "----onProgressUpdate-cp---->>>>>>>" + currentPosition);
        if (currentPosition >= (rightProgress - 500)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    videoview.seekTo((int) leftProgress);
                    startVideo();
                }
            });
        }
    }
    //============================视频播放相关方法===============================END

    //============================视频缩略图加载相关方法===============================
    void loadData() {
        // Reuses cached thumbnails when the folder holds at least 6 files; otherwise it starts
        // extraction. listFiles returns null when the folder is missing, which also leads to
        // extraction.
        String path = FilePathUtils.getBaseLocalPath(this) + "/image/" + videoName + "/";
        ArrayList<String> paths = new ArrayList<>();
        File file = new File(path);
        File[] files = file.listFiles();
        if (files == null || files.length < 6) {
            // The spacing is a tenth of the clip. A 30000 ms clip gives 3000 ms, so indexes 0 to 6
            // take frames at 0, 3, ... 18 s.
            int oneTime = (int) (videoTime / 10.00);
            // Thumbnails are 200 px wide and keep the aspect ratio: 1920x1080 gives 200x112.
            int hight = videoHeight * 200 / videoWidth;
            loadimage(videoPath, videoName, oneTime, 200, hight, 0);
        } else {
            for (File f : files) {
                if (f.isFile()) {
                    paths.add(f.getPath());
                }
            }
            for (String s : paths) {
                VideoEditInfo info = new VideoEditInfo();
                info.path = "file://" + s;
                trimVideoAdapter.addItemVideoInfo(info);
            }
            trimVideoAdapter.notifyDataSetChanged();
        }
    }

    void loadimage(String videoPath, final String videoName, final int oneTime, final int width, final int hight, final int index) {
        // Each call extracts one frame on a new thread and then calls itself for the next index,
        // so the frames are made one after another, index 0 up to 6, giving at most seven images
        // named img0.jpg to img6.jpg.
        if (index >= 7) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // getGapTime drops the milliseconds, so an offset of 4500 ms seeks to 00:00:04.
                int timeMs = index * oneTime;
                String seekTime = getGapTime(timeMs);
                Log.e("loadimage", "loadimage   index=" + index);
                Log.e("loadimage", "loadimage   oneTime=" + oneTime);
                String savePath = FilePathUtils.getBaseLocalPath(CutActivity.this) + "/image/" + videoName + "/img" + index + ".jpg";
                // This joined string is built only for the log line; FFmpeg receives the array
                // below.
                String command = "ffmpeg -y -ss " + seekTime + " -i " + videoPath + " -s " + width + "*" + hight + " -f image2 -q:v 2 -preset superfast -vframes 1 " + savePath;
                // Each argument is passed separately, so the paths may contain spaces.
                String[] commands = {"ffmpeg", "-y", "-ss", seekTime, "-i", videoPath, "-s", width + "*" + hight,
                        "-f", "image2", "-q:v", "2", "-preset", "superfast", "-vframes", "1", savePath};
                Log.e("loadimage", "loadimage   commands=" + command);
                // Blocks this worker thread until FFmpeg exits and returns its result code.
                int result = RxFFmpegInvoke.getInstance().runFFmpegCmd(commands);
                rv_audio.post(new Runnable() {
                    @Override
                    public void run() {
                        VideoEditInfo videoEditInfo = new VideoEditInfo();
                        videoEditInfo.path = savePath;
                        trimVideoAdapter.addItemVideoInfo(videoEditInfo);
                    }
                });

                Log.e("loadimage", "loadimage   result=" + result);
                // Only a zero result moves on to the next index. A nonzero result stops the
                // extraction.
                if (result == 0) {

                    loadimage(videoPath, videoName, oneTime, width, hight, index + 1);
                } else {
                    Log.e("loadimage", "loadimage   stopped at index=" + index);
                }

            }
        }).start();

    }
    //============================视频缩略图加载相关方法===============================END

    //=========================视频编辑相关方法=================================
    long leftProgress, rightProgress;  // 滑动条最左边的值 和右边的值

    //毫秒转时辰

    public String getGapTime(long ms) {
        // Splits milliseconds into hours, minutes and whole seconds, each padded to two digits.
        // For example, 3725500 gives 1 h, then 125500 ms left gives 2 min, then 5500 ms gives 5 s,
        // so the result is "01:02:05".
        long hour = ms / (1000 * 60 * 60);
        long minute = (ms - hour * (1000 * 60 * 60)) / (1000 * 60);
        long second = (ms - hour * (1000 * 60 * 60) - minute * (60 * 1000)) / 1000;

        String hh = "";
        if (hour < 10) {
            hh = "0" + hour;
        } else {
            hh = hour + "";
        }
        String mm = "";
        if (minute < 10) {
            mm = "0" + minute;
        } else {
            mm = minute + "";
        }
        String ss = "";
        if (second < 10) {
            ss = "0" + second;
        } else {
            ss = second + "";
        }
        return hh + ":" + mm + ":" + ss;
    }

    /**
     * 视频编辑
     */
    public void editVideo() {
        //如果有gps图片。  将视频渲染到视频中在执行剪切操作
        if (hasGsp) {
            // Called on the worker thread started by btn_cut. The GPS path ends in cutVideo as
            // well, once the overlay video exists.
            createGpsVideo();
        } else {
            cutVideo();
        }
    }

    private void cutVideo() {
        // -an drops the original audio from the trimmed file when the user has muted it.
        String originalSound = (isCloseVideoAudio ? "-an " : "");
        String outpath = createCutFilePath() + "/" + videoName + "_1.mp4";
        // Once createGpsVideo has set gpsVideoPath, the trim reads the overlaid video; the field
        // stays set for later cuts in this activity.
        String inputPath = gpsVideoPath == null ? videoPath : gpsVideoPath;
        // -t 为截取时长
        String command1 = "ffmpeg -y -i " + inputPath + " -ss " + getGapTime(leftProgress) + " -t " + getGapTime(rightProgress - leftProgress) + " -vcodec copy -acodec copy " + originalSound + outpath;
        Log.e("222222", "命令1=" + command1);
        // Blocking call; the music step below reads the file it writes.
        int result = RxFFmpegInvoke.getInstance().runFFmpegCmd(command1.split(" "));
        Log.e("222222", "命令1 结果=" + result);
        //对原声音轨进行剪切 直接 -i file   如果什么不加表示有
        if (audioListAdpater.getCurSelectAudio() != null) {
            // Music replaces the audio when the original is muted or the clip has no audio track;
            // otherwise the two are mixed.
            if (isCloseVideoAudio || (has_audios == null || !has_audios.equals("yes"))) {
                //只替换音轨
                replaceAudio(outpath);
            } else {
                //混合音轨
                mixVoice(outpath);
            }
        } else {
            // With no music selected, the trimmed file is the final result, and the share screen
            // is opened from the main thread.
            rv_audio.post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(CutActivity.this, VideoShareActivity.class);
                    intent.putExtra("videoPath", outpath);
                    startActivity(intent);
                    dismissProgressDialog();
                }
            });
        }

    }

    /**
     * 混合音轨
     *
     * @param video
     */
    private void mixVoice(final String video) {
        // Resamples both audio inputs to 44.1 kHz stereo float and mixes the original at volume 1
        // with the music at 0.5. duration=first ends the mix with the trimmed clip, and the video
        // stream is copied into <videoName>.mp4. The command runs asynchronously, and its
        // callbacks open the share screen or report failure.
        String command = "ffmpeg -y -i " + video + " -i " + audioListAdpater.getCurSelectAudio().getPath()
                + " -filter_complex " +
                "[0:a]aformat=sample_fmts=fltp:sample_rates=44100:channel_layouts=stereo,volume=1[a0];" +
                "[1:a]aformat=sample_fmts=fltp:sample_rates=44100:channel_layouts=stereo,volume=0.5[a1];" +
                "[a0][a1]amix=inputs=2:duration=first[aout] -map [aout] -ac 2 -c:v copy -map 0:v:0 "
                + "-preset superfast " + createCutFilePath() + "/" + videoName + ".mp4";
        Log.e("222222", "命令2=" + command);
        RxFFmpegInvoke.getInstance()
                .runCommandRxJava(command.split(" "))//执行ffmpeg指令
                .subscribe(new RxFFmpegSubscriber() {
                    @Override
                    public void onFinish() {
                        Log.e("222222", "命令2 结束");
                        // The share screen gets the same path the command wrote to.
                        Intent intent = new Intent(CutActivity.this, VideoShareActivity.class);
                        intent.putExtra("videoPath", createCutFilePath() + "/" + videoName + ".mp4");
                        startActivity(intent);
                        dismissProgressDialog();
                    }

                    @Override
                    public void onProgress(int progress, long progressTime) {
                        Log.e("222222", "命令2  onProgress=" + progress);
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(String message) {
                        // On failure the dialog is closed and a failure toast is shown; the
                        // intermediate _1 file is left in place.
                        Log.e("222222", "命令3  错误=" + message);
                        dismissProgressDialog();
                        showToast(R.string.fail);
                    }
                });
    }
    //ffmpeg –i {输入文件} –stream_loop -1 –i {输入音频} –vcodec copy –y {输出文件}

    private void replaceAudio(final String video) {
        // -stream_loop -1 repeats the music input, -shortest ends the output with the video, and
        // the video stream is copied without re-encoding.
        String command = "ffmpeg -i " + video + " -stream_loop -1 -i " + audioListAdpater.getCurSelectAudio().getPath() + " -vcodec copy -shortest -y " + createCutFilePath() + "/" + videoName + ".mp4";
        Log.e("222222", "命令3=" + command);
        RxFFmpegInvoke.getInstance()
                .runCommandRxJava(command.split(" "))//执行ffmpeg指令
                .subscribe(new RxFFmpegSubscriber() {
                    @Override
                    public void onFinish() {
                        Log.e("222222", "命令3 结束");
                        // Opens the share screen with the <videoName>.mp4 path that mixVoice also
                        // uses.
                        Intent intent = new Intent(CutActivity.this, VideoShareActivity.class);
                        intent.putExtra("videoPath", createCutFilePath() + "/" + videoName + ".mp4");
                        startActivity(intent);
                        dismissProgressDialog();
                    }

                    @Override
                    public void onProgress(int progress, long progressTime) {
                        Log.e("222222", "命令3  onProgress=" + progress);
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(String message) {
                        // Reports failure the same way as mixVoice.
                        Log.e("222222", "命令3  错误=" + message);
                        dismissProgressDialog();
                        showToast(R.string.fail);
                    }
                });
    }


    //=========================视频剪切相关方法=================================END

    //=========================创建gps相关方法=================================

    //如果返回gps数据存在 开启生成gps视频
    private void createGpsVideo() {

        //#存储视频地址
        gpsVideoPath = createCutFilePath() + "/" + videoName + "_gps.mp4";
        //#存储gps生成图片地址
        String saveGpsImagePath = FilePathUtils.getSaveGpsImagePath(getBaseContext(), videoName + "_gps");
        // Reads the img%03d.png sequence at gpsFrameRate frames per second and overlays it at x
        // 60, 30 px above the bottom edge, so each image stays up for 1/gpsFrameRate s. At 5 fps,
        // img005 appears at the 1 s mark. The video is re-encoded with libx264 at 15 fps, and the
        // audio is copied.
        String command = "ffmpeg -i " + videoPath
                + " -framerate " + gpsFrameRate + " -i " + saveGpsImagePath + "/img%03d.png"
                + " -filter_complex "
                + "[0][1]overlay=60:main_h-overlay_h-30 "
                + "-y -q:v 1 -max_muxing_queue_size 1080 -vcodec libx264 -acodec copy -crf 35 -preset ultrafast -r 15 -qp 20 -threads 10 "
                + gpsVideoPath;

        // Splitting on single spaces works because the filter expression contains no spaces.
        String[] commands = command.split(" ");
        Log.e("22222", "命令为：" + command);
        RxFFmpegInvoke.getInstance()
                .runCommandRxJava(commands)//执行ffmpeg指令
                .subscribe(new RxFFmpegSubscriber() {
                    @Override
                    public void onFinish() {
                        //视频水印完成
                        Log.e("22222", "onFinish");
                        // cutVideo is started on a new thread because it blocks in runFFmpegCmd.
                        // It now finds gpsVideoPath set and trims the overlaid file.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                cutVideo();
                            }
                        }).start();
                    }

                    @Override
                    public void onProgress(int progress, long progressTime) {
                        Log.e("22222", "progress =" + progress);
                        // Only values in 0 to 100 reach the progress dialog.
                        if (progress >= 0 && progress <= 100) {
                            showProgressDialog(progress);
                        }
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(String message) {
                        Log.e("22222", "onError message=" + message);
                        dismissProgressDialog();
                        showToast(R.string.fail);
                    }
                });
    }


    //=========================创建gps相关方法=================================END

    //AudioListAdpater点击回调
    @Override
    public void itemClick(int position, AudioDbBean bean) {
        // The audio crop button is shown only while a track is selected.
        tv_audio_cut.setVisibility(audioListAdpater.getCurSelectAudio() == null ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the pending task and then the Timer itself. A cancelled Timer cannot schedule
        // again, so startVideo must not run after this point.
        if (task != null) {
            task.cancel();
            task = null;
        }
        if (timer != null) {
            timer.cancel();
        }
    }


    @Override
    protected void onProgressCancelListener(DialogInterface dialog) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads the music list whenever the result code is 333; the request code is not checked.
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("aaaa", "收到了回调00");
        if (resultCode == 333) {
            Log.e("aaaa", "收到了回调11");
            loadAudioData();
        }
    }
}
