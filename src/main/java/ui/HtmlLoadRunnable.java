package ui;

import android.webkit.WebView;

/**
 * Loads a lesson page's HTML into its WebView, e.g. the phrase without its script once the answer
 * is known.
 */
public class HtmlLoadRunnable implements Runnable {
    private final WebView webView;
    private final String html;

    public HtmlLoadRunnable(WebView webView, String html) {
        this.webView = webView;
        this.html = html;
    }

    @Override
    public void run() {
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }
}
