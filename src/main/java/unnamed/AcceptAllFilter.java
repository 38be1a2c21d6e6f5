/*
 * Filename filter that accepts every entry; FileUtils uses it to trim a whole directory.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;

final class AcceptAllFilter implements FilenameFilter
{
	@Override
	public final boolean accept(File dir, String name)
	{
		return true;
	}
}
