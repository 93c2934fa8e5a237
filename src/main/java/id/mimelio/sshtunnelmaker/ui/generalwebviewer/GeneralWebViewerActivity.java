/*
 * Shows one web page. The page address and an initial title arrive as the "EXT_TITLE" and
 * "EXT_URL" intent extras. The intent title stays on the action bar until the page finishes
 * loading, and then the page's own title replaces it. The progress bar appears when each page
 * starts, follows the load progress, and hides at 100. On a load error the activity shows a toast
 * with the error description and loads an empty page in its place.
 */
package id.mimelio.sshtunnelmaker.ui.generalwebviewer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.anthonycr.progress.AnimatedProgressBar;

import id.mimelio.sshtunnelmaker.R;
import id.mimelio.sshtunnelmaker.SSHTMConstants;

public class GeneralWebViewerActivity extends AppCompatActivity
    implements SSHTMConstants {
    /**
     * Used inside the anonymous client classes below, where "this" would refer to the client
     * rather than the activity.
     */
    Activity activity = this;
    WebView webView;
    AnimatedProgressBar progressBar;
    String title;
    String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_general);

        progressBar = findViewById(R.id.progressBar);
        webView = findViewById(R.id.webView);

        Intent intent = getIntent();
        title = intent.getStringExtra("EXT_TITLE");
        url = intent.getStringExtra("EXT_URL");

        // Shown only until onPageFinished replaces it with the loaded page's title.
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The clients are installed before loadUrl so that the first load already reports
        // progress, page start and errors.
        setWebView();
        webView.loadUrl(url);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                activity.setProgress(progress * 1000);
                // The bar receives WebView's 0 to 100 progress value directly.
                progressBar.setProgress(progress);

                //Make the bar disappear after URL is loaded
                if(progress == 100) progressBar.setVisibility(View.GONE);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            // Makes the bar visible again for each new page, because onProgressChanged hid it at
            // 100 on the previous one.
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Show the progress bar
                progressBar.setVisibility(View.VISIBLE);
            }
            public void onPageFinished(WebView view, String url) {
                // Show the page title
                getSupportActionBar().setTitle(view.getTitle());
            }
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast toast = Toast.makeText(activity, "Oh no! " + description, Toast.LENGTH_SHORT);
                toast.show();
                // Empty HTML replaces the error page, so the view ends up blank and the failed
                // content is not shown.
                webView.loadData("", "text/html", null);
            }
        });
    }
}
