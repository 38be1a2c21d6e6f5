/*
 * Reads the Unity version string from the application's manifest meta-data through PackageManager.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

class UnityVersionProvider
{
	final Context context;
	final String packageName;
	
	public String getUnityVersion()
	{
		String unityVersion = null;
		
		PackageManager pm = context.getPackageManager();
		try
		{
			Bundle metadata = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData;
			if (metadata != null)
			{
				// Bundle.getString gives null when the key is absent or not a string.
				unityVersion = metadata.getString("io.fabric.unity.crashlytics.version");
			}
		}
		catch (Exception ex)
		{
		}
		// Stays null when the package lookup throws, there is no meta-data, or the key is missing.
		return unityVersion;
	}
	
	public UnityVersionProvider(Context context, String packageName)
	{
		this.context = context;
		this.packageName = packageName;
	}
}
