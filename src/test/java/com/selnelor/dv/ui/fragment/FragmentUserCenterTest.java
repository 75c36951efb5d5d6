/*
 * Drives the user center fragment inside a bare FragmentActivity. It seeds the app's cache folder
 * with a 3 KB file, adds the fragment and reads its RecyclerView rows by position. It checks that
 * the clear-cache row reports the cache size and then empties the cache. It checks that the
 * phone-space row starts PhoneSpaceActivity, which is then built with faked storage figures, and
 * that the last row and the first link row start their activities. The helpers name and tap both
 * need the row at that position to be laid out.
 */
package com.selnelor.dv.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.callario.xtugo.R;
import com.selnelor.dv.setting.PhonePreferActivity;
import com.selnelor.dv.setting.PhoneSpaceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The user center's rows: cache size and clearing, phone storage, settings and the outside links. */
@RunWith(RobolectricTestRunner.class)
public class FragmentUserCenterTest {

    @Test
    public void clearsTheCacheShowsThePhoneSpaceAndOpensSettingsAndLinks() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // 3 * 1024 bytes is exactly 3 KB, so the clear-cache label is expected to read 3.00KB; the
        // file is written before the fragment is added.
        try (FileOutputStream out = new FileOutputStream(new File(host.getCacheDir(), "thumb.jpg"))) {
            out.write(new byte[3 * 1024]);
        }
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, FragmentUserCenter.newInstance()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = host.findViewById(R.id.recycler_user);
        int count = rows.getAdapter().getItemCount();
        String clear = host.getString(R.string.clear_cache);
        // Rows are addressed from the end of the adapter: count - 2 is clear cache, count - 3
        // phone space and count - 1 settings.
        assertEquals(clear + "(3.00KB)", name(rows, count - 2));
        tap(rows, count - 2);
        assertEquals(clear + "(0KB)", name(rows, count - 2));
        // The cache folder has to end up with no entries at all, and the label drops to 0KB.
        assertEquals(0, host.getCacheDir().list().length);
        assertEquals(host.getString(R.string.clear_cache_success), ShadowToast.getTextOfLatestToast());

        tap(rows, count - 3);
        Intent space = shadowOf(host).getNextStartedActivity();
        assertEquals(PhoneSpaceActivity.class.getName(), space.getComponent().getClassName());
        // ShadowStatFs counts in blocks, so one GiB is 1024^3 / BLOCK_SIZE blocks; registering 64
        // total, 16 free and 16 available GiB means the hint is expected with 48.0 (64 - 16) and
        // 16.0, each formatted with one decimal.
        int gib = 1024 * 1024 * 1024 / ShadowStatFs.BLOCK_SIZE; // blocks
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 64 * gib, 16 * gib, 16 * gib);
        PhoneSpaceActivity phone = Robolectric.buildActivity(PhoneSpaceActivity.class, space).setup().get();
        assertEquals(phone.getString(R.string.mobile_storage_hint, String.format("%.1f", 48.0), String.format("%.1f", 16.0)),
                ((TextView) phone.findViewById(R.id.tv_space)).getText().toString());

        tap(rows, count - 1);
        assertEquals(PhonePreferActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        tap(rows, 1); // the first link of the social rows opens in the browser
        Intent link = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(Uri.parse("https://www.facebook.com/"), link.getData());
    }

    /**
     * Reads the name label of the row at that adapter position; findViewHolderForAdapterPosition
     * gives null for a row that is not laid out, so only laid-out rows can be read or tapped.
     */
    private static String name(RecyclerView rows, int position) {
        return ((TextView) rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.user_center_name)).getText().toString();
    }

    private static void tap(RecyclerView rows, int position) {
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
