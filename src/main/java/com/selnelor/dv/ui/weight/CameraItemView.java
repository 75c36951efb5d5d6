/*
 * Row view for a camera entry that inflates a layout with an icon, a name label and an inner
 * container. Callers can set the icon resource, the name text and an alternate background on the
 * container. The one- and two-argument constructors delegate to the three-argument one, so every
 * construction path inflates and binds the children.
 */
package com.selnelor.dv.ui.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callario.xtugo.R;

public class CameraItemView extends RelativeLayout {

    private ImageView Camera;
    private TextView CameraName;
    private RelativeLayout relativeLayout;

    public CameraItemView(Context context) {
        this(context, null);
    }

    public CameraItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The constructors inflate the layout and bind the three child views; the setters
        // below rely on those bindings.
        LayoutInflater.from(context).inflate(R.layout.camera_group_layout, this, true);
        Camera = findViewById(R.id.camera_ic);
        CameraName = findViewById(R.id.camera_name_text);
        relativeLayout = findViewById(R.id.relat);
    }

    public void setCamera(int imageId) {
        this.Camera.setImageResource(imageId);
    }

    public void setCameraName(String text) {
        this.CameraName.setText(text);
    }

    public void setBackground(boolean flag) {
        // Only true applies the drawable. False leaves the container's current background
        // untouched rather than restoring any default.
        if (flag) {
            relativeLayout.setBackgroundResource(R.drawable.bg_rela_bg_bottom_3);
        }
    }
}
