/*
 * Modal dialog fragment showing one of two waiting messages. newInstance stores a type in the
 * arguments, and onCreateView picks the text from it. onCreateDialog makes the dialog untitled,
 * ignores outside touches and swallows keys, forwarding key-down events to an optional
 * OnKeydownListener set by the host.
 */
package com.selnelor.dv.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.callario.xtugo.R;

public class Internetcheckfrag extends DialogFragment {
	private static final String TAG = "Internetcheckfrag";
	OnKeydownListener mOnKeydownlisten;
	
	public interface OnKeydownListener{
		public void onkeydown(int keyCode, KeyEvent event);
	}
	
	public static Internetcheckfrag newInstance(int dateType){
		Internetcheckfrag internetcheckfrag = new Internetcheckfrag();
		Bundle bundle = new Bundle();
		bundle.putInt("dateType", dateType);
		internetcheckfrag.setArguments(bundle);
		return internetcheckfrag;
	}

	public void setOnkeydownListen(OnKeydownListener onkeydownlisten){
		mOnKeydownlisten = onkeydownlisten;	
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.check_internet, container, false);
		TextView textview = (TextView) v.findViewById(R.id.dlgFragMsg);
		// A missing argument means 1 (check_internet) and 2 means link_dv. Any other value leaves
		// the layout's own text.
		int dateType = getArguments().getInt("dateType",1);
		switch (dateType) {
			case 1:
				textview.setText(R.string.check_internet);
				break;
			case 2:
				textview.setText(R.string.link_dv);
				break;
		}
		Log.d(TAG, "onCreateView");
		return v;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Log.d(TAG, "onCreateDialog");
		Dialog d = super.onCreateDialog(savedInstanceState);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.setCanceledOnTouchOutside(false);
		d.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				Log.d(TAG, "keyCode:" + keyCode + "event.getAction():" + event.getAction());
				// Only ACTION_DOWN is forwarded, so the listener sees each press once rather than
				// twice.
				if (mOnKeydownlisten != null && event.getAction() == KeyEvent.ACTION_DOWN){
					mOnKeydownlisten.onkeydown(keyCode, event);
				}
				// Every key is consumed, back included, so no key can dismiss the dialog; closing
				// it is left to the listener or the host.
				return true;
			}
		});
		return d;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    // The fragment object survives configuration changes, so the listener and arguments it
	    // holds stay in place.
	    setRetainInstance(true);
	    super.onCreate(savedInstanceState);
	}
}
