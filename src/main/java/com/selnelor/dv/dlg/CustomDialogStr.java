/*
 * Builds a themed dialog from the dialog_listshow layout with a title, either a message or a list
 * of string choices, and one or two buttons. Builder only stores values, and create reads them all
 * at once: it wires the buttons, hides the unused button row, then shows the message or fills the
 * list. The current choice is matched by its text, and each list title is passed through
 * FileUtils.changeStr with the device language before display. Button clicks go to the caller's
 * DialogInterface listener without closing the dialog, while a list click is forwarded and then
 * dismisses it.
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
import com.selnelor.dv.ui.data.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The dialog class only carries the theme; all content is assembled by its Builder.
 */
public class CustomDialogStr extends Dialog {
    public CustomDialogStr(Context context, int theme) {
        super(context, theme);
    }

    public CustomDialogStr(Context context) {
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
         * so listeners get the dialog and a button constant.
         */
        private OnClickListener mPositiveButtonClickListener;
        private OnClickListener mNegativeButtonClickListener;
        private String[] strEnters;
        /**
         * Compared with equals against each raw entry in create, so it must not be null while
         * entries are set, or the loop throws NullPointerException.
         */
        private String curSelected = "";
        /**
         * Becomes true in create when a positive text exists; it picks btnCancel02 over
         * btnCancel01 for the negative button and decides which row is hidden.
         */
        private boolean isDoubleButton = false;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * The selection is named by text rather than index, so every entry equal to this text is
         * marked.
         */
        public Builder setCurSelected(String curSelected) {
            this.curSelected = curSelected;
            return this;
        }

        public Builder setMessage(int message) {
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

        public Builder setEntres(String[] enters,
                                 final OnItemClickListener listener) {
            this.strEnters = enters;
            this.itemClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String btnValue,
                                         OnClickListener listener) {
            this.mNegativeButtonClickListener = listener;
            this.mNegativeButtonText = btnValue;
            return this;
        }

        public Builder setNegativeButton(int strId, OnClickListener listener) {
            this.mNegativeButtonClickListener = listener;
            this.mNegativeButtonText = (String) context.getText(strId);
            return this;
        }

        public Builder setPositiveButton(String btnValue,
                                         OnClickListener listener) {
            this.mPositiveButtonClickListener = listener;
            this.mPositiveButtonText = btnValue;
            return this;
        }

        public Builder setPositiveButton(int strId, OnClickListener listener) {
            this.mPositiveButtonClickListener = listener;
            this.mPositiveButtonText = (String) context.getText(strId);
            return this;
        }

        public CustomDialogStr create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final CustomDialogStr dialog = new CustomDialogStr(context,
                    R.style.Dialog);
            View layout = inflater.inflate(R.layout.dialog_listshow, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // set the dialog title
            ((TextView) layout.findViewById(R.id.tvDialogTitle)).setText(title);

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
                // From here the layout is two-button, and the single-button row is hidden even
                // without a negative text.
                isDoubleButton = true;
            }

            // set the cancel button
            if (mNegativeButtonText != null) {
                Button button = null;
                if (isDoubleButton) {
                    button = (Button) layout.findViewById(R.id.btnCancel02);
                } else {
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

            // The unused row is made INVISIBLE, not GONE, so it keeps its space in the layout
            // while hidden.
            if (isDoubleButton) {
                layout.findViewById(R.id.onlyonebutton)
                        .setVisibility(View.INVISIBLE);
            } else {
                layout.findViewById(R.id.twobutton)
                        .setVisibility(View.INVISIBLE);
            }

            // A message takes precedence: when both a message and entries are set, the list is
            // hidden and the entries are ignored.
            if (message != null) {
                ((TextView) layout.findViewById(R.id.tvDialogMessage))
                        .setText(message);
                layout.findViewById(R.id.ListView01).setVisibility(View.GONE);
            } else {
                if (strEnters != null) {

                    int size = strEnters.length;

                    layout.findViewById(R.id.tvDialogMessage).setVisibility(View.GONE);
                    ListView listView = (ListView) layout
                            .findViewById(R.id.ListView01);

                    List<Map<String, Object>> listItem = new ArrayList<Map<String, Object>>();

                    for (int i = 0; i < size; i++) {

                        Map<String, Object> map = new HashMap<String, Object>();
                        // Example: entries {"a", "b"} with curSelected "b" give only the second
                        // row the icon; the others get a null image.
                        if (curSelected.equals(strEnters[i]))
                            map.put("ItemImage", R.drawable.icon_select_2);
                        else
                            map.put("ItemImage",  null);
                        // The displayed title is changeStr's result for the device language code,
                        // such as "en", while the selection test above uses the unchanged entry.
                        map.put("ItemTitle", FileUtils.getInstance().changeStr(strEnters[i], Locale.getDefault().getLanguage()));

                        listItem.add(map);
                    }
                    SimpleAdapter listAdapter = new SimpleAdapter(context,
                            listItem, R.layout.list_items,
                            new String[] { "ItemImage", "ItemTitle" },
                            new int[] {R.id.imagelast,
                                    R.id.ItemTitle });

                    listView.setAdapter(listAdapter);
                    if (itemClickListener != null) {
                        listView.setOnItemClickListener(new OnItemClickListener() {
                            public void onItemClick(AdapterView<?> parent,
                                                    View v, int position, long id) {
                                // position indexes the original strEnters array, and the caller's
                                // listener runs before the dismiss.
                                itemClickListener.onItemClick(parent, v, position, id);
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
