/*
 * Holds a 144-entry tile face array that is built and shuffled at construction, with a cursor
 * starting at zero, plus a face matching rule.
 */
package unnamed;

public final class TileDeck {

  int tileCursor;
  int[] tiles;

  public TileDeck() {
    this.tileCursor = 0;
    this.tiles = new int[144];

    int i;
    for ( i = 0; i < 136; i++ ) {
      this.tiles[i] = ( i / 4 );
    }

    for ( i = 0; i < 8; i++ ) {
      this.tiles[136 + i] = ( i + 34 );
    }

    // shuffle tiles
    ViewUtils.shuffleIntRange( this.tiles, 136, 4 );
    ViewUtils.shuffleIntRange( this.tiles, 140, 4 );
    ViewUtils.shuffleIntArray( this.tiles, 2 );
  }

  public static boolean matchesTile( int first, int second ) {
    second -= 34;
    first -= 34;

    boolean flag;
    // Equal faces match, and so do faces 34–41 within the same group of four. For example, 35 and
    // 37 give 1 and 3, both in group 0, so they match.
    if ( !( first == second || ( ( first & ~7 ) == 0 && ( first & ~3 ) == ( second & ~3 ) ) ) )
      flag = false;
    else
      flag = true;

    return flag;
  }

}
