/*
 * Shows a provider web page, named by the EXT_NAME and EXT_URL intent extras, in a WebView with
 * JavaScript enabled, and logs a web_visit analytics event with the provider name. After each page
 * finishes, a stylesheet from the app's assets is injected, chosen by provider name, and some
 * providers also get a page script. Each resource request is checked with Adomain.isAd, with the
 * answer cached per URL, and matching requests get Adomain.createEmptyResource instead. The menu
 * offers an email report, leaving, and a screenshot that asks for storage permission, then
 * captures the window and saves it as a JPEG on external storage.
 */
package id.mimelio.sshtunnelmaker.ui.webviewer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ShareCompat;
import androidx.core.content.ContextCompat;

import com.anthonycr.progress.AnimatedProgressBar;
import com.google.firebase.analytics.FirebaseAnalytics;

import id.mimelio.sshtunnelmaker.R;
import id.mimelio.sshtunnelmaker.SSHTMConstants;
import id.mimelio.sshtunnelmaker.utils.Adomain;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WebViewerActivity extends AppCompatActivity implements SSHTMConstants {

    /**
     * Lets the anonymous WebView clients below refer to the activity.
     */
    final Activity activity = this;

    WebView webSSH;
    AnimatedProgressBar progressBar;

    FirebaseAnalytics firebaseAnalytics;

    String sshProviderId,
            sshProviderName,
            sshProviderUrl;

    Bitmap mbitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_ssh);

        progressBar = findViewById(R.id.progressBar);
        webSSH = findViewById(R.id.webSSH);

        Intent intent = getIntent();
        sshProviderId = intent.getStringExtra("EXT_ID");
        sshProviderName = intent.getStringExtra("EXT_NAME");
        sshProviderUrl = intent.getStringExtra("EXT_URL");

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("provider_name", sshProviderName);
        firebaseAnalytics.logEvent("web_visit", bundle);

        getSupportActionBar().setTitle(sshProviderName);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //WebView
        setWebView();
        // setWebView runs first, so the first page already gets progress updates, styling and
        // request filtering.
        webSSH.loadUrl(sshProviderUrl);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the page history first; only when there is no history does it fall
        // through to the default, which closes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webSSH.canGoBack()) {
            webSSH.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_webview_ssh, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case (R.id.action_web_report_broken_page):

                ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(this);
                // message/rfc822 narrows the chooser to apps that handle email.
                builder.setType("message/rfc822");
                builder.addEmailTo("support@mail.example");
                builder.setSubject("Report Broken Page");
                // The body names the provider, so the report identifies which page is broken.
                builder.setText("SSH Provider: "+sshProviderName);
                builder.setChooserTitle("Choose App to send email");
                builder.startChooser();

                return true;
            case (R.id.action_web_screenshot):
                screenShot();
                return true;
            // The up arrow enabled in onCreate leaves the screen.
            case (android.R.id.home):
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void setWebView() {
        webSSH.getSettings().setJavaScriptEnabled(true);
        webSSH.getSettings().setSupportZoom(true);

        webSSH.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                activity.setProgress(progress * 1000);
                // progress runs from 0 to 100; the bar is hidden at 100 and shown again in
                // onPageStarted for the next page.
                progressBar.setProgress(progress);

                if (progress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });

        webSSH.setWebViewClient(new WebViewClient() {
            // shouldInterceptRequest is called on background threads, which is why this cache is
            // concurrent; it lasts as long as this client.
            Map<String, Boolean> loadedUrls = new ConcurrentHashMap<>();

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Each known provider name gets its own stylesheet, and some also run a script;
                // any other name uses style_default.css.
                switch (sshProviderName) {
                    case ("MyTunneling"): {
                        injectCSS("css/style_mytunneling.css");
                        break;
                    }
                    case ("SSHServers"): {
                        injectCSS("css/style_sshservers.css");
                        webSSH.loadUrl("javascript:(function() {})()");
                        break;
                    }
                    case ("SSHUDP"): {
                        injectCSS("css/style_sshudp.css");
                        break;
                    }
                    case ("SkySSH"): {
                        injectCSS("css/style_skyssh.css");
                        break;
                    }
                    case ("FreeVPN"): {
                        injectCSS("css/style_freevpn.css");
                        // Hides the second h1 and the first two h4 elements, each only if it
                        // exists, so a page with fewer headings raises no script error.
                        webSSH.loadUrl("javascript:(function() {" +
                                "if(document.getElementsByTagName('h1')[1]) { document.getElementsByTagName('h1')[1].style.display = 'none'; }" +
                                "if(document.getElementsByTagName('h4')[0]) { document.getElementsByTagName('h4')[0].style.display = 'none'; }" +
                                "if(document.getElementsByTagName('h4')[1]) { document.getElementsByTagName('h4')[1].style.display = 'none'; }" +
                                "})()");
                        break;
                    }
                    default: {
                        injectCSS("css/style_default.css");
                        break;
                    }
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                boolean ad;
                // The first request for a URL asks Adomain.isAd and stores the answer; repeats
                // reuse it, so a script requested by three pages is checked once.
                if (!loadedUrls.containsKey(url)) {
                    ad = Adomain.isAd(url);
                    loadedUrls.put(url, ad);
                } else {
                    ad = loadedUrls.get(url);
                }
                // The default from super lets the WebView load the resource normally.
                return ad ?
                        Adomain.createEmptyResource() :
                        super.shouldInterceptRequest(view, url);
            }

            @Override
            public void onReceivedError(final WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(activity, "Oh no! " + description, Toast.LENGTH_SHORT).show();
                // Replaces the failed page with an empty document after the toast.
                webSSH.loadData("", "text/html", null);
            }
        });

        // Downloads are handed to any app that handles a view intent for the URL; the WebView
        // itself saves nothing.
        webSSH.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        });
    }

    /**
     * Reads the whole asset, base64-encodes it and decodes it in the page with atob, so quotes or
     * newlines in the CSS cannot break the JavaScript string. The style element is appended to
     * head, and any exception, such as a missing asset, is caught here.
     */
    private void injectCSS(String cssUrl) {
        try {
            InputStream inputStream = getAssets().open(cssUrl);
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();
            String encoded = Base64.encodeToString(buffer, Base64.NO_WRAP);
            webSSH.loadUrl("javascript:(function() {"
                    + "var parent = document.getElementsByTagName('head').item(0);"
                    + "var style = document.createElement('style');"
                    + "style.type = 'text/css';"
                    + "style.innerHTML = window.atob('" + encoded + "');"
                    + "parent.appendChild(style)"
                    + "})()");
        } catch (Exception e) {
            //Something went wrong, the page stays unstyled
        }
    }

    public void screenShot() {

        // Without permission, a toast is shown and no request is made if Android says to show a
        // rationale. Otherwise permission is requested with code 1050, and the answer arrives in
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Toast.makeText(getBaseContext(), "Sorry, we need the Storage Permission to do that!", Toast.LENGTH_LONG).show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1050);
            }
        } else {
            onGrantedExportConfigToLocal();
        }
    }

    public Bitmap getBitmapOFRootView(View view) {
        // Captures the window's root view, including the action bar, not just the WebView; the
        // drawing cache stays enabled afterwards.
        View rootview = view.getRootView();
        rootview.setDrawingCacheEnabled(true);
        return rootview.getDrawingCache();
    }

    public void createImage(Bitmap bitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // JPEG quality 40 out of 100 keeps files small at some visible loss.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 40, bytes);

        File directory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/STM/Screenshots/");

        if (!directory.exists()) {
            directory.mkdirs();
        }

        // Files are named IMG_ plus a timestamp to the second, so two shots within the same second
        // write to the same file.
        String currentTime = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(Calendar.getInstance().getTime());
        String timestamp = "IMG_" + currentTime;

        File imageFile = new File(Environment.getExternalStorageDirectory() + "/STM/Screenshots/" +timestamp+ ".jpg");
        try {
            imageFile.createNewFile();
            FileOutputStream fo = new FileOutputStream(imageFile);
            try {
                fo.write(bytes.toByteArray());
            } finally {
                fo.close();
            }
            // The toast shows the full saved path.
            Toast.makeText(getBaseContext(), "Screenshot saved successfully!\n" + imageFile.getAbsolutePath(), Toast.LENGTH_LONG).show();

        } catch (Exception e) {
            Toast.makeText(getBaseContext(), "Failed to save Screenshot!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Called both when permission is already held and after it is granted.
     */
    private void onGrantedExportConfigToLocal() {
        mbitmap = getBitmapOFRootView(webSSH);
        createImage(mbitmap);
    }


    //Storage permission result for the screenshot request
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only answers the screenshot request code; the first result decides, since only one
        // permission is requested.
        if (requestCode == 1050) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onGrantedExportConfigToLocal();
            } else {
                Toast.makeText(getBaseContext(), "Sorry, we need the Storage Permission to do that!", Toast.LENGTH_LONG).show();
            }
        }
    }
}
