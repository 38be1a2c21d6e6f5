/*
 * Runs one level of a tile-matching game: onCreate reads pack, level, difficulty and time-limit
 * settings, builds the board through the Application, and can resume it from a serialized snapshot
 * passed in the intent. The activity listens to both the board (BoardListener) and the view
 * (TileEventListener). It turns board events into sprite state changes, button animations, score
 * updates and stopwatch control. The two clocks run only while the lifecycle bits in stateFlags
 * add up to 15. endGame stores the result intent and shows either the stats panel or the time-up
 * popup, while finish returns a snapshot that restoreState can later read back.
 */
package com.ixredex.game.mahjong;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixredex.game.mahjong.free.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import unnamed.BaseActivity;
import unnamed.BoardListener;
import unnamed.CameraController;
import unnamed.DebugFlags;
import unnamed.PlaybackCallback;
import unnamed.RateCloseListener;
import unnamed.RateNoListener;
import unnamed.RateYesListener;
import unnamed.ScoreCalculator;
import unnamed.SoundCompletionListener;
import unnamed.SoundManager;
import unnamed.Stopwatch;
import unnamed.TileBoard;
import unnamed.TileEventListener;
import unnamed.TilePair;
import unnamed.TileSprite;
import unnamed.Tile;
import unnamed.TimeUpHandler;

public class GameActivity extends BaseActivity implements View.OnClickListener, BoardListener, TileEventListener, Runnable, PlaybackCallback {

    /**
     * Outcomes passed to endGame: WON shows the stats panel and picks the won jingle; TIME_UP and
     * DEADEND share the popup with different labels and both pick the lost jingle.
     */
    public enum GameEnd {
        WON,
        TIME_UP,
        DEADEND,
    }

    private static final String LOG_TAG = GameActivity.class.getSimpleName();

    /**
     * Static bridges that expose the private turns view, the pause clock and endGame to code
     * holding a GameActivity reference.
     */
    public static TextView getTurnsView(GameActivity _activity) {
        return _activity.turnsText;
    }

    public static void finishGame(GameActivity _activity, GameEnd _end) {
        _activity.endGame(_end);
    }

    public static Stopwatch getPauseClock(GameActivity _activity) {
        return _activity.pauseClock;
    }

    // State bits: 1 resumed, 2 window focus, 4 view ready, 8 initial; the clocks run while all of them (15) are set
    private int stateFlags = 8;

    /**
     * Pack and level identify the board and form the first two bytes of the snapshot header that
     * restoreState checks.
     */
    private int pack;
    private int levelNumber;
    private Resources resources;

    /**
     * gameClock measures total play time; it is exported as the result time and shown in the stats
     * panel.
     */
    private Stopwatch gameClock = new Stopwatch();
    /**
     * pauseClock is reset to zero by onTileMatched, so it measures time since the last counted
     * match; with a time limit it also carries the alarm and TimeUpHandler.
     */
    private Stopwatch pauseClock = new Stopwatch();
    /**
     * Time limit in milliseconds; zero means no limit, and only then does the turns text show the
     * move count.
     */
    private long timeLimit;
    private TileBoard level;
    private ScoreCalculator scoreState;
    /**
     * Interned in onCreate, so comparing it with == against the literals "easy" and "hard" tests
     * string content.
     */
    private String difficulty;

    private GameView gameView;

    /**
     * Besides showing the move count, its enabled state is the flag for whether the control panel
     * is shown; the displays button toggles it and most button updates check it first.
     */
    private TextView turnsText;
    private View homeButton;
    private View undoButton;
    private View hintButton;
    private View shuffleButton;
    private ImageView displaysButton;

    /**
     * Pair highlighted by the last hint press; onTileChosen and the next hint press clear it.
     */
    private TilePair currentHint = null;
    /**
     * onTileMoved sets it to 2 and each onTileMatched counts it down, so the next two matched
     * tiles after a move skip the found sound and the pause clock reset.
     */
    private int matchStreak = 0;
    /**
     * These three counters go into both the result intent and the snapshot.
     */
    private int undoCount = 0;
    private int hintCount = 0;
    private int shuffleCount = 0;

    /**
     * Null while playing; once endGame sets it, undo, hint and shuffle clicks are ignored.
     */
    private GameEnd gameEnd;

