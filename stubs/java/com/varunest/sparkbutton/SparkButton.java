// Stand-in for varunest's SparkButton: an image that shows its active image while checked and
// the image it was given in the layout (android:src) while not; playAnimation makes it pulse.
package com.varunest.sparkbutton;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SparkButton extends ImageView {
    private static final long PULSE_MILLIS = 500;

    private final Drawable inactiveImage;
    private int activeImage;
    private boolean checked;
    private float animationSpeed = 1f;

    public SparkButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        inactiveImage = getDrawable();
    }

    public void setActiveImage(int resId) {
        this.activeImage = resId;
        showImage();
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        showImage();
    }

    /** Higher is faster: the pulse lasts its normal time divided by the speed. */
    public void setAnimationSpeed(float speed) {
        this.animationSpeed = speed;
    }

    public void playAnimation() {
        long half = (long) (PULSE_MILLIS / animationSpeed / 2);
        animate().cancel();
        animate().scaleX(1.3f).scaleY(1.3f).setDuration(half)
                .withEndAction(() -> animate().scaleX(1f).scaleY(1f).setDuration(half));
    }

    private void showImage() {
        if (checked && activeImage != 0) {
            setImageResource(activeImage);
        } else {
            setImageDrawable(inactiveImage);
        }
    }
}
