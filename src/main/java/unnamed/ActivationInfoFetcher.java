/*
 * Fetches this app's activation settings on a background thread and hands them to the activation
 * screen. It sends a GET request with the activity's app identifier and joins the response lines.
 * It parses the text with Gson into an ActivationConfig, stores it on the activity, then posts
 * ActivationInfoUpdater to the UI thread. A network or parse failure is only logged, so nothing is
 * stored and the UI is not touched.
 */
package unnamed;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ixredex.widget.ComputerBildActivate;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public final class ActivationInfoFetcher implements Runnable {
    /**
     * Package-visible so ActivationInfoUpdater can reach the activity through this fetcher.
     */
    final ComputerBildActivate activity;

    public ActivationInfoFetcher(ComputerBildActivate activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        try {
            String urlStr = "http://activation.example/api/info?os=android&app_identifier="
                    + ComputerBildActivate.getAppIdentifier(this.activity);
            Log.d("cbact", urlStr);

            URL url = new URL(urlStr);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("GET");

            // Reading the response code sends the request; for a status of 400 or above,
            // getInputStream below throws an IOException that the catch logs.
            Log.d("cbact", "Response Code : " + con.getResponseCode());
            BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
            String inputLine;
            StringBuffer response = new StringBuffer();

            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }

            in.close();
            ComputerBildActivate.setActivationConfig(this.activity, new Gson().fromJson(response.toString(), ActivationConfig.class));
            this.activity.runOnUiThread(new ActivationInfoUpdater(this));
            return;
        } catch (MalformedURLException e) {
            Log.e("cbact", e.getMessage());
        } catch (IOException e) {
            Log.e("cbact", e.getMessage());
        } catch (JsonSyntaxException e) {
            Log.e("cbact", e.getMessage());
        }
    }
}
