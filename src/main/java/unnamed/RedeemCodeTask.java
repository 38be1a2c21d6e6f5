/*
 * Redeems an activation code on a background thread. It sends a POST whose app identifier and code
 * travel in the query string, then joins the response lines. If the text contains "ok", it marks
 * the activity as activated and posts RedeemSuccessTask to the UI thread. Any other response, and
 * any network failure, ends silently with no state change.
 */
package unnamed;

import android.util.Log;

import com.ixredex.widget.ComputerBildActivate;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public final class RedeemCodeTask implements Runnable {
    final ComputerBildActivate activity;
    private String code;

    public RedeemCodeTask(ComputerBildActivate activity, String code) {
        this.activity = activity;
        this.code = code;
    }

    @Override
    public final void run() {
        try {
            String urlStr = "http://activation.example/api/redeem?os=android&app_identifier="
                    + ComputerBildActivate.getAppIdentifier(this.activity)
                    + "&code=" + (this.code == null ? null : URLEncoder.encode(this.code, "UTF-8"));
             URL url = new URL(urlStr);
             HttpURLConnection con = (HttpURLConnection) url.openConnection();
             con.setRequestMethod("POST");

             Log.d("cbact", "Response Code : " + con.getResponseCode());
             BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
             String inputLine;
             StringBuffer response = new StringBuffer();

             while ((inputLine = in.readLine()) != null) {
                 response.append(inputLine);
             }

             in.close();
             // Matched as a substring anywhere in the joined body, e.g. {"status":"ok"} passes.
             if (response.toString().contains("ok")) {
                 ComputerBildActivate.markActivated(this.activity, true);
                 this.activity.runOnUiThread(new RedeemSuccessTask(this));
            }
        } catch (MalformedURLException e) {
        } catch (IOException e) {
        }
    }
}
