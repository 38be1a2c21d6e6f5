package unnamed;

import com.ixredex.game.mahjong.Application;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A pack of the catalogue: its levels (1-based), its store item and whether it has free levels.
 */
public final class LevelPack {
  /**
   * Catalogue id of the pack: getPack and the illustration names (pack_<id>) look packs up by it.
   */
  public final int id;
  public final String name;
  final int order;
  /** The SKU of the pack in the store; null when it can not be bought (yet). */
  public final String purchaseItem;
  private final boolean free;
  private final List<LevelState> levels = new ArrayList<>();

  LevelPack(JSONObject json) throws JSONException {
    id = json.getInt("id");
    name = json.getString("name");
    // A missing order reads as 0, and a missing free flag as false.
    order = json.optInt("order");
    // isNull is true for a missing key as well as for a JSON null, so either leaves the pack
    // without an item.
    purchaseItem = json.isNull("sku") ? null : json.getString("sku");
    free = json.optBoolean("free");
    JSONArray array = json.getJSONArray("levels");
    for (int i = 0; i < array.length(); i++) {
      LevelState level = new LevelState();
      level.layout = array.getJSONObject(i).getInt("layout");
      // A level is shown unless the catalogue says otherwise; locked reads as false when absent.
      level.shown = array.getJSONObject(i).optBoolean("shown", true);
      level.locked = array.getJSONObject(i).optBoolean("locked");
      levels.add(level);
    }
  }

  /** The pack has levels that can be played without its purchase. */
  public final boolean isFree() {
    return free;
  }

  /** The pack's own store item has been bought. */
  public final boolean isPurchased() {
    // The cast holds only while the context is the app-level Application with its billing manager.
    return purchaseItem != null && ((com.ixredex.app.Application) Application.getContext())
        .getBillingManager().getPurchaseCount(purchaseItem) > 0;
  }

  /** The purchases in the settings open the pack, as they do for Application.createCipher. */
  public final boolean isUnlockedBy(PurchaseIds settings) {
    return settings.isPurchased(this);
  }

  public final int getLevelCount() {
    return levels.size();
  }

  /** The state of a level (1-based), null for a level the pack does not have. */
  public final LevelState getLevel(int level) {
    // Example: with 12 levels, 1 maps to index 0 and 12 to index 11; 0 and 13 give null.
    return (level >= 1 && level <= levels.size()) ? levels.get(level - 1) : null;
  }
}
