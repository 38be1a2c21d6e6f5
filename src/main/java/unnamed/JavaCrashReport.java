/*
 * Report backed by a single file. The attribute map is copied at construction, the file is the
 * only entry of the file array and the source of both name methods, and f deletes it.
 */
package unnamed;

import com.crashlytics.android.core.Report;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

final class JavaCrashReport implements Report
{
	private final File file;
	
	private final File[] files;
	
	private final Map<String, String> all;
	
	public JavaCrashReport(File target)
	{
		this(target, Collections.<String, String> emptyMap());
	}
	
	public JavaCrashReport(File target, Map<String, String> attributes)
	{
		file = target;
		
		files = new File[] { target };
		
		all = new HashMap<String, String>(attributes);
		
		// An empty or missing file (length 0) gets DefaultReportData.DEFAULTS merged in,
		// overriding any caller attribute with the same key.
		if (file.length() == 0)
		{
			all.putAll(DefaultReportData.DEFAULTS);
		}
	}
	
	@Override
	public final Report.Type g()
	{
		return Report.Type.JAVA;
	}
	
	@Override
	public final File c()
	{
		return file;
	}
	
	@Override
	public final File[] d()
	{
		return files;
	}
	
	@Override
	public final String a()
	{
		return file.getName();
	}
	
	@Override
	public final String b()
	{
		String name = a();
		int dotIndex = name.lastIndexOf('.');
		// Strips the last extension, so "a.b.c" becomes "a.b"; a name without a dot makes
		// lastIndexOf return -1 and substring throw.
		return name.substring(0, dotIndex);
	}
	
	@Override
	public final Map<String, String> e()
	{
		// Read-only view over the internal copy of the attributes.
		return Collections.unmodifiableMap(all);
	}
	
	@Override
	public final void f()
	{
		FabricLogs.getLogger().debug("CrashlyticsCore", "Removing report at " + file.getPath());
		// The result of delete is ignored.
		file.delete();
	}
}
