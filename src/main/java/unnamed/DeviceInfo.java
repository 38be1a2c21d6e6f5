/*
 * Static device lookups: CPU_ABI2 and Locale.ROOT are read by reflection with fallbacks, and the
 * device id comes from TelephonyManager.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.Locale;

public final class DeviceInfo
{
	public static final String CPU_ABI2 = getCPU_ABI2();
	
	private static final String getCPU_ABI2()
	{
		try
		{
			// Any failure in the reflective read, such as a missing field, yields "unknown".
			return (String)Build.class.getField("CPU_ABI2").get(null);
		}
		catch (Exception ex)
		{
			return "unknown";
		}
	}
	
	public final static Locale ROOT_LOCALE = getRootLocale();
	
	private final static Locale getRootLocale()
	{
		try
		{
			return (Locale)Locale.class.getField("ROOT").get(null);
		}
		catch (Exception ex)
		{
		}
		// Reached only when reading Locale.ROOT by reflection fails.
		return Locale.US;
	}
	
	public static String getDeviceId( Context context )
	{
	    return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
	}
	
}
