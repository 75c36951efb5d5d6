/*
 * Drives the Facebook and YouTube live screens end to end: SelectLiveActivity's platform grid
 * starts the screen, the sign-in click is answered with the account set on LoginManager or
 * GoogleSignIn, and the Wi-Fi scan reply is delivered as ScanWifiActivity would send it. The start
 * button must then lead to a QRShowActivity whose code holds the SSID, the password and the stream
 * URL the service created, which the test reads back from that service. The user and account are
 * set through static calls and so outlive a test, which is why signOut clears all three after each
 * one. The failing cases check that without an account no stream is made and no QR screen opens.
 */
package com.selnelor.dv.remote_live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.callario.xtugo.R;
import com.facebook.AccessToken;
import com.facebook.GraphService;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.services.youtube.YouTube;
import com.selnelor.dv.remote_live.facebook.FacebookLiveActivity;
import com.selnelor.dv.remote_live.youtube.EventData;
import com.selnelor.dv.remote_live.youtube.YouTubeApi;
import com.selnelor.dv.remote_live.youtube.YouTubeLiveActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

/** Facebook and YouTube reach their stream URL through the sign-in stand-ins and show the QR. */
@RunWith(RobolectricTestRunner.class)
public class CloudLiveActivityTest {

    @After
    public void signOut() {
        LoginManager.setStandInUser(null, null, null);
        AccessToken.setCurrentAccessToken(null);
        GoogleSignIn.setStandInAccount(null);
    }

    private static Intent platform(int position) {
        // Position 0 opens the Facebook screen and 1 the YouTube screen, as the tests use them;
        // the item click needs the grid's child view at that position, and the return value is the
        // Intent the click started.
        SelectLiveActivity select = Robolectric.buildActivity(SelectLiveActivity.class).setup().get();
        GridView platforms = select.findViewById(R.id.select_live_grid);
        platforms.performItemClick(platforms.getChildAt(position), position, position);
        return shadowOf(select).getNextStartedActivity();
    }

    /** Opens the Wi-Fi scan and answers it as ScanWifiActivity does when a network is picked. */
    private static void pickWifi(android.app.Activity live, int scanView) {
        live.findViewById(scanView).performClick();
        Intent scan = shadowOf(live).getNextStartedActivityForResult().intent;
        // receiveResult hands the live screen a reply with result code 7181 and ssid and password
        // extras, without building ScanWifiActivity.
        shadowOf(live).receiveResult(scan, 7181, new Intent().putExtra("ssid", "HomeNet").putExtra("password", "secret-pass"));
    }

    /** The QR screen the live screen opens once its stream URL has come back. */
    private static QRShowActivity shownQr(android.app.Activity live) throws InterruptedException {
        // A one-element array lets the lambda store the Intent it finds, since a lambda can only
        // capture effectively final locals.
        Intent[] qr = new Intent[1];
        com.callario.xtugo.CameraHost.idleUntil(() -> {
            // Each poll takes the next started Intent and keeps it only if it targets
            // QRShowActivity, so activities started earlier are skipped; the stream URL comes back
            // asynchronously, so this waits up to 10.
            Intent started = shadowOf(live).getNextStartedActivity();
            if (started != null && started.getComponent().getClassName().equals(QRShowActivity.class.getName())) {
                qr[0] = started;
            }
            return qr[0] != null;
        }, 10);
        return Robolectric.buildActivity(QRShowActivity.class, qr[0]).setup().get();
    }

    @Test
    public void facebookLoginCreatesLiveVideoAndShowsItsQr() throws Exception {
        LoginManager.setStandInUser("100042", "Ann Rivers", "ann@example.org");
        // The login click signs in as the user set just above; idling the main looper lets the
        // login callback fill the user info views.
        FacebookLiveActivity live = Robolectric.buildActivity(FacebookLiveActivity.class, platform(0)).setup().get();
        live.findViewById(R.id.facebook_login_constraint).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, live.findViewById(R.id.facebook_user_info).getVisibility());
        assertEquals("Ann Rivers", ((TextView) live.findViewById(R.id.facebook_live_user_name)).getText().toString());

