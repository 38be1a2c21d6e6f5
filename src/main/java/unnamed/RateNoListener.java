package unnamed;

import android.content.Context;
import android.view.View;

import com.ixredex.game.mahjong.GameActivity;

/**
 * "No, thanks" on the rating prompt: remembers the answer, so the prompt never comes again, then
 * closes the prompt through the activity's own click handler.
 */
public class RateNoListener implements View.OnClickListener {

  final GameActivity activity;
  private final View.OnClickListener next;

  public RateNoListener( GameActivity activity, View.OnClickListener next ) {
    this.activity = activity;
    this.next = next;
  }

  @Override
  public void onClick( View v ) {
    // commit writes before next runs, so the rated flag is stored by the time the prompt closes.
    activity.getSharedPreferences( activity.getPackageName() + "rating", Context.MODE_PRIVATE ).edit().putBoolean( "rated", true ).commit();
    next.onClick( v );
  }

}
