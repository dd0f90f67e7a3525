/*
 * An animator update listener that copies each animated value into a view's alpha.
 */
package app.playback;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * Moves a view's alpha along with the animator.
 */
public class FadeListener implements ValueAnimator.AnimatorUpdateListener {

    public View view;

    public FadeListener(View view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        // The cast needs a float animator, such as one from ValueAnimator.ofFloat; other value
        // types throw ClassCastException.
        view.setAlpha((Float) animator.getAnimatedValue());
    }
}