    @Override
    protected void onCreate(Bundle _savedInstanceState) {
        super.onCreate(_savedInstanceState);
        // Any RuntimeException during setup is rethrown with the pack and level appended, so a
        // failure names the level that caused it.
        try {
            resources = getResources();

            final Intent intent = getIntent();

            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            // Both extras default to 1 when the caller omits them.
            this.pack = intent.getIntExtra("com.ixredex.game.mahjong.intent.extra.pack", 1);
            this.levelNumber = intent.getIntExtra("com.ixredex.game.mahjong.intent.extra.level", 1);
            Log.d(LOG_TAG, pack + ", " + levelNumber);
            this.difficulty = preferences.getString("difficulty", "easy").intern();
            // The deadline preference is an index: 0 to 2 select an entry of panicDurations in
            // seconds, multiplied by 1000 to get milliseconds; any negative value or 3 and above,
            // including the default 3, gives no limit.
            final long deadline = preferences.getLong("deadline", 3);
            // This local value shadows the field, which is set only when the limit is positive.
            long timeLimit = deadline < 0 || deadline >= 3 ? 0 : OptionsActivity.panicDurations[(int)deadline] * 1000;

            setContentView(R.layout.game);

            this.turnsText = (TextView)findViewById(R.id.game_turns_textview);
            this.homeButton = findViewById(R.id.game_home);
            this.undoButton = findViewById(R.id.game_undo);
            this.hintButton = findViewById(R.id.game_hint);
            this.shuffleButton = findViewById(R.id.game_shuffle);
            this.displaysButton = (ImageView)findViewById(R.id.game_displays);

            this.gameView = (GameView)findViewById(R.id.game_world);

            Log.d(LOG_TAG, "loadlevel: " + pack + ", " + levelNumber);
            level = ((Application)getApplicationContext()).createLevel(pack, levelNumber);

            // Only "easy" keeps the hint button; "hard" also hides the shuffle button.
            if (difficulty != "easy") {
                hintButton.setVisibility(View.GONE);
            }
            if (difficulty == "hard") {
                shuffleButton.setVisibility(View.GONE);
            }
            if (timeLimit > 0) {
                this.timeLimit = timeLimit;
                this.pauseClock.setAlarm(timeLimit);
            }

            // The score starts from zeros before restoreState runs, so a missing or mismatched
            // snapshot leaves a fresh score; the level multiplier comes from the deadline index.
            scoreState = new ScoreCalculator();
            scoreState.difficultyMultiplier = ScoreCalculator.difficultyMultiplierOf(difficulty);
            scoreState.levelMultiplier = ScoreCalculator.levelMultiplierOf((int)deadline);
            scoreState.score = 0;
            scoreState.basePoints = 0;
            scoreState.lastActionTime = 0L;
            scoreState.remainingPoints = 0.0F;
            scoreState.pendingDeduction = 0.0F;
            scoreState.currentTime = 0L;
            scoreState.recalculateScore();
            // Must run after the board is created and the alarm is set, because it calls
            // level.restoreState and compares the stored alarm with pauseClock.getAlarm().
            restoreState(intent.getByteArrayExtra("com.ixredex.game.mahjong.intent.extra.frozen"));

            // From here on, board events reach this activity.
            this.level.listener = this;

            this.gameView.setLayout(this.level);
            this.gameView.listener = this;

            this.gameClock.format = 2;
            this.pauseClock.format = 0;
            if (timeLimit > 0) {
                pauseClock.setAlarm(timeLimit);
                pauseClock.listener = new TimeUpHandler(this);
                pauseClock.tick();
            }

            this.homeButton.setOnClickListener(this);
            this.undoButton.setOnClickListener(this);
            this.hintButton.setOnClickListener(this);
            this.shuffleButton.setOnClickListener(this);
            this.displaysButton.setOnClickListener(this);

            soundManager.playMusic(R.raw.song_ingame, 0L);


            if (!"bn".equals(Build.MANUFACTURER)) {
                // Keep the screen on while playing
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }

            hideSystemUi();

            // Animate the camera into the opening view
            GameView view = this.gameView;
            CameraController camera = view.camera;
            // The camera moves from its current pan, zoom, rotation and tilt to a centred view at
            // zoom 0.74 and tilt 17, over the platform's medium animation time in milliseconds.
            long duration = view.getResources().getInteger(android.R.integer.config_mediumAnimTime);
            camera.duration = -1.0F;
            camera.startCenterX = camera.panX;
            camera.startCenterY = camera.panY;
            camera.startZoom = camera.zoom;
            camera.startRotation = camera.rotationY;
            camera.startTilt = camera.rotationX;
            camera.targetCenterX = 0.0F;
            camera.targetCenterY = 0.0F;
            camera.targetZoom = 0.74F;
            camera.targetRotation = 0.0F;
            camera.targetTilt = 17.0F;
            camera.startTime = SystemClock.uptimeMillis();
            camera.duration = duration;
        } catch (RuntimeException ex) {
            throw new RuntimeException(ex.getMessage() + " in level " + pack + "-" + levelNumber, ex);
        }
    }

