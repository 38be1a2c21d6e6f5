/*
 * Deletes files from a directory in comparator order until at most limit remain, and returns how
 * many are left.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Comparator;

final class FileUtils
{
	private static final FilenameFilter ACCEPT_ALL = new AcceptAllFilter();
	
	static int trimFiles(File directory, int limit, Comparator<File> comparator)
	{
		return trimFiles(directory, ACCEPT_ALL, limit, comparator);
	}
	
	static int trimFiles(File directory, FilenameFilter filter, int limit, Comparator<File> comparator)
	{
		int numRemaining = 0;
		
		File[] files = directory.listFiles(filter);
		// listFiles returns null when the path is not a directory or on an I/O error; then nothing
		// is deleted and 0 is returned.
		if (files != null)
		{
			numRemaining = files.length;
			
			Arrays.sort(files, comparator);
			
			for (File file: files)
			{
				if (numRemaining <= limit)
				{
					break;
				}
				
				// A failed delete leaves the count unchanged and moves on. Example: with 7 files
				// and limit 5, the first two deletes that succeed bring the count to 5, and 5 is
				// returned.
				if (file.delete())
				{
					numRemaining--;
				}
			}
		}
		return numRemaining;
	}
}
