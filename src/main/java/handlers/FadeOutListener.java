package handlers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.widget.TextView;

/**
 * Once the text has faded out, sets the new text and fades it back in.
 */
public final class FadeOutListener extends AnimatorListenerAdapter {
    public final TextView textView;
    public final String text;
    public final int duration;

    public FadeOutListener(TextView textView, String text, int duration) {
        this.textView = textView;
        this.text = text;
        this.duration = duration;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        textView.setText(text);
        textView.animate().setDuration(duration).setListener(null).alpha(1.0f);
    }
}
