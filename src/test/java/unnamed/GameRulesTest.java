/*
 * Tests the board rules on tiny boards built from the layout string that the TileBoard constructor
 * reads. It checks which tiles are free, which values match, and that taking hinted pairs, with a
 * shuffle whenever the board is stuck, clears a board. Scores are checked through
 * ScoreCalculator's multipliers and actions.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The board rules the game screen rests on: free and blocked tiles, matching, the solvable
 * shuffle and the score.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class GameRulesTest {

  /** A layout with one tile at each (x, y, z) triple. */
  private static String layout(int... xyz) {
    // 3400 cells are 5 layers of 20 rows of 34 columns, indexed z*680 + y*34 + x; for example,
    // (10, 4, 1) lands at 680 + 136 + 10 = 826.
    char[] cells = new char[3400];
    Arrays.fill(cells, '0');
    for (int i = 0; i < xyz.length; i += 3) {
      cells[xyz[i + 2] * 680 + xyz[i + 1] * 34 + xyz[i]] = '1';
    }
    return new String(cells);
  }

  private static Tile at(TileBoard board, int x, int y, int z) {
    // A linear search over the board; it fails the test when no tile starts at that spot.
    for (Tile tile : board) {
      if (tile.getX() == x && tile.getY() == y && tile.getZ() == z) {
        return tile;
      }
    }
    throw new AssertionError("no tile at " + x + "," + y + "," + z);
  }

  @Test
  public void aTileIsBlockedByNeighboursOnBothSidesOrByATileAbove() {
    // a row of three, a stack of two and a lone tile
    TileBoard board = new TileBoard(layout(0, 0, 0, 2, 0, 0, 4, 0, 0, 10, 4, 0, 10, 4, 1, 20, 10, 0));
    // Tiles at x 0, 2 and 4 sit side by side, so only the middle one has neighbours on both sides.
    assertFalse(at(board, 0, 0, 0).isBlocked());
    assertTrue(at(board, 2, 0, 0).isBlocked());
    assertFalse(at(board, 4, 0, 0).isBlocked());
    // The lower tile of the stack is blocked by the one at z 1 until that one leaves
    // remainingTiles.
    assertTrue(at(board, 10, 4, 0).isBlocked());
    assertFalse(at(board, 10, 4, 1).isBlocked());
    assertFalse(at(board, 20, 10, 0).isBlocked());

    board.remainingTiles.remove(at(board, 10, 4, 1));
    assertFalse(at(board, 10, 4, 0).isBlocked());

    // only '0' and '1' are read, and a tile cannot start on the last column
    assertThrows(AssertionError.class, () -> new TileBoard(layout().replaceFirst("0", "2")));
    assertThrows(AssertionError.class, () -> new TileBoard(layout(33, 0, 0, 0, 0, 0)));
  }

  @Test
  public void tilesMatchByValueAndTheSpecialsWithinTheirGroupOfFour() {
    assertTrue(TileDeck.matchesTile(7, 7));
    assertFalse(TileDeck.matchesTile(7, 8));
    // Values 34 to 37 form one group and 38 to 41 another; any two values in one group match, but
    // values from different groups do not.
    assertTrue(TileDeck.matchesTile(34, 37));
    assertTrue(TileDeck.matchesTile(38, 41));
    assertFalse(TileDeck.matchesTile(37, 38));

    int[] counts = new int[42];
    for (int value : new TileDeck().tiles) {
      counts[value]++;
    }
    // Ordinary values appear four times in a deck, and each special value once.
    assertEquals(4, counts[0]);
    assertEquals(4, counts[33]);
    assertEquals(1, counts[34]);
    assertEquals(1, counts[41]);
  }

  @Test
  public void matchingHintedPairsAndShufflingWhenStuckClearsTheBoard() {
    // 24 tiles in three rows of eight, at x 0 to 14 and y 0, 2 and 4, all on layer 0.
    int[] xyz = new int[3 * 24];
    for (int i = 0; i < 24; i++) {
      xyz[3 * i] = 2 * (i % 8);
      xyz[3 * i + 1] = 2 * (i / 8);
    }
    TileBoard board = new TileBoard(layout(xyz));
    for (int moves = 0; !board.remainingTiles.isEmpty(); moves++) {
      // Bounds the loop so a board that never clears fails instead of hanging.
      assertTrue(moves < 100);
      if (board.isStuck()) {
        assertTrue(board.shuffleFreeTiles());
      }
      assertFalse(board.isStuck());
      Tile one = board.hints.get(0);
      Tile two = board.hints.get(1);
      assertTrue(one.sameAs(two));
      // TilePair equality ignores order, so the reversed pair is found in a set.
      assertTrue(new HashSet<>(Arrays.asList(new TilePair(one, two))).contains(new TilePair(two, one)));
      assertTrue(board.selectTile(one));
      assertTrue(board.selectTile(two));
      assertTrue(one.isRemoved() && two.isRemoved());
    }
  }

  @Test
  public void theScoreTakesPenaltiesAndMultipliersAndNeverGoesBelowZero() {
    ScoreCalculator score = new ScoreCalculator();
    score.difficultyMultiplier = ScoreCalculator.difficultyMultiplierOf("medium");
    score.levelMultiplier = ScoreCalculator.levelMultiplierOf(0);
    score.basePoints = 1000;
    score.recalculateScore();
    // medium and level 0 together multiply by 3.4, so 1000 base points give 3400.
    assertEquals(3400, score.score);

    score.onAction(0);
    // Action 0 costs 50 base points: 950 × 3.4 = 3230, within 1 for rounding.
    assertEquals(950 * 3.4, score.score, 1);

    // an undo takes the last pair's points back and costs 500; the shortfall is carried
    score.pendingDeduction = 600;
    score.onAction(1);
    // The undo with 600 pending drops the score to 0, and because 1000 more base points then give
    // 3400 again, basePoints itself is left at 0.
    assertEquals(0, score.score);
    score.basePoints += 1000;
    score.recalculateScore();
    assertEquals(3400, score.score);

    score.onAction(2);
    // Action 2 also leaves the score at 0.
    assertEquals(0, score.score);
  }
}
