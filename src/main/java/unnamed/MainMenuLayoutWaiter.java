/*
 * Waits until the main layout is at least as wide as it is tall, reposting itself until then. It
 * then either resets some submenus to the main one or runs the activity.
 */
package unnamed;

import com.ixredex.game.mahjong.MainActivity;
import com.ixredex.game.mahjong.MainActivity.Submenu;

public final class MainMenuLayoutWaiter implements Runnable {

  private MainActivity activity;

  public MainMenuLayoutWaiter( MainActivity activity ) {
    this.activity = activity;
  }

  @Override
  public final void run() {

    if ( MainActivity.getLayout( this.activity ).getWidth() < MainActivity.getLayout( this.activity ).getHeight() ) {
      MainActivity.getLayout( this.activity ).post( this );
    } else {
      // && binds tighter than ||, so the enabled check applies only to the more submenu.
      // Highscores and options always reset.
      if ( ( MainActivity.getSubmenu( this.activity ) == Submenu.HIGHSCORES ) ||
          ( MainActivity.getSubmenu( this.activity ) == Submenu.OPTIONS ) ||
          ( MainActivity.getSubmenu( this.activity ) == Submenu.MORE ) && !MainActivity.isMoreEnabled( this.activity ) )
        MainActivity.setSubmenu( this.activity, Submenu.MAIN );
      else
        this.activity.run();
    }

  }

}
