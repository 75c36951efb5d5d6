/*
 * Builds a themed dialog showing a title and a message. The Builder collects the two strings
 * through chainable setters, either from resource ids or directly. create() inflates the progress
 * layout, fills its two text views and returns the dialog without showing it, so callers still
 * call show().
 */
package com.selnelor.dv.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.callario.xtugo.R;

/**
 * 对话框类
 */
public class CustomDialog_Progress extends Dialog {

	public CustomDialog_Progress(Context context, int theme) {
		super(context,theme);
	}

	public CustomDialog_Progress(Context context) {
		super(context);
	}

	/**
	 * 建造者类，用来得到一个对话框的各系属性值
	 */
	public static class Builder {
		private Context mContext;

		private String mTitle;
		private String mMessage;

		public Builder(Context context) {
			this.mContext = context;
		}

		public Builder setMessage(int message) {
			// Resolves the resource text at call time through the builder's context, and a later
			// setMessage call overwrites it.
			mMessage = (String) mContext.getText(message);
			return this;
		}
		public Builder setTitle(int title) {
			mTitle = (String) mContext.getText(title);
			return this;
		}

		public Builder setTitle(String title) {
			mTitle = title;
			return this;
		}

		public Builder setMessage(String message) {
			mMessage = message;
			return this;
		}

		public CustomDialog_Progress create() {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final CustomDialog_Progress dialog = new CustomDialog_Progress(
					mContext, R.style.Dialog);
			View layout = inflater.inflate(R.layout.alertdialog_progress, null);
			((TextView) layout.findViewById(R.id.tvDialogTitle01)).setText(mTitle);
			((TextView) layout.findViewById(R.id.tvDialogMessage01)).setText(mMessage);
			// 添加窗体
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
