package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Shows a list of picker items in a gallery, one view per item, made by the item itself.
 */
public final class GalleryAdapter extends BaseAdapter {
  private final Context context;
  /**
   * The list is kept as given, not copied, so changes to it show after notifyDataSetChanged.
   */
  private final List<PickerItem> items;

  public GalleryAdapter(Context context, List<PickerItem> items) {
    this.context = context;
    this.items = items;
  }

  @Override
  public final int getCount() {
    return items.size();
  }

  @Override
  public final Object getItem(int position) {
    return items.get(position);
  }

  @Override
  public final long getItemId(int position) {
    return position;
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent) {
    // The item decides whether convertView is reused.
    return items.get(position).getView(context, convertView);
  }
}
