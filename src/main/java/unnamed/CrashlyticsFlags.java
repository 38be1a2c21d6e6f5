/*
 * Shared Boolean flag constants; FLAG_DISABLED_BY_DEFAULT is the same object as FLAG_OFF.
 */
package unnamed;

public final class CrashlyticsFlags
{
	public static final Boolean FLAG_OFF = Boolean.valueOf(false);
	public static final Boolean FLAG_DISABLED_BY_DEFAULT = FLAG_OFF;
	public static final Boolean FLAG_ON = Boolean.valueOf(true);
}
