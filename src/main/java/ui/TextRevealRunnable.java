package ui;

import android.text.Html;
import android.widget.TextView;

/**
 * Shows the highlighted phrase of a lesson page in a TextView.
 */
public class TextRevealRunnable implements Runnable {
    private final TextView textView;
    private final String html;

    public TextRevealRunnable(TextView textView, String html) {
        this.textView = textView;
        this.html = html;
    }

    @Override
    public void run() {
        textView.setText(Html.fromHtml(html));
    }
}
