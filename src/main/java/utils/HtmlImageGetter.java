package utils;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import com.selnodex.mehdi.leitner.Pages.BaseActivity;

/**
 * Resolves an <img src> of page HTML to the downloaded word image of that name, scaled to the
 * text's width; a missing image takes no space.
 */
public final class HtmlImageGetter implements Html.ImageGetter {
    public final TextView textView;

    public HtmlImageGetter(TextView textView) {
        this.textView = textView;
    }

    @Override
    public Drawable getDrawable(String source) {
        Drawable drawable = Drawable.createFromPath(BaseActivity.downloadsDir + "/wordImages/" + source);
        if (drawable == null || drawable.getIntrinsicWidth() <= 0) {
            return new ColorDrawable(0);
        }
        int width = Math.max(textView.getWidth(), drawable.getIntrinsicWidth());
        drawable.setBounds(0, 0, width, width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth());
        return drawable;
    }
}