    // Debug shortcut: clears the board and wins the level
    @Override
    public void run() {
        // level.listener is this activity, so onBoardCleared leads to endGame(WON) with 9 extra
        // base points.
        scoreState.basePoints += 9;
        scoreState.recalculateScore();
        level.remainingTiles.clear();
        level.updateFreeTiles();
        level.listener.onBoardCleared();
    }

    @SuppressLint("NewApi")
    private void hideSystemUi() {
        // Immersive sticky mode applies only from KitKat and only on devices without a permanent
        // menu key; onWindowFocusChanged reapplies it on every focus gain.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !ViewConfiguration.get(this).hasPermanentMenuKey()) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                            View.SYSTEM_UI_FLAG_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        gameView.onResume();
        updateButtons();
        // Refreshes undo from the board, since it may hold removed pairs from a restored snapshot.
        onUndoAvailable(level.hasSelectedPair());
        updateState(stateFlags | 1);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Bit 2 follows window focus in both directions.
        updateState(hasFocus ? stateFlags | 2 : stateFlags & ~2);
        if (hasFocus) {
            hideSystemUi();
        }
    }

    @Override
    public final void onViewReady() {
        // Bit 4 is set only here; onPause clears it again.
        updateState(stateFlags | 4);
    }

    /**
     * Acts only when the flags cross 15 in either direction. For example, 8|1|2 = 11 plus view
     * ready gives 15 and resumes the clocks; pausing clears 1 and 4 and drops to 10, which pauses
     * them. While the hint button is disabled, a crossing only records the new flags. Bit 8 is
     * never cleared in this class.
     */
    private void updateState(int _stateFlags) {
        if (stateFlags == 15 && _stateFlags != 15) {
            if (hintButton.isEnabled()) {
                pauseClock.pause();
                gameClock.pause();
            }
        } else if (_stateFlags == 15 && stateFlags != 15) {
            if (hintButton.isEnabled()) {
                gameClock.resume();
                pauseClock.resume();
                // The debug delay is the low 12 bits of the wall clock, so 0 to 4095 ms.
                if (DebugFlags.DEBUG) {
                    // Debug builds clear the board after a random delay
                    gameView.postDelayed(this, (int)(System.currentTimeMillis() & 0xFFF));
                }
            }
        }

        // Stored last, so the checks above compare the old flags with the new ones.
        stateFlags = _stateFlags;
    }

    @Override
    protected void onPause() {
        // Clearing bit 4 as well as bit 1 means the clocks wait for onViewReady again, not just
        // onResume.
        updateState(stateFlags & ~4 & ~1);

        gameView.onPause();

        super.onPause();
    }

    /**
     * The turns text and the hint and displays buttons change only while the panel is shown; the
     * buttons animate only when their enabled state actually flips.
     */
    private void updateButtons() {
        if (timeLimit <= 0 && turnsText.isEnabled())
            turnsText.setText(level.getHintCount() + " " + resources.getString(R.string.Turns));

        boolean hasHints = level.getHintCount() > 0;

        if (hintButton.isEnabled() != hasHints && turnsText.isEnabled()) {
            hintButton.setEnabled(hasHints);
            hintButton.startAnimation(AnimationUtils.loadAnimation(this, hasHints ? R.anim.enable : R.anim.disable));

            displaysButton.setEnabled(hasHints);
            displaysButton.startAnimation(AnimationUtils.loadAnimation(this, hasHints ? R.anim.enable : R.anim.disable));
        }
    }

    @Override
    public final void onUndoAvailable(boolean canUndo) {
        // Ignored while the panel is hidden; the displays toggle derives undo's state from
        // hasSelectedPair instead.
        if (turnsText.isEnabled()) {
            undoButton.setEnabled(canUndo);
            undoButton.startAnimation(AnimationUtils.loadAnimation(this, canUndo ? R.anim.enable : R.anim.disable));
        }
    }

