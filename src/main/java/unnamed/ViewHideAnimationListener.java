/*
 * Moves a view off the left edge when an animation ends, provided the view is both disabled and
 * not clickable. Start and repeat are ignored, and the activity argument is not kept.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;
import android.widget.AbsoluteLayout;

import com.ixredex.game.mahjong.MainActivity;

public final class ViewHideAnimationListener implements Animation.AnimationListener {

  private View view;

  public ViewHideAnimationListener( MainActivity activity, View view ) {
    this.view = view;
  }

  @Override
  public final void onAnimationStart( Animation unusedAnimation ) {

  }

  @Override
  public final void onAnimationRepeat( Animation unusedAnimation ) {

  }

  @Override
  public final void onAnimationEnd( Animation unusedAnimation ) {

    // Enabled or clickable views stay where they are. The cast below requires the view's layout
    // params to be AbsoluteLayout params.
    if ( !this.view.isEnabled() && !this.view.isClickable() ) {

      // move the view off-screen to the left, then invalidate
      ( (AbsoluteLayout.LayoutParams) this.view.getLayoutParams() ).x = (-this.view.getWidth());
      this.view.invalidate();
      this.view.requestLayout();
    }

  }

}
