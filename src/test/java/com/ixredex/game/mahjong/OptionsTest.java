/*
 * Robolectric tests for the options screen in landscape. JUnit builds a new test instance per
 * method, and the field initialisers set up a fresh OptionsActivity each time. A tab is switched
 * by clicking its view, and the tab's content is then the first child of option_window. Tests
 * click or touch inside that content and check the shown text together with the default shared
 * preferences or the static sound manager. The last test destroys the activity and builds another
 * to check that the chosen tab is remembered.
 */
package com.ixredex.game.mahjong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixredex.game.mahjong.free.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import unnamed.ImageLoader;
import unnamed.SoundActivity;
import unnamed.SoundManager;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class OptionsTest {

    /**
     * Runs for each test instance, so every test starts with a newly set-up activity.
     */
    private ActivityController<OptionsActivity> controller = Robolectric.buildActivity(OptionsActivity.class).setup();
    private OptionsActivity activity = controller.get();
    private SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

    /**
     * Clicks the tab button, then returns the view the tab placed in option_window. Only the first
     * child is taken, so the tab's content must be a single root view.
     */
    private View tab(final int id) {
        activity.findViewById(id).performClick();
        return ((ViewGroup) activity.findViewById(R.id.option_window)).getChildAt(0);
    }

    private String text(final int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** every gallery lists GameView's drawables plus a last random item, which stores an index GameView replaces at random. */
    @Test
    public void galleriesStoreTheIndexGameViewDraws() {
        final int[] tabs = { R.id.options_background, R.id.options_tile, R.id.options_motives };
        final String[] names = { "background", "tile", "motives" };
        for (int t = 0; t < tabs.length; t++) {
            final Gallery gallery = (Gallery) tab(tabs[t]);
            // Counts drawables under that name prefix. The adapter holds one more item, for the
            // random entry.
            final int total = ImageLoader.countDrawables(activity, "@drawable/game_" + names[t]);
            assertTrue(total > 1);
            assertEquals(total + 1, gallery.getAdapter().getCount());
            // Stored indexes are one higher than positions. Selecting 1 stores 2, and selecting
            // the last position, total, stores total + 1, the random index.
            for (final int position : new int[] { 1, total }) {
                gallery.setSelection(position);
                // The selection reaches the preferences through the looper, so 100 ms is run
                // before the stored index is read.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                assertEquals(position + 1, prefs.getInt(names[t] + "_index", 0));
            }
            // resolveDrawable returns 0 for the random index, total + 1.
            assertEquals(0, ImageLoader.resolveDrawable(activity, "@drawable/game_" + names[t], total + 1));
        }
    }

    /** the volume tab applies and stores at once; releasing the effect bar plays the effect. The tab re-posts its refresh, so the looper is not idled. */
    @Test
    public void volumeTabAppliesAndStoresVolumes() {
        final ViewGroup volume = (ViewGroup) tab(R.id.options_volume);
        final SoundManager sound = SoundActivity.soundManager;
        // Music off and sound on take effect on the manager at once: music volume 0, effect volume
        // 1, and the music volume is already stored.
        volume.findViewById(R.id.options_button_music_off).performClick();
        volume.findViewById(R.id.options_button_sound_on).performClick();
        assertEquals(0f, sound.musicVolume, 0f);
        assertEquals(1f, sound.fxVolume, 0f);
        assertEquals(0f, sound.preferences.getFloat("music", -1), 0f);

        // The refresh keeps the looper busy, so the window is laid out by hand for the touch.
        final View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 800, 480);
        // The seek bar is the option_widget view inside the sound seekbar row.
        final SeekBar bar = (SeekBar) volume.findViewById(R.id.options_sound_seekbar).findViewById(R.id.option_widget);
        final long now = SystemClock.uptimeMillis();
        // A press and release at a quarter of the bar's width set an effect volume between 0 and
        // one half. That value is stored, and the release plays the found sound.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() / 4f, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, bar.getWidth() / 4f, bar.getHeight() / 2f, 0));
        assertTrue(sound.fxVolume > 0f && sound.fxVolume < 0.5f);
        assertEquals(sound.fxVolume, sound.preferences.getFloat("fx", -1), 0f);
        assertTrue(shadowOf(sound.soundPool).wasResourcePlayed(R.raw.fx_found));
    }

    /** each difficulty button stores its level and shows the tips that follow. */
    @Test
    public void difficultyButtonsStoreLevelAndTips() {
        final View difficulty = tab(R.id.options_difficulty);
        final int[] buttons = { R.id.options_button_difficulty_hard, R.id.options_button_difficulty_medium, R.id.options_button_difficulty_easy };
        // Rows follow the button order. Hard turns hints and shuffle off at 4x, medium turns on
        // shuffle only at 2x, and easy turns both on at 1x.
        final String[][] expected = { { "hard", "Hint OFF", "Shuffle OFF", "Multiplier 4.0x" }, { "medium", "Hint OFF", "Shuffle ON", "Multiplier 2.0x" },
                { "easy", "Hint ON", "Shuffle ON", "Multiplier 1.0x" } };
        for (int i = 0; i < buttons.length; i++) {
            difficulty.findViewById(buttons[i]).performClick();
            assertEquals(expected[i][0], prefs.getString("difficulty", null));
            assertEquals(expected[i][1], text(R.id.options_difficulty_tips));
            assertEquals(expected[i][2], text(R.id.options_difficulty_shuffle));
            assertEquals(expected[i][3], text(R.id.options_difficulty_multiplier));
        }
    }

    /** the panic buttons store deadline 0..2 (10, 30, 60 s) or remove it for off, with the multiplier. */
    @Test
    public void panicButtonsStoreDeadline() {
        final View panic = tab(R.id.options_panic);
        final int[] buttons = { R.id.options_button_panic_short, R.id.options_button_panic_normal, R.id.options_button_panic_long };
        final String[] multipliers = { "Multiplier 1.7x", "Multiplier 1.5x", "Multiplier 1.2x" };
        for (int i = 0; i < buttons.length; i++) {
            final TextView button = (TextView) panic.findViewById(buttons[i]);
            // Labels come from panicDurations, but the stored deadline is the button's index, not
            // its seconds: short stores 0 and long stores 2.
            assertEquals(OptionsActivity.panicDurations[i] + " sec", button.getText().toString());
            button.performClick();
            assertEquals(i, prefs.getLong("deadline", -1));
            assertEquals(multipliers[i], text(R.id.options_panic_multiplier));
        }
        // Off removes the deadline key instead of storing a value, and the multiplier shows 1.0x.
        panic.findViewById(R.id.options_button_panic_off).performClick();
        assertFalse(prefs.contains("deadline"));
        assertEquals("Multiplier 1.0x", text(R.id.options_panic_multiplier));
    }

    /** leaving Options stores the tab, and reopening shows it. */
    @Test
    public void reopeningShowsLastTab() {
        tab(R.id.options_panic);
        // The full teardown runs before a new activity is built, so the stored tab must outlive
        // the first instance.
        controller.pause().stop().destroy();
        activity = Robolectric.buildActivity(OptionsActivity.class).setup().get();
        // The panic radio button is checked, and the panic tab's content is inflated, as its
        // multiplier view shows.
        assertTrue(((android.widget.RadioButton) activity.findViewById(R.id.options_panic)).isChecked());
        assertTrue(activity.findViewById(R.id.options_panic_multiplier) != null);
    }
}
