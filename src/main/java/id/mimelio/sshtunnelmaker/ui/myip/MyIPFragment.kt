/*
 * Looks up the device's public IP address, ISP and location and shows them once the lookup
 * finishes. The lookup runs as a coroutine on the IO dispatcher, started in onViewCreated,
 * cancelled in onStop while it is still running, and started again in onStart if it was cancelled.
 * getMyIP makes three HTTP calls in sequence and stores the results in the text fields. It then
 * switches to the main thread to fill the views, hide the progress bar and show the result
 * container.
 */
package id.mimelio.sshtunnelmaker.ui.myip

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import id.mimelio.sshtunnelmaker.R
import app.util.HttpFetcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class MyIPFragment : Fragment() {

    /**
     * The first endpoint returns the bare IP text, and the other two return JSON objects.
     */
    private val urlMyIP = "http://bot.whatismyipaddress.com/"
    private val urlFreegeoip = "https://freegeoip.app/json/"
    private val urlIpApi = "http://ip-api.com/json/"

    /**
     * Every field starts as "-", so the screen shows a dash for any value that was never fetched.
     */
    private var myIP = "-"
    private var isp = "-"
    private var country = "-"
    private var region = "-"
    private var city = "-"
    private var timeZone = "-"

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_my_ip, container, false)
    }



    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // A lookup cancelled in onStop before it showed its result starts again.
        if (::getMyIPJob.isInitialized && getMyIPJob.isCancelled) {
            getMyIPJob = CoroutineScope(Dispatchers.IO).launch {
                getMyIP()
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // getMyIPJob is assigned in onViewCreated, which runs before the fragment can reach
        // onStop.
        if (getMyIPJob.isActive) {
            getMyIPJob.cancel()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        getMyIPJob = CoroutineScope(Dispatchers.IO).launch {
            getMyIP()
        }
    }

    suspend fun getMyIP() {
        val httpFetcher = HttpFetcher()
        try {
            val ipAddress: String = httpFetcher.makeServiceCall(urlMyIP)
            // The IP text is appended directly to the URL path, so the service reports on that
            // address.
            val freegeoipJson: String = httpFetcher.makeServiceCall("$urlFreegeoip$ipAddress")
            val freegeoipObj = JSONObject(freegeoipJson)
            // No address is passed here, so ip-api.com answers for the address the request comes
            // from.
            val ipApiJson: String = httpFetcher.makeServiceCall(urlIpApi)
            val ipApiObj = JSONObject(ipApiJson)
            // The fields are assigned only after all three responses have been parsed. A missing
            // JSON key throws partway through, and fields assigned before that keep their new
            // values.
            myIP = ipAddress
            isp = ipApiObj.getString("isp")
            country =
                "${freegeoipObj.getString("country_name")} (${freegeoipObj.getString("country_code")})"
            region =
                "${freegeoipObj.getString("region_name")} (${freegeoipObj.getString("region_code")})"
            city = freegeoipObj.getString("city")
            timeZone = freegeoipObj.getString("time_zone")

        } catch (e: Exception) {
            // Only myIP changes on failure, and the other fields keep their earlier values, which
            // are "-" on the first run.
            myIP = "(Failed to get IP Address!)"
        }
        // View changes must run on the main thread, and requireView throws if the fragment's view
        // no longer exists.
        withContext(Dispatchers.Main) {
            requireView().findViewById<TextView>(R.id.tvIP).text = myIP
            requireView().findViewById<TextView>(R.id.tvISP).text =
                "(${isp})"
            requireView().findViewById<TextView>(R.id.tvCountry).text =
                "$country"
            requireView().findViewById<TextView>(R.id.tvRegion).text =
                "$region"
            requireView().findViewById<TextView>(R.id.tvCity).text =
                "$city"
            requireView().findViewById<TextView>(R.id.tvTimezone).text =
                "$timeZone"

            requireView().findViewById<ProgressBar>(R.id.progressGetMyIP).visibility =
                View.GONE

            requireView().findViewById<LinearLayout>(R.id.containerMyIP).visibility =
                View.VISIBLE
        }
    }

    private lateinit var getMyIPJob: Job
}