    @Override
    public final void onPairMatched(Tile first, Tile second) {
        ScoreCalculator score = this.scoreState;
        // Worked example: 15000 ms since the last action gives ratio 0.5 and 0.5*500 + 0.5*50 =
        // 275 points, plus 100 times the two tiles' combined score bonus; 45 s caps the ratio at 1
        // and gives 50.
        long now = gameClock.getElapsed();
        // Quick matches earn up to 500 points, falling to 50 after 30 seconds
        float ratio = Math.min(1.0F, (now - score.lastActionTime) / 30.0F / 1000.0F);
        // Logs the time-based part alone, before the tile bonuses are added.
        Log.d(ScoreCalculator.TAG, "" + (int)(ratio * 50.0F + (1.0F - ratio) * 500.0F));
        int points = (int)((int)((1.0F - ratio) * 500.0F + ratio * 50.0F) + 100.0F * (first.getScoreBonus() + second.getScoreBonus()));
        score.pendingDeduction = points;
        score.basePoints += points;
        // currentTime takes the previous action time before lastActionTime moves to now, so the
        // score keeps both ends of the last interval.
        score.currentTime = score.lastActionTime;
        score.lastActionTime = now;
        Log.d(ScoreCalculator.TAG, "updatescore: " + score.basePoints + ", " + points);
        score.recalculateScore();
    }

    @Override
    public final boolean onHintsAvailable(boolean _hasHints) {
        // Having no hints ends the game as DEADEND, and on "hard" every call does; otherwise the
        // panel is opened if hidden, its toggle is disabled, and shuffle plays the help animation.
        // The method always returns false.
        if (!_hasHints || difficulty == "hard") {
            endGame(GameEnd.DEADEND);
        } else {
            if (!turnsText.isEnabled()) {
                onClick(displaysButton);
                displaysButton.setEnabled(false);
                displaysButton.startAnimation(AnimationUtils.loadAnimation(this, R.anim.disable));
            }
            shuffleButton.startAnimation(AnimationUtils.loadAnimation(this, R.anim.help));
        }
        return false;
    }

    @Override
    public final void onRoundStart() {
        // Pauses both clocks whatever the lifecycle flags are; endGame also calls this to freeze
        // the clocks and controls.
        pauseClock.pause();
        gameClock.pause();

        if (turnsText.isEnabled()) {
            hintButton.setEnabled(false);
            hintButton.startAnimation(AnimationUtils.loadAnimation(this, R.anim.disable));

            shuffleButton.setEnabled(false);
            shuffleButton.startAnimation(AnimationUtils.loadAnimation(this, R.anim.disable));

            if (displaysButton.isEnabled()) {
                displaysButton.setEnabled(false);
                displaysButton.startAnimation(AnimationUtils.loadAnimation(this, R.anim.disable));
            }
        }
    }

    @Override
    public final void onRoundEnd() {
        // Shuffle is re-enabled directly, while updateButtons decides hint and displays from the
        // current hint count.
        if (turnsText.isEnabled()) {
            shuffleButton.setEnabled(true);
            shuffleButton.startAnimation(AnimationUtils.loadAnimation(this, R.anim.enable));

            updateButtons();
        }

        // The clocks resume after a round only while the screen is resumed, focused and ready,
        // as in updateState.
        if (stateFlags == 15) {
            gameClock.resume();
            pauseClock.resume();
        }
    }

