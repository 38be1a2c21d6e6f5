package unnamed;

/**
 * Callbacks from TileBoard about selection, matches, swaps and hints.
 */
public interface BoardListener {
  void onTileDeselected(Tile2 tile);

  void onTileSelected(Tile2 tile);

  boolean onTileTapBlocked(Tile2 tile);

  void onShuffleState(boolean canUndo);

  void onPairMatched(Tile2 first, Tile2 second);

  void onTileMatched(Tile2 tile);

  void onTilesSwapped(Tile2 first, Tile2 second);

  void onTileMoved(Tile2 tile);

  boolean onHintsAvailable(boolean hasNewHint);

  void dismiss();
}
