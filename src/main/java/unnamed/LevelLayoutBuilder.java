/*
 * Mutable holder of level settings; build copies its field values into a new LevelLayout, so later
 * assignments to builder fields leave that layout unchanged.
 */
package unnamed;

import java.util.Map;

public final class LevelLayoutBuilder {
  public String dataName;
  public int introTextId;
  public int epilogueTextId;
  public int mapImageId;
  public int finishImageId;
  int size;
  public boolean unlocked;
  int packId;
  public Map<Integer, Integer> overrides;
  public int[] choices;

  public LevelLayoutBuilder(int packId, int size) {
    this.packId = packId;
    this.size = 12;
  }

  public final LevelLayout build() {
      return new LevelLayout(this);
  }
}
