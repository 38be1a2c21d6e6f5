/*
 * Text event listener for a game. Text events replace the turns view's text. The plain event
 * pauses the game clock before finishing the game as time up.
 */
package unnamed;

import com.ixredex.game.mahjong.GameActivity;
import com.ixredex.game.mahjong.GameActivity.GameEnd;

public final class TimeUpHandler implements TextEventListener {

  private GameActivity activity;

  public TimeUpHandler( GameActivity activity ) {
    this.activity = activity;
  }

  @Override
  public final void onTextEvent( CharSequence text ) {
    GameActivity.getTurnsView( this.activity ).setText( text );
  }

  @Override
  public final void onEvent() {
    GameActivity.getPauseClock( this.activity ).pause();
    GameActivity.finishGame( this.activity, GameEnd.TIME_UP );
  }

}
