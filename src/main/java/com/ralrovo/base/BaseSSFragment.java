/*
 * Base fragment that inflates the layout id from setContentRes. Once the view is created, it calls
 * initFragmentView with the root view and then addData. It also holds a main-looper Handler for
 * subclasses and one shared toast, and it cancels the previous toast before showing each new
 * message.
 */
package com.ralrovo.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ralrovo.Interface.IStartView;

public abstract class BaseSSFragment extends Fragment implements IStartView {
    protected Handler mainHandler = new Handler(Looper.getMainLooper());
    private Toast toast;

    public void showToast(String info) {
        // The fragment must be attached here, because getActivity() is used to post the work onto
        // the UI thread.
        getActivity().runOnUiThread(() -> {
            if (toast != null) toast.cancel();
            toast = Toast.makeText(getContext(), info, Toast.LENGTH_SHORT);
            toast.show();
        });
    }

    public void showToast(int resID) {
        getActivity().runOnUiThread(() -> {
            if (toast != null) toast.cancel();
            toast = Toast.makeText(getContext(), resID, Toast.LENGTH_SHORT);
            toast.show();
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // Passing attachToRoot as false leaves it to the fragment framework to add the view to the
        // container.
        return inflater.inflate(setContentRes(), container, false);
    }

    abstract public void initFragmentView(View view);

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initFragmentView(view);
        addData();
    }

    /**
     * Left empty because fragments do their view setup in initFragmentView, which receives the
     * inflated view.
     */
    @Override
    public void initView() {
    }
}
