package unnamed;

import android.content.Context;
import android.view.View;

import com.ixredex.game.mahjong.GameActivity;

/**
 * "Rate now" on the rating prompt: opens the store page, remembers that the game was rated, then
 * closes the prompt through the activity's own click handler.
 */
public final class RateYesListener implements View.OnClickListener {

  private GameActivity activity;
  private View.OnClickListener next;

  public RateYesListener( GameActivity activity, View.OnClickListener next ) {
    this.activity = activity;
    this.next = next;
  }

  @Override
  public final void onClick( View v ) {
    activity.getSharedPreferences( activity.getPackageName() + "rating", Context.MODE_PRIVATE ).edit().putBoolean( "rated", true ).commit();
    activity.startActivity( ((com.ixredex.app.Application)activity.getApplication()).getStoreIntent( activity.getPackageName() ) );
    next.onClick( v );
  }

}
