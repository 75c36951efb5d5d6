/*
 * Builds a user card in code on a ConstraintLayout: a 60dp avatar on the left, the name and email
 * to its right aligned with the avatar's top and bottom, and a faded QR icon with a small caption
 * on the right. The views are created empty, apart from the QR icon and caption, and handed out
 * through getters for the caller to fill. initAvatarImage must run before initText, because the
 * text constraints read the avatar's id.
 */
package com.selnelor.dv.remote_live.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.callario.xtugo.R;
import com.selnelor.dv.remote_live.DisplayUtil;

public class UserInfoView extends ConstraintLayout {
    /**
     * Fixed ids, because ConstraintLayout anchors a view to a sibling only through that sibling's
     * id.
     */
    private static final int USER_INFO_AVATAR_ID = 72911;
    private static final int USER_NAME_TEXT_ID = 72912;
    private static final int USER_EMAIL_TEXT_ID = 72913;
    private static final int FANS_TEXT_TEXT_ID = 72914;
    private static final int ATTENTION_NUMBER_TEXT_ID = 72915;
    private static final int ATTENTION_TEXT_TEXT = 72916;
    private static final int QR_IMAGE_ID = 72917;

    private Context context;
    private ImageView avatar_image;
    private TextView user_name;
    private TextView user_email;
    private ImageView qr_image;

    public UserInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    /**
     * Order matters: initText anchors the name and email to avatar_image, which must already exist
     * with its id set.
     */
    private void initView() {
        initAvatarImage();
        initText();
    }

    private void initAvatarImage() {
        avatar_image = new ImageView(context);
        avatar_image.setId(USER_INFO_AVATAR_ID);
        ConstraintLayout.LayoutParams layoutparams = new ConstraintLayout.LayoutParams(DisplayUtil.dip2px(context, 60), DisplayUtil.dip2px(context, 60));
        // 0 is ConstraintLayout.LayoutParams.PARENT_ID, so the avatar is pinned to the parent's
        // top, left and bottom; constrained both top and bottom, it sits vertically centred, with
        // 20dp margins.
        layoutparams.topToTop = 0;
        layoutparams.leftToLeft = 0;
        layoutparams.bottomToBottom = 0;
        layoutparams.setMargins(DisplayUtil.dip2px(context, 20), DisplayUtil.dip2px(context, 20), DisplayUtil.dip2px(context, 20), DisplayUtil.dip2px(context, 20));
        avatar_image.setBackgroundResource(R.drawable.shape_round_image);
        avatar_image.setLayoutParams(layoutparams);
        addView(avatar_image);
    }

    private void initText() {
        user_name = new TextView(context);
        user_name.setId(USER_NAME_TEXT_ID);
        // Text sizes passed as plain numbers are in sp.
        user_name.setTextSize(16);
        ConstraintLayout.LayoutParams layoutparams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutparams.setMargins(DisplayUtil.dip2px(context, 30), 0, 0, 0);
        // The name starts 30dp right of the avatar and lines up with its top edge.
        layoutparams.leftToRight = avatar_image.getId();
        layoutparams.topToTop = avatar_image.getId();
        user_name.setLayoutParams(layoutparams);

        user_email = new TextView(context);
        user_email.setId(USER_EMAIL_TEXT_ID);
        user_email.setTextSize(12);
        user_email.setPadding(0, 0, 0, DisplayUtil.dip2px(context, 10));
        layoutparams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The email shares the name's left edge and lines up with the avatar's bottom; its 10dp
        // bottom padding lifts the text off that edge.
        layoutparams.leftToLeft = user_name.getId();
        layoutparams.bottomToBottom = avatar_image.getId();
        user_email.setLayoutParams(layoutparams);

        // Vertical container holding the QR icon above its caption, pinned to the parent's top,
        // right and bottom so it sits centred on the right, with 30dp margins.
        LinearLayout qr_image_layout = new LinearLayout(context);
        qr_image_layout.setOrientation(LinearLayout.VERTICAL);
        qr_image_layout.setGravity(Gravity.CENTER);
        ConstraintLayout.LayoutParams qr_image_layout_params = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        qr_image_layout_params.topToTop = 0;
        qr_image_layout_params.rightToRight = 0;
        qr_image_layout_params.bottomToBottom = 0;
        qr_image_layout_params.setMargins(DisplayUtil.dip2px(context, 30), DisplayUtil.dip2px(context, 30), DisplayUtil.dip2px(context, 30), DisplayUtil.dip2px(context, 30));
        qr_image_layout.setLayoutParams(qr_image_layout_params);
        qr_image = new ImageView(context);
        qr_image.setId(QR_IMAGE_ID);
        qr_image.setImageResource(R.mipmap.rl_qr_image_light);
        // Drawn at half opacity.
        qr_image.setAlpha(0.5f);
        LinearLayout.LayoutParams qr_image_linearlayout_params = new LinearLayout.LayoutParams(DisplayUtil.dip2px(context, 28), DisplayUtil.dip2px(context, 28));
        qr_image.setLayoutParams(qr_image_linearlayout_params);
        qr_image_layout.addView(qr_image);
        TextView qr_text = new TextView(context);
        qr_text.setText(context.getString(R.string.rl_scan_code_live));
        // A 6sp caption, 6dp below the 28dp icon.
        qr_text.setTextSize(6);
        LinearLayout.LayoutParams qr_text_linearlayout_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        qr_text_linearlayout_params.topMargin = DisplayUtil.dip2px(context, 6);
        qr_text.setLayoutParams(qr_text_linearlayout_params);
        qr_image_layout.addView(qr_text);

        // Added after their layout params are set; qr_image is added only through its container.
        addView(user_name);
        addView(user_email);
        addView(qr_image_layout);
    }

    /**
     * Returns the live view, never null after construction, so changes the caller makes show
     * directly in the card.
     */
    public ImageView getAvatar_image() {
        return avatar_image;
    }

    public TextView getUser_name() {
        return user_name;
    }

    public TextView getUser_email() {
        return user_email;
    }

    public ImageView getQr_image() {
        return qr_image;
    }
}
