/*
 * Builds a themed dialog from the dialog_listshow layout that shows a title, either a message or a
 * selectable list, and one or two buttons. Callers may set values on Builder in any order, since
 * create reads them only when it is called; it then inflates the layout, wires the buttons and
 * chooses between message and list. Button clicks are passed to the caller's listener with the
 * dialog and a button constant and do not close the dialog, while a list click is forwarded and
 * then dismisses it.
 */
package com.selnelor.dv.dlg;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.callario.xtugo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 自定义dialog
 * 
 * 使用Builder类实现Dialog的显示效果,在Builder类中进行相关的设置
 * 如Message、title、positve button、negatvie button等
 */
public class CustomDialog extends Dialog {
	/** 
	 * Style参数打开资源中的dialog样式
	 * @param context
	 * @param theme
	 */
	public CustomDialog(Context context, int theme) {
		// theme is a style resource id; Builder.create always passes R.style.Dialog.
		super(context, theme);
	}

	public CustomDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private Context context;
		private String message;
		private String title;
		private OnItemClickListener itemClickListener;
		private String mPositiveButtonText;
		private String mNegativeButtonText;
		/**
		 * OnClickListener resolves to DialogInterface.OnClickListener, inherited through Dialog,
		 * so listeners receive the dialog and a BUTTON_POSITIVE or BUTTON_NEGATIVE constant.
		 */
		private OnClickListener mPositiveButtonClickListener;
		private OnClickListener mNegativeButtonClickListener;
		private CharSequence[] strEnters;
		/**
		 * Index into strEnters of the row that gets the selection icon; the default -1, or any
		 * index past the end, marks no row.
		 */
		private int curSelected = -1;
		/**
		 * Set to true by create when a positive text exists; it decides which row the negative
		 * button goes into and which button row is hidden.
		 */
		private boolean isDoubleButton  = false;
		
		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * 设置dialog显示的信息
		 * @param message Dialog显示信息
		 */
		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}
		
		/**
		 * 设置选中类别
		 * 在使用ListView显示一列表项信息时，可以设置当前选中的项目
		 * 
		 * @param curSelected Dialog中列表框中当前选中项目
		 */
		public Builder setCurSelected(int curSelected) {
			this.curSelected = curSelected;
			return this;
		}

		/**
		 * 设置dialog显示的信息
		 * @param message Dialog显示信息
		 */
		public Builder setMessage(int message) {
			// The resource is resolved now, with the builder's context, not when create runs.
			this.message = (String) context.getText(message);
			return this;
		}

		/**
		 * 设置Dialog的title属性
		 * @param title 设置Dialog的title属性
		 */
		public Builder setTitle(int title) {
			this.title = (String) context.getText(title);
			return this;
		}
		
		/**
		 * 设置Dialog的title属性
		 * @param title 设置Dialog的title属性
		 */
		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}
		
		/**
		 * Dialog设置类别，该接口用于为列表框设置信息
		 * 
		 * @param enters 提供的文字选项
		 * @param listener 选中某一项之后对应的动作
		 */
		public Builder setEntres(CharSequence[] enters,
				final OnItemClickListener listener) {
			this.strEnters = enters;
			this.itemClickListener = listener;
			return this;
		}

		/**
		 * 设置negative button
		 *
		 * @param btnValue negative button显示的字符串
		 * @param listener 点击negative button之后对应的动作
		 */
		public Builder setNegativeButton(String btnValue, 
				OnClickListener listener) {
			this.mNegativeButtonClickListener = listener;
			this.mNegativeButtonText = btnValue;
			return this;
		}

		/**
		 * 设置negative button
		 * 
		 * @param strId negative button从资源中读取字符串并显示
		 * @param listener 点击negative button之后对应的动作
		 */
		public Builder setNegativeButton(int strId, OnClickListener listener) {
			this.mNegativeButtonClickListener = listener;
			this.mNegativeButtonText = (String) context.getText(strId);
			return this;
		}

		/**
		 * 设置positive按钮
		 * 
		 * @param btnValue button上显示的信息
		 * @param listener button被点击按下后对应的动作
		 */
		public Builder setPositiveButton(String btnValue,
				OnClickListener listener) {
			this.mPositiveButtonClickListener = listener;
			this.mPositiveButtonText = btnValue;
			return this;
		}

		/**
		 * 设置positive按钮
		 * 
		 * @param strId button从资源中获得字符串并显示在button上
		 * @param listener button被点击按下后对应的动作
		 */
		public Builder setPositiveButton(int strId, OnClickListener listener) {
			this.mPositiveButtonClickListener = listener;
			this.mPositiveButtonText = (String) context.getText(strId);
			return this;
		}

		/**
		 * 使用builder模式创建对象
		 */
		public CustomDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final CustomDialog dialog = new CustomDialog(context,
					R.style.Dialog);
			View layout = inflater.inflate(R.layout.dialog_listshow, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, 
					ViewGroup.LayoutParams.WRAP_CONTENT));
			
			// set the dialog title
			((TextView) layout.findViewById(R.id.tvDialogTitle))
					.setText(title);

			// set the confirm button
			if (mPositiveButtonText != null) {
				((Button) layout.findViewById(R.id.btnDialogOK01))
						.setText(mPositiveButtonText);
				if (mPositiveButtonClickListener != null) {
					layout.findViewById(R.id.btnDialogOK01)
							.setOnClickListener(new View.OnClickListener() {
										public void onClick(View v) {
											mPositiveButtonClickListener
													.onClick(dialog,
															DialogInterface.BUTTON_POSITIVE);
										}
									});
				}
				// From here the layout is treated as two-button, so the single-button row is
				// hidden even if no negative text was set.
				isDoubleButton  = true;
			}

			// set the cancel button
			if (mNegativeButtonText != null) {
				Button button = null;
				//显示两个按钮
				if (isDoubleButton) {
					// Example: positive "OK" and negative "Cancel" put Cancel in btnCancel02
					// beside OK; a negative alone goes to btnCancel01 and the two-button row
					// holding btnDialogOK01 is hidden.
					button = (Button) layout.findViewById(R.id.btnCancel02);
				}else {//单个按钮显示
					button = (Button) layout.findViewById(R.id.btnCancel01);
				}
				button.setText(mNegativeButtonText);
				if (mNegativeButtonClickListener != null) {
					button.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							mNegativeButtonClickListener.onClick(dialog,
									DialogInterface.BUTTON_NEGATIVE);
						}
					});
				}
			}
			
			// Exactly one button row stays visible; with neither text set the two-button row is
			// hidden and the single-button row keeps its layout defaults.
			if (isDoubleButton) {
				layout.findViewById(R.id.onlyonebutton).setVisibility(View.GONE);
			}else {
				layout.findViewById(R.id.twobutton).setVisibility(View.GONE);
			}
			
			/**
			 * 判断是否显示ListView
			 */
			if (message != null) {
				// set the content
				((TextView) layout.findViewById(R.id.tvDialogMessage))
						.setText(message);
				// A message takes precedence, so when both a message and entries are set the list
				// is hidden and the entries are ignored; with neither set, both views keep their
				// layout visibility.
				layout.findViewById(R.id.ListView01).setVisibility(View.GONE);
			} else {
				if (strEnters != null) {
					int size = strEnters.length;
					
					layout.findViewById(R.id.tvDialogMessage).setVisibility(View.GONE);
                    ListView listView = (ListView) layout.findViewById(R.id.ListView01);
                   
                    List<Map<String, Object>> listItem = new ArrayList<Map<String, Object>>();

                    for (int i = 0; i < size; i++) {

                    	Map<String, Object> map = new HashMap<String, Object>();
                    	// Example: entries {A, B, C} with curSelected 1 give only B the icon
                    	// resource, while A and C get a null image.
                    	if (curSelected == i) {
                    		map.put("ItemImage", R.drawable.icon_select_2);
						} else {
							 map.put("ItemImage", null);
						}
                    	map.put("ItemTitle", strEnters[i]);
                       
                        listItem.add(map);
                    }
                    // The key array maps by position onto the view id array, ItemImage to
                    // imagelast and ItemTitle to ItemTitle, so both must keep the same order.
                    SimpleAdapter listAdapter = new SimpleAdapter(context,listItem, 
                            R.layout.list_items,
                            new String[] { "ItemImage", "ItemTitle"}, 
                            new int[] {R.id.imagelast, R.id.ItemTitle}
                    );

                    listView.setAdapter(listAdapter);
                    if (itemClickListener != null) {
                    	listView.setOnItemClickListener(new OnItemClickListener(){
        					public void onItemClick(AdapterView<?> parent, View v,
        							int position, long id) {
        						itemClickListener.onItemClick(parent, v, position, id);
        						// The caller's listener runs before the dismiss, and position is
        						// the index into the array given to setEntres.
        						dialog.dismiss();
        					}
        				});					
					}
					
				}
			}
			dialog.setContentView(layout);
			return dialog;
		}

		public Builder setContentView(View v) {
			return this;
		}
	}
}
