/*
 * Makes a blocking request to a web service for this package, reads the JSON "description" field,
 * and posts an activity launch carrying it as the "desc" extra to the main handler through
 * InfoStarter. Any network or parsing failure is ignored, and then nothing is launched.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.ixredex.game.mahjong.ComputerBildActivity;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public final class InfoFetcher implements Runnable {
  final Context context;

  public InfoFetcher(Context context) {
    this.context = context;
  }

  @Override public final void run() {
    try {
      HttpURLConnection connection = (HttpURLConnection)
          new URL(String.format("https://info.example/api/info?os=android&app_identifier=%s",
              context.getPackageName())).openConnection();
      connection.addRequestProperty("Accept", "application/json");
      Intent intent = new Intent(context, ComputerBildActivity.class);
      String description = new JSONObject(new String(ViewUtils.readFully(connection.getInputStream())))
          .getString("description");
      intent.putExtra("desc", description);
      ViewUtils.mainHandler.post(new InfoStarter(this, intent));
    } catch (Exception ignore) {
    }
  }
}
