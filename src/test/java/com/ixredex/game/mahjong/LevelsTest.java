/*
 * Runs the menu's START flows screen by screen: the campaign maps of packs 12, 9 and 10, the
 * single-game pack and level lists, a paid pack and one without a store item, resuming a left
 * level, and back navigation. A sweep also checks that every level builds an even board. The menu
 * is the one activity kept alive. next() builds the screen it last started for a result from that
 * very intent, and back() hands the finished screen's result to the menu, which starts the
 * following screen. runTasks drains the main looper after each step, and progress is faked by
 * writing pack_<id>_level_<n> flags into the default preferences.
 */
package com.ixredex.game.mahjong;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.AbsoluteLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.vending.billing.PlayStoreBilling;
import com.ixredex.app.GoogleShopActivity;
import com.ixredex.game.mahjong.free.R;
import com.ixredex.game.mahjong.map.MapView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import unnamed.LevelLayout;
import unnamed.LevelPack;
import unnamed.LockedLevelDrawable;
import unnamed.TileBoard;
import unnamed.Tile;

/** Catalogue, courses, pack and level selection and the campaign maps run from the menu's START buttons. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class LevelsTest {
	/**
	 * Extra-key prefix shared by all the screens started here.
	 */
	private static final String X = "com.ixredex.game.mahjong.intent.extra.";

	private Application app;
	private PlayStoreBilling store;
	private MainActivity menu;
	/**
	 * The intent next() last took from the menu; back() answers it, so next() and back() must
	 * alternate for each screen.
	 */
	private Intent request;

	@Before
	public void startMenu() throws Exception {
		// Each test gets a new application, and the store fake is registered on it before the menu
		// is built and its start-up tasks run.
		app = MenuTest.restartApplication();
		store = PlayStoreBilling.register(app);
		menu = Robolectric.buildActivity(MainActivity.class).setup().get();
		runTasks();
	}


	private static void runTasks() {
		// Runs main-looper tasks one at a time until idle, at most 300, so a task that keeps
		// posting cannot hang the test.
		for (int i = 0; i < 300 && !shadowOf(getMainLooper()).isIdle(); i++) {
			shadowOf(getMainLooper()).runOneTask();
		}
	}

	private void done(int pack, int... levels) {
		for (int level : levels) {
			// Marks a level as won through the same flag the menus read to enable map points and
			// level buttons.
			PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pack_" + pack + "_level_" + level, true).commit();
		}
	}

	/** The screen the flow started next, built as Android would build it. */
	private <T extends Activity> ActivityController<T> next(Class<T> type) {
		// getNextStartedActivityForResult consumes the intent, so each started screen can be taken
		// once; the class check fails as soon as the flow went elsewhere.
		request = shadowOf(menu).getNextStartedActivityForResult().intent;
		assertEquals(type.getName(), request.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(type, request).setup();
		runTasks();
		return controller;
	}

	/** Hands the screen's result back to the menu, as Android does when it finishes. */
	private void back(Activity screen) {
		// A result is only handed back from a screen that has finished.
		assertTrue(screen.isFinishing());
		shadowOf(menu).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		runTasks();
	}

	private void start(int button) {
		// Calls the menu's own click handler directly with the button's view.
		menu.onClick(menu.findViewById(button));
	}

	private static MapView map(MapActivity screen, int index) {
		// The gallery's adapter returns the MapView itself as its item; index 0 is pack 12's map,
		// and 1 and 2 are those of packs 9 and 10.
		return (MapView) ((Gallery) screen.findViewById(R.id.map_gallery)).getAdapter().getItem(index);
	}

	private static List<View> points(MapView map) {
		// The points are the children of map_scrollview that have no id, so the player marker is
		// left out; index i is the point of level i + 1.
		ViewGroup layer = (ViewGroup) map.findViewById(R.id.map_scrollview);
		List<View> points = new ArrayList<>();
		for (int i = 0; i < layer.getChildCount(); i++) {
			if (layer.getChildAt(i).getId() == View.NO_ID) {
				points.add(layer.getChildAt(i));
			}
		}
		return points;
	}

	/** Clears the board but one free pair, takes that pair and confirms the stats. */
	private void win(int pack, int level) throws Exception {
		GameActivity game = next(GameActivity.class).get();
		assertEquals(pack, request.getIntExtra(X + "pack", 0));
		assertEquals(level, request.getIntExtra(X + "level", 0));
		TileBoard board = (TileBoard) ReflectionHelpers.getField(game, "level");
		Tile one = board.hints.get(0), two = board.hints.get(1);
		board.remainingTiles.retainAll(Arrays.asList(one, two));
		board.updateFreeTiles();
		game.onTileChosen(one);
		game.onTileChosen(two);
		game.findViewById(R.id.result_ok).performClick();
		// If OK brought up the rating prompt, the game is still open and Later closes it without
		// answering.
		if (!game.isFinishing()) {
			game.findViewById(R.id.rate_later).performClick();
		}
		back(game);
	}

	private void reader(int layout, int text) {
		ReaderFragment reader = next(ReaderActivity.class).get();
		// The reader gets its layout in the "text" extra and its string in "data".
		assertEquals(layout, request.getIntExtra(X + "text", 0));
		assertEquals(text, request.getIntExtra(X + "data", 0));
		reader.findViewById(R.id.skip).performClick();
		back(reader);
	}

	private void highscore() {
		back(next(HighscoreEntryActivity.class).get());
	}

	private void pickLevel(int level) {
		LevelSelectionActivity levels = next(LevelSelectionActivity.class).get();
		// Level buttons carry their level number as their view id.
		levels.findViewById(level).performClick();
		back(levels);
	}

	private LevelPackSelectionActivity packList() {
		start(R.id.main_start_menu_single);
		return next(LevelPackSelectionActivity.class).get();
	}

	private static List<View> packViews(Activity screen) {
		// Pack views sit in columns inside levelpack_scroll_container and are collected column by
		// column, in the order shown.
		List<View> views = new ArrayList<>();
		ViewGroup columns = (ViewGroup) screen.findViewById(R.id.levelpack_scroll_container);
		for (int i = 0; i < columns.getChildCount(); i++) {
			for (int j = 0; j < ((ViewGroup) columns.getChildAt(i)).getChildCount(); j++) {
				views.add(((ViewGroup) columns.getChildAt(i)).getChildAt(j));
			}
		}
		return views;
	}

	private static String name(View pack) {
		return ((TextView) pack.findViewById(R.id.levelpack_label)).getText().toString();
	}

	@Test
	public void campaignMapShowsThePointsAndThePlayerAndATappedPointLeadsToTheWelcomeAndTheGame() {
		// With levels 1 and 2 won, points 1 to 3 are enabled and the rest are not; point 3, where
		// the player stands, takes no taps itself.
		done(12, 1, 2);
		start(R.id.main_start_menu_campaign);
		MapActivity maps = next(MapActivity.class).get();
		MapView first = map(maps, 0);
		assertEquals(0, ((Gallery) maps.findViewById(R.id.map_gallery)).getSelectedItemPosition());
		List<View> points = points(first);
		assertEquals(12, points.size());
		assertTrue(points.get(1).isEnabled() && points.get(2).isEnabled() && !points.get(3).isEnabled() && !points.get(11).isEnabled());
		assertFalse(points.get(2).hasOnClickListeners());
		AbsoluteLayout.LayoutParams player = (AbsoluteLayout.LayoutParams) first.findViewById(R.id.map_player).getLayoutParams();
		AbsoluteLayout.LayoutParams third = (AbsoluteLayout.LayoutParams) points.get(2).getLayoutParams();
		assertEquals(third.x + (20 - 16) / 2, player.x); // centred on the point: map_climbed is 20 px wide, map_player 16

		// Tapping a won point leads through the menu to the welcome reader with ResumeText and
		// then to that point's level.
		points.get(1).performClick();
		back(maps);
		reader(R.layout.reader_welcome, R.string.ResumeText);
		next(GameActivity.class);
		assertEquals(2, request.getIntExtra(X + "level", 0));
	}

	@Test
	public void wonCampaignLevelsLeadToTheNextPointTheGoalTheNextCampaignsAndTheCatalogue() throws Exception {
		// Pack 12 has 10 won levels, and packs 9 and 10 have 11 each, so the player stands on pack
		// 12's level 11, and tapping the player starts it.
		done(12, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10);
		done(9, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11);
		done(10, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11);
		start(R.id.main_start_menu_campaign);
		MapActivity maps = next(MapActivity.class).get();
		maps.findViewById(R.id.map_player).performClick();
		back(maps);
		reader(R.layout.reader_welcome, R.string.ResumeText);
		win(12, 11);
		// The advance text is one of four strings, so only membership is checked; peek leaves the
		// intent for reader() to take.
		int advance = shadowOf(menu).peekNextStartedActivityForResult().intent.getIntExtra(X + "data", 0);
		assertTrue(Arrays.asList(R.string.AdvanceText1, R.string.AdvanceText2, R.string.AdvanceText3, R.string.AdvanceText4).contains(advance));
		reader(R.layout.reader_welcome, advance);
		highscore();

		maps = next(MapActivity.class).get();
		// The map reopens with recent_level 11, point 11 now tappable and the player animated.
		assertEquals(11, request.getIntExtra(X + "recent_level", 0));
		List<View> points = points(map(maps, 0));
		assertTrue(points.get(10).isEnabled() && points.get(10).hasOnClickListeners());
		assertTrue(map(maps, 0).findViewById(R.id.map_player).getAnimation() != null);
		maps.findViewById(R.id.map_player).performClick();
		back(maps);
		// Winning the last point leads to the goal reader with finish_0 and a working share
		// button.
		win(12, 12);
		ReaderFragment goal = next(ReaderActivity.class).get();
		assertEquals(R.layout.reader_goal, request.getIntExtra(X + "text", 0));
		assertEquals(R.drawable.finish_0, request.getIntExtra(X + "image_id_data", 0));
		assertTrue(goal.findViewById(R.id.share).hasOnClickListeners());
		goal.findViewById(R.id.skip).performClick();
		back(goal);
		highscore();

		// Each later campaign opens on its own map (gallery item 1 for pack 9, 2 for pack 10); its
		// level 12 point is tapped and won and its goal text shown; after the last, the pack list
		// opens at pack 15.
		for (int pack : new int[] { 9, 10 }) {
			maps = next(MapActivity.class).get();
			assertEquals(pack, request.getIntExtra(X + "pack", 0));
			points(map(maps, pack == 9 ? 1 : 2)).get(11).performClick();
			back(maps);
			win(pack, 12);
			reader(R.layout.reader_goal, pack == 9 ? R.string.NC1Level12Won : R.string.NC2Level12Won);
			highscore();
		}
		next(LevelPackSelectionActivity.class);
		assertEquals(15, request.getIntExtra(X + "pack", 0));
	}

	@Test
	public void singleGameListsThePacksByOrderThenTheLevelsAndAWonLevelLeadsToTheNext() throws Exception {
		LevelPackSelectionActivity list = packList();
		List<String> names = new ArrayList<>();
		List<Integer> locks = new ArrayList<>();
		for (View pack : packViews(list)) {
			names.add(name(pack));
			locks.add(pack.findViewById(R.id.levelpack_lock).getVisibility());
		}
		assertEquals(Arrays.asList("Classic", "Dragon Gate", "Four Winds", "Jade Temple", "Bamboo Forest", "Red Lantern", "Silk Road",
				"Great Wall", "Moon Festival", "Lotus Garden"), names);
		// The first pack shows no lock, the next two do, and the seventh shows none.
		assertEquals(Arrays.asList(View.INVISIBLE, View.VISIBLE, View.VISIBLE), locks.subList(0, 3));
		assertEquals(View.INVISIBLE, (int) locks.get(6));
		ImageView classic = (ImageView) packViews(list).get(0).findViewById(R.id.levelpack_illustration);
		// The first pack's illustration is the pack_15 drawable; the level list below confirms
		// pack 15.
		assertEquals(R.drawable.pack_15, shadowOf(classic.getDrawable()).getCreatedFromResId());
		packViews(list).get(0).performClick();
		back(list);

		// Set after the click but before next(): the level list reads progress when built, so
		// level 1 shows as won.
		done(15, 1);
		LevelSelectionActivity levels = next(LevelSelectionActivity.class).get();
		assertEquals(15, request.getIntExtra(X + "pack", 0));
		ViewGroup shown = (ViewGroup) levels.findViewById(R.id.level_container);
		// Six level buttons: level 1 won and scaled, level 2 open, level 3 not yet open.
		assertEquals(6, shown.getChildCount());
		assertTrue(levels.findViewById(1).getAnimation() instanceof ScaleAnimation);
		assertTrue(levels.findViewById(2).hasOnClickListeners());
		assertFalse(levels.findViewById(3).hasOnClickListeners());
		assertFalse(levels.findViewById(3).getAnimation() instanceof ScaleAnimation);
		levels.findViewById(2).performClick();
		back(levels);
		win(15, 2);
		highscore();
		// After the win and the highscore, the menu shows the level list again, where level 3 is
		// now open.
		pickLevel(3);
		assertEquals(3, shadowOf(menu).peekNextStartedActivityForResult().intent.getIntExtra(X + "level", 0));
	}

	@Test
	public void aPaidPackShowsTheLockAndStartsItsPurchaseAndAPackWithoutItemIsComingSoon() {
		LevelPackSelectionActivity list = packList();
		// The second pack is paid and not bought: its levels show the lock drawable, the purchase
		// button and an untappable level 1.
		packViews(list).get(1).performClick();
		back(list);
		LevelSelectionActivity levels = next(LevelSelectionActivity.class).get();
		assertTrue(((ImageView) levels.findViewById(R.id.lock)).getDrawable() instanceof LockedLevelDrawable);
		View buy = levels.findViewById(R.id.level_purchase_button);
		assertEquals(View.VISIBLE, buy.getVisibility());
		assertEquals(app.getString(R.string.Get_it_now), ((TextView) buy.findViewById(R.id.level_purchase_text)).getText().toString());
		assertFalse(levels.findViewById(1).hasOnClickListeners());
		buy.performClick();
		runTasks();
		// askedBuy records each SKU the store was asked to buy; the last one is this pack's.
		assertEquals("pack_dragon_gate", store.askedBuy.get(store.askedBuy.size() - 1));
		// The purchase goes through GoogleShopActivity; ending it unpaid leaves pack 16 unbought.
		GoogleShopActivity google = Robolectric.buildActivity(GoogleShopActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		PlayStoreBilling.endBuyUnpaid(google);
		runTasks();
		assertFalse(app.catalog.getPack(16).isPurchased());

		// Pack 17 has no store item, so its button reads Coming soon and has no click listener.
		levels = Robolectric.buildActivity(LevelSelectionActivity.class, new Intent(app, LevelSelectionActivity.class).putExtra(X + "pack", 17)).setup().get();
		runTasks();
		buy = levels.findViewById(R.id.level_purchase_button);
		assertEquals(app.getString(R.string.Coming_soon), ((TextView) buy.findViewById(R.id.level_purchase_text)).getText().toString());
		assertFalse(buy.hasOnClickListeners());
	}

	@Test
	public void resumeReopensTheLeftLevelWithItsBoard() throws Exception {
		LevelPackSelectionActivity list = packList();
		packViews(list).get(0).performClick();
		back(list);
		pickLevel(1);
		GameActivity game = next(GameActivity.class).get();
		TileBoard board = (TileBoard) ReflectionHelpers.getField(game, "level");
		game.onTileChosen(board.hints.get(0));
		game.onTileChosen(board.hints.get(1));
		// Back leaves the game, and the menu then starts no other screen.
		MenuTest.pressBack(game);
		back(game);
		assertNull(shadowOf(menu).peekNextStartedActivityForResult());

		// Resume reopens level 1 with the same faces and the same removed tiles.
		start(R.id.main_start_menu_resume);
		GameActivity resumed = next(GameActivity.class).get();
		TileBoard again = (TileBoard) ReflectionHelpers.getField(resumed, "level");
		assertEquals(1, request.getIntExtra(X + "level", 0));
		assertEquals(GameTest.ids(board), GameTest.ids(again));
	}

	@Test
	public void backFromTheLevelPackAndMapScreensLeadsToTheMenuAndThePackListKeepsItsScroll() {
		start(R.id.main_start_menu_single);
		ActivityController<LevelPackSelectionActivity> list = next(LevelPackSelectionActivity.class);
		packViews(list.get()).get(0).performClick();
		back(list.get());
		LevelSelectionActivity levels = next(LevelSelectionActivity.class).get();
		levels.onBackPressed();
		back(levels);
		list = next(LevelPackSelectionActivity.class);
		// The scroll of 40 survives the list's back and destruction and comes back in a new list.
		list.get().findViewById(R.id.levelpack_scrollview).setScrollX(40);
		list.get().onBackPressed();
		back(list.get());
		list.destroy();
		assertNull(shadowOf(menu).peekNextStartedActivityForResult());
		assertEquals(40, packList().findViewById(R.id.levelpack_scrollview).getScrollX());

		start(R.id.main_start_menu_campaign);
		MapActivity maps = next(MapActivity.class).get();
		maps.onBackPressed();
		back(maps);
		assertNull(shadowOf(menu).peekNextStartedActivityForResult());
	}

	@Test
	public void everyLevelOfThePacksAndCampaignsIsABoardOfPairsAndEachCampaignMapHasItsPoints() {
		// Campaign ids come first, since catalog.packs leaves them out, while getPack finds both
		// kinds.
		List<Integer> ids = new ArrayList<>(Arrays.asList(12, 9, 10));
		assertEquals(12, app.catalog.getPack(12).getLevelCount());
		for (LevelPack pack : app.catalog.packs) {
			ids.add(pack.id);
		}
		for (int id : ids) {
			for (int level = 1; level <= app.catalog.getPack(id).getLevelCount(); level++) {
				int tiles = 0;
				for (Tile tile : new TileBoard(app.factory.create(app, id, level))) {
					tiles++;
				}
				// Each board must be non-empty, have at most 144 tiles and an even count; the
				// pack-level pair is the failure message.
				assertTrue(id + "-" + level, tiles > 0 && tiles <= 144 && tiles % 2 == 0);
			}
		}
		for (LevelLayout campaign : MainActivity.campaigns) {
			// Each campaign layout must have at least as many map points as its size.
			assertTrue(campaign.getPoints(app).size() >= campaign.size);
		}
	}
}
