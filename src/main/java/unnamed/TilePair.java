/*
 * Unordered pair of two distinct Tile objects. The constructor requires both to be non-null and to
 * satisfy sameAs. Equality ignores order and compares tiles by reference, and hashCode XORs
 * identity hashes so swapped pairs hash alike.
 */
package unnamed;

public final class TilePair {

  public final Tile first;
  public final Tile second;

  public TilePair( Tile first, Tile second ) {
    if (first == null || second == null)
      throw new NullPointerException();
    else if (first == second)
      throw new IllegalArgumentException("Tiles identical");
    else if (!first.sameAs(second))
      throw new IllegalArgumentException("Tiles mismatch");
    else {
      this.first = first;
      this.second = second;
    }
  }

  @Override
  public final boolean equals( Object other ) {
    boolean flag;
    if ( other instanceof TilePair ) {
      TilePair pair = (TilePair) other;
      // (a, b) equals (b, a), but a pair holding different tile objects that are equal in value
      // does not.
      if ( ( this.first == pair.first && this.second == pair.second ) || ( this.first == pair.second && this.second == pair.first ) )
        flag = true;
      else
        flag = false;
    } else
      flag = false;

    return flag;
  }

  @Override
  public final int hashCode() {
    // Symmetric and by identity, as equals is.
    return System.identityHashCode( this.first ) ^ System.identityHashCode( this.second );
  }

}
