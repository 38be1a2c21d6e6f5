package unnamed;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Stack;

/**
 * Board of tiles on a fixed grid; tiles sit two cells wide and two tall, so neighbours are found
 * at offsets of 1 and 2.
 */
public class TileBoard implements Iterable<Tile> {
  private static final String TAG = TileBoard.class.getSimpleName();
  public int width = 0;
  public int height = 0;
  private int layers = 0; // Number of layers
  private List<Tile> allTiles = new ArrayList<>();
  private List<Tile> freeTiles = new ArrayList<>(); // Free tiles that can be matched
  public List<Tile> hints = new ArrayList<>(); // Hints to show when needed
  public List<Tile> remainingTiles = new ArrayList<>(); // Tiles left to be matched
  public List<Tile> selectedPairs = new ArrayList<>(); // Tiles matched in the last move
  Tile selectedTile = null;
  public int moveCount = 0;
  public BoardListener listener = null;

  private void loadLayout(BoardDataReader boardDataReader) throws IOException {
    Log.d(TAG, boardDataReader.toString());
    // Fixed grid of 34 by 20 cells over 5 layers, so the data must hold 34*20*5 = 3400 characters.
    width = 15 * 2 + 4;
    height = 9 * 2 + 2;
    layers = 5;

    // Parse the board given the layout file.
    int i = 0;
    for (int z = 0; z < layers; z++) {
      for (int y = 0; y < height; y++) {
        int x = 0;
        while (x < width) {
          switch (boardDataReader.charAt(i++)) {
          case '1':
            // A tile covers x+1 and y+1, so it may not start on the last column or row.
            if (x == width - 1 || y == height - 1) {
              throw new AssertionError(); // cannot have these
            }

            // Add tiles to the board
            remainingTiles.add(new BoardTile(this, x, y, z));
            break;

          case '0':
            break;

          default:
            // Only '0' and '1' are accepted; any other character stops loading.
            throw new AssertionError(); // bad symbols
          }
          x++;
        }
      }
    }

    // Add all the tiles that we found to the master list, so that we can always find them.
    allTiles.addAll(remainingTiles);

    // Assign initial random values
    assignShuffledValues();
  }

  public TileBoard(String data) {
    if (data == null) {
      throw new AssertionError();
    }

    try {
      loadLayout(new StringBoardReader(this, data));
    } catch (IOException ignore) {
    }
  }

  /**
   * Load up the game state from a stream.
   */
  public final boolean restoreState(InputStream is) throws IOException {
    // Rebuild our layout using the saved memento.
    remainingTiles.clear();
    remainingTiles.addAll(allTiles);
    selectedPairs.clear();
    selectedTile = null;
    moveCount = 0;

    int tileId;

    for (int i = 0; i < allTiles.size(); i++) {
      // Values are single bytes, so tile values and indices must stay below 255 for the 0xFF
      // markers to work.
      tileId = is.read();
      ((BoardTile) allTiles.get(i)).face = tileId;
    }

    while ((tileId = is.read()) != 0xFF) {
      // An early end of stream returns -1, which allTiles.get rejects.
      remainingTiles.remove(allTiles.get(tileId));
    }

    while ((tileId = is.read()) != 0xFF) {
      remainingTiles.remove(allTiles.get(tileId));
      selectedPairs.add(allTiles.get(tileId));
    }

    updateFreeTiles();

    return true;
  }

  /**
   * Save the current game state to a stream.
   */
  public final void saveState(OutputStream os) throws IOException {
    int i;
    for (i = 0; i < allTiles.size(); i++) {
      os.write(allTiles.get(i).getFace());
    }
    for (i = 0; i < allTiles.size(); i++) {
      Tile tile = allTiles.get(i);
      if (!remainingTiles.contains(tile) && !selectedPairs.contains(tile)) {
        os.write(i);
      }
    }
    os.write(0xFF);
    for (i = 0; i < selectedPairs.size(); i++) {
      os.write(allTiles.indexOf(selectedPairs.get(i)));
    }
    os.write(0xFF);
  }

  @Override public Iterator<Tile> iterator() {
    return allTiles.iterator();
  }

  private boolean hasNoRemainingTiles() {
    return remainingTiles.isEmpty();
  }

  public final boolean isStuck() {
    // An empty board is never stuck even with no hints.
    return !hasNoRemainingTiles() && hints.isEmpty();
  }

  private void updateHints() {
    hints.clear();
    // Each matching pair lands in hints as two neighbours; shuffling in groups of 2 keeps pairs
    // together, and getHintCount halves the size.
    for (int i1 = freeTiles.size() - 1; i1 > 0; i1--) {
      Tile solution1 = freeTiles.get(i1);
      // Only compare with lower indices to avoid duplicates.
      for (int i2 = i1 - 1; i2 >= 0; i2--) {
        Tile solution2 = freeTiles.get(i2);
        if (solution1.sameAs(solution2)) {
          hints.add(solution1);
          hints.add(solution2);
        }
      }
    }
    ViewUtils.shuffleList(hints, 2);
  }

  private void assignShuffledValues() {
    final TileDeck deck = new TileDeck();
    for (int i = 0; i < allTiles.size(); i++) {
      final BoardTile tile = (BoardTile) allTiles.get(i);
      // More tiles than the deck holds ends layout with NoSuchElementException.
      if (deck.tileCursor == deck.tiles.length) {
        throw new NoSuchElementException();
      }
      tile.face = deck.tiles[deck.tileCursor++];
    }
    updateFreeTiles();
    shuffleFreeTiles();
  }

