/*
 * Exercises PhonePreferActivity through click, which finds a preference by key in the
 * PreferenceFragment at android.R.id.content and performs its click. The sound switch is checked
 * in G.dv.prefer and again after the Application's onCreate reloads it. The privacy row opens
 * PrivacyAgreementActivity with its pa_control view hidden. The update row first toasts that no
 * camera is known, then, once a connected camera has stored softVersion in the
 * modelNameAndSoftVersion preferences, starts UpdateVersionReadyActivity.
 */
package com.selnelor.dv.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;

import com.callario.xtugo.CameraHost;
import com.callario.xtugo.CameraTest;
import com.callario.xtugo.R;
import com.ralrovo.HomeNewActivity;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.ui.UpdateVersionReadyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The phone settings switch the sound prompt, open the privacy text and run the camera update check. */
@RunWith(RobolectricTestRunner.class)
public class PhonePreferActivityTest extends CameraTest {
    @Test
    public void switchesSoundOpensPrivacyAndChecksForFirmware() throws Exception {
        PhonePreferActivity settings = Robolectric.buildActivity(PhonePreferActivity.class).setup().get();
        boolean sound = G.dv.prefer.soundPrompt;
        click(settings, "sound_prompt");
        assertEquals(!sound, G.dv.prefer.soundPrompt);
        // The field is reset in memory before onCreate, so the flipped value seen afterwards must
        // have been read back from storage.
        G.dv.prefer.soundPrompt = sound;
        settings.getApplication().onCreate(); // the next start reads the switched value back
        assertEquals(!sound, G.dv.prefer.soundPrompt);
        click(settings, "sound_prompt");
        assertEquals(sound, G.dv.prefer.soundPrompt);

        click(settings, "setting_privacy_agreement");
        Intent privacy = shadowOf(settings).getNextStartedActivity();
        PrivacyAgreementActivity text = Robolectric.buildActivity(PrivacyAgreementActivity.class, privacy).setup().get();
        // Opened from settings, the agreement screen hides pa_control, and its back button
        // finishes it.
        assertEquals(View.GONE, text.findViewById(R.id.pa_control).getVisibility());
        text.findViewById(R.id.pa_back).performClick();
        assertTrue(text.isFinishing());

        click(settings, "update_version"); // no camera met yet: nothing to compare with
        assertEquals(settings.getString(R.string.upgrade_no_camera_info), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(settings).getNextStartedActivity());

        HomeNewActivity home = Robolectric.buildActivity(HomeNewActivity.class).setup().get();
        camera = CameraHost.connect("newapp");
        CameraHost.announceWifi();
        // The update check needs the softVersion that a connected camera leaves in
        // modelNameAndSoftVersion; the poll waits up to 10 for it.
        assertTrue(CameraHost.idleUntil(() -> home.getSharedPreferences("modelNameAndSoftVersion", 0).contains("softVersion"), 10));
        click(settings, "update_version");
        Intent[] started = new Intent[1];
        // The assignment inside the lambda stores each polled Intent in started[0], and the wait
        // ends on the first non-null one.
        assertTrue(CameraHost.idleUntil(() -> (started[0] = shadowOf(settings).getNextStartedActivity()) != null, 10));
        assertEquals(UpdateVersionReadyActivity.class.getName(), started[0].getComponent().getClassName());
        // The settings screen stays open under the update screen.
        assertFalse(settings.isFinishing());
    }

    /** A tap on the row of this preference. */
    private static void click(Activity settings, String key) {
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        Preference preference = fragment.findPreference(key);
        // performClick with the preference screen runs the preference's click handling without
        // going through a visible list row.
        preference.performClick(fragment.getPreferenceScreen());
    }
}
