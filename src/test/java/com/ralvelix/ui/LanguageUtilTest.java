package com.ralvelix.ui;

import static org.junit.Assert.assertEquals;

import com.ralvelix.ui.preview.AmbaPreviewActivityTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

import standin.camera.CameraStandIn;

/** The camera's language file, pulled over the Amba data channel when the home finds the camera. */
@RunWith(RobolectricTestRunner.class)
public class LanguageUtilTest {
    private CameraStandIn camera;
    private final Locale locale = Locale.getDefault();

    @After
    public void restore() {
        Locale.setDefault(locale);
        if (camera != null) {
            camera.stop();
        }
    }

    @Test
    public void homePullsTheLanguageFileAndLabelsFollowTheLocale() throws Exception {
        camera = AmbaPreviewActivityTest.connectH75n();
        LanguageUtil language = LanguageUtil.getInstance();
        Locale.setDefault(Locale.JAPAN);
        assertEquals("ノーマルビデオ", language.replaceLocaleString("Normal Video"));
        // A label the camera does not translate stays as it is.
        assertEquals("Frame Rate X", language.replaceLocaleString("Frame Rate X"));
        Locale.setDefault(Locale.FRANCE);
        assertEquals("Normal Video", language.replaceLocaleString("Normal Video"));
    }
}
