package unnamed;

import com.ixredex.game.mahjong.GameActivity;

import android.view.View;

/**
 * "Rate now" on the rating prompt: opens the store page, remembers that the game was rated, then
 * closes the prompt through the activity's own click handler.
 */
public final class RateYesListener extends RateNoListener {

  public RateYesListener( GameActivity activity, View.OnClickListener next ) {
    super( activity, next );
  }

  @Override
  public final void onClick( View v ) {
    // The store page opens first; super then stores rated and closes the prompt through next.
    activity.startActivity( ((com.ixredex.app.Application)activity.getApplication()).getStoreIntent( activity.getPackageName() ) );
    super.onClick( v );
  }

}
