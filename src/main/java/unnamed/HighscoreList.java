package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A top-10 list kept in default SharedPreferences under the keys high_name_N and high_score_N,
 * with N running 1 to 10.
 */
public final class HighscoreList implements Iterable<HighscoreEntry> {

  List<HighscoreEntry> entries;
  private int position;
  private HighscoreEntry pendingEntry;
  private SharedPreferences prefs;

  //use preferences as the data store
  public HighscoreList(Context context) {
    this( PreferenceManager.getDefaultSharedPreferences( context ) );
  }

  private HighscoreList( SharedPreferences prefs ) {
    this.entries = new ArrayList();
    this.position = 0;
    this.pendingEntry = null;
    this.prefs = prefs;

    //load the previously entered highscores
    int i;
    // Slots whose score is not positive or whose name is empty are skipped, so the loaded list can
    // be shorter than 10.
    for ( i = 1; i <= 10; i++ ) {
      String name = prefs.getString("high_name_" + i, null);
      long score = prefs.getLong("high_score_" + i, 0L);
      HighscoreEntry entry = new HighscoreEntry( name, score );

      boolean keep;
      if ( entry.isValid() && !entry.needsName() )
        keep = true;
      else
        keep = false;

      if ( keep )
        this.entries.add( entry );
    }
  }

  @Override
  public final Iterator<HighscoreEntry> iterator() {
    return new HighscoreIterator(this);
  }

  /**
   * Returns the 1-based rank that a valid score would take, or 0 when it does not place. The entry
   * is held until enterName is called.
   */
  public final int beginNewEntry( HighscoreEntry entry ) {
    this.position = 0;
    this.pendingEntry = null;

    // An entry that already has a name has been entered before.
    if ( !entry.needsName() )
      throw new IllegalStateException("Highscore entry has already been added");
    else {

      if ( entry.isValid() ) {
        //iterate through the list and search the position of the new score
        for (int i = 1; i <= 10; i++ ) {
          // Past the end of a short list, the first free slot is taken.
          if ( i <= this.entries.size() ) {

            HighscoreEntry listEntry = this.entries.get( i - 1 );
            // Equal scores place above the existing entry, so the newest entry ranks first among
            // ties.
            if ( entry.score < listEntry.score )
              continue;
          }
          this.position = i;  // set position in highscore
          this.pendingEntry = entry;  // set highscore
          break;
        }
      }

      return this.position; // return highscore position in list
    }
  }

  /**
   * Completes the entry from beginNewEntry. An empty name leaves the list unchanged but still
   * clears the pending entry.
   */
  public final void enterName( String name )
  {
    //check for beginNewEntry() call and if a name was already entered
    if ( this.position <= 0 || this.pendingEntry == null ) {
      throw new IllegalStateException("HighscoreList#beginNewEntry has not been called yet");
    } else {
      // Set name of stored entry
      HighscoreEntry entry = this.pendingEntry;

      if ( entry.needsName() ) {
        entry.name = name;

      } else {
        throw new IllegalStateException("name has already been entered");
      }

      // if a name was entered
      if ( !entry.needsName() ) {

        // update highscore table
        if ( this.entries.size() == 10 )
          this.entries.remove(9);
        this.entries.add( this.position - 1, this.pendingEntry );

        // update preferences
        SharedPreferences.Editor editor = this.prefs.edit();
        // Only the slots from the new position downwards change, so just those are rewritten.
        for ( int i = this.entries.size(); i >= this.position; i-- ) {
          HighscoreEntry listEntry = this.entries.get(i - 1);
          editor.putString( "high_name_" + i, listEntry.name );
          editor.putLong( "high_score_" + i, listEntry.score );
        }
        editor.commit();
      }

      // reset pending entry
      this.position = 0;
      this.pendingEntry = null;
    }
  }
}
