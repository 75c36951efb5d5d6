/*
 * Test screen for a camera reached at CameraParmeras.CAMERA_HOST. It holds several helpers: an
 * RTSP player built on a worker thread and released on demand, and a command model that opens a
 * session and then sets one parameter from its event callback. It also has a raw command channel
 * that connects, starts a session and fetches device info in turn, a Google sign-in launch on
 * click, and a broadcast receiver that logs sync state. comHandler routes message 0 to initPlayer
 * and message 1 to destroyPlayer, so creating and releasing the player both go through the shared
 * player field. onCreate itself only sets the layout and attaches an empty listener to one button.
 */
package com.selnelor.dv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.ralvelix.base.IjkBaseActivity;
import com.ralvelix.socket.AmbaProtocol;
import com.ralvelix.socket.AmbaRequestCallback;
import com.ralvelix.socket.CmdChannelWIFI;
import com.ralvelix.model.AmbaCmdModel;
import com.callario.xtugo.R;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.selnelor.camplayer.HiCamPlayer;
import com.selnelor.dv.imagelookover.SwitchImageView;
import com.selnelor.dv.live.SyncMessageManager;
import com.selnelor.dv.live.SyncStateMessageStr;
import com.selnelor.dv.ui.config.CameraParmeras;

import java.io.IOException;

import org.json.JSONObject;

public class TestActivity extends IjkBaseActivity implements View.OnClickListener {

    /**
     * Log tag for most log calls here; ambaRequest logs under its own literal tag instead.
     */
    private static final String LOG_TITLE = "yunqi_debug";

    private SurfaceHolder holder;
    private HiCamPlayer player;
    private ImageView playVideo;

    private Button send_command_button;

    private AmbaCmdModel ambaCmdModel;

    private SwitchImageView switch_image_view;
    private SurfaceView test_surface;

    private boolean isStart = true;

