/*
 * Click listener bound to one pack index. Any click passes the stored activity and index to
 * LevelPackSelectionActivity.returnPack, whichever view was clicked.
 */
package unnamed;

import android.view.View;

import com.ixredex.game.mahjong.LevelPackSelectionActivity;

public final class LevelPackClickListener implements View.OnClickListener {

  private LevelPackSelectionActivity activity;
  private int index;

  public LevelPackClickListener( LevelPackSelectionActivity activity, int index ) {
    this.activity = activity;
    this.index = index;
  }

  @Override
  public final void onClick( View unusedView ) {
    LevelPackSelectionActivity.returnPack( this.activity, this.index );
  }

}
