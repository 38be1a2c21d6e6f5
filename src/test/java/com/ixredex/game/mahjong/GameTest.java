/*
 * Drives GameActivity in landscape through the life of one level: pack 12, level 1, started fresh
 * or from a frozen board. The tests choose tiles, press the hint, undo, shuffle, HUD and home
 * buttons, let the clocks run out, reach dead ends and clear the board, and a last test covers
 * entering a highscore. Private helpers read the activity's private board and score fields by
 * reflection and read each tile's view state. They move the paused main looper on by simulated
 * time and pass tiles straight to onTileChosen. setUp gives the jingles media info, and tearDown
 * clears the shared sound manager's pause callback after every test.
 */
package com.ixredex.game.mahjong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.ixredex.game.mahjong.free.R;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import unnamed.HighscoreList;
import unnamed.ScoreCalculator;
import unnamed.SoundActivity;
import unnamed.Stopwatch;
import unnamed.Tile;
import unnamed.TileBoard;
import unnamed.ViewReadyTask;

/**
 * The game screen's jobs, run the way the game flow starts them. Robolectric draws no GL frame,
 * so the tests stand in for GameView: they run its first-frame task and hand tiles to
 * onTileChosen as its picking would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class GameTest {
    /**
     * Prefix of the intent extra keys the game screens use; "pack", "level", "frozen", "tiles" and
     * "score" are appended to it.
     */
    private static final String X = "com.ixredex.game.mahjong.intent.extra.";

    @Before
    public void setUp() {
        // Only the jingles get media data: a looping song would keep Robolectric's player posting
        // playback events.
        for (int jingle : new int[] { R.raw.jingle_won, R.raw.jingle_lost }) {
            // Gives each jingle's android.resource URI a duration of 1000 ms and no preparation
            // delay, so players that load it can prepare and complete.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + jingle), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
    }

    @After
    public void tearDown() {
        // The music player is shared by all screens: no ended game of this test may wait on it.
        if (SoundActivity.soundManager != null) {
            // soundManager is a static field, so it outlives the activity; only the callback is
            // dropped, the player is kept.
            SoundActivity.soundManager.pauseCallback = null;
        }
    }

    /**
     * Starts pack 12, level 1; a null frozen extra builds a fresh board, and the byte array from
     * an earlier home press resumes that board.
     */
    private static GameActivity launch(byte[] frozen) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class)
                .putExtra(X + "pack", 12).putExtra(X + "level", 1).putExtra(X + "frozen", frozen);
        // setup() runs create, start, postCreate, resume and visible; windowFocusChanged(true)
        // then gives the window focus, as a shown screen would have.
        return Robolectric.buildActivity(GameActivity.class, intent).setup().windowFocusChanged(true).get();
    }

    private static SharedPreferences.Editor prefs() {
        // The game reads "deadline" and "difficulty" from these defaults; callers must commit
        // before launch so the new activity sees the values.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the owner's own runtime class and not at superclasses, so
        // a renamed or moved field fails with NoSuchFieldException.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static TileBoard board(GameActivity activity) throws Exception {
        // The board lives in GameActivity's private field "level" and the score state in
        // "scoreState"; both lookups depend on those exact names.
        return (TileBoard) field(activity, "level");
    }

    private static ScoreCalculator score(GameActivity activity) throws Exception {
        return (ScoreCalculator) field(activity, "scoreState");
    }

    private static int state(GameActivity activity, Tile tile) {
        // By the asserts below, the state is 1 for a refused blocked tile, 2 for a selected or
        // hinted one, 3 for one deselected, 4 for one removed, 5 for one restored by undo and 6
        // for one moved by a shuffle.
        return ((GameView) activity.findViewById(R.id.game_world)).findItemView(tile).state;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static void viewReady(GameActivity activity) {
        // Runs the task GameView would post after its first frame; until it runs, the clocks stay
        // at zero.
        new ViewReadyTask((GameView) activity.findViewById(R.id.game_world)).run();
    }

    private static void idle(long millis) {
        // Moves the paused main looper's clock on by millis and runs every task due by then, so
        // timers fire without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void choose(GameActivity activity, Tile... tiles) {
        for (Tile tile : tiles) {
            // Tiles go to the activity in the given order; two matching free tiles chosen one
            // after the other make a match.
            activity.onTileChosen(tile);
        }
    }

    @Test
    public void openingALevelBuildsItsBoardShowsTheTurnsAndRunsTheClocksOnceTheViewIsReady() throws Exception {
        GameActivity activity = launch(null);
        Application app = (Application) activity.getApplication();
        int tiles = 0;
        for (Tile tile : board(activity)) {
            tiles++;
        }
        // The count of characters other than '0' in the first 3400 characters of the level text
        // must equal the number of tiles the board iterates.
        assertEquals(app.factory.create(app, 12, 1).substring(0, 3400).replace("0", "").length(), tiles);
        // The turns label reads the board's hint count followed by " Turns".
        assertEquals(board(activity).getHintCount() + " Turns", text(activity, R.id.game_turns_textview));

        Stopwatch clock = GameActivity.getPauseClock(activity);
        // Two seconds pass with the clock still at zero before the view is ready; after viewReady
        // the same two seconds are counted.
        idle(2000);
        assertEquals(0, clock.getElapsed());
        viewReady(activity);
        idle(2000);
        assertTrue(clock.getElapsed() >= 2000);
    }

    @Test
    public void choosingSelectsDeselectsRefusesBlockedTilesAndScoresAMatchBySpeedAndLayer() throws Exception {
        GameActivity activity = launch(null);
        TileBoard board = board(activity);
        // The first two hint tiles form a free pair: choosing both below removes them.
        Tile one = board.hints.get(0), two = board.hints.get(1);
        choose(activity, one);
        assertTrue(one.isSelected());
        assertEquals(2, state(activity, one));
        // Choosing the selected tile a second time deselects it and sets state 3.
        choose(activity, one);
        assertFalse(one.isSelected());
        assertEquals(3, state(activity, one));
        for (Tile tile : board) {
            // Only the first blocked tile found is tried; choosing it neither selects it nor moves
            // its state off 1.
            if (tile.isBlocked()) {
                choose(activity, tile);
                assertFalse(tile.isSelected());
                assertEquals(1, state(activity, tile));
                break;
            }
        }

        // One was deselected above, so this pair starts a fresh selection and matches.
        choose(activity, one, two);
        assertTrue(one.isRemoved() && two.isRemoved());
        assertEquals(4, state(activity, two));
        // a quick match earns 500, plus 100 for each neighbour of either tile
        assertEquals(500 + 100 * (one.getScoreBonus() + two.getScoreBonus()), score(activity).score);
        // The match sound fx_found is played through the shared SoundPool.
        assertTrue(shadowOf(SoundActivity.soundManager.soundPool).wasResourcePlayed(R.raw.fx_found));

        // after 30 s a match earns only 50
        int before = score(activity).score;
        // The clocks only run once the view is ready, so viewReady has to come before the idle; 31
        // s passes the 30 s mark with a second to spare.
        viewReady(activity);
        idle(31000);
        // With the first pair removed, the first two hint entries again name a free pair.
        Tile three = board.hints.get(0), four = board.hints.get(1);
        choose(activity, three, four);
        assertEquals(before + 50 + 100 * (three.getScoreBonus() + four.getScoreBonus()), score(activity).score);
    }

    @Test
    public void undoHintAndShuffleEachCostTheirPenalty() throws Exception {
        GameActivity activity = launch(null);
        TileBoard board = board(activity);
        ScoreCalculator score = score(activity);
        Tile one = board.hints.get(0), two = board.hints.get(1);
        choose(activity, one, two);
        // The score after one match, from which each later penalty is measured.
        int matched = score.score;

        // A hint marks the first two hint tiles with state 2 and costs 50 points.
        click(activity, R.id.game_hint);
        assertEquals(2, state(activity, board.hints.get(0)));
        assertEquals(2, state(activity, board.hints.get(1)));
        assertEquals(matched - 50, score.score);

        // Undo restores the pair (state 5), counts one undo and brings the score down to 0.
        click(activity, R.id.game_undo);
        assertFalse(one.isRemoved() || two.isRemoved());
        assertEquals(5, state(activity, one));
        assertEquals(1, score.undoCount);
        assertEquals(0, score.score);

        // A shuffle counts one skip, leaves the board with a move (isStuck false) and gives at
        // least one tile state 6.
        click(activity, R.id.game_shuffle);
        assertEquals(1, score.skipCount);
        assertFalse(board.isStuck());
        boolean moved = false;
        for (Tile tile : board) {
            moved |= state(activity, tile) == 6;
        }
        assertTrue(moved);
    }

    @Test
    public void theHudButtonHidesAndShowsTheControls() {
        GameActivity activity = launch(null);
        View turns = activity.findViewById(R.id.game_turns_textview);
        View home = activity.findViewById(R.id.game_home);
        // The displays button toggles: the first press disables the turns label and the home
        // button, the second enables both again.
        click(activity, R.id.game_displays);
        assertFalse(turns.isEnabled() || home.isEnabled());
        click(activity, R.id.game_displays);
        assertTrue(turns.isEnabled() && home.isEnabled());
    }

    @Test
    public void homeLeavesWithTheBoardSavedForResuming() throws Exception {
        GameActivity activity = launch(null);
        TileBoard board = board(activity);
        choose(activity, board.hints.get(0), board.hints.get(1));
        // Home finishes with RESULT_CANCELED, but the result intent carries the frozen board in
        // its "frozen" extra.
        click(activity, R.id.game_home);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

        // Relaunching with those bytes must restore each tile's face (-1 where removed), the
        // number of remaining tiles and the score.
        GameActivity resumed = launch(shadowOf(activity).getResultIntent().getByteArrayExtra(X + "frozen"));
        assertEquals(ids(board), ids(board(resumed)));
        assertEquals(board.remainingTiles.size(), board(resumed).remainingTiles.size());
        assertEquals(score(activity).score, score(resumed).score);
    }

    /** The face of each tile of the board, -1 for a removed one. */
    static List<Integer> ids(TileBoard board) {
        List<Integer> ids = new ArrayList<>();
        for (Tile tile : board) {
            ids.add(tile.isRemoved() ? -1 : tile.getFace());
        }
        return ids;
    }

    @Test
    public void thePanicClockRunningOutEndsTheGame() {
        // With "deadline" at 0, 11 s of looper time after viewReady are enough for the panic clock
        // to run out and show the time-up popup.
        prefs().putLong("deadline", 0).commit();
        GameActivity activity = launch(null);
        viewReady(activity);
        idle(11000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.game_timeup_popup).getVisibility());
        assertEquals("Time is up", text(activity, R.id.game_timeup_label));
        // Tapping the popup finishes with RESULT_OK, whereas home gives RESULT_CANCELED.
        click(activity, R.id.game_timeup_popup);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    /** Leaves two free tiles that do not match on the board, so no move is left. */
    private static void deadEnd(GameActivity activity) throws Exception {
        TileBoard board = board(activity);
        for (Tile one : board) {
            for (Tile two : board) {
                // Only z 0 tiles qualify, so once the rest is gone neither lies under the other;
                // sameAs being false keeps them from matching.
                if (one.getZ() == 0 && two.getZ() == 0 && one != two && !one.sameAs(two)) {
                    // retainAll drops every other tile; updateFreeTiles must follow so the free
                    // set fits the shrunken board.
                    board.remainingTiles.retainAll(Arrays.asList(one, two));
                    board.updateFreeTiles();
                    return;
                }
            }
        }
    }

    @Test
    public void noMoveLeftEndsTheGameOnHardElseFlagsTheShuffleButton() throws Exception {
        prefs().putString("difficulty", "hard").commit();
        GameActivity hard = launch(null);
        // On hard, neither the hint nor the shuffle button is shown.
        assertEquals(View.GONE, hard.findViewById(R.id.game_hint).getVisibility());
        assertEquals(View.GONE, hard.findViewById(R.id.game_shuffle).getVisibility());
        // Reaching the dead end is enough: the Game Over popup is up without any tile being
        // chosen.
        deadEnd(hard);
        assertEquals(View.VISIBLE, hard.findViewById(R.id.game_timeup_popup).getVisibility());
        assertEquals("Game Over", text(hard, R.id.game_timeup_label));

        // On easy the same dead end leaves the popup hidden and animates the shuffle button
        // instead.
        prefs().putString("difficulty", "easy").commit();
        GameActivity easy = launch(null);
        deadEnd(easy);
        assertEquals(View.GONE, easy.findViewById(R.id.game_timeup_popup).getVisibility());
        assertNotNull(easy.findViewById(R.id.game_shuffle).getAnimation());
    }

    @Test
    public void clearingTheBoardShowsTheStatsSharesTheScoreAndAsksForARatingEveryFifthTime() throws Exception {
        GameActivity activity = launch(null);
        TileBoard board = board(activity);
        Tile one = board.hints.get(0), two = board.hints.get(1);
        // Only the one free pair remains, so choosing it clears the board.
        board.remainingTiles.retainAll(Arrays.asList(one, two));
        board.updateFreeTiles();
        choose(activity, one, two);

        // A cleared board finishes with RESULT_OK, 0 tiles and the score, which stat_score also
        // shows; with no hint, no shuffle and no viewReady, the stats read 0, 0 and 0:00.
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(0, result.getIntExtra(X + "tiles", -1));
        String points = String.valueOf(result.getIntExtra(X + "score", -1));
        assertEquals(points, text(activity, R.id.stat_score));
        assertEquals("0", text(activity, R.id.stat_hints));
        assertEquals("0", text(activity, R.id.stat_shuffles));
        assertEquals("0:00", text(activity, R.id.stat_time));
        // the music (none here) has faded out: the won jingle plays
        assertEquals(R.raw.jingle_won, shadowOf(SoundActivity.soundManager.musicPlayer).getSourceResId());

        // Registers one activity that answers ACTION_SEND for text/plain, so the share chooser has
        // a target; the chooser carries the share intent in EXTRA_INTENT.
        ResolveInfo target = new ResolveInfo();
        target.activityInfo = new ActivityInfo();
        target.activityInfo.packageName = "org.example.share";
        target.activityInfo.name = "org.example.share.Send";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), target);
        click(activity, R.id.result_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(points));

        // The same preferences file, package name plus "rating", that RateNoListener writes
        // "rated" to.
        SharedPreferences rating = activity.getSharedPreferences(activity.getPackageName() + "rating", Context.MODE_PRIVATE);
        // With rate_after at 4 this OK is the fifth, so it asks: the counter is back at 0 and the
        // activity stays open for the prompt.
        rating.edit().putInt("rate_after", 4).commit();
        click(activity, R.id.result_ok);
        assertFalse(activity.isFinishing());
        assertEquals(0, rating.getInt("rate_after", -1));
        // "No, thanks" stores rated=true and then runs the next handler, which finishes the game
        // with RESULT_OK.
        click(activity, R.id.rate_no);
        assertTrue(rating.getBoolean("rated", false));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The yes button still works on the finishing activity and starts the store intent for the
        // game's own package.
        click(activity, R.id.rate_yes);
        assertEquals("market://details?id=" + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void aPlacingScoreAsksForANameAndStoresItAndOneThatDoesNotPlacePassesOn() {
        // A score of 12000 takes place 3 in the starting list, so the prompt names that place and
        // OK stays disabled until a name is typed.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HighscoreEntryActivity.class).putExtra(X + "score", 12000L);
        HighscoreEntryActivity entry = Robolectric.buildActivity(HighscoreEntryActivity.class, intent).create().get();
        assertTrue(text(entry, R.id.highscore_prompt).contains("Place 3"));
        View ok = entry.findViewById(R.id.highscore_ok);
        assertFalse(ok.isEnabled());
        ((TextView) entry.findViewById(R.id.highscore_name)).setText("Ann");
        // Running main-looper tasks is what turns OK on once the name is set; the loop stops as
        // soon as it is enabled, after 20 tasks at most.
        for (int i = 0; i < 20 && !ok.isEnabled(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(ok.isEnabled());
        ok.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(entry).getResultCode());
        // The name is also kept as recent_player_name.
        assertEquals("Ann", PreferenceManager.getDefaultSharedPreferences(entry).getString("recent_player_name", null));
        List<String> names = new ArrayList<>();
        // HighscoreList yields null for an empty place; the new entry is third, and the list still
        // has a tenth place.
        for (Object place : new HighscoreList(entry)) {
            names.add(place == null ? null : ((unnamed.HighscoreEntry) place).name);
        }
        assertEquals(Arrays.asList("Steven", "Emma", "Ann", "Bruno"), names.subList(0, 4));
        assertEquals("Georg", names.get(9));

        // 999 does not place, so the screen finishes at once with RESULT_OK and asks for nothing.
        intent.putExtra(X + "score", 999L);
        HighscoreEntryActivity low = Robolectric.buildActivity(HighscoreEntryActivity.class, intent).create().get();
        assertTrue(low.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(low).getResultCode());
    }
}
