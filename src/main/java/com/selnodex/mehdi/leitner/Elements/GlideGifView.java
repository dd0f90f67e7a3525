package com.selnodex.mehdi.leitner.Elements;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The animated icons of the bottom bar and the unit map; a locked entry is shown grey and
 * half transparent.
 */
public class GlideGifView extends AppCompatImageView {

    public GlideGifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGrayScale(boolean gray) {
        if (gray) {
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0.0f);
            setColorFilter(new ColorMatrixColorFilter(matrix));
            setImageAlpha(128);
        } else {
            clearColorFilter();
            setImageAlpha(255);
        }
    }
}
