/*
 * Shows a web page in a WebView, taking the page URL and the initial title from the launching
 * intent's EXT_TITLE and EXT_URL extras. JavaScript and zoom are enabled. A chrome client feeds
 * load progress to the progress bar and hides it at 100. A view client shows the bar again on each
 * page start, replaces the title with the page's title when loading ends, and on an error shows a
 * toast and loads a blank page.
 */
package id.mimelio.sshtunnelmaker.activities;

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

public class GeneralWebViewerActivity extends AppCompatActivity implements SSHTMConstants {

    /**
     * Keeps the activity reachable from the anonymous client classes below.
     */
    Activity activity = this;
    WebView webView;
    String title, url;
    AnimatedProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_general);

        progressBar = findViewById(R.id.progressBar);
        webView = findViewById(R.id.webView);

        Intent intent = getIntent();
        title = intent.getStringExtra("EXT_TITLE");
        url = intent.getStringExtra("EXT_URL");

        // Requires a theme that provides an action bar, since getSupportActionBar() is not
        // null-checked.
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setWebView();
        webView.loadUrl(url);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()==android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    private void setWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress)
            {
                //Make the bar disappear after URL is loaded
                activity.setProgress(progress * 1000);
                progressBar.setProgress(progress);
                if(progress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Shows the bar again on every navigation, since it was hidden when the previous
                // page reached 100.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Replaces the title from the intent with the loaded page's own title.
                getSupportActionBar().setTitle(view.getTitle());
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(activity, "Oh no! " + description, Toast.LENGTH_SHORT).show();
                // Replaces the failed page with empty HTML so the error page is not left showing.
                webView.loadData("", "text/html", null);
            }


        });
    }


}