    /**
     * Dispatches on message.what: 0 builds and starts the player, 1 releases it, and any other
     * value does nothing. The no-argument Handler binds to the looper of the thread that
     * constructs the activity.
     */
    private Handler comHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (message.what == 0) {
                initPlayer();
            } else if (message.what == 1) {
                destroyPlayer();
            }
        }
    };

    /**
     * Read and flipped by surface_wh: when true, the next call uses the swapped video dimensions
     * and sets it back to false.
     */
    private boolean swapSurfaceSize = false;

    private Handler handler1 = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
        }
    };

    private Handler handler2 = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
        }
    };

    /**
     * Assigned in ambaRequest; the channel's callback reads mSessionId through this field, so the
     * field must hold the channel before any event arrives.
     */
    private CmdChannelWIFI cmdChannelWIFI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_test);

        findViewById(com.facebook.R.id.button).setOnClickListener(v -> {
        });
    }


    // Alternates the surface size between the video's own and its swapped dimensions
    private void surface_wh() {
        // The sizes come from the player, so player must already be created and have a video size
        // when this runs.
        int videoHeight = player.getVideoHeight();
        int videoWidth = player.getVideoWidth();
        Log.d(LOG_TITLE, "camera: height:" + videoHeight + ", width:" + videoWidth);

        ViewGroup.LayoutParams layoutParams = test_surface.getLayoutParams();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int currentScreenHeight = dm.heightPixels;
        Log.d(LOG_TITLE, "phone: height:" + dm.heightPixels + ", width:" + dm.widthPixels);
        // With a 1920x1080 video and the flag false, the else branch sets width 1920 and height
        // 1080 and sets the flag to true. The next call sets width 1080 and height 1920.
        if (swapSurfaceSize) {
            layoutParams.height = videoWidth;
            layoutParams.width = videoHeight;

            swapSurfaceSize = false;
        } else {
            layoutParams.height = videoHeight;
            layoutParams.width = videoWidth;

            swapSurfaceSize = true;
        }
        // The params are set back on the view so it lays itself out again with the new size.
        test_surface.setLayoutParams(layoutParams);
    }

    /**
     * Gets the command model for the camera host and command port with an event callback, then
     * starts a session. The parameter is set only after the EVENT_START_SESSION event, because
     * setParam is called from that case. In the EVENT_SET_CUR_PARAMETER case, params[0] is the
     * result and params[1] is the item value.
     */
    private void setCurParam() {
        ambaCmdModel = AmbaCmdModel.getInstance(CameraParmeras.CAMERA_HOST, AmbaProtocol.CMD_PORT,
                (requestCode, obj, params) -> {
                    switch (requestCode) {
                        case AmbaProtocol.EVENT_START_SESSION: {
                            setParam();
                        }
                        break;
                        case AmbaProtocol.EVENT_SET_CUR_PARAMETER: {
                            String result = params[0];
                            String itemValue = params[1];

                            Log.d(LOG_TITLE, "setCurParam: " + String.format("result:%s, itemValue:%s", result, itemValue));
                            // Lowercasing first means "SUCCESS" or "Success" also logs success.
                            if (result.toLowerCase().equals("success")) {
                                Log.d(LOG_TITLE, "onChannelEvent: success");
                            } else {
                                Log.d(LOG_TITLE, "onChannelEvent: failure");
                            }
                        }
                        break;
                    }
                });
        startSession();

    }

    /**
     * Both callbacks are empty; the follow-up step, setParam, hangs off the EVENT_START_SESSION
     * case in setCurParam's callback instead.
     */
    private void startSession() {
        ambaCmdModel.startSession(new AmbaRequestCallback() {
            @Override
            public void success() {
            }

            @Override
            public void failure() {
            }

        });
    }

    /**
     * Asks the camera to set item "LDC" to "OFF" under CameraParmeras.NewNormalVideo; its outcome
     * is logged in the EVENT_SET_CUR_PARAMETER case.
     */
    private void setParam() {
        ambaCmdModel.setCurParameter(CameraParmeras.NewNormalVideo, "LDC",
                "OFF", new AmbaRequestCallback() {
                    @Override
                    public void success() {
                    }

                    @Override
                    public void failure() {
                    }

                });
    }

    /**
     * Builds a command channel whose callback logs the session id and the device-info JSON. On a
     * new thread it then connects, starts a session and requests device info. Each step runs only
     * if the one before returned true, and a failed connect is logged.
     */
    private void ambaRequest() {
        cmdChannelWIFI = new CmdChannelWIFI((requestCode, obj, params) -> {
            switch (requestCode) {
                case AmbaProtocol.EVENT_GET_DEVICE_INFO:
                    Log.d("t_yunqi_debug", "1 mSessionId(getDevice): " + cmdChannelWIFI.mSessionId);

                    // Device-info events are expected to carry a JSONObject; any other type in obj
                    // throws ClassCastException.
                    JSONObject jsonObject = (JSONObject) obj;
                    Log.d("t_yunqi_debug", "loadDatas: " + jsonObject);
                    break;

                case AmbaProtocol.EVENT_START_SESSION:
                    Log.d("t_yunqi_debug", "1 mSessionId(startSession): " + cmdChannelWIFI.mSessionId);
                    break;
            }
        });
        // Logged before setIP and before the thread starts, so it shows the session id before any
        // session is opened.
        Log.d("t_yunqi_debug", "2 mSessionId: " + cmdChannelWIFI.mSessionId);
        cmdChannelWIFI.setIP(CameraParmeras.CAMERA_HOST, AmbaProtocol.CMD_PORT);

        new Thread(() -> {
            boolean success = cmdChannelWIFI.connect();

            if (success) {
                boolean result = cmdChannelWIFI.startSession();
                if (result) {
                    cmdChannelWIFI.getDeviceInfo();
                }
            } else {
                Log.d("t_yunqi_debug", "connect failure");
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reads the authAccount extra only for request code 1000 with RESULT_OK and a non-null
        // extras bundle; every other result goes only to the superclass.
        if (requestCode == 1000 && resultCode == RESULT_OK && data != null && data.getExtras() != null) {
            String authAccount = data.getStringExtra("authAccount");
            if (authAccount != null)
                Log.d(LOG_TITLE, "onActivityResult: " + authAccount);
        }
    }

    /**
     * Releasing and nulling the field means a repeat call does nothing and a later initPlayer
     * builds a fresh player.
     */
    private void destroyPlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * On a new thread, creates the player and registers a listener that only logs. It then sets
     * the RTSP source on port 554, path /livestream/12, attaches holder, and prepares and starts
     * playback. An IOException from any of these steps only prints its stack trace.
     */
    private void initPlayer() {
        new Thread(() -> {
            player = new HiCamPlayer();
            player.setHiCamPlayerListener(new HiCamPlayer.HiCamPlayerStateListener() {
                @Override
                public void onError(HiCamPlayer player, String description, int errCode) {
                    Log.d(LOG_TITLE, "onError: " + description);
                }

                @Override
                public void onASRChange(HiCamPlayer player) {
                    Log.d(LOG_TITLE, "onASRChange: ");
                }

                @Override
                public void onFinish(HiCamPlayer player) {
                    Log.d(LOG_TITLE, "onFinish: ");
                }

                @Override
                public void onStateChange(HiCamPlayer player, HiCamPlayer.HiCamPlayerState newState) {
                    Log.d(LOG_TITLE, "onStateChange: " + newState.toString());
                }

                @Override
                public void onBufferingUpdate(HiCamPlayer player, int percent) {
                    Log.d(LOG_TITLE, "onBufferingUpdate: ");
                }
            });

            try {
                player.setDataSource("rtsp://" + CameraParmeras.CAMERA_HOST + ":554/livestream/12");
                player.setDisplay(holder);
                player.prepare();
                player.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }).start();
    }




    /**
     * Each call registers a new MessageReceiver, so two calls would log every matching broadcast
     * twice.
     */
    private void messageListen() {
        MessageReceiver messageReceiver = new MessageReceiver();
        IntentFilter intentFilter = new IntentFilter("com.callario.xtugo.MESSAGE_ACTION");
        registerReceiver(messageReceiver, intentFilter);
    }

    @Override
    public void onClick(View v) {
        // Builds sign-in options requesting the email address and a client with the sign-in API,
        // then launches the sign-in intent for a result with request code 1.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        GoogleApiClient mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();


        startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient), 1);
    }

    /**
     * Parses the "data" extra with SyncMessageManager, casts the result's obj to
     * SyncStateMessageStr and logs its mode and state; a parsed message carrying another type
     * throws ClassCastException.
     */
    class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String data = intent.getStringExtra("data");

            SyncStateMessageStr syncStateMessageStr = (SyncStateMessageStr) SyncMessageManager.parseSyncMessageStr(data).obj;

            Log.d(LOG_TITLE, "onReceive: newMode:" + syncStateMessageStr.mode + ", state:" + syncStateMessageStr.state);

        }
    }

}
