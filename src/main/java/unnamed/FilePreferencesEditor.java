/*
 * Collects pending edits for a FilePreferences and applies them in one step. Puts and removes only
 * fill the changes map, where null means removal, and clear only sets a flag. commit builds a new
 * map from the current values, writes it to the temp file and renames that over the data file.
 * Only then does it swap the map in and notify listeners. If writing fails, the pending changes
 * stay, so commit can be tried again.
 */
package unnamed;

import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

final class FilePreferencesEditor
implements Editor {
	private FilePreferences prefs;
	private boolean clearRequested;
	private Map<String, Object> changes;


	FilePreferencesEditor(FilePreferences prefs) {
		this.prefs = prefs;
		this.changes = new HashMap<String, Object>();
		this.clearRequested = false;
	}


	public final Editor clear() {
		clearRequested = true;
		return this;
	}

	/**
	 * A pending put for the key wins over a later remove; a put after a remove replaces the
	 * removal.
	 */
	public final Editor remove(String key) {
		if (key != null && !changes.containsKey(key))
			changes.put(key, null);
		return this;
	}

	/**
	 * A null value is stored as a removal, the same as remove.
	 */
	public final Editor putString(String key, String value) {
		if (key != null)
			changes.put(key, value);
		return this;
	}

    public final Editor putStringSet(String key, Set<String> value) {
        if (key != null) {
        	changes.put(key, value);
        }
		return this;
    }

	public final Editor putInt(String key, int value) {
		if (key != null)
			changes.put(key, new Integer(value));
		return this;
	}

	public final Editor putLong(String key, long value) {
		if (key != null)
			changes.put(key, new Long(value));
		return this;
	}

	public final Editor putFloat(String key, float value) {
		if (key != null)
			changes.put(key, new Float(value));
		return this;
	}

	public final Editor putBoolean(String key, boolean value) {
		if (key != null)
			changes.put(key, new Boolean(value));
		return this;
	}

	public final void apply() {
		// Runs synchronously, so apply writes the file on the calling thread just like commit.
		commit();
	}

	@SuppressWarnings("unchecked")
	public final boolean commit() {
		Collection<String> changed = new ArrayList<String>();
		Map<String, Object> newValues = new HashMap<String, Object>(prefs.values);
		Object newValue;

		// The clear is applied before any put, so keys put through the same editor survive it.
		if (clearRequested) {
			changed.addAll(newValues.keySet());
			newValues.clear();
		}

		for (Entry<String, Object> entry: changes.entrySet()) {
			String key = entry.getKey();
			newValue = entry.getValue();

			if (newValue == null) {
				if (!clearRequested && newValues.remove(key) != null)
					changed.add(key);
			}
			else if (!newValue.equals(newValues.put(key, newValue))) {
				// After a clear, a key put back to its old value is dropped from the changed list:
				// with values {a=1}, clear() then putInt(a, 1) adds a during the clear and removes
				// it here, so listeners hear nothing about a.
				if (!clearRequested || !newValue.equals(prefs.values.get(key)))
					changed.add(key);
				else
					changed.remove(key);
			}
		}

		// Skips writing when the file exists and nothing changed.
		boolean success = prefs.mapFile.exists() && changed.isEmpty();

		if (!success) try {
			DataOutputStream out = new DataOutputStream(prefs.context
				.openFileOutput(prefs.tempFile.getName(), prefs.mode));

			try {
				int i;
				out.writeInt(newValues.size());

				for (Entry<String, Object> entry: newValues.entrySet()) {
					String key = entry.getKey();
					newValue = entry.getValue();

					// Each entry is written in the layout the FilePreferences constructor reads;
					// set strings come out in reverse array order, which does not matter because
					// they are read back into a HashSet.
					if (newValue instanceof String) {
						out.writeByte('L');
						out.writeUTF(key);
						out.writeUTF((String) newValue);					}
					else if (newValue instanceof Integer) {
						out.writeByte('I');
						out.writeUTF(key);
						out.writeInt(((Integer) newValue).intValue());
					}
					else if (newValue instanceof Long) {
						out.writeByte('J');
						out.writeUTF(key);
						out.writeLong(((Long) newValue).longValue());
					}
					else if (newValue instanceof Float) {
						out.writeByte('F');
						out.writeUTF(key);
						out.writeFloat(((Float) newValue).floatValue());
					}
					else if (newValue instanceof Boolean) {
						out.writeByte('Z');
						out.writeUTF(key);
						out.writeBoolean(((Boolean) newValue).booleanValue());
					}
					else if (newValue instanceof Set) {
						out.writeByte('[');
						out.writeUTF(key);
						Object[] strings = ((Set) newValue).toArray();
						i = strings.length;
						out.writeInt(i);

						while (i > 0) {
							out.writeUTF(strings[--i].toString());
						}
					}
				}
			}
			finally {
				out.close();
			}

			// The old file is deleted before the rename; if the rename fails, success stays false
			// and both the in-memory values and the pending changes are kept.
			prefs.mapFile.delete();
			success = prefs.tempFile.renameTo(prefs.mapFile);
		}
		catch (IOException e) {
			prefs.tempFile.delete();
		}

		if (success) {
			prefs.values = newValues;
			// Resetting lets the same editor be reused for a fresh batch.
			changes.clear();
			clearRequested = false;

			// A copy, so a listener may register or unregister listeners in its callback.
			for (OnSharedPreferenceChangeListener l: new ArrayList<OnSharedPreferenceChangeListener>(prefs.listeners)) {
				for (String key: changed) {
					l.onSharedPreferenceChanged(prefs, key);
				}
			}
		}

		return success;
	}

}
