/*
 * A list preference that replaces the stock list dialog with a CustomDialog. setValue records the
 * index of the matching entry value in mSelect and shows that entry as the summary. onClick builds
 * the dialog with that index marked. When a different item is tapped, it passes that item's value
 * to callChangeListener, which asks any registered listener about the change.
 */
package com.selnelor.dv.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.callario.xtugo.R;
import com.selnelor.dv.dlg.CustomDialog;

public class HiListPreference extends ListPreference {
    private static final String TAG = "HiListPreference";
    /**
     * Index of the current value in the entry values; it is 0 before any setValue and when the
     * value matches nothing.
     */
    private int mSelect = 0;

    public HiListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onClick() {

        Log.d("454341324444555", "onClick:  -----------------   1231312");

        CustomDialog.Builder builder = new CustomDialog.Builder(getContext());
        builder.setTitle(getTitle().toString());
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Marks the row that matches the last value passed to setValue.
        builder.setCurSelected(mSelect);
        builder.setEntres(getEntries(), new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the row that is already selected sends nothing; callChangeListener
                // itself does not call setValue, so mSelect and the summary are left as they were.
                if (position != mSelect) {
                    callChangeListener(getEntryValues()[position]);
                }
            }
        });
        builder.create().show();
    }

    @Override
    public void setValue(String value) {
        super.setValue(value);
        CharSequence[] mEntryValues = getEntryValues();
        CharSequence[] mEntries = getEntries();

        Log.d("454341324444555", "setValue:  -------------------   " + value);

        // Reset first so that an unmatched value shows the first entry, e.g. values {"0","1"} with
        // value "1" give index 1, while "7" gives 0.
        mSelect = 0;
        for (int i = 0, n = mEntryValues.length; i < n; i++) {
            if (value.equals(mEntryValues[i])) {
                mSelect = i;
                break;
            }
        }
        // Assumes value is non-null and that the entries are non-empty and as long as the entry
        // values, since mEntries is indexed with mSelect.
        setSummary(mEntries[mSelect]);
        Log.d(TAG, "Value:" + value + ", Summary:" + mEntries[mSelect]);
    }
}
