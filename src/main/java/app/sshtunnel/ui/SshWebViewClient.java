/*
 * Handles page events for the activity's SSH WebView. It shows the shared progress bar when a page
 * starts. On a load error it shows a toast and loads an empty page in place of the error page.
 * When a page finishes it injects a stylesheet chosen by the activity's providerName, and for some
 * providers it also runs inline JavaScript.
 */
package app.sshtunnel.ui;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.anthonycr.progress.AnimatedProgressBar;

import id.mimelio.sshtunnelmaker.R;
import id.mimelio.sshtunnelmaker.WebViewerSSHActivity;

import kotlin.jvm.internal.Intrinsics;

public final class SshWebViewClient extends WebViewClient {

    public final WebViewerSSHActivity activity;

    public SshWebViewClient(WebViewerSSHActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        AnimatedProgressBar progressBar = (AnimatedProgressBar)activity.findCachedView(R.id.progressBar);
        Intrinsics.checkExpressionValueIsNotNull(progressBar, "progressBar");
        // This undoes the GONE state set by ProgressChromeClient when the previous load reached
        // 100.
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        Intrinsics.checkParameterIsNotNull(description, "description");
        Intrinsics.checkParameterIsNotNull(failingUrl, "failingUrl");

        // The WebView is then blanked with empty HTML, so the browser's own error page is not left
        // on screen.
        Toast.makeText(activity.activity, "Oh no! " + description, Toast.LENGTH_SHORT).show();
        ((WebView)activity.findCachedView(R.id.webSSH)).loadData("", "text/html", null);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        // A switch on a String throws NullPointerException when providerName is null, so the
        // activity must set it before any page finishes.
        switch (activity.providerName) {
            case "SkySSH":
                WebViewerSSHActivity.injectCss(activity, "css/style_skyssh.css");
                break;
            case "MyTunneling":
                WebViewerSSHActivity.injectCss(activity, "css/style_mytunneling.css");
                break;
            case "SSHUDP":
                WebViewerSSHActivity.injectCss(activity, "css/style_sshudp.css");
                break;
            case "FreeVPN":
                // After the stylesheet, the script hides the second h1 and the first two h4
                // elements; each one is checked first, so a missing element is skipped and no
                // script error occurs.
                WebViewerSSHActivity.injectCss(activity, "css/style_freevpn.css");
                ((WebView)activity.findCachedView(R.id.webSSH)).loadUrl("javascript:(function() {"
                        + "if(document.getElementsByTagName('h1')[1]) { document.getElementsByTagName('h1')[1].style.display = 'none'; }"
                        + "if(document.getElementsByTagName('h4')[0]) { document.getElementsByTagName('h4')[0].style.display = 'none'; }"
                        + "if(document.getElementsByTagName('h4')[1]) { document.getElementsByTagName('h4')[1].style.display = 'none'; }"
                        + "})()");
                break;
            case "SSHServers":
                // After the stylesheet this branch also evaluates an empty function through a
                // javascript: URL.
                WebViewerSSHActivity.injectCss(activity, "css/style_sshservers.css");
                ((WebView)activity.findCachedView(R.id.webSSH)).loadUrl("javascript:(function() {})()");
                break;
            default:
                // Any provider name not listed above, including the empty string, gets the default
                // stylesheet.
                WebViewerSSHActivity.injectCss(activity, "css/style_default.css");
                break;
        }
    }
}
