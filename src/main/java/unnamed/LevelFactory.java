package unnamed;

import android.content.Context;

import com.ixredex.game.mahjong.MainActivity;

/**
 * Gives the board of a level: the layout (a 3400-character '0'/'1' string, see TileBoard) that
 * the catalogue names for it, from the asset levels.txt, one layout per line.
 */
public final class LevelFactory {
  private final PackCatalog catalog;
  private String[] layouts;

  /** Whether a level may be played is checked by the caller, so the settings are not kept. */
  public LevelFactory(PackCatalog catalog, PurchaseIds settings) {
    this.catalog = catalog;
  }

  /** Reads the layouts while the menu starts, so the first game does not wait for them. */
  public final void bind(MainActivity activity) {
    // Fills the same cache that create uses.
    load(activity);
  }

  public final String create(Context context, int pack, int level) {
    load(context);
    // A pack and level index into the catalogue, whose layout field is the line number in
    // levels.txt, counted from 0.
    return layouts[catalog.getPack(pack).getLevel(level).layout];
  }

  private void load(Context context) {
    if (layouts == null) {
      // Loaded once and kept. split() drops trailing empty lines, but with CRLF line ends every
      // layout would keep its '\r'.
      layouts = ImageLoader.loadText(context, "levels.txt").split("\n");
    }
  }
}
