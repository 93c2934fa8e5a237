/*
 * Looks up the device's public IP address and its location details and shows them on screen.
 * onCreateView binds the text views and starts a GetMyIP task. The task shows the progress bar and
 * makes two HTTP calls off the main thread. It stores the parsed values in the fragment's string
 * fields and copies them into the views when it finishes. onStop cancels the task; a new lookup
 * starts only when the view is created again.
 */
package id.mimelio.sshtunnelmaker.ui.main.myip;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import id.mimelio.sshtunnelmaker.R;
import id.mimelio.sshtunnelmaker.utils.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class MyIPFragment extends Fragment {
    /**
     * The first URL returns the IP as plain text; the second is a JSON endpoint, and the IP is
     * appended to it as a path segment.
     */
    private String urlMyIP = "http://bot.whatismyipaddress.com/",
            urlMyIPDetails = "https://freegeoip.app/json/";
    private GetMyIP getMyIPTask;
    private ProgressBar progressBar;
    private LinearLayout containerMyIP;
    private TextView tvIP, tvCountry, tvRegion, tvCity, tvTimezone;
    /**
     * Each value starts as a dash, which is what the views show if the details request returns
     * null.
     */
    private String ip = "-", country = "-", region = "-", city = "-",
            timezone = "-";

    public MyIPFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_ip, container, false);

        // Initialize widgets
        progressBar = view.findViewById(R.id.progress_webview_speedtest);
        containerMyIP = view.findViewById(R.id.container_myip);
        tvIP = view.findViewById(R.id.tv_ip);
        tvCountry = view.findViewById(R.id.tv_country);
        tvRegion = view.findViewById(R.id.tv_region);
        tvCity = view.findViewById(R.id.tv_city);
        tvTimezone = view.findViewById(R.id.tv_timezone);

        // Get user's IP Address
        getMyIPTask = new GetMyIP();
        getMyIPTask.execute();

        return view;
    }

    @Override
    public void onStop() {
        super.onStop();

        getMyIPTask.cancel(true);
    }

    private class GetMyIP extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Show progress bar
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            HttpHandler httpHandler = new HttpHandler();

            String myIP = httpHandler.makeServiceCall(urlMyIP);
            // The address from the first call is appended to the details URL, so the details
            // describe that same address.
            String details = httpHandler.makeServiceCall(urlMyIPDetails + myIP);

            if(details != null) {
                try {
                    // The fields are written in order, with ip first. If, for example, city is
                    // missing, country and region keep their new values while ip is overwritten
                    // with the failure message.
                    JSONObject jsonObject = new JSONObject(details);
                    ip = myIP;
                    country  = jsonObject.getString("country_name") + " (" +
                            jsonObject.getString("country_code") + ")";
                    region = jsonObject.getString("region_name") + " (" +
                            jsonObject.getString("region_code") + ")";
                    city = jsonObject.getString("city");
                    timezone = jsonObject.getString("time_zone");
                } catch (JSONException e) {
                    ip = "(Failed to get IP Address!)";
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Values reach the views only when the task was not cancelled; the progress bar and
            // the content container are toggled either way.
            if(!isCancelled()) {
                tvIP.setText(ip);
                tvCountry.setText(country);
                tvRegion.setText(region);
                tvCity.setText(city);
                tvTimezone.setText(timezone);
            }

            // Hide progress bar
            progressBar.setVisibility(View.GONE);

            // Show layout's content
            containerMyIP.setVisibility(View.VISIBLE);
        }
    }
}