    @Override
    public void onClick(View _v) {
        // One listener serves the game buttons, the end popup, the rate prompt's later button and
        // the result panel.
        switch (_v.getId()) {
            case R.id.game_timeup_popup:
                super.finish();
                break;

            case R.id.game_displays:
                // Turning the panel on sets visible true. Undo and hint use the plain fade only
                // when they have something to act on, otherwise the disabled fade variants.
                boolean visible = !turnsText.isEnabled();
                Animation fade = AnimationUtils.loadAnimation(this, visible ? R.anim.fade_in : R.anim.fade_out);

                turnsText.setEnabled(visible);
                if (timeLimit <= 0) {
                    turnsText.setText(level.getHintCount() + " " + resources.getString(R.string.Turns));
                    turnsText.startAnimation(fade);
                }

                homeButton.setEnabled(visible);
                homeButton.startAnimation(fade);

                undoButton.setEnabled(visible && level.hasSelectedPair());
                undoButton.startAnimation(level.hasSelectedPair() ? fade : AnimationUtils.loadAnimation(this, visible ? R.anim.fade_in_disabled : R.anim.fade_out_disabled));

                hintButton.setEnabled(visible && level.getHintCount() > 0);
                hintButton.startAnimation(level.getHintCount() > 0 ? fade : AnimationUtils.loadAnimation(this, visible ? R.anim.fade_in_disabled : R.anim.fade_out_disabled));

                shuffleButton.setEnabled(visible);
                shuffleButton.startAnimation(fade);

                displaysButton.setImageResource(visible ? R.drawable.button_close : R.drawable.button_open);
                displaysButton.startAnimation(AnimationUtils.loadAnimation(this, visible ? R.anim.enable : R.anim.disable));

                break;

            case R.id.game_home:
                finish();
                break;

            case R.id.game_undo:
                // undoCount counts every press while playing, even when nothing is undone; the
                // score is charged only when a pair actually comes back.
                if (gameEnd == null) {
                    undoCount += 1;
                    // Read before the undo, so shuffle is animated back on only if the board was
                    // stuck before the pair returned.
                    boolean stuck = level.isStuck();
                    boolean undo = level.hasSelectedPair();
                    if (undo) {
                        // Put the last removed pair back on the board
                        level.deselectTile();
                        // The pair comes off the end of selectedPairs, newest first, and goes back
                        // in its original order. It needs at least two removed tiles, which
                        // hasSelectedPair is taken to guarantee here.
                        Tile last = level.selectedPairs.remove(level.selectedPairs.size() - 1);
                        Tile previous = level.selectedPairs.remove(level.selectedPairs.size() - 1);
                        level.remainingTiles.add(previous);
                        level.remainingTiles.add(last);
                        level.updateFreeTiles();
                        if (level.listener != null) {
                            // Each onTileMoved sets matchStreak and the sprite state; undo is
                            // disabled once no removed pairs remain.
                            level.listener.onTileMoved(last);
                            level.listener.onTileMoved(previous);
                            if (!level.hasSelectedPair()) {
                                level.listener.onUndoAvailable(false);
                            }
                        }
                    }

                    if (undo) {
                        scoreState.onAction(1);

                        if (stuck) {
                            shuffleButton.startAnimation(AnimationUtils.loadAnimation(this, R.anim.enable));
                        }
                    }
                }
                break;

            case R.id.game_hint:
                // The current selection and any earlier highlight are cleared first; hintCount
                // counts every press, and the score is charged only when a pair was picked.
                if (gameEnd == null) {
                    level.deselectTile();
                    if (currentHint != null) {
                        gameView.deselectItem(currentHint.first);
                        gameView.deselectItem(currentHint.second);
                    }
                    hintCount += 1;
                    TilePair hint = null;
                    int hintTileCount = level.hints.size();
                    if (hintTileCount >= 2) {
                        // moveCount moves on by two per hint and wraps modulo the list size. With
                        // 4 hint tiles, successive hints show 0/1, 2/3, then 0/1 again.
                        Tile hintFirst = level.hints.get(level.moveCount++ % hintTileCount);
                        Tile hintSecond = level.hints.get(level.moveCount++ % hintTileCount);
                        hint = new TilePair(hintFirst, hintSecond);
                    }
                    currentHint = hint;
                    if (currentHint != null) {
                        scoreState.onAction(0);
                    }
                    gameView.selectItem(currentHint.first);
                    gameView.selectItem(currentHint.second);
                }
                break;

            case R.id.game_shuffle:
                // A shuffle is counted and charged only when shuffleFreeTiles reports it happened.
                if (gameEnd == null && level.shuffleFreeTiles()) {
                    shuffleCount += 1;
                    scoreState.onAction(2);
                }
                break;

            case R.id.rate_yes:
            case R.id.rate_no:
            case R.id.rate_later:
            case R.id.rate_close:
                // Calls the base finish rather than this class's override, so the RESULT_OK intent
                // set by endGame stays the result instead of the canceled snapshot.
                super.finish();
                break;

            case R.id.result_share:
                // Shares a message built from the app label and the current score.
                MainActivity.share(this, getString(R.string.My_highest_score_on__is_i_Can_you_beat_me, ((Application)getApplicationContext()).getAppLabel(true), scoreState.score));
                break;

            case R.id.result_ok:

                // A counter in the package-named "rating" preferences shows the rate prompt on
                // every fifth OK: a stored 4 becomes 5, prompts and resets to 0. Already-rated
                // users, and devices without a store intent, skip the counter entirely.
                boolean rate = false;

                android.content.SharedPreferences prefs = getSharedPreferences(getPackageName() + "rating", MODE_PRIVATE);
                if (prefs.getBoolean("rated", false)) {
                    // Previously rated, don't ask again
                } else if (((com.ixredex.app.Application)getApplication()).getStoreIntent(getPackageName()) == null) {
                    // No store intent available, can't rate app
                } else {
                    // Increment count and ask for rating, or restart counter.
                    prefs = getSharedPreferences(getPackageName() + "rating", MODE_PRIVATE);
                    int count = prefs.getInt("rate_after", 0) + 1;
                    if (count >= 5) {
                        rate = true;
                        prefs.edit().putInt("rate_after", 0).commit();
                    } else {
                        prefs.edit().putInt("rate_after", count).commit();
                    }
                }

                if (rate) {
                    // The prompt covers the whole game root; only its later button comes back to
                    // this listener, which closes through the base finish.
                    View rateView = getLayoutInflater().inflate(R.layout.reader_rate, null);
                    rateView.findViewById(R.id.rate_yes).setOnClickListener(new RateYesListener(this, this));
                    rateView.findViewById(R.id.rate_no).setOnClickListener(new RateNoListener(this, this));
                    rateView.findViewById(R.id.rate_close).setOnClickListener(new RateCloseListener(this, this));
                    rateView.findViewById(R.id.rate_later).setOnClickListener(this);
                    ((ViewGroup)findViewById(R.id.game_root)).addView(rateView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                } else {
                    super.finish();
                }

                break;

            default:
        }
    }

    @Override
    public void finish() {
        soundManager.playMusic(R.raw.song_menu, 0L);
        Intent result = new Intent();
        result.putExtra("com.ixredex.game.mahjong.intent.extra.frozen", saveState());
        setResult(RESULT_CANCELED, result);
        super.finish();
    }

    @Override
    public final void onTileChosen(Tile tile) {
        // A null or removed tile skips the hint logic and goes straight to selectTile.
        if (tile != null && !tile.isRemoved()) {
            TilePair hint = currentHint;
            if (hint != null) {
                currentHint = null;
                // Tapping either hint tile selects both, first then second through the final
                // selectTile; any other tap only removes the highlight and selects nothing.
                boolean select = tile == hint.first || tile == hint.second;
                if (!select) {
                    gameView.deselectItem(hint.first);
                    gameView.deselectItem(hint.second);
                    return;
                }
                level.selectTile(hint.first);
                tile = hint.second;
            }
        }
        level.selectTile(tile);
    }

    @Override
    public final boolean onTileTapBlocked(Tile tile) {
        gameView.findItemView(tile).setState(1);
        return false;
    }

    @Override
    public final void onTileSelected(Tile tile) {
        gameView.selectItem(tile);
    }

    @Override
    public final void onTileDeselected(Tile tile) {
        gameView.deselectItem(tile);
    }

    @Override
    public final void onTileMatched(Tile tile) {
        // Post-decrement: with matchStreak 2 the first call leaves 1, the second 0, and only the
        // third plays the sound and resets the clock. The sound is skipped while a hint is
        // showing.
        if (matchStreak-- <= 0) {
            if (currentHint == null) {
                soundManager.playEffect(R.raw.fx_found);
            }
            // Restarting the pause clock restarts the time-limit countdown after each counted
            // match.
            pauseClock.setElapsed(0L);
        }

        GameView view = this.gameView;
        view.findItemView(tile).setState(4);
        view.recomputeMaxDepth();

        updateButtons();
    }

    @Override
    public final void onTileMoved(Tile tile) {
        matchStreak = 2;

        GameView view = this.gameView;
        view.findItemView(tile).setState(5);
        view.recomputeMaxDepth();

        updateButtons();
    }

    @Override
    public final void onBoardCleared() {
        endGame(GameEnd.WON);
    }

    @Override
    public final void onTilesSwapped(Tile one, Tile two) {
        GameView view = this.gameView;
        TileSprite s1 = view.findItemView(one);
        TileSprite s2 = view.findItemView(two);

        // Each sprite is laid out first, then the two exchange position and brightness, so each
        // ends with the values the other had just computed; the copies in x1 to brightness1 keep
        // s1's values for the exchange.
        s1.updateLayout();
        s2.updateLayout();

        float x1 = s1.x;
        float y1 = s1.y;
        float z1 = s1.z;
        float brightness1 = s1.brightness;

        s1.x = s2.x;
        s1.y = s2.y;
        s1.z = s2.z;
        s1.brightness = s2.brightness;

        s2.x = x1;
        s2.y = y1;
        s2.z = z1;
        s2.brightness = brightness1;

        s1.setState(6);
        s2.setState(6);
    }

    private void endGame(GameEnd _end) {
        // Set first, so undo, hint and shuffle clicks stop at once.
        gameEnd = _end;

        soundManager.pauseCallback = this;
        // This activity is the pause callback, so onPausedChanged follows the 1200 ms music fade.
        soundManager.fadeMusic(0.0F, 1200L);

        // Freezes clocks and buttons and disables undo, reusing the round-start path.
        onRoundStart();
        onUndoAvailable(false);

        final Intent result = new Intent();

        final Intent intent = getIntent();
        // The course extra is copied from the launching intent with default 1; moves reports the
        // board's current hint count.
        result.putExtra("com.ixredex.game.mahjong.intent.extra.course", intent.getIntExtra("com.ixredex.game.mahjong.intent.extra.course", 1));
        result.putExtra("com.ixredex.game.mahjong.intent.extra.pack", pack);
        result.putExtra("com.ixredex.game.mahjong.intent.extra.level", levelNumber);
        result.putExtra("com.ixredex.game.mahjong.intent.extra.time", gameClock.getElapsed());
        result.putExtra("com.ixredex.game.mahjong.intent.extra.tiles", level.remainingTiles.size());
        result.putExtra("com.ixredex.game.mahjong.intent.extra.score", scoreState.score);
        result.putExtra("com.ixredex.game.mahjong.intent.extra.moves", level.getHintCount());
        result.putExtra("com.ixredex.game.mahjong.intent.extra.undoes", undoCount);
        result.putExtra("com.ixredex.game.mahjong.intent.extra.hints", hintCount);
        result.putExtra("com.ixredex.game.mahjong.intent.extra.shuffles", shuffleCount);

        // Set before any panel shows, so closing through the base finish returns this result.
        setResult(RESULT_OK, result);

        LayoutInflater inflater = getLayoutInflater();

        if (_end == GameEnd.WON) {
            ViewGroup statsView = (ViewGroup)inflater.inflate(R.layout.stats, null);

            String time = gameClock.toString();

            TextView textView = (TextView)statsView.findViewById(R.id.stat_time);
            textView.setText(time);

            textView = (TextView)statsView.findViewById(R.id.stat_hints);
            textView.setText(Integer.toString(hintCount));

            textView = (TextView)statsView.findViewById(R.id.stat_shuffles);
            textView.setText(Integer.toString(shuffleCount));

            textView = (TextView)statsView.findViewById(R.id.stat_score);
            // Shows the value GameFlow.recordScore returns for this result, not scoreState.score
            // directly.
            textView.setText(Long.toString(GameFlow.recordScore(this, result)));

            ((ViewGroup)findViewById(R.id.game_root)).addView(statsView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            statsView.findViewById(R.id.result_ok).setOnClickListener(this);
            statsView.findViewById(R.id.result_share).setOnClickListener(this);

            // Debug builds press OK at once, which goes through the rating counter.
            if (DebugFlags.DEBUG) {
                statsView.findViewById(R.id.result_ok).performClick();
            }
        } else {
            // Both non-win outcomes reuse the same popup; clicking it closes through the base
            // finish.
            View timeupView = findViewById(R.id.game_timeup_popup);
            timeupView.setVisibility(View.VISIBLE);
            timeupView.setOnClickListener(this);
            if (_end == GameEnd.TIME_UP) {
                ((TextView)timeupView.findViewById(R.id.game_timeup_label)).setText(R.string.Time_is_up);
            } else if (_end == GameEnd.DEADEND) {
                ((TextView)timeupView.findViewById(R.id.game_timeup_label)).setText(R.string.Game_Over);
            }
        }
    }

    @Override
    public final void onPausedChanged(boolean paused) {
        // When playback resumes, the won or lost jingle plays once at full volume scale. It plays
        // only if music volume is above zero and the player was created, and starts only when
        // sound is allowed. When paused, menu music starts with 5000 instead.
        if (!paused) {
            SoundManager sound = soundManager;
            int id = (gameEnd == GameEnd.WON) ? R.raw.jingle_won : R.raw.jingle_lost;
            sound.fadeMusic(0.0F, 0L);
            if (sound.musicVolume > 0.0F) {
                sound.musicPlayer = MediaPlayer.create(sound.context, id);
                if (sound.musicPlayer != null) {
                    sound.musicPlayer.setLooping(false);
                    sound.setVolumeScale(1.0F);
                    if (sound.soundAllowed) {
                        sound.musicPlayer.start();
                    }
                }
            }
            sound.pauseCallback = this;
            // With music muted, or a jingle that could not be created, playback is marked as
            // finished at once and the callback still fires.
            if (sound.musicVolume > 0.0F && sound.musicPlayer != null) {
                sound.musicPlayer.setOnCompletionListener(new SoundCompletionListener(sound));
            } else {
                sound.notifyPauseCallback(true);
            }
        } else {
            soundManager.playMusic(R.raw.song_menu, 5000L);
        }
    }

    /**
     * Writes a header of pack and level as single bytes, difficulty, the alarm clamped to zero or
     * more, and both clock times. Then come the board state and the counters and score fields;
     * restoreState must read them in exactly this order. The board writes straight into baos
     * between DataOutputStream writes, since that stream writes through without buffering. An
     * IOException gives null.
     */
    private byte[] saveState() {
        byte[] bytes = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeByte(pack);
            dos.writeByte(levelNumber);
            dos.writeUTF(difficulty);
            dos.writeLong(Math.max(0, pauseClock.getAlarm()));
            dos.writeLong(gameClock.getElapsed());
            dos.writeLong(pauseClock.getElapsed());

            level.saveState(baos);

            dos.writeInt(hintCount);
            dos.writeInt(shuffleCount);
            dos.writeInt(undoCount);
            dos.writeInt(scoreState.score);
            dos.writeInt(scoreState.basePoints);
            dos.writeInt(scoreState.hintCount);
            dos.writeInt(scoreState.undoCount);
            dos.writeInt(scoreState.skipCount);
            dos.writeFloat(scoreState.difficultyMultiplier);
            dos.writeFloat(scoreState.levelMultiplier);
            dos.writeLong(scoreState.lastActionTime);
            dos.writeFloat(scoreState.remainingPoints);
            dos.writeFloat(scoreState.pendingDeduction);
            dos.writeLong(scoreState.currentTime);

            bytes = baos.toByteArray();
        } catch (IOException ex) {
        }
        return bytes;
    }

    /**
     * The snapshot is applied only if the header matches this launch: pack, level, difficulty and
     * alarm. Checks short-circuit, so nothing after the first mismatch is read. An exception stops
     * the restore where it happened, and values already read stay applied.
     */
    private void restoreState(byte[] bytes) {
        if (bytes != null) {
            try {
                ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
                DataInputStream dis = new DataInputStream(bais);
                if (dis.readByte() == pack && dis.readByte() == levelNumber
                        && dis.readUTF().intern() == difficulty
                        && dis.readLong() == Math.max(0, pauseClock.getAlarm())) {
                    gameClock.setElapsed(dis.readLong());
                    pauseClock.setElapsed(dis.readLong());

                    level.restoreState(dis);

                    hintCount = dis.readInt();
                    shuffleCount = dis.readInt();
                    undoCount = dis.readInt();
                    scoreState.score = dis.readInt();
                    scoreState.basePoints = dis.readInt();
                    scoreState.hintCount = dis.readInt();
                    scoreState.undoCount = dis.readInt();
                    scoreState.skipCount = dis.readInt();
                    scoreState.difficultyMultiplier = dis.readFloat();
                    scoreState.levelMultiplier = dis.readFloat();
                    scoreState.lastActionTime = dis.readLong();
                    scoreState.remainingPoints = dis.readFloat();
                    scoreState.pendingDeduction = dis.readFloat();
                    scoreState.currentTime = dis.readLong();
                    scoreState.recalculateScore();
                }
            } catch (Exception ex) {
            }
        }
    }
}
