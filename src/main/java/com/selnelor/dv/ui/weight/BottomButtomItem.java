/*
 * Compound bottom-bar button that inflates a layout holding an image and a label, exposes setters
 * and getters for both, and ties a selected flag to the label colour. The flag changes only when a
 * click listener is assigned, not when the view is tapped.
 */
package com.selnelor.dv.ui.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callario.xtugo.R;

public class BottomButtomItem extends RelativeLayout {

    private ImageView Image;
    private TextView text;
    private boolean Selected;

    public BottomButtomItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.bottom_buttom_item_layout, this, true);
        Image = findViewById(R.id.iv_button);
        text = findViewById(R.id.btn_text);
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // Each call flips Selected and recolours the label. The first call sets it to true with
        // the gray colour, and a second call restores the colour state list.
        super.setOnClickListener(l);
        if (Selected) {
            Selected = false;
            text.setTextColor(getResources().getColorStateList(R.drawable.text_shape));
        } else {
            Selected = true;
            text.setTextColor(getResources().getColor(R.color.gray_text));
        }
    }

    public void setImage(int imageId) {
        this.Image.setImageResource(imageId);
    }

    public void setBtnText(String text) {
        this.text.setText(text);
    }


    public TextView getTextView() {
        return text;
    }

    public ImageView getImage() {
        return Image;
    }
}