        pickWifi(live, R.id.facebook_live_wifi_scan);
        ((EditText) live.findViewById(R.id.facebook_live_title)).setText("Ride to the lake");
        live.findViewById(R.id.facebook_start_live).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The last video listed for this user id is taken as the one this test just created.
        List<JSONObject> videos = GraphService.liveVideos("100042");
        JSONObject video = videos.get(videos.size() - 1);
        assertEquals("Ride to the lake", video.getString("title"));
        assertTrue(video.getString("stream_url").startsWith("rtmps://"));
        // The QR must hold the picked network and the URL the service assigned, in the bracketed
        // SSID, PWD, URL form that CustomLiveActivityTest.decode reads from the image.
        assertEquals("[SSID:HomeNet,PWD:secret-pass,URL:" + video.getString("stream_url") + "]", CustomLiveActivityTest.decode(shownQr(live)));
    }

    @Test
    public void facebookWithoutSignedInUserStaysLoggedOut() {
        // The controller is kept so the activity can be destroyed at the end; with no user set,
        // the login is reported as cancelled in a toast.
        ActivityController<FacebookLiveActivity> controller = Robolectric.buildActivity(FacebookLiveActivity.class, platform(0)).setup();
        FacebookLiveActivity live = controller.get();
        live.findViewById(R.id.facebook_login_constraint).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("facebook login cancel", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, live.findViewById(R.id.facebook_user_info).getVisibility());
        // While logged out, the start click is ignored.
        live.findViewById(R.id.facebook_start_live).performClick();
        assertNull(ShadowDialog.getLatestDialog());   // not ready: no permission dialog
        assertNull(shadowOf(live).getNextStartedActivity());
        controller.destroy();
    }

    @Test
    public void youTubeSignInCreatesEventAndShowsItsQr() throws Exception {
        GoogleSignIn.setStandInAccount(new GoogleSignInAccount("rider@example.org", "Rider", null));
        // The account is set and GET_ACCOUNTS granted before the login click, which starts the
        // sign-in Intent for a result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        YouTubeLiveActivity live = Robolectric.buildActivity(YouTubeLiveActivity.class, platform(1)).setup().get();
        live.findViewById(R.id.youtube_login_constraint).performClick();
        Intent signIn = shadowOf(live).getNextStartedActivityForResult().intent;
        // Building SignInHubActivity with that Intent gives its result from the account set on
        // GoogleSignIn; that result code and Intent are then fed back to the live screen as its
        // activity result.
        SignInHubActivity hub = Robolectric.buildActivity(SignInHubActivity.class, signIn).setup().get();
        shadowOf(live).receiveResult(signIn, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
        assertEquals("Rider", ((TextView) live.findViewById(R.id.youtube_live_account_name)).getText().toString());

        pickWifi(live, R.id.youtube_live_wifi_scan);
        ((EditText) live.findViewById(R.id.youtube_live_live_title)).setText("Morning run");
        live.findViewById(R.id.youtube_start_live).performClick();
        QRShowActivity qr = shownQr(live);

        // A credential for the same account and a YouTube client built from it read the events
        // back; the last one listed is taken as this test's event, and the QR must carry its
        // ingestion address.
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(live, Collections.singletonList("youtube"))
                .setSelectedAccount(new Account("rider@example.org", "com.google"));
        YouTube youtube = new YouTube.Builder(null, null, credential).build();
        List<EventData> events = YouTubeApi.getLiveEvents(youtube, YouTubeApi.LIVE_DESCRIPTION);
        EventData event = events.get(events.size() - 1);
        assertEquals("Morning run", event.getTitle());
        assertEquals("[SSID:HomeNet,PWD:secret-pass,URL:" + event.getIngestionAddress() + "]", CustomLiveActivityTest.decode(qr));
    }

    @Test
    public void youTubeWithoutSignInSaysLiveNotEnabled() throws Exception {
        // No account is set here, so the sign-in hub returns without one and the account header
        // stays hidden.
        YouTubeLiveActivity live = Robolectric.buildActivity(YouTubeLiveActivity.class, platform(1)).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        live.findViewById(R.id.youtube_login_constraint).performClick();
        Intent signIn = shadowOf(live).getNextStartedActivityForResult().intent;
        SignInHubActivity hub = Robolectric.buildActivity(SignInHubActivity.class, signIn).setup().get();
        shadowOf(live).receiveResult(signIn, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
        assertEquals(View.GONE, live.findViewById(R.id.youtube_live_head).getVisibility());

        pickWifi(live, R.id.youtube_live_wifi_scan);
        ((EditText) live.findViewById(R.id.youtube_live_live_title)).setText("Morning run");
        live.findViewById(R.id.youtube_start_live).performClick();
        String notEnabled = live.getString(R.string.rl_youtube_user_not_enable_live);
        // Waits until the toast says live streaming is not enabled; the assertEquals after it
        // fails if that toast never came.
        com.callario.xtugo.CameraHost.idleUntil(() -> notEnabled.equals(ShadowToast.getTextOfLatestToast()), 10);
        assertEquals(notEnabled, ShadowToast.getTextOfLatestToast());
        // Drains every started Intent and checks that none of them opens QRShowActivity.
        for (Intent started; (started = shadowOf(live).getNextStartedActivity()) != null; ) {
            assertTrue(!started.getComponent().getClassName().equals(QRShowActivity.class.getName()));
        }
    }
}
