/*
 * Read-only view of a board tile: face, position, state, and a match test.
 */
package unnamed;

public interface Tile {

  int getFace();

  int getX();

  int getY();

  int getZ();

  int getScoreBonus();

  boolean isSelected();

  boolean isBlocked();

  boolean sameAs(Tile other);

  boolean isRemoved();

}
