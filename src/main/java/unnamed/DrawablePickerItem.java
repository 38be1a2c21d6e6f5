package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

/**
 * Picker item that shows one drawable. The view keeps null layout params, as Gallery requires.
 */
public class DrawablePickerItem implements PickerItem {

  private final int drawableResId;

  public DrawablePickerItem( int drawableResId ) {
    this.drawableResId = drawableResId;
  }

  @Override
  public View getView( Context context, View convertView ) {
    // convertView is ignored: a new view is made every time, with no layout params set.
    final ImageView view = new ImageView( context );
    view.setImageResource( this.drawableResId );
    return view;
  }

}
