package unnamed;

/**
 * Tile model: layout coordinates, stacking number, and the matching rules.
 */
public interface Tile2 {

  int getId();

  int getKind();

  int getSuit();

  int getNumber();

  int getScoreBonus();

  boolean isSelectable();

  boolean isFlower();

  boolean sameAs(Tile2 other);

  boolean isFaceDown();

}
