package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * The pictures that ship for some packs and levels, as drawables named pack_&lt;id&gt; and
 * pack_&lt;id&gt;_level_&lt;level&gt;; null where none ships, so that the caller's default shows.
 */
public final class PackIllustrations {

  public static Drawable load(Context context, LevelPack pack) {
    return find(context, "pack_" + pack.id);
  }

  public static Drawable load(Context context, LevelPack pack, int level) {
    // Example: pack 15, level 2 looks up the drawable pack_15_level_2.
    return find(context, "pack_" + pack.id + "_level_" + level);
  }

  private static Drawable find(Context context, String name) {
    Resources res = context.getResources();
    int id = res.getIdentifier(name, "drawable", context.getPackageName());
    // getIdentifier gives 0 when no drawable of that name ships.
    return id != 0 ? res.getDrawable(id) : null;
  }
}
