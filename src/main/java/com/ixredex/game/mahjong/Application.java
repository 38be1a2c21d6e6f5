/*
 * Sets up the app-wide objects at start-up: it probes the external cache directory, starts crash
 * reporting, builds the purchase settings, pack catalog and level factory, seeds an empty
 * highscore list, and carries old preference values over to new keys once. The settings and
 * catalog built in onCreate back every unlock check, so isLocked, createCipher, isUnlocked and
 * createLevel depend on onCreate having run. Preferences requested by name are served from a
 * hidden dot-prefixed file, after any older file of that name has been moved there.
 */
package com.ixredex.game.mahjong;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.StrictMode;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import unnamed.CrashReporting;
import unnamed.CrashReportingKit;
import unnamed.CrashlyticsFlags;
import unnamed.FilePreferences;
import unnamed.HighscoreEntry;
import unnamed.HighscoreList;
import unnamed.LevelFactory;
import unnamed.LevelPack;
import unnamed.PackCatalog;
import unnamed.PurchaseIds;
import unnamed.TileBoard;

public final class Application extends com.ixredex.app.Application {
    private static Context context;

    PurchaseIds settings;
    PackCatalog catalog;

    LevelFactory factory;

    /**
     * Set in onCreate when a temp file cannot be created in the external cache directory; from
     * then on getExternalCacheDir returns the rewritten path.
     */
    private boolean externalSdFallback;

    @Override
    public final SharedPreferences getSharedPreferences(final String name, final int mode) {
        // Moves a legacy preferences file to its new hidden name, if one exists
        try {
            InputStream legacyFile = openFileInput(name + ".map");
            final byte[] bytes;

            try {
                // The buffer is sized from the raw file channel before the stream is wrapped, and
                // the legacy content is then read into it with a single read call.
                bytes = new byte[(int) ((FileInputStream) legacyFile).getChannel().size()];
                legacyFile = decryptStream(legacyFile);

                legacyFile.read(bytes);
            } finally {
                legacyFile.close();
            }

            // The copy is written before the old file is deleted, so a failing write throws past
            // deleteFile and leaves the legacy file for the next call.
            final OutputStream outputStream = openFileOutput("." + name + ".map", mode);

            try {
                outputStream.write(bytes);
            } finally {
                outputStream.close();
            }

            deleteFile(name + ".map");
        } catch (final IOException uh) {
            // No legacy preferences to migrate
        }

        // Whether or not a migration happened, the preferences are opened under the dot-prefixed
        // name.
        return FilePreferences.open(this, "." + name, mode);
    }

    // Points to the external SD path when the emulated cache dir was found not writable
    @Override
    public final File getExternalCacheDir() {
        final File directory = super.getExternalCacheDir();

        // Only the path string is changed; the rewritten directory is not created or checked here.
        return externalSdFallback ? new File(directory.getPath().replace("mulated/0", "xternal_SD")) : directory;
    }

    @Override
    public final void onCreate() {
        super.onCreate();

        StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);

        // Probe whether the external cache dir is writable
        try {
            // The probe runs while the flag is still false, so it tests the unmodified directory;
            // an IOException switches later calls to the rewritten path.
            File.createTempFile("lgg3", null, getExternalCacheDir()).delete();
        } catch (final IOException e) {
            externalSdFallback = true;
        }

        CrashReporting.start(this, new CrashReportingKit());

        // Kept static so getContext can return it; it stays null until onCreate reaches this line.
        context = getApplicationContext();

        this.settings = new PurchaseIds(this);

        this.catalog = new PackCatalog();

        // The factory takes the catalog and settings, so both must be built before it.
        this.factory = new LevelFactory(catalog, settings);

        final HighscoreList highscores = new HighscoreList(this);

        // An empty list is detected by the iterator's first element being null; ten entries from
        // 20000 down to 1000 are then added, each score followed by its name.
        if (highscores.iterator().next() == null) {
            // Seed the default highscores when the list is empty

            highscores.beginNewEntry(new HighscoreEntry(20000L));
            highscores.enterName("Steven");

            highscores.beginNewEntry(new HighscoreEntry(15000L));
            highscores.enterName("Emma");

            highscores.beginNewEntry(new HighscoreEntry(12000L));
            highscores.enterName("Bruno");

            highscores.beginNewEntry(new HighscoreEntry(10000L));
            highscores.enterName("Sabrina");

            highscores.beginNewEntry(new HighscoreEntry(8000L));
            highscores.enterName("Peter");

            highscores.beginNewEntry(new HighscoreEntry(7500L));
            highscores.enterName("Rainer");

            highscores.beginNewEntry(new HighscoreEntry(6000L));
            highscores.enterName("Erik");

            highscores.beginNewEntry(new HighscoreEntry(4000L));
            highscores.enterName("Nadja");

            highscores.beginNewEntry(new HighscoreEntry(2500L));
            highscores.enterName("Georg");

            highscores.beginNewEntry(new HighscoreEntry(1000L));
            highscores.enterName("Richard");
        }

        final SharedPreferences legacyPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // The background_index key marks this migration as done, and it is committed together with
        // the copied level flags, so the block runs only once.
        if (!legacyPreferences.contains("background_index")) {
            final SharedPreferences.Editor editor = legacyPreferences.edit();

            // Copies each consecutive pack_1 level flag to pack 15 and stops at the first missing
            // number; with levels 1 to 3 present and 4 missing, three keys are written.
            for (int i = 1; legacyPreferences.contains("pack_1_level_" + i); i++) {
                editor.putBoolean("pack_15_level_" + i, true);
            }

            int index;

            {
                String type = legacyPreferences.getString("background_type", "skybox");
                index = legacyPreferences.getInt(type + "_index", 1);

                // Picture indices move up by 4, and other types above 4 move up by 5: picture 2
                // becomes 6, skybox 5 becomes 10, skybox 3 stays 3.
                if ("picture".equalsIgnoreCase(type)) {
                    index += 4;
                } else if (index > 4) {
                    index += 5;
                }
            }

            editor.putInt("background_index", index);

            editor.commit();
        }
    }

    public final boolean isLocked() {
        // Locked only while neither the full version nor the unlock-all item is purchased.
        return !settings.isPurchased(PurchaseIds.FULL_VERSION) && !settings.isPurchased(PurchaseIds.UNLOCK_ALL);
    }

    public final boolean createCipher(int location) {
        // Locations 12, 9 and 10 pass without a purchase; any other location needs its catalog
        // pack purchased.
        return (location == 12 || location == 9 || location == 10) || settings.isPurchased(catalog.getPack(location));
    }

    public final boolean isFullVersion() {
        return CrashlyticsFlags.FLAG_OFF || settings.isPurchased(PurchaseIds.FULL_VERSION);
    }

    public final boolean isUnlocked(int location, int levelIdx) {
        final LevelPack pack = catalog.getPack(location);

        // A level also opens when its pack exists, has a level at that index, and that level's
        // locked flag is false.
        return (createCipher(location) || ((pack != null) && (pack.getLevel(levelIdx) != null) && (!pack.getLevel(levelIdx).locked)));
    }

    public final TileBoard createLevel(int location, int levelIdx) {
        // Returns null instead of a board when the level is not unlocked, so callers have to check
        // the result.
        return isUnlocked(location, levelIdx) ? new TileBoard(factory.create(this, location, levelIdx)) : null;
    }

    /**
     * Gibt das Context-Objekt zurück
     *
     * @return the context of this application
     */
    public static Context getContext() {
        return Application.context;
    }
}
