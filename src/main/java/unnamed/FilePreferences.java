/*
 * Implements SharedPreferences on a private binary file. open keeps one instance per name in a
 * static map of soft references, so callers share it until it is garbage collected; a later open
 * reuses it and ignores its context and mode. The constructor loads every entry into the values
 * map, and readers work only on that map. Edits go through FilePreferencesEditor, which rewrites
 * the file and swaps in a new map on commit.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

public final class FilePreferences
implements SharedPreferences {
	/**
	 * Keyed by file name alone; a cleared soft reference is replaced on the next open.
	 */
	private static Map<String, Reference<SharedPreferences>> preferencesCache = new HashMap<String, Reference<SharedPreferences>>();

	/**
	 * Opens a simple key-value storage file.
	 * @param context Context
	 * @param name file name without extension
	 * @param mode <code>MODE_PRIVATE</code> or <code>MODE_WORLD_READABLE</code>
	 * @return <code>SharedPreferences</code> instance, or <code>null</code> on error
	 */
	public static SharedPreferences open(Context context, String name, int mode) {
		SharedPreferences prefs = null;
		Reference<SharedPreferences> ref = preferencesCache.get(name);

		if (ref != null)
			prefs = ref.get();

		// A read failure, such as a truncated file, leaves the cache unchanged and makes open
		// return null.
		if (prefs == null) try {
			preferencesCache.put(name, new SoftReference<SharedPreferences>(
				prefs = new FilePreferences(context, name, mode)));
		}
		catch (IOException e) {}

		return prefs;
	}

    final Context context;

    /** current key-values */
    Map<String, Object> values;

    /** object-file stream mode */
    final int mode;

    /** data file */
    final File mapFile;

    /** temp file */
    final File tempFile;


    /**
     * Opens data file
     * @param context Context
     * @param name file name without extension
     * @param mode <code>MODE_PRIVATE</code> or <code>MODE_WORLD_READABLE</code>
     * @throws IOException
     */
    @SuppressWarnings("unchecked")
    private FilePreferences(Context context, String name, int mode)
    throws IOException {
    	values = new HashMap<String, Object>();
    	listeners = new LinkedList<OnSharedPreferenceChangeListener>();
    	this.context = context;
    	// Both files sit in the app's private files directory; the editor writes the temp file and
    	// renames it over the data file.
    	mapFile = context.getFileStreamPath(name + ".map");
    	tempFile = context.getFileStreamPath(name + ".map~");

    	this.mode = mode;

    	// A missing or zero-length file starts with an empty map.
    	if (mapFile.exists() && mapFile.length() > 0) {
        	DataInputStream in = new DataInputStream(
        			context.openFileInput(mapFile.getName()));
        	int count;
        	byte type;

        	try {
        		// Layout: an int entry count, then for each entry a type byte, the key in modified
        		// UTF-8 and the value; e.g. an int entry is 'I', the key, then four bytes.
        		count = in.readInt();

        		while (count > 0) {
        			type = in.readByte();

        			switch (type) {
        			case 'L': // string
        				values.put(in.readUTF(), in.readUTF());
        				break;

        			case 'I': // integer
        				values.put(in.readUTF(), in.readInt());
        				break;

        			case 'J': // long
        				values.put(in.readUTF(), in.readLong());
        				break;

        			case 'F': // float
        				values.put(in.readUTF(), in.readFloat());
        				break;

        			case 'Z': // bool
        				values.put(in.readUTF(), in.readBoolean());
        				break;

        			// A set stores its size as an int, followed by that many strings.
        			case '[': // set
            			String key = in.readUTF();
            			Set set = new HashSet();
            			values.put(key, set);
            			int n = in.readInt();

            			while (n > 0) {
            				set.add(in.readUTF());
            				n--;
            			}
            			break;
        			}

        			count--;
        		}
        	}
        	finally {
        		// Runs on success and also on an EOFException from a short file, which then
        		// propagates out of the constructor.
        		in.close();
        	}
    	}
    }


	public final boolean contains(String key) {
		return values.containsKey(key);
	}

	public final Map<String, ?> getAll() {
		// Returns a copy, so changing it does not touch the stored values.
		return new HashMap<String, Object>(values);
	}

	public final String getString(String key, String defValue) {
		String value = (String) values.get(key);
		return (value == null) ? defValue : value;
	}

    public final Set<String> getStringSet(String key, Set<String> defValues) {
    	// Unlike getAll, returns the stored set itself; in these getters, a key held under another
    	// type makes the cast throw ClassCastException.
    	Set<String> value = (Set<String>) values.get(key);
        return (value == null) ? defValues : value;
    }

	public final int getInt(String key, int defValue) {
		Integer v= (Integer) values.get(key);
		return (v != null) ? v.intValue() : defValue;
	}

	public final long getLong(String key, long defValue) {
		Long v = (Long) values.get(key);
		return (v != null) ? v.longValue() : defValue;
	}

	public final float getFloat(String key, float defValue) {
		Float v = (Float) values.get(key);
		return (v != null) ? v.floatValue() : defValue;
	}

	public final boolean getBoolean(String key, boolean defValue) {
		Boolean v = (Boolean) values.get(key);
		return (v != null) ? v.booleanValue() : defValue;
	}

    /** Listeners */
    Collection<OnSharedPreferenceChangeListener> listeners;

	public final void registerOnSharedPreferenceChangeListener(
			OnSharedPreferenceChangeListener listener) {
		// Null is ignored; the same listener added twice is kept twice and notified twice for each
		// changed key.
		if (listener != null)
			listeners.add(listener);
	}

	public final void unregisterOnSharedPreferenceChangeListener(
			OnSharedPreferenceChangeListener listener) {
		// Removes only the first matching entry.
		listeners.remove(listener);
	}

	public final Editor edit() {
		// Each call returns a new editor with its own pending changes, which take effect only on
		// commit or apply.
		return new FilePreferencesEditor(this);
	}

}
