package unnamed;

import java.util.Comparator;

/**
 * Orders tiles by value, treating matching values as equal.
 */
final class TileFaceComparator implements Comparator {
  TileFaceComparator(TileBoard tileBoard) {
  }

  @Override public final int compare(Object o1, Object o2) {
    Tile t1 = (Tile) o1;
    Tile t2 = (Tile) o2;
    int v1 = t1.getFace();
    int v2 = t2.getFace();
    // Matching faces return 0 even when their numbers differ, so sorting treats them as one value.
    if (TileDeck.matchesTile(v1, v2)) {
      v1 = 0;
      v2 = 0;
    }
    return v1 - v2;
  }
}