  /**
   * Check to see if a tile exists at the given position within the board.
   */
  final boolean hasTileAt(int x, int y, int z) {
    // Compares against the tile's stored x, y and z, so only remaining tiles block.
    for (int i = remainingTiles.size() - 1; i >= 0; i--) {
      Tile tile = remainingTiles.get(i);
      if ((tile.getX() == x)
          && (tile.getY() == y)
          && (tile.getZ() == z)) {
        return true;
      }
    }
    return false;
  }

  public final boolean selectTile(Tile newSelection) {
    boolean willShuffle = false;
    if (newSelection == null) { // Tap on the empty area
      return false;
    }

    if (newSelection.isBlocked()) { // Cannot select a blocked tile
      if (listener != null) {
        listener.onTileTapBlocked(newSelection);
      }
      return false;
    }

    // A second tap on the selected tile deselects it and the method returns false.
    if (newSelection.isSelected()) { // Is tapping the tile already selected?
      // a repeated tap deselects the tile
      deselectTile();
    } else if (selectedTile == null) { // Nothing selected yet
      selectedTile = newSelection;
      if (listener != null) {
        listener.onTileSelected(selectedTile);
      }
      return true;
    } else if (selectedTile.sameAs(newSelection)) { // Are the tiles the "same?"
      Tile previousSelection = selectedTile;
      // Only the first match after an empty undo state reports a change in shuffle state.
      if (!hasSelectedPair()) {
        willShuffle = true;
      }
      deselectTile();
      // Remove them from the board directly so we can animate the result.
      // They will at least stay in the list, just not the board.
      selectedPairs.clear();
      selectedPairs.add(previousSelection);
      selectedPairs.add(newSelection);
      remainingTiles.remove(newSelection);
      remainingTiles.remove(previousSelection);
      updateFreeTiles();
      if (listener != null) {
        // Notified even when the board is empty.
        listener.onPairMatched(previousSelection, newSelection);
        listener.onTileMatched(newSelection);
        listener.onTileMatched(previousSelection);
        if (hasNoRemainingTiles()) {
          listener.onBoardCleared();
          return true;
        }
        if (willShuffle) {
          listener.onUndoAvailable(hasSelectedPair());
        }
        return true;
      }
      return true;
    } else { // Mismatch case
      // With no listener a mismatched tap changes nothing.
      if (listener != null) {
        deselectTile();
        selectedTile = newSelection;
        if (listener != null) {
          listener.onTileSelected(selectedTile);
        }
        return true;
      }
    }
    return willShuffle;
  }

  public final void deselectTile() {
    Tile previouslySelected = selectedTile;
    if (previouslySelected != null) {
      selectedTile = null;
      if (listener != null) {
        listener.onTileDeselected(previouslySelected);
      }
    }
  }

  public final boolean hasSelectedPair() {
    return !selectedPairs.isEmpty();
  }

  public final int getHintCount() {
    return hints.size() / 2;
  }

  public final boolean shuffleFreeTiles() {
    // Fewer than two free tiles means no shuffle is possible and false is returned.
    boolean ret = freeTiles.size() >= 2;

    if (ret) {
      if (hasSelectedPair()) { // Forget the moves that can be undone
        selectedPairs.clear();
        if (listener != null) {
          listener.onUndoAvailable(false);
        }
      }

      // Repeats until at least one hint exists, so a shuffle never leaves the board stuck.
      do {
        Stack<Tile> chosen = new Stack<>();

        final List<Tile> temp = new ArrayList<>(freeTiles);
        // Free tiles are lifted two at a time; tiles they uncover join the pool, so deeper tiles
        // can be reached.
        while (temp.size() >= 2) {
          for (int i = 0; i < 2; i++) {
            final int j = ViewUtils.random.nextInt(temp.size());
            final Tile t = temp.remove(j);
            chosen.push(t);
            remainingTiles.remove(t);
          }
          for (Tile t : remainingTiles) {
            if (!temp.contains(t)) {
              if (!t.isBlocked()) {
                temp.add(t);
              }
            }
          }
        }

        remainingTiles.addAll(chosen);

        rearrangeTiles(chosen);

        updateHints();
      } while (isStuck());
    }
    return ret;
  }

  private void rearrangeTiles(Stack<Tile> chosen) {
    final List<Tile> temp = new ArrayList<>(remainingTiles);
    final TileFaceComparator comparator = new TileFaceComparator(this);
    // Sorting groups matching values side by side; r & ~1 and r | 1 pick an even index and the
    // next odd one, e.g. r=5 gives 4 and 5.
    while (!chosen.empty()) {
      Collections.sort(temp, comparator);
      int r = ViewUtils.random.nextInt(temp.size());
      final BoardTile t1 = (BoardTile) chosen.pop();
      BoardTile t2 = (BoardTile) chosen.pop();
      int i1 = r & ~1;
      int i2 = r | 1;
      BoardTile t3 = (BoardTile) temp.get(i1);
      Log.d(TAG, "rearrange: " + temp.size() + ", " + r + ", " + i2);
      BoardTile t4 = (BoardTile) temp.get(i2);
      temp.remove(t1);
      temp.remove(t2);
      int face = t1.face;
      t1.face = t3.face;
      t3.face = face;
      face = t2.face;
      t2.face = t4.face;
      t4.face = face;

      if (listener != null) {
        listener.onTilesSwapped(t1, t3);
        listener.onTilesSwapped(t2, t4);
      }
    }
  }

  /**
   * Free means not blocked; rebuilding it also rebuilds the hints.
   */
  public void updateFreeTiles() {
    freeTiles.clear();
    for (int i = remainingTiles.size() - 1; i >= 0; i--) {
      Tile t = remainingTiles.get(i);
      if (!t.isBlocked()) {
        freeTiles.add(t);
      }
    }
    updateHints();

    if (isStuck() && listener != null) {
      listener.onHintsAvailable(freeTiles.size() >= 2);
    }
  }
}
