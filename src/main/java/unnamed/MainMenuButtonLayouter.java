package unnamed;

import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.ixredex.game.mahjong.MainActivity;
import com.ixredex.game.mahjong.free.R;

/**
 * Menu button positioner
 *
 * Used as a runnable to position the menu buttons
 * around the center once the layout is measured
 *
 */
public final class MainMenuButtonLayouter implements Runnable {

  // attributes
  private MainActivity activity;
  private View container;

  // constructor
  public MainMenuButtonLayouter( MainActivity activity, View container ) {
    this.activity = activity;
    this.container = container;
  }

  @Override
  public final void run() {

    // Polls every 20 ms until both the bounds and the container width are known.
    if ( MainActivity.getBounds( this.activity ) == null || this.container.getWidth() <= 0 ) {

      // try again if bounds are not known or the view is not laid out yet
      this.container.postDelayed( this, 20L );
    } else {

      // bounds variables
      int left = MainActivity.getBounds( this.activity ).left;
      int top = MainActivity.getBounds( this.activity ).top;
      int right = MainActivity.getBounds( this.activity ).right;
      int bottom = MainActivity.getBounds( this.activity ).bottom;

      // measured variables for screen center and button distance
      int centerX = ( MainActivity.getBounds( this.activity ).left + MainActivity.getBounds( this.activity ).right ) / 2;
      // The centre is raised by the inset and, on phones, lowered by half the logo height.
      int centerY = ( MainActivity.getBounds( this.activity ).top + MainActivity.getBounds( this.activity ).bottom ) / 2 -
      MainActivity.getInset( this.activity, 10.0F ) + ( BaseActivity.isTablet( this.activity ) ? 0 : MainActivity.getViews( this.activity ).get( R.id.main_logo ).getHeight() / 2 );

      // The margin is two thirds of the space above the centre, less two thirds of the logo height
      // on phones. For example, 300 above the centre with a 90 logo gives 200 - 60 = 140.
      int margin = ( centerY - top << 1 ) / 3 - ( BaseActivity.isTablet( this.activity ) ? 0 : MainActivity.getViews( this.activity ).get( R.id.main_logo ).getHeight() << 1 ) / 3;

      View button = MainActivity.getViews( this.activity ).get( R.id.main_button_start );

      Log.d( "margins", centerX + ", " + centerY + ", " + MainActivity.getInset( this.activity, 10.0F ) + ", " + margin + ", " + MainActivity.getBounds( this.activity ) );

      // top margin of start button
      ( (FrameLayout.LayoutParams) button.getLayoutParams() ).topMargin = (centerY - top - margin - button.getHeight());

      button.setVisibility( View.VISIBLE );

      button = MainActivity.getViews( this.activity ).get( R.id.main_button_highscores );

      // margins of highscore button
      ( (FrameLayout.LayoutParams) button.getLayoutParams() ).leftMargin = ( centerX - left - margin - button.getWidth() );
      ( (FrameLayout.LayoutParams) button.getLayoutParams() ).topMargin = ( centerY - top - button.getHeight() / 2 );

      button.setVisibility( View.VISIBLE );

      button = MainActivity.getViews( this.activity ).get( R.id.main_button_more );

      // margins of more games button
      ( (FrameLayout.LayoutParams) button.getLayoutParams() ).rightMargin = ( right - centerX - margin - button.getWidth() );
      ( (FrameLayout.LayoutParams) button.getLayoutParams() ).topMargin = ( centerY - top - button.getHeight() / 2 );

      button.setVisibility( View.VISIBLE );

      button = MainActivity.getViews( this.activity ).get( R.id.main_button_options );

      // margins of main options button
      ( (FrameLayout.LayoutParams) button.getLayoutParams() ).bottomMargin = ( bottom - centerY - margin - button.getHeight() );

      button.setVisibility( View.VISIBLE );

      // The margins are changed in place, so a new layout pass is needed for them to apply.
      this.container.requestLayout();
      this.container.invalidate();
    }

  }

}
