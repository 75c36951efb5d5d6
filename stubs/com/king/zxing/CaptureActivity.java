/*
 * Stand-in for zxing-lite's CaptureActivity (a camera QR scanner; its CameraX libraries are not
 * available here). There is no camera preview: the screen closes at once and reports "cancelled",
 * unless a caller (a test) has set the text to answer with setStandInResult.
 */
package com.king.zxing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CaptureActivity extends Activity {
    public static final String SCAN_RESULT = "SCAN_RESULT";

    private static String standInResult;

    public static void setStandInResult(String text) {
        standInResult = text;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (standInResult != null) {
            Intent data = new Intent();
            data.putExtra(SCAN_RESULT, standInResult);
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
