/*
 * When true, updateShowAdFlag never arms the interstitial ad.
 */
package unnamed;

public final class DebugFlags {
  public static final Boolean DEBUG = false;
}
