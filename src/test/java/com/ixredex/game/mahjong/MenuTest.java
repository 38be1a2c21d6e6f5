/*
 * Robolectric tests that drive the main menu and the screens it opens, in a landscape
 * configuration. Before each test the application's static preference cache and sound flag are
 * reset and onCreate runs again, so highscore seeding and preference migration act on empty files
 * as on a first launch. Most tests launch MainActivity through launchMenu, click menu views, and
 * read the intent the click started from the activity's shadow. Reader screens are also built
 * directly, with the layout to show passed under the EXTRA key.
 */
package com.ixredex.game.mahjong;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.vending.billing.PlayStoreBilling;
import com.ixredex.game.mahjong.free.R;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import unnamed.FilePreferences;
import unnamed.HighscoreEntry;
import unnamed.HighscoreList;
import unnamed.SoundActivity;

/** The main menu, the base screens, sound, preferences and the readers */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class MenuTest {
	/**
	 * Names the application seeds into the highscore list, best first. Two tests compare the list
	 * with this array in order, so index 0 is the top score.
	 */
	private static final String[] NAMES = { "Steven", "Emma", "Bruno", "Sabrina", "Peter", "Rainer", "Erik", "Nadja", "Georg", "Richard" };
	/**
	 * Intent extra key that carries the layout a reader screen inflates. Clicks on help, legal and
	 * full version put it, and reader() sets it when a reader is built directly.
	 */
	private static final String EXTRA = "com.ixredex.game.mahjong.intent.extra.text";

	/**
	 * Set anew by freshProcess before every test.
	 */
	private Application app;
	/**
	 * Set by launchMenu. The music test uses it to send window focus and pause to the running
	 * activity.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity menu;

	/**
	 * Runs before each test, so no test sees preference maps or sound state left by another.
	 * PlayStoreBilling.register is then called with the restarted application.
	 */
	@Before
	public void freshProcess() {
		app = restartApplication();
		PlayStoreBilling.register(app);
	}

	/** A fresh process: the app's static caches are dropped, then the application starts again on this test's empty files. */
	static Application restartApplication() {
		// The cache is cleared before onCreate runs again, so preferences are read from this
		// test's files and not from maps kept by an earlier test or an earlier onCreate.
		Application app = (Application) RuntimeEnvironment.getApplication();
		((Map<?, ?>) ReflectionHelpers.getStaticField(FilePreferences.class, "preferencesCache")).clear();
		ReflectionHelpers.setStaticField(SoundActivity.class, "soundStarted", false);
		// Calling onCreate a second time reruns the first-launch work, such as seeding highscores
		// and migrating preferences, on the freshly reset state.
		app.onCreate();
		return app;
	}

	private void launchMenu() {
		// setup() takes the activity through create, start and resume to a visible window.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		menu = controller.get();
		// Advances the main looper clock by 1.6 s, so work the menu posts with a delay after it
		// starts runs before the test clicks or measures.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1600));
	}

	/** The back key, down and up, as the device sends it. */
	static void pressBack(android.app.Activity screen) {
		// Down and up together make one complete press. The quit test relies on each call counting
		// as exactly one back press.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private View view(int id) {
		return menu.findViewById(id);
	}

	/**
	 * Asserts that the view had a click listener, then pops the next started activity intent. This
	 * is null when the click opened no activity, as with the start button's submenu.
	 */
	private Intent click(int id) {
		assertTrue(view(id).performClick());
		return shadowOf(menu).getNextStartedActivity();
	}

	/**
	 * Reads the explicit target class. An intent with no component, such as a chooser, would throw
	 * here, so this is only used on intents that name an activity.
	 */
	private static String started(Intent intent) {
		return intent.getComponent().getClassName();
	}

	/**
	 * Builds the reader type with the given layout under EXTRA, without the menu click that would
	 * normally start it.
	 */
	private <T extends ReaderFragment> T reader(Class<T> type, int layout) {
		return Robolectric.buildActivity(type, new Intent(app, type).putExtra(EXTRA, layout)).setup().get();
	}

	@Test
	public void launchSeedsScoresMigratesPrefsAndLaysOutTheMenu() {
		// Iterating a new HighscoreList reads back the seeded entries. Exactly ten must come out,
		// in NAMES order.
		int rank = 0;
		for (HighscoreEntry entry : new HighscoreList(app)) {
			assertEquals(NAMES[rank++], entry.name);
		}
		assertEquals(10, rank);

		// Writes preferences in the older shape: pack 1 level flags, a picture background and no
		// background_index. The following onCreate must migrate them.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		prefs.edit().remove("background_index").putBoolean("pack_1_level_1", true).putBoolean("pack_1_level_2", true)
				.putString("background_type", "picture").putInt("picture_index", 2).commit();
		app.onCreate();
		// After migration the pack_15_level_2 flag is set, and background_index reads 6 for
		// picture_index 2.
		assertTrue(prefs.getBoolean("pack_15_level_2", false));
		assertEquals(6, prefs.getInt("background_index", 0));

		launchMenu();
		// Centre of the planchette. The four buttons must surround it: start above, options below,
		// highscores to the left and more to the right.
		View pointer = view(R.id.main_planchette);
		int x = (pointer.getLeft() + pointer.getRight()) / 2, y = (pointer.getTop() + pointer.getBottom()) / 2;
		for (int id : new int[] { R.id.main_button_start, R.id.main_button_highscores, R.id.main_button_more, R.id.main_button_options }) {
			assertEquals(View.VISIBLE, view(id).getVisibility());
			assertTrue(view(id).isEnabled());
		}
		assertTrue(view(R.id.main_button_start).getBottom() <= y && y <= view(R.id.main_button_options).getTop());
		assertTrue(view(R.id.main_button_highscores).getRight() <= x && x <= view(R.id.main_button_more).getLeft());
	}

	@Test
	public void tapOrDragOpensTheSubmenus() {
		launchMenu();
		// The start button opens a submenu inside the menu rather than an activity, so no intent
		// is started.
		assertEquals(null, click(R.id.main_button_start));
		assertEquals(MainActivity.Submenu.START, MainActivity.getSubmenu(menu));
		assertTrue(view(R.id.main_start_menu_campaign).isEnabled());
		// Back after each click returns to the main submenu, so the next button can be reached.
		pressBack(menu);

		assertEquals(HighscoreListActivity.class.getName(), started(click(R.id.main_button_highscores)));
		pressBack(menu);
		assertEquals(OptionsActivity.class.getName(), started(click(R.id.main_button_options)));
		pressBack(menu);
		click(R.id.main_button_more);
		assertEquals(MainActivity.Submenu.MORE, MainActivity.getSubmenu(menu));
		assertTrue(view(R.id.main_more_menu_about).isEnabled());
		pressBack(menu);

		View pointer = view(R.id.main_planchette);
		float x = (pointer.getLeft() + pointer.getRight()) / 2f, y = (pointer.getTop() + pointer.getBottom()) / 2f;
		// A drag from the planchette centre, 400 pixels to the right over 20 ms, starts the
		// highscore list, the same screen as its button.
		menu.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		menu.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x + 400, y, 0));
		menu.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x + 400, y, 0));
		assertEquals(HighscoreListActivity.class.getName(), started(shadowOf(menu).getNextStartedActivity()));
	}

	@Test
	public void highscoreListShowsTheSeededScoresInOrder() {
		// Built on its own, without the menu. It shows the list seeded by freshProcess.
		HighscoreListActivity list = Robolectric.buildActivity(HighscoreListActivity.class).setup().get();
		List<String> shown = new ArrayList<>();
		int[] podium = { R.id.highscore_podium1_name, R.id.highscore_podium2_name, R.id.highscore_podium3_name };
		// Names are collected podium first, then from table rows whose id is highscore_name, so
		// the combined list must equal NAMES in rank order.
		for (int id : podium) {
			shown.add(((TextView) list.findViewById(id)).getText().toString());
		}
		// The top seeded score is 20000.
		assertEquals("20000", ((TextView) list.findViewById(R.id.highscore_podium1_score)).getText().toString());
		View table = list.findViewById(R.id.highscore_table);
		for (View row : unnamed.ViewUtils.findViews(table)) {
			if (row.getId() == R.id.highscore_name) {
				shown.add(((TextView) row).getText().toString());
			}
		}
		assertEquals(java.util.Arrays.asList(NAMES), shown);
	}

	@Test
	public void helpAboutAndFullVersionReaders() throws Exception {
		launchMenu();
		Intent help = click(R.id.main_button_help);
		assertEquals(R.layout.reader_manual, help.getIntExtra(EXTRA, 0));
		ReaderFragment manual = Robolectric.buildActivity(ReaderFragment.class, help).setup().get();
		// The manual's web view loads an android_asset URL. Opening that path through the asset
		// manager proves the page exists, because open throws when the asset is missing.
		String url = shadowOf((WebView) manual.findViewById(R.id.help_webview)).getLastLoadedUrl();
		app.getAssets().open(url.substring("file:///android_asset/".length())).close();

		ReaderFragment about = reader(ReaderFragment.class, R.layout.reader_about);
		String text = ((TextView) about.findViewById(R.id.text)).getText().toString();
		// The current year is read from the calendar, so the check keeps passing as years change.
		assertTrue(text, text.contains("Mahjong") && text.contains("Version 1.0") && text.contains("" + Calendar.getInstance().get(Calendar.YEAR)));
		// Each info button starts an activity. The next started intent is popped right after each
		// click, so the checks follow the click order.
		about.findViewById(R.id.info_button_email).performClick();
		Intent mail = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals(Uri.parse("mailto:" + app.getString(R.string.info_email_support)), mail.getData());
		about.findViewById(R.id.info_button_homepage).performClick();
		assertEquals(app.getString(R.string.info_link_homepage_secure), shadowOf(about).getNextStartedActivity().getDataString());
		about.findViewById(R.id.info_button_legal).performClick();
		Intent legal = shadowOf(about).getNextStartedActivity();
		assertEquals(R.layout.reader_legal_notice, legal.getIntExtra(EXTRA, 0));
		// The legal notice opens in the transparent reader with its own layout.
		assertEquals(ReaderActivityTransparent.class.getName(), started(legal));
		about.findViewById(R.id.info_button_privacy).performClick();
		assertTrue(shadowOf(about).getNextStartedActivity().getDataString().endsWith("_Free_Android"));

		// The full version button leads to the transparent reader with the prospect layout, whose
		// fullversion view must be inflated.
		Intent full = click(R.id.main_button_fullversion);
		assertEquals(ReaderActivityTransparent.class.getName(), started(full));
		assertEquals(R.layout.reader_prospect, full.getIntExtra(EXTRA, 0));
		assertNotNull(reader(ReaderActivityTransparent.class, R.layout.reader_prospect).findViewById(R.id.fullversion));
	}

	/**
	 * Registers a fake activity for text/plain ACTION_SEND, so the package manager offers the
	 * share button a target.
	 */
	private void shareTarget(String packageName) {
		ResolveInfo target = new ResolveInfo();
		target.activityInfo = new android.content.pm.ActivityInfo();
		target.activityInfo.packageName = packageName;
		target.activityInfo.name = packageName + ".Share";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), target);
	}

	@Test
	public void shareOffersAChooserOrShowsTheError() {
		shareTarget("com.example.chat");
		launchMenu();
		Intent chooser = click(R.id.main_button_share);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared text starts with the app's formatted fun message for Mahjong.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(app.getString(R.string.Im_having_fun_playing_3D_Mahjong_Mountain, "Mahjong")));
		Uri picture = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The stream extra must point at a non-empty picture file.
		assertTrue(new File(picture.getPath()).length() > 0);

		// Once the first target is removed and a different package is the only one registered,
		// sharing shows the error message in an alert dialog instead of a chooser.
		shadowOf(app.getPackageManager()).removeResolveInfosForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), "com.example.chat");
		shareTarget("xcxin.filexpert");
		click(R.id.main_button_share);
		assertEquals(app.getString(R.string.lib_something_went_wrong_while_trying_to_share),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void backAsksBeforeQuittingAndLeavesSubmenus() {
		launchMenu();
		// Back from the start submenu only returns to the main menu and opens no dialog.
		click(R.id.main_button_start);
		pressBack(menu);
		assertEquals(MainActivity.Submenu.MAIN, MainActivity.getSubmenu(menu));
		assertEquals(null, ShadowDialog.getLatestDialog());

		// A second back, now on the main menu, opens the quit dialog.
		pressBack(menu);
		Dialog quit = ShadowDialog.getLatestDialog();
		assertTrue(quit.isShowing());
		((unnamed.QuitDialog) quit).noButton.performClick();
		// No closes the dialog and keeps the activity running.
		assertFalse(quit.isShowing() || menu.isFinishing());
		// The test keeps the first dialog reference and clicks its yes button after the next back.
		// That click finishes the activity.
		pressBack(menu);
		((unnamed.QuitDialog) quit).yesButton.performClick();
		assertTrue(menu.isFinishing());
	}

	@Test
	public void moreGamesOpensTheStoreSearch() {
		launchMenu();
		click(R.id.main_button_more);
		// The more-games item starts a VIEW intent for a store search with a fixed query.
		Intent store = click(R.id.main_more_menu_moregames);
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://search?q=pub:examplestudio apps", store.getDataString());
	}

	@Test
	public void legacyEncryptedPrefsMoveAndThePlaceholderKeyVerifiesNothing() throws Exception {
		// Writing preferences named old creates the file .old.map. Its bytes are then used as the
		// plain content of a legacy file.
		app.getSharedPreferences("old", 0).edit().putInt("level", 5).putBoolean("sound", true).putString("who", "Ann").commit();
		byte[] plain = java.nio.file.Files.readAllBytes(app.getFileStreamPath(".old.map").toPath());
		// The same bytes, written through encryptStream under legacy.map, form an old-style file.
		// Opening preferences named legacy must decrypt them and delete the encrypted file.
		try (java.io.OutputStream out = app.encryptStream(app.openFileOutput("legacy.map", 0))) {
			out.write(plain);
		}
		SharedPreferences legacy = app.getSharedPreferences("legacy", 0);
		assertEquals(5, legacy.getInt("level", 0));
		assertTrue(legacy.getBoolean("sound", false));
		assertEquals("Ann", legacy.getString("who", null));
		assertFalse(app.getFileStreamPath("legacy.map").exists());
		// verifySignature must return false for the empty JSON payload with this signature string.
		assertFalse(app.verifySignature(com.ixredex.app.Application.licenceKey, "{}", "c2lnbmF0dXJl"));
	}

	@Test
	public void prefsOutliveTheProcessAndMusicFollowsTheScreen() throws Exception {
		SharedPreferences prefs = app.getSharedPreferences("test", 0);
		// One value of each stored type, including a long above the int range.
		prefs.edit().putString("s", "text").putInt("i", 7).putLong("l", 1L << 40).putFloat("f", 0.25f).putBoolean("z", true).commit();
		((Map<?, ?>) ReflectionHelpers.getStaticField(FilePreferences.class, "preferencesCache")).clear();
		// With the cache cleared, this instance is read back from the file, so every value must
		// survive the round trip.
		prefs = app.getSharedPreferences("test", 0);
		assertEquals("text", prefs.getString("s", null));
		assertEquals(7, prefs.getInt("i", 0));
		assertEquals(1L << 40, prefs.getLong("l", 0));
		assertEquals(0.25f, prefs.getFloat("f", 0), 0);
		assertTrue(prefs.getBoolean("z", false));
		// a listener may unregister itself while it is told of a change; the next one is still told
		final List<String> told = new ArrayList<String>();
		prefs.registerOnSharedPreferenceChangeListener(new SharedPreferences.OnSharedPreferenceChangeListener() {
			@Override
			public void onSharedPreferenceChanged(SharedPreferences changed, String key) {
				told.add("once " + key);
				changed.unregisterOnSharedPreferenceChangeListener(this);
			}
		});
		prefs.registerOnSharedPreferenceChangeListener((changed, key) -> told.add(key));
		// The first commit tells both listeners, the self-removing one first. The second commit
		// tells only the lambda, giving the three entries "once i", "i", "i".
		assertTrue(prefs.edit().putInt("i", 8).commit());
		prefs.edit().putInt("i", 9).commit();
		assertEquals(java.util.Arrays.asList("once i", "i", "i"), told);
		assertEquals(9, prefs.getInt("i", 0));

		// Registers a 1000 ms menu song with no preparation delay, so the shadow player can
		// prepare and play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.song_menu),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		launchMenu();
		controller.windowFocusChanged(true);
		// After the window gains focus, the menu song is the current music and its player is
		// running.
		assertEquals(R.raw.song_menu, SoundActivity.soundManager.musicResId);
		assertTrue(SoundActivity.soundManager.musicPlayer.isPlaying());
		// Pausing the screen stops the music.
		controller.pause();
		assertFalse(SoundActivity.soundManager.musicPlayer.isPlaying());
		// No real player is left to later tests: a fade of a playing one would wait on the frozen clock.
		SoundActivity.soundManager.fadeMusic(0f, 0L);
	}
}
