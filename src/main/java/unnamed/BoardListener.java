/*
 * Callbacks a board sends on selection, matches, swaps, moves, clearing, and undo or hint changes.
 */
package unnamed;

public interface BoardListener {
  void onTileDeselected(Tile tile);

  void onTileSelected(Tile tile);

  boolean onTileTapBlocked(Tile tile);

  void onUndoAvailable(boolean canUndo);

  void onPairMatched(Tile first, Tile second);

  void onTileMatched(Tile tile);

  void onTilesSwapped(Tile first, Tile second);

  void onTileMoved(Tile tile);

  boolean onHintsAvailable(boolean hasNewHint);

  void onBoardCleared();
}
