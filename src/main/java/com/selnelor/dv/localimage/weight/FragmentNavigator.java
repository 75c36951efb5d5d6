package com.selnelor.dv.localimage.weight;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * Shows one of the fragments a {@link FragmentNavigatorAdapter} describes in a container view.
 * Fragments are created on first show, added under the adapter's tag and afterwards only shown or
 * hidden, so each keeps its state. The shown position survives a recreation through
 * {@link #onCreate(Bundle)} / {@link #onSaveInstanceState(Bundle)}; the fragment manager restores
 * the fragments themselves, and they are found again by tag.
 */
public class FragmentNavigator {

    private static final String EXTRA_CURRENT_POSITION = "fragment_navigator_current_position";

    private final FragmentManager mFragmentManager;
    private final FragmentNavigatorAdapter mAdapter;
    private final int mContainerViewId;
    private int mCurrentPosition = 0;

    public FragmentNavigator(FragmentManager fragmentManager, FragmentNavigatorAdapter adapter, int containerViewId) {
        mFragmentManager = fragmentManager;
        mAdapter = adapter;
        mContainerViewId = containerViewId;
    }

    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mCurrentPosition = savedInstanceState.getInt(EXTRA_CURRENT_POSITION, mCurrentPosition);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(EXTRA_CURRENT_POSITION, mCurrentPosition);
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    public void showFragment(int position) {
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        for (int i = 0; i < mAdapter.getCount(); i++) {
            if (i == position) {
                continue;
            }
            Fragment other = mFragmentManager.findFragmentByTag(mAdapter.getTag(i));
            if (other != null && !other.isHidden()) {
                transaction.hide(other);
            }
        }
        String tag = mAdapter.getTag(position);
        Fragment fragment = mFragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = mAdapter.onCreateFragment(position);
            transaction.add(mContainerViewId, fragment, tag);
        } else {
            transaction.show(fragment);
        }
        transaction.commit();
        mCurrentPosition = position;
    }
}
