package unnamed;

import android.content.Context;
import android.view.View;

/**
 * An entry of a picker gallery; it makes (or is) the view that the gallery shows for it.
 */
public interface PickerItem {
  /**
   * convertView is the view the gallery offers for reuse; the item may return it or a new one.
   */
  View getView(Context context, View convertView);
}
