/*
 * Shows the WebView's loading progress, which runs from 0 to 100, on the activity's progress bar.
 * When the load reports 100 it hides the bar. SshWebViewClient.onPageStarted makes the bar visible
 * again for the next page.
 */
package app.sshtunnel.ui;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.anthonycr.progress.AnimatedProgressBar;

import id.mimelio.sshtunnelmaker.R;
import id.mimelio.sshtunnelmaker.WebViewerSSHActivity;

import kotlin.jvm.internal.Intrinsics;

public final class ProgressChromeClient extends WebChromeClient {

    public final WebViewerSSHActivity activity;

    public ProgressChromeClient(WebViewerSSHActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        AnimatedProgressBar progressBar = (AnimatedProgressBar)activity.findCachedView(R.id.progressBar);
        Intrinsics.checkExpressionValueIsNotNull(progressBar, "progressBar");
        progressBar.setProgress(newProgress);

        // The bar is set to the final value first and then hidden, and this happens only when the
        // load reports exactly 100.
        if (newProgress == 100) {
            AnimatedProgressBar finishedProgressBar = (AnimatedProgressBar)activity.findCachedView(R.id.progressBar);
            Intrinsics.checkExpressionValueIsNotNull(finishedProgressBar, "progressBar");
            finishedProgressBar.setVisibility(View.GONE);
        }
    }
}
