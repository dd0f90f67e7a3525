package handlers;

import android.app.Activity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.selnodex.mehdi.leitner.G;

import java.io.File;

/**
 * Downloads an image into its cache file, then shows it in the ImageView on the UI thread.
 */
public final class ImageLoadThread extends ImageDownloadThread {
    public final Activity activity;
    public final ImageView imageView;

    public ImageLoadThread(Activity activity, String url, ImageView imageView, String path) {
        super(url, path);
        this.activity = activity;
        this.imageView = imageView;
    }

    @Override
    public void run() {
        if (download()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Glide.with(G.context).load(new File(path)).into(imageView);
                }
            });
        }
    }
}
