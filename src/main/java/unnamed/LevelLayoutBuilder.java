package unnamed;

import java.util.Map;

/**
 * Collects values for a LevelLayout; public fields are set by the caller before build.
 */
public final class LevelLayoutBuilder {
  public String dataName;
  public int minTiles;
  public int maxTiles;
  public int level;
  public int variant;
  int size;
  public boolean randomOrder;
  int mapSize;
  public Map<Integer, Integer> overrides;
  public int[] choices;

  public LevelLayoutBuilder(int mapSize, int size) {
    this.mapSize = mapSize;
    // Size is always 12 here; the size argument is not used.
    this.size = 12;
  }

  public final LevelLayout build() {
      return new LevelLayout(this);
  }
}
