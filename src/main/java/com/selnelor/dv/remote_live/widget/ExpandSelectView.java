/*
 * Builds, in code, a vertical selector card: a header row with an icon and title, then, once
 * addItem runs, a row showing the current choice with an arrow, followed by hidden option rows.
 * Tapping the current row toggles between expand and unExpand, which share the isQualityExpand
 * flag and switch the background, the arrow and the visibility of the options together. Tapping an
 * option swaps its text with the current one and collapses the list, so getCurrQuality always
 * reads the chosen value from the current row.
 */
package com.selnelor.dv.remote_live.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callario.xtugo.R;
import com.selnelor.dv.remote_live.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class ExpandSelectView extends LinearLayout {
    private Context context;
    private TextView head_title_text;
    private TextView curr_item_text;
    private ImageView item_image;
    /**
     * True while the option rows are visible; the click listeners read it to decide which way to
     * toggle.
     */
    private boolean isQualityExpand = false;

    public ExpandSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    /**
     * The header is added here, before any addItem call, so it always stays above the rows addItem
     * appends.
     */
    private void initView() {
        setOrientation(LinearLayout.VERTICAL);

        setPadding(DisplayUtil.dip2px(context, 15), DisplayUtil.dip2px(context, 15), DisplayUtil.dip2px(context, 15), DisplayUtil.dip2px(context, 15));
        setBackgroundResource(R.drawable.live_platform_view_white);

        initHead();
    }

    /**
     * strings[0] becomes the current-choice row and later entries become hidden options in order;
     * a null or empty array adds nothing.
     */
    public void addItem(String[] strings) {
        if (strings == null || strings.length < 1) {
            return;
        }

        // Each call gets its own list, and the current row's listener holds the reference, so
        // options added later in the loop are still shown and hidden by it.
        List<TextView> children_views_list = new ArrayList<>();
        for (int i = 0; i < strings.length; i++) {
            // Skipped entries keep their index, so only strings[0] can become the current row: for
            // {"", "720P"} no current row is made and "720P" becomes a hidden option.
            if (strings[i] == null || TextUtils.isEmpty(strings[i])) {
                continue;
            }

            if (i == 0) {
                LinearLayout.LayoutParams layoutparams = null;
                LinearLayout curr_item_view = new LinearLayout(context);
                curr_item_view.setOrientation(LinearLayout.HORIZONTAL);
                curr_item_view.setPadding(DisplayUtil.dip2px(context, 15), DisplayUtil.dip2px(context, 15), DisplayUtil.dip2px(context, 15), DisplayUtil.dip2px(context, 15));
                layoutparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutparams.gravity = Gravity.CENTER_VERTICAL;
                curr_item_view.setLayoutParams(layoutparams);

                curr_item_text = new TextView(context);
                curr_item_text.setText(strings[i]);
                curr_item_text.setTextColor(Color.parseColor("#2C2C2C"));
                curr_item_view.addView(curr_item_text);

                item_image = new ImageView(context);
                item_image.setImageResource(R.drawable.rl_down);
                layoutparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutparams.setMargins(DisplayUtil.dip2px(context, 15), 0, 0, 0);
                item_image.setLayoutParams(layoutparams);
                curr_item_view.addView(item_image);

                // The flag decides the direction, so repeated taps alternate between showing and
                // hiding the options.
                curr_item_view.setOnClickListener(v -> {
                    if (isQualityExpand) {
                        unExpand(children_views_list);
                    } else {
                        expand(children_views_list);
                    }
                });
                addView(curr_item_view);
            } else {
                TextView task_quality_child = new TextView(context);
                task_quality_child.setText(strings[i]);
                // Options start hidden; only expand makes them visible.
                task_quality_child.setVisibility(View.GONE);
                task_quality_child.setPadding(DisplayUtil.dip2px(context, 15), DisplayUtil.dip2px(context, 15), DisplayUtil.dip2px(context, 15), DisplayUtil.dip2px(context, 15));
                // Example: with the current row showing "1080P", tapping option "720P" makes the
                // current row "720P" and the option "1080P", then collapses the list.
                task_quality_child.setOnClickListener(v -> {
                    selectText(task_quality_child);
                    unExpand(children_views_list);
                });
                children_views_list.add(task_quality_child);

                addView(task_quality_child);
            }
        }
    }

    /**
     * Sets the flag, swaps to the grey background and the up arrow, and shows every option of this
     * addItem call.
     */
    private void expand(List<TextView> children_views_list) {
        isQualityExpand = true;
        setBackgroundResource(R.drawable.live_platform_view_gary);
        item_image.setImageResource(R.drawable.rl_up);
        for (TextView tv : children_views_list) {
            tv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Exact reverse of expand: clears the flag, restores the white background and down arrow, and
     * hides the options again.
     */
    private void unExpand(List<TextView> children_views_list) {
        isQualityExpand = false;
        setBackgroundResource(R.drawable.live_platform_view_white);
        item_image.setImageResource(R.drawable.rl_down);
        for (TextView tv : children_views_list) {
            tv.setVisibility(View.GONE);
        }
    }

    /**
     * Returns null until addItem has built the current row.
     */
    public String getCurrQuality() {
        if (curr_item_text == null || curr_item_text.getText() == null) {
            return null;
        }
        return curr_item_text.getText().toString();
    }

    /**
     * The old value is read before the current row is overwritten, otherwise the clicked option
     * would receive its own text back.
     */
    private void selectText(TextView clickTextView) {
        String currQuality = getCurrQuality();
        curr_item_text.setText(clickTextView.getText());
        clickTextView.setText(currQuality);
    }

    /**
     * Header row with a 20dp icon and a title text 5dp to its right; the title stays empty until
     * setTitle is called.
     */
    private void initHead() {
        LinearLayout head_view = new LinearLayout(context);
        LinearLayout.LayoutParams head_linearlayout_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        head_linearlayout_params.gravity = Gravity.CENTER_VERTICAL;
        head_view.setLayoutParams(head_linearlayout_params);

        ImageView head_title_image = new ImageView(context);
        head_title_image.setImageResource(R.mipmap.rl_live_quelity);
        LayoutParams layoutParams = new LayoutParams(DisplayUtil.dip2px(context, 20), DisplayUtil.dip2px(context, 20));
        head_title_image.setLayoutParams(layoutParams);
        head_view.addView(head_title_image);

        head_title_text = new TextView(context);
        LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutparams.leftMargin = DisplayUtil.dip2px(context, 5);
        head_title_text.setLayoutParams(layoutparams);
        head_view.addView(head_title_text);

        addView(head_view);
    }

    /**
     * head_title_text is created by the constructor, so the text is applied here, and a null title
     * leaves the header title empty.
     */
    public void setTitle(String title) {
        if (title == null && head_title_text == null) {
            return;
        }

        head_title_text.setText(title);
    }
}
