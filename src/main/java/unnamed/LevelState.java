package unnamed;

/**
 * One level of a pack as the catalogue describes it.
 */
public final class LevelState {
  /** The level is shown in its pack (released). */
  public boolean shown;
  /** The level needs the pack's purchase to be played. */
  public boolean locked;
  /** Index of the level's board in the levels asset (see LevelFactory). */
  int layout;
}
