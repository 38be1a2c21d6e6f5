package unnamed;

import com.ixredex.game.mahjong.GameActivity;

import android.view.View;

/**
 * Closing the rating prompt: remembers it as answered, like "No, thanks" (only "Later" asks again),
 * then closes the prompt through the activity's own click handler.
 */
public final class RateCloseListener extends RateNoListener {

  /**
   * Adds nothing to RateNoListener: closing stores the answer exactly as No does.
   */
  public RateCloseListener( GameActivity activity, View.OnClickListener next ) {
    super( activity, next );
  }

}
