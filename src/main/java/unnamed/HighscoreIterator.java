/*
 * Walks a HighscoreList's entries by index for exactly ten steps. hasNext stops at ten whatever
 * the list size, and next returns null for each slot past the stored entries.
 */
package unnamed;

import java.util.Iterator;

final class HighscoreIterator implements Iterator {

  private HighscoreList list;
  private int index;

  HighscoreIterator( HighscoreList list ) {
    this.list = list;
    this.index = 0;
  }

  @Override
  public final Object next() {
    HighscoreEntry next = null;

    if ( this.index < this.list.entries.size() )
      next = this.list.entries.get( this.index );
    this.index += 1;

    return next;
  }

  @Override
  public final boolean hasNext() {
    return this.index < 10;
  }

  @Override
  public final void remove() {
    throw new UnsupportedOperationException();
  }

}
