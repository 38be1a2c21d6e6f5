/*
 * Base for screens drawn over a shared backdrop. When usesOverlay holds, setContentView wraps the
 * layout in an absolute frame that holds the background, a navigation image, a logo on tablets,
 * the content at MainActivity's shared position, and an empty view with the lock id on top. A
 * touch-down inside the navigation image's shrunken bounds finishes the activity before any child
 * sees the event.
 */
package unnamed;

import android.graphics.Rect;
import android.support.annotation.LayoutRes;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.ixredex.game.mahjong.MainActivity;
import com.ixredex.game.mahjong.MapActivity;
import com.ixredex.game.mahjong.free.R;

public abstract class OverlayActivity extends BaseActivity {

  /**
   * Computed on the first touch and then kept, so later moves of the navigation view are not
   * reflected.
   */
  private Rect hitRect;
  private View naviView;

  protected OverlayActivity() {
  }

  public BaseActivity getActivity() {
    return this;
  }

  public int getContentHeight() {
    return MainActivity.currentParams.height;
  }

  @Override public void setContentView(@LayoutRes int layoutResID) {
    //noinspection ConstantConditions
    View view = getLayoutInflater().inflate(layoutResID, null);
    setContentView(view);
  }

  @SuppressWarnings("ConstantConditions") @Override public void setContentView(View layout) {
    if (usesOverlay()) {
      AbsoluteLayout frame = new AbsoluteLayout(this);
      ImageView imageView = new ImageView(this);
      imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
      imageView.setImageDrawable(MainActivity.BACKGROUND);
      // Without shared params an element gets zero-size params at the origin and takes no space.
      final AbsoluteLayout.LayoutParams bgParams = MainActivity.backgroundParams != null ?
          MainActivity.backgroundParams : new AbsoluteLayout.LayoutParams(0, 0, 0, 0);
      frame.addView(imageView, bgParams);
      imageView = new ImageView(this);
      imageView.setImageDrawable(ImageLoader.loadDrawable(this, R.drawable.navi));
      final AbsoluteLayout.LayoutParams plParams = MainActivity.planchetteParams != null ?
          MainActivity.planchetteParams : new AbsoluteLayout.LayoutParams(0, 0, 0, 0);
      frame.addView(imageView, plParams);
      naviView = imageView;
      if (BaseActivity.isTablet(this)) {
        ImageView imageViewLogo = new ImageView(this);
        imageViewLogo.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageViewLogo.setImageResource(R.drawable.logo);
        final ViewGroup.LayoutParams logoParams = MainActivity.logoParams != null ?
            MainActivity.logoParams : new AbsoluteLayout.LayoutParams(0, 0, 0, 0);
        frame.addView(imageViewLogo, logoParams);
      }
      AbsoluteLayout.LayoutParams lp = MainActivity.currentParams;
      // Without shared params the content fills the whole display.
      if (lp == null) {
        lp = new AbsoluteLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels,
            getResources().getDisplayMetrics().heightPixels, 0, 0);
      }
      // The map screen keeps its position but extends to the bottom of the display; for example, y
      // 100 on a 1920-pixel display gives height 1820.
      if (this instanceof MapActivity) {
        lp = new AbsoluteLayout.LayoutParams(lp.width,
            getResources().getDisplayMetrics().heightPixels - lp.y, lp.x, lp.y);
      }
      frame.addView(layout, lp);
      // Added last, so it sits above the content.
      ImageView lockView = new ImageView(this);
      lockView.setId(R.id.lock);
      frame.addView(lockView);
      layout = frame;
    }
    super.setContentView(layout);
  }

  @Override public boolean dispatchTouchEvent(MotionEvent ev) {
    if (naviView != null) {
      if (hitRect == null) {
        hitRect = new Rect();
        naviView.getHitRect(hitRect);
        // Each side shrinks by a quarter of the height, so a 200-pixel-tall image keeps a
        // 100-pixel-tall hit area and its width loses 100 pixels too.
        int oversize = hitRect.height() / 4;
        hitRect.inset(oversize, oversize);
      }
      // Only down events are checked; returning true consumes the event.
      if (ev.getAction() == MotionEvent.ACTION_DOWN) {
        if (hitRect.contains(Math.round(ev.getX()), Math.round(ev.getY()))) {
          finish();
          return true;
        }
      }
    }
    return super.dispatchTouchEvent(ev);
  }
}
