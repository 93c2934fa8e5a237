/*
 * Lets a web view hand downloads to whichever app opens the URL; the user agent, headers, type and
 * length are ignored.
 */
package app.sshtunnel.ui;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

import id.mimelio.sshtunnelmaker.WebViewerSSHActivity;

/**
 * Hands a download the page starts to another app through ACTION_VIEW on its URL.
 */
public final class SshDownloadListener implements DownloadListener {

    public final WebViewerSSHActivity activity;

    public SshDownloadListener(WebViewerSSHActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // If no app can open the URL, startActivity throws ActivityNotFoundException.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
