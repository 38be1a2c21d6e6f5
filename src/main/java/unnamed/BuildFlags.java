package unnamed;

/**
 * licenseCheck is a compile-time constant, so it is copied into the classes that read it, and they
 * must be rebuilt when it changes.
 */
public final class BuildFlags {
  /**
   * Read by MainActivity: whether the menu runs the licence check before it opens.
   */
  public static final boolean licenseCheck = false;

  /**
   * Read by MainActivity: whether "more games" links to the Amazon store instead of Google Play.
   */
  public static final Boolean amazonStore = false;
}
