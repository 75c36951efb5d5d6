/*
 * Both tests run under a Japanese locale. They check that the camera's language file, named after
 * its software version and kept in the local update folder, is fetched when the home finds the
 * camera. The file is deleted first, so its appearance shows a fresh download. Translation is then
 * checked through the settings screen, or directly through SSFileUtils.changeStr.
 */
package com.selnelor.dv.ui.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.callario.xtugo.CameraHost;
import com.callario.xtugo.CameraTest;
import com.callario.xtugo.R;
import com.ralrovo.data.SSFileUtils;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.ui.PreferModelActivityStr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Locale;

/** The camera's language file comes over TCP 8080 when the home finds the camera; labels then show translated. */
@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest extends CameraTest {
    @Test
    @Config(qualifiers = "ja-rJP")
    public void onConnectingTheLanguageFileArrivesAndTheSettingsShowJapanese() throws Exception {
        // Write permission lets the app save the language file into the local folder.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        camera = CameraHost.connect("newapp");
        File language = new File(G.localUpdateDataPath, camera.state().softVersion() + ".txt");
        language.delete();
        CameraHost.startHomeAndFindCamera();
        // Polled, because the file arrives in the background after the camera is found.
        assertTrue(CameraHost.idleUntil(language::isFile, 10));

        PreferModelActivityStr settings = Robolectric.buildActivity(PreferModelActivityStr.class).setup().get();
        RecyclerView rows = settings.findViewById(R.id.amba_work_recy_model);
        assertTrue(CameraHost.idleUntil(() -> rows.getChildCount() > 0, 10));
        View first = rows.getChildAt(0);
        // The first mode row, titled Resolution in English, shows its Japanese label, which proves
        // that the file was read.
        assertEquals("解像度", ((TextView) first.findViewById(R.id.item_prefer_title)).getText().toString());
    }

    @Test
    @Config(qualifiers = "ja-rJP")
    public void aSigmaStarCameraSendsJsonAndALanguageTheFileLacksKeepsEnglish() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        camera = CameraHost.connect("ssc8838");
        File language = new File(G.localUpdateDataPath, camera.state().softVersion() + ".txt");
        language.delete();
        CameraHost.startHomeAndFindCamera();
        assertTrue(CameraHost.idleUntil(language::isFile, 10));
        assertEquals("連写", SSFileUtils.getInstance().changeStr("Burst Photo"));
        // A label with no entry in the file comes back unchanged.
        assertEquals("Car Looping", SSFileUtils.getInstance().changeStr("Car Looping"));

        // The lookup follows the default locale at call time; with German, which the file lacks,
        // the English label is kept.
        Locale.setDefault(Locale.GERMANY);
        assertEquals("Burst Photo", SSFileUtils.getInstance().changeStr("Burst Photo"));
    }
}
