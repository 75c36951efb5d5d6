/*
 * Provides a custom dialog whose builder collects a title, an optional message, up to two buttons
 * and an optional list of entries. Nothing is read until create(), which inflates dialog_listshow
 * and wires all of it to a new ShowItemDialog, so the setters may be called in any order before
 * it. The layout holds both a one-button bar and a two-button bar, and create() fills one and
 * hides the other. A message replaces the list; otherwise the entries become a SimpleAdapter list
 * in which the row matching curSelected shows a check icon.
 */
package com.ralvelix.ui.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.callario.xtugo.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ShowItemDialog extends Dialog {

    public ShowItemDialog(Context context) {
        super(context);
    }

    public ShowItemDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Each setter stores one value and returns the builder, so the calls can be chained.
     */
    public static class Builder {

        private Context context;
        private String message;
        private String title;
        private String[] strEnters;
        /**
         * Starts as an empty string rather than null, so the equals comparison in create() works
         * when setCurSelected is never called.
         */
        private String curSelected = "";
        private String mNegativeButtonText;
        private String mPositiveButtonText;

        private AdapterView.OnItemClickListener itemClickListener;
        private DialogInterface.OnClickListener mNegativeButtonClickListener;
        private DialogInterface.OnClickListener mPositiveButtonClickListener;
        /**
         * create() sets this when a positive button exists and never resets it, so a second
         * create() on the same builder also uses the two-button bar.
         */
        private boolean isDoubleButton = false;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        //添加一个选中的
        public Builder setCurSelected(String message) {
            // The value is compared with each entry by equals, so it must be in the same form as
            // the entries, for example both localized.
            this.curSelected = message;
            return this;
        }

        public Builder setMessage(int message) {
            // Resolves the resource ID through the context and casts the result to String.
            this.message = (String) context.getText(message);
            return this;
        }

        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * The listener receives the list position, which equals the index into strEnters because
         * the rows are added in array order.
         */
        public Builder setEntres(String[] strEnters, AdapterView.OnItemClickListener itemClickListener) {
            this.strEnters = strEnters;
            this.itemClickListener = itemClickListener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.mNegativeButtonClickListener = listener;
            this.mNegativeButtonText = negativeButtonText;
            return this;
        }

        public Builder setNegativeButton(int negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.mNegativeButtonClickListener = listener;
            this.mNegativeButtonText = (String) context
                    .getText(negativeButtonText);
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.mPositiveButtonClickListener = listener;
            this.mPositiveButtonText = positiveButtonText;
            return this;
        }

        public Builder setPositiveButton(int positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.mPositiveButtonClickListener = listener;
            this.mPositiveButtonText = (String) context
                    .getText(positiveButtonText);
            return this;
        }

        public Builder setContentView(View v) {
            return this;
        }

        /**
         * Builds a new dialog with the R.style.Dialog theme on each call, using whatever the
         * setters have stored so far.
         */
        public ShowItemDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final ShowItemDialog dialog = new ShowItemDialog(context, R.style.Dialog);
            View layout = inflater.inflate(R.layout.dialog_listshow, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ((TextView) layout.findViewById(R.id.tvDialogTitle)).setText(title);
            // set the confirm button
            if (mPositiveButtonText != null) {
                ((Button) layout.findViewById(R.id.btnDialogOK01))
                        .setText(mPositiveButtonText);
                // If a button has text but no listener, tapping it does nothing here, not even
                // dismiss the dialog.
                if (mPositiveButtonClickListener != null) {
                    ((Button) layout.findViewById(R.id.btnDialogOK01))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    mPositiveButtonClickListener.onClick(dialog,
                                            DialogInterface.BUTTON_POSITIVE);
                                }
                            });
                }
                // Records that there are two buttons, so the cancel button below goes into the
                // two-button bar.
                isDoubleButton = true;
            }
            // set the cancel button
            if (mNegativeButtonText != null) {
                Button btn;
                // Cancel uses btnCancel02 beside OK when there are two buttons, or btnCancel01
                // when it is the only one.
                if (isDoubleButton) {
                    btn = (Button) layout.findViewById(R.id.btnCancel02);
                } else {
                    btn = (Button) layout.findViewById(R.id.btnCancel01);
                }
                btn.setText(mNegativeButtonText);
                if (mNegativeButtonClickListener != null) {
                    btn.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            mNegativeButtonClickListener.onClick(dialog,
                                    DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                }
            }
            // INVISIBLE hides the unused bar but keeps its space in the layout, unlike GONE.
            if (isDoubleButton == true) {
                layout.findViewById(R.id.onlyonebutton).setVisibility(
                        View.INVISIBLE);
            } else {
                layout.findViewById(R.id.twobutton)
                        .setVisibility(View.INVISIBLE);
            }
            // A message takes priority: the list is hidden and strEnters is ignored even if it was
            // set.
            if (message != null) {
                ((TextView) layout.findViewById(R.id.tvDialogMessage))
                        .setText(message);
                layout.findViewById(R.id.ListView01).setVisibility(View.GONE);
            } else if (strEnters != null) {
                int numCount = strEnters.length;
                layout.findViewById(R.id.tvDialogMessage).setVisibility(
                        View.GONE);
                ListView mListView = (ListView) layout
                        .findViewById(R.id.ListView01);
                ArrayList<HashMap<String, Object>> mArrayList = new ArrayList<HashMap<String, Object>>();

                // Each row is a map whose keys SimpleAdapter binds to imagelast and ItemTitle. For
                // entries ["1080P","720P"] with curSelected "720P", only the second row gets
                // icon_select_2, and the first gets a null image value.
                for (int i = 0; i < numCount; i++) {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    if (curSelected.equals(strEnters[i])) {
                        map.put("ItemImage", R.drawable.icon_select_2);
                    } else {
                        map.put("ItemImage", null);
                    }
                    map.put("ItemTitle", strEnters[i]);
                    mArrayList.add(map);
                }

                SimpleAdapter mSimpleAdapter = new SimpleAdapter(context,
                        mArrayList, R.layout.list_items, new String[]{
                        "ItemImage", "ItemTitle"}, new int[]{
                        R.id.imagelast, R.id.ItemTitle});
                mListView.setAdapter(mSimpleAdapter);
                // Without an item listener the rows are still shown, but a tap neither reports the
                // choice nor dismisses the dialog.
                if (itemClickListener != null) {
                    mListView
                            .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent,
                                                        View view, int position, long id) {
                                    // The tap is forwarded before the dismiss, so the caller's
                                    // handler runs while the dialog is still on screen.
                                    itemClickListener.onItemClick(parent, view, position, id);
                                    dialog.dismiss();
                                }
                            });
                }
            }

            dialog.setContentView(layout);
            return dialog;
        }
    }
}
