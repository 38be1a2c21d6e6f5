/*
 * Wraps a DrawablePickerItem's view in a frame: the background colour shows through the 4-pixel
 * padding around the image.
 */
package unnamed;

import android.content.Context;
import android.view.View;

/**
 * Drawable picker item framed in the colour of its kind: 3 skybox, 2 picture, 0 random.
 */
public final class ColoredPickerItem extends DrawablePickerItem {

  /**
   * Indexed by kind, so a kind outside 0 to 3 throws in getView. Kinds 0 and 1 share a colour.
   */
  private static final int[] frameColors = { 0xFF808080, 0xFF808080, 0xFF3C8C3C, 0xFF3C5AB4 };

  private final int kind;

  public ColoredPickerItem( int drawableResId, int kind ) {
    super( drawableResId );
    this.kind = kind;
  }

  @Override
  public View getView( Context context, View convertView ) {
    final View view = super.getView( context, convertView );
    view.setBackgroundColor( frameColors[this.kind] );
    view.setPadding( 4, 4, 4, 4 );
    return view;
  }

}
