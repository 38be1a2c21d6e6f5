/*
 * Implements Tile on top of a TileBoard and keeps little state of its own: neighbours are looked
 * up through board.hasTileAt, selection is identity with board.selectedTile, and removal is
 * absence from board.remainingTiles. The coordinates put side neighbours 2 apart in x and let y
 * differ by up to 1, so tiles can sit half a tile apart. The layer above touches this tile
 * anywhere within 1 in x and in y.
 */
package unnamed;

/**
 * Holds a grid position and a face value, which is -1 until assigned.
 */
final class BoardTile implements Tile {
  private TileBoard board;
  /**
   * Compared through TileDeck.matchesTile in sameAs; it stays -1 until other code in the package
   * sets it.
   */
  int face;
  private int x;
  private int y;
  private int z;

  BoardTile(TileBoard board, int x, int y, int z) {
    this.board = board;
    face = -1;
    this.x = x;
    this.y = y;
    this.z = z;
  }

  @Override public final int getX() { return x; }

  @Override public final int getY() { return y; }

  @Override public final int getZ() { return z; }

  @Override public final int getFace() {
    return face;
  }

  /**
   * Blocked on both sides or covered by a tile on the layer above.
   */
  @Override public final boolean isBlocked() {
    // The && groups bind tighter than the ||, so any tile on z + 1 blocks on its own. For example,
    // a tile at (4, 2, 0) with tiles at (2, 3, 0) and (6, 1, 0) is blocked. With only the left one
    // it is blocked only if z = 1 holds a tile with x 3..5 and y 1..3.
    return (board.hasTileAt(x - 2, y - 1, z)
        || board.hasTileAt(x - 2, y, z)
        || board.hasTileAt(x - 2, y + 1, z))
        && (board.hasTileAt(x + 2, y - 1, z)
        || board.hasTileAt(x + 2, y, z)
        || board.hasTileAt(x + 2, y + 1, z))
        || (board.hasTileAt(x - 1, y - 1, z + 1) || board.hasTileAt(x, y - 1, z + 1)
        || board.hasTileAt(x + 1, y - 1, z + 1)
        || board.hasTileAt(x - 1, y, z + 1)
        || board.hasTileAt(x, y, z + 1)
        || board.hasTileAt(x + 1, y, z + 1)
        || board.hasTileAt(x - 1, y + 1, z + 1)
        || board.hasTileAt(x, y + 1, z + 1)
        || board.hasTileAt(x + 1, y + 1, z + 1));
  }

  @Override public final boolean isSelected() {
    return this == board.selectedTile;
  }

  @Override public final boolean isRemoved() {
    // Nothing on the tile records its removal, so it reads as removed as soon as the board drops
    // it from remainingTiles.
    return board.remainingTiles.contains(this) == false;
  }

  @Override public final boolean sameAs(Tile other) {
    // Any other Tile implementation throws ClassCastException here. The identity test keeps a tile
    // from matching itself, even though its face always matches.
    BoardTile tileB = (BoardTile) other;
    return this != tileB && TileDeck.matchesTile(face, tileB.face);
  }

  @Override public final int getScoreBonus() {
    // Counts the occupied spots around the tile, from 0 to 15: 9 spots on the layer below within 1
    // in x and y, and 6 side spots at x ± 2. For example, a tile that rests on one tile directly
    // below and has one left neighbour gets 2.
    boolean underTop = this.board.hasTileAt(this.x, this.y - 1, this.z - 1);
    boolean under = this.board.hasTileAt(this.x, this.y, this.z - 1);
    boolean underBottom = this.board.hasTileAt(this.x, this.y + 1, this.z - 1);
    boolean underRightTop = this.board.hasTileAt(this.x + 1, this.y - 1, this.z - 1);
    boolean underRight = this.board.hasTileAt(this.x + 1, this.y, this.z - 1);
    boolean underRightBottom = this.board.hasTileAt(this.x + 1, this.y + 1, this.z - 1);
    boolean underLeftTop = this.board.hasTileAt(this.x - 1, this.y - 1, this.z - 1);
    boolean underLeft = this.board.hasTileAt(this.x - 1, this.y, this.z - 1);
    boolean underLeftBottom = this.board.hasTileAt(this.x - 1, this.y + 1, this.z - 1);
    boolean rightTop = this.board.hasTileAt(this.x + 2, this.y - 1, this.z);
    boolean right = this.board.hasTileAt(this.x + 2, this.y, this.z);
    boolean rightBottom = this.board.hasTileAt(this.x + 2, this.y + 1, this.z);
    boolean leftTop = this.board.hasTileAt(this.x - 2, this.y - 1, this.z);
    boolean left = this.board.hasTileAt(this.x - 2, this.y, this.z);
    boolean leftBottom = this.board.hasTileAt(this.x - 2, this.y + 1, this.z);
    return (underTop ? 1 : 0)
        + (under ? 1 : 0)
        + (underBottom ? 1 : 0)
        + (underRightTop ? 1 : 0)
        + (underRight ? 1 : 0)
        + (underRightBottom ? 1 : 0)
        + (underLeftTop ? 1 : 0)
        + (underLeft ? 1 : 0)
        + (underLeftBottom ? 1 : 0)
        + (rightTop ? 1 : 0)
        + (right ? 1 : 0)
        + (rightBottom ? 1 : 0)
        + (leftTop ? 1 : 0)
        + (left ? 1 : 0)
        + (leftBottom ? 1 : 0);
  }
}
