package unnamed;

/**
 * A score entry; a null or textless name marks an entry still waiting for its name.
 */
public final class HighscoreEntry {

  public final long score;
  public String name;

  public HighscoreEntry( long score ) {
    this.name = null;
    this.score = score;
  }

  HighscoreEntry( String name, long score ) {
    this.name = name;
    this.score = score;
  }

  /**
   * Only positive scores can enter the list.
   */
  final boolean isValid() {
    return this.score > 0L;
  }

  /**
   * True when the name has no text, i.e. the entry still waits for its name.
   */
  final boolean needsName() {
    return !ViewUtils.hasText( this.name );
  }

}
