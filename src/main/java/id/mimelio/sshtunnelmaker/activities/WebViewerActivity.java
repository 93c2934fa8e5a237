/*
 * Shows a provider's web page in a WebView, using the id, name and URL passed as the intent extras
 * EXT_ID, EXT_NAME and EXT_URL. Each visit is logged to Firebase Analytics with the provider name.
 * The WebViewClient answers requests flagged by Adomain.isAd with an empty resource, caching each
 * URL's verdict. After every page load it injects an asset stylesheet chosen by provider name,
 * with a default fallback. The menu can close the screen, save a JPEG screenshot of the window to
 * external storage once write permission is granted, or start an email report of a broken page.
 */
package id.mimelio.sshtunnelmaker.activities;

import android.Manifest;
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

    FirebaseAnalytics firebaseAnalytics;

    /**
     * Holds the latest screenshot, taken from the root view's drawing cache.
     */
    Bitmap mbitmap;
    AnimatedProgressBar progressBar;
    WebView webSSH;
    /**
     * sshProviderName drives the toolbar title, the analytics event, the report text and the
     * stylesheet choice.
     */
    String sshProviderId, sshProviderName, sshProviderUrl;
    /**
     * Lets the anonymous WebView clients reach the activity without a qualified this.
     */
    final Activity activity = this;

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

        setWebView();
        // setWebView runs first, so JavaScript, request filtering and CSS injection are in place
        // before the first page loads.
        webSSH.loadUrl(sshProviderUrl);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView history first. Only when there is no earlier page does it fall
        // through to the default handling, which leaves the screen.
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
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_web_screenshot:
                screenShot();
                return true;
            case R.id.action_web_report_broken_page:

                ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(this);
                // The rfc822 type steers the chooser toward email apps, and the body names the
                // provider so the report identifies the page.
                builder.setType("message/rfc822");
                builder.addEmailTo("feedback@mail.example");
                builder.setSubject("Report Broken Page");
                builder.setText("SSH Provider: "+sshProviderName);
                builder.setChooserTitle("Choose App to send email");
                builder.startChooser();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void setWebView(){
        // JavaScript is required because both the stylesheet injection and the element-hiding
        // script run as javascript: URLs.
        webSSH.getSettings().setJavaScriptEnabled(true);
        webSSH.getSettings().setSupportZoom(true);


        webSSH.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                //Make the activity progress bar show the progress
                activity.setProgress(newProgress * 1000);

                // The bar is hidden once progress reaches 100, and onPageStarted shows it again
                // for the next page.
                progressBar.setProgress(newProgress);
                if(newProgress == 100)
                    progressBar.setVisibility(View.GONE);
            }
        });

        webSSH.setWebViewClient(new WebViewClient(){
            // Caches each URL's ad verdict for this client. A concurrent map is used because
            // WebView calls shouldInterceptRequest off the UI thread.
            private Map<String, Boolean> loadedUrls = new ConcurrentHashMap<>();

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Use neutral css where is not available
                int choosen = -1;
                // Maps the provider name to an index. A name not listed leaves -1, which selects
                // the default stylesheet below.
                switch (sshProviderName){
                    case "SSHServers":{choosen = 0;break;}
                    case "MyTunneling":{choosen = 1;break;}
                    case "SSHUDP":{choosen = 2;break;}
                    case "SkySSH":{choosen = 3;break;}
                    case "FreeVPN":{choosen = 4;break;}

                }

                switch (choosen){
                    case 0: // SSHServers
                        injectCSS("css/style_sshservers.css");
                        webSSH.loadUrl("javascript:(function() {})()");
                        break;
                    case 1 : // MyTunneling
                        injectCSS("css/style_mytunneling.css");
                        break;
                    case 2 : // SSHUDP
                        injectCSS("css/style_sshudp.css");
                        break;
                    case 3 : // SkySSH
                        injectCSS("css/style_skyssh.css");
                        break;
                    case 4 : // FreeVPN
                        injectCSS("css/style_freevpn.css");
                        // For this provider the script also hides the second h1 and the first two
                        // h4 elements, each only if it exists.
                        webSSH.loadUrl("javascript:(function() {" +
                                "if(document.getElementsByTagName('h1')[1]) { document.getElementsByTagName('h1')[1].style.display = 'none'; }" +
                                "if(document.getElementsByTagName('h4')[0]) { document.getElementsByTagName('h4')[0].style.display = 'none'; }" +
                                "if(document.getElementsByTagName('h4')[1]) { document.getElementsByTagName('h4')[1].style.display = 'none'; }" +
                                "})()");
                        break;
                    default: // Neutral style
                        injectCSS("css/style_default.css");
                        break;
                }

            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Check if the url is loaded before, get from memory or check from adomain
                boolean hostCheck;
                // Adomain.isAd is consulted only on a URL's first request. Later requests for the
                // same URL reuse the stored answer.
                if(!loadedUrls.containsKey(url)) {
                    hostCheck = Adomain.isAd(url);
                    loadedUrls.put(url, hostCheck);
                }
                else {
                    hostCheck = loadedUrls.get(url);
                }

                // Flagged URLs get the empty resource. Anything else goes to the default handling,
                // which returns null so the WebView loads it normally.
                return hostCheck ? Adomain.createEmptyResource() : super.shouldInterceptRequest(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Shows the error description, then replaces the content with an empty HTML page.
                Toast.makeText(activity, "Oh no! " + description, Toast.LENGTH_SHORT).show();
                webSSH.loadData("","text/html", null);
            }
        });

        // Downloads are not saved here; the URL is handed to whatever app handles ACTION_VIEW for
        // it.
        webSSH.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        });
    }

    /**
     * Reads the asset fully into memory and encodes it as Base64 without line breaks so it fits
     * inside one single-quoted JavaScript string. The page decodes it with atob into a new style
     * element appended to head. Any failure, such as a missing asset, is ignored and the page
     * keeps its own styling.
     */
    private void injectCSS(String file) {
        try {
            InputStream inputStream = getAssets().open(file);
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();
            String encoded = Base64.encodeToString(buffer, Base64.NO_WRAP);
            webSSH.loadUrl("javascript:(function() {" +
                    "var parent = document.getElementsByTagName('head').item(0);" +
                    "var style = document.createElement('style');" +
                    "style.type = 'text/css';" +
                    "style.innerHTML = window.atob('" + encoded + "');" +
                    "parent.appendChild(style)" +
                    "})()");
        } catch (Exception ignored) {
        }
    }

    public void screenShot() {
        /* Before go ahead , we should check whether we got the permission
           If Permission Granted - take the screenshot and store it in the phone
           else go ahead and get the permission
        */

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            // When the system suggests a rationale, only a toast is shown and no request is made.
            // The next tap runs this check again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Toast.makeText(getBaseContext(), "Sorry, we need the Storage Permission to do that!", Toast.LENGTH_LONG).show();

            } else {
                // Request code 1050 is matched in onRequestPermissionsResult, which takes the
                // screenshot once permission is granted.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1050);
            }
        } else {
            // If permission has already granted, call the export the screenshot func;
            onGrantedExportConfigToLocal();
        }

    }

    /**
     * Uses the root view, so the capture covers the whole window including the action bar, not
     * just the WebView.
     */
    public Bitmap getBitmapOFRootView(View view) {
        View screenView = view.getRootView();
        screenView.setDrawingCacheEnabled(true);
        return screenView.getDrawingCache();
    }

    /**
     * Compresses to JPEG at quality 40 in memory first. The file goes under STM/Screenshots on
     * external storage and is named IMG_ followed by the current local time in yyyyMMdd_HHmmss
     * form.
     */
    public void createImage(Bitmap bitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        //Compress the taken picture in to the ByteArrayOutputStream
        bitmap.compress(Bitmap.CompressFormat.JPEG, 40, bytes);
        //Create a new folder in SDCARD
        File sd = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/STM/Screenshots/");
        // mkdirs also creates any missing parent folders, such as STM.
        if (!sd.exists()) {
            sd.mkdirs();
        }
        //image name
        String imagename = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(Calendar.getInstance().getTime());
        //Create a new file in SDCARD Folder
        File imageFile = new File(Environment.getExternalStorageDirectory() + "/STM/Screenshots/" + imagename + ".jpg");
        try {
            //write the bytes in file
            imageFile.createNewFile();
            FileOutputStream fos = new FileOutputStream(imageFile);
            try {
                fos.write(bytes.toByteArray());
            } finally {
                fos.close();
            }
            // The toast includes the absolute path so the user can find the file.
            Toast.makeText(getBaseContext(), "Screenshot saved successfully!\n" + imageFile.getAbsolutePath(), Toast.LENGTH_LONG).show();
        } catch (Exception ignored) {
            Toast.makeText(getBaseContext(), "Failed to save Screenshot!", Toast.LENGTH_LONG).show();
        }
    }

    private void onGrantedExportConfigToLocal() {
        // If Permission granted , its gonna take the screenshot for the web content and call the create image function.
        mbitmap = getBitmapOFRootView(webSSH);
        createImage(mbitmap);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        //If permission has granted call the function (on granted to export config file to local)
        //If Permission Denied trown the toast (show message)
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1050:
                // An empty result array, which the platform returns when the request is
                // interrupted, is treated as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onGrantedExportConfigToLocal();
                } else {
                    Toast.makeText(getBaseContext(), "Sorry, we need the Storage Permission to do that!", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

}
