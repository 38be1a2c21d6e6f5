/*
 * Options screen whose radio-button tabs each swap a panel into the window area: galleries for
 * background and tile art, and seek bars for volume, difficulty and panic mode. onCheckedChanged
 * builds a panel through showLayout, which clears the previous panel and stops the volume refresh
 * task. Gallery picks and difficulty and panic steps are written at once through the shared
 * prefsEditor, while volume changes go to soundManager and its own preferences. The activity is
 * itself the Runnable that keeps the volume bars in step with soundManager by re-posting itself to
 * the main handler until it is removed. The checked tab is saved on destroy and restored on
 * create.
 */
package com.ixredex.game.mahjong;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixredex.game.mahjong.free.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.ColoredPickerItem;
import unnamed.DrawablePickerItem;
import unnamed.GalleryAdapter;
import unnamed.OverlayActivity;
import unnamed.PickerItem;
import unnamed.ScoreCalculator;
import unnamed.ViewUtils;

/**
 * Acts as its own listener for the tab group, galleries, buttons and seek bars, so each callback
 * first checks the checked tab or which widget called; as a Runnable it is the volume refresh
 * task.
 */
public class OptionsActivity extends OverlayActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener, RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, Runnable {
    /**
     * Indexed by difficulty level 0 to 2, which maps to progress level × 960 on the 0..1920 bar;
     * the entries are literals, so the interned preference string in onCheckedChanged can be
     * matched against them with !=.
     */
    private static final String[] difficulties = new String[] { "easy", "medium", "hard" };

    /**
     * Seconds printed on the short, normal and long panic buttons, in that order; stored deadlines
     * 0, 1 and 2 belong to those same buttons.
     */
    public static final int[] panicDurations = new int[] { 10, 30, 60 };

    private static final String TAG = OptionsActivity.class.getSimpleName();

    private transient TextView titleView;

    private transient RadioGroup tabGroup;

    private transient ViewGroup windowView;

    private transient SharedPreferences prefs;

    /**
     * One editor shared by every preference write in this class; each write is followed by commit,
     * which writes synchronously.
     */
    private transient SharedPreferences.Editor prefsEditor;

    /**
     * The two volume bars are assigned only when the volume tab is built; run() and the volume
     * buttons read them, so that tab must have been shown first.
     */
    private transient SeekBar soundSeekBar;

    private transient SeekBar musicSeekBar;

    /**
     * Assigned in setupPanicPicker; the panic buttons move it and apply it through applyPanicBar.
     */
    private transient SeekBar panicSeekBar;

    /**
     * Assigned when the difficulty tab is built; the difficulty buttons move it and snap it
     * through applyDifficultyBar.
     */
    private transient SeekBar difficultySeekBar;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.options);

        tabGroup = (RadioGroup) findViewById(R.id.options);
        titleView = (TextView) findViewById(R.id.option_title);
        windowView = (ViewGroup) findViewById(R.id.option_window);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();
        // The listener is attached before check so that a selection made by check reaches
        // onCheckedChanged and builds the first panel.
        tabGroup.setOnCheckedChangeListener(this);

        // Restores the tab saved in onDestroy, falling back to the background gallery when nothing
        // was saved.
        final int checkedId = prefs.getInt("option_tab_id", R.id.options_background);
        tabGroup.check(checkedId);

    }


    @Override
    protected void onDestroy() {
        // Stops the refresh loop first, since run() re-posts itself and would otherwise keep
        // writing to this activity's seek bars.
        ViewUtils.mainHandler.removeCallbacks(this);
        // Remembers the open tab for the next onCreate.
        prefsEditor.putInt("option_tab_id", tabGroup.getCheckedRadioButtonId());
        prefsEditor.commit();
        super.onDestroy();
    }


    /**
     * Inflates layoutResId into windowView and returns its root cast to whatever type the caller
     * assigns it to, so a layout whose root is not that type fails with ClassCastException at the
     * call site.
     */
    @SuppressWarnings("unchecked")
    private <T extends View> T showLayout(final int layoutTitle, final int layoutResId) {
        // A non-zero title replaces the panel: the refresh task is stopped and the old views
        // removed. With 0 the new layout is added beside what is already shown.
        if (layoutTitle != 0) {
            ViewUtils.mainHandler.removeCallbacks(this);
            windowView.removeAllViews();

            if (titleView != null) {
                titleView.setText(layoutTitle);
            }

        }

        final T view = (T) getLayoutInflater().inflate(layoutResId, null);
        windowView.addView(view);

        return view;
    }


    /**
     * Adds ColoredPickerItems for drawables named prefix plus a two-digit index, counting up from
     * index; e.g. picker_bg from 1 looks up picker_bg01, picker_bg02 and so on, and index 12 gives
     * picker_bg12. Every added item carries the same value.
     */
    private void addNumberedDrawables(final List<PickerItem> items, int index, final String prefix, final int value) {
        do {
            final String resName = prefix + (index < 10 ? "0" + index : index);
            final int resId = getResources().getIdentifier(resName, "drawable", getPackageName());

            // getIdentifier returns 0 for a name with no resource, which ends the scan, so a gap
            // in the numbering hides every later number.
            if (resId == 0) {
                return;
            }

            items.add(new ColoredPickerItem(resId, value));
            index++;
        }

        while (true);
    }


    /**
     * Same scan as addNumberedDrawables but without zero padding (picker_tile1, picker_tile2, and
     * so on) and adding plain DrawablePickerItems.
     */
    private void addDrawables(final List<PickerItem> items, int index, final String prefix) {
        do {
            final String resName = prefix + index;
            final int resId = getResources().getIdentifier(resName, "drawable", getPackageName());

            if (resId == 0) {
                return;
            }

            items.add(new DrawablePickerItem(resId));
            index++;
        }

        while (true);
    }


    /**
     * Builds a gallery of the numbered drawables under assetPrefix plus a trailing random entry,
     * restores the saved selection, and leaves later picks to onItemSelected, which stores them
     * under the tag.
     */
    private Gallery createGallery(final int layoutTitle, final String tag, final String assetPrefix) {
        final Gallery gallery = showLayout(layoutTitle, R.layout.options_gallery);
        gallery.setTag(tag);

        final List<PickerItem> items = new ArrayList<PickerItem>();
        addDrawables(items, 1, assetPrefix);
        items.add(new DrawablePickerItem(R.drawable.picker_random));
        gallery.setAdapter(new GalleryAdapter(this, items));
        // Saved indexes are 1-based, so the default 1 selects position 0; with tile1..tile4 the
        // random entry sits at position 4 and is saved as 5.
        gallery.setSelection(prefs.getInt(tag + "_index", 1) - 1);
        gallery.setOnItemSelectedListener(this);
        gallery.setHorizontalFadingEdgeEnabled(true);
        return gallery;
    }


    /**
     * Shows the panic panel and wires its four buttons and its seek bar to this activity; the
     * bar's max and starting progress come from the caller.
     */
    private void setupPanicPicker(final int layoutTitle, final int max, final int progress) {
        final ViewGroup panicPicker = showLayout(layoutTitle, R.layout.options_seekbar_panic);

        final int[] ids = new int[] { R.id.options_button_panic_short, R.id.options_button_panic_normal, R.id.options_button_panic_long,
                        R.id.options_button_panic_off };

        for (int i = 0; i < ids.length; ++i) {
            final View button = panicPicker.findViewById(ids[i]);
            button.setOnClickListener(this);

            // Only the first three buttons get a label such as 30 followed by the localized
            // seconds word; the off button keeps its layout text.
            if (button instanceof TextView && i < 3) {
                ((TextView) button).setText(String.valueOf(panicDurations[i]).concat(" ").concat(getString(R.string.sec)));
            }

        }

        panicSeekBar = (SeekBar) panicPicker.findViewById(R.id.option_widget);
        panicSeekBar.setMax(max);
        panicSeekBar.setProgress(progress);
        panicSeekBar.setOnSeekBarChangeListener(this);
    }


    /**
     * Builds the panel for the newly checked tab; each case starts with a titled showLayout, so
     * the previous panel is removed first. Unknown ids leave the window unchanged.
     */
    @Override
    public void onCheckedChanged(final RadioGroup group, final int checkedId) {
        switch (checkedId) {
            case R.id.options_background: {
                final Gallery gallery = showLayout(R.string.Background, R.layout.options_gallery);
                gallery.setTag("background");

                final List<PickerItem> items = new ArrayList<PickerItem>();
                // Background order: skybox drawables numbered from 01, then plain backgrounds from
                // 01, then skybox drawables again from 16, then the random entry; each
                // ColoredPickerItem gets value 3, 2 or 0 accordingly.
                addNumberedDrawables(items, 1, "picker_bg_skybox", 3);
                addNumberedDrawables(items, 1, "picker_bg", 2);
                addNumberedDrawables(items, 16, "picker_bg_skybox", 3);
                items.add(new ColoredPickerItem(R.drawable.picker_random, 0));
                gallery.setAdapter(new GalleryAdapter(this, items));
                // Same 1-based index as createGallery, stored by onItemSelected under
                // background_index.
                gallery.setSelection(prefs.getInt("background_index", 1) - 1);
                gallery.setOnItemSelectedListener(this);
                gallery.setHorizontalFadingEdgeEnabled(true);

            }
                break;

            case R.id.options_tile: {
                createGallery(R.string.Tilestyle, "tile", "picker_tile");
            }
                break;

            case R.id.options_motives: {
                createGallery(R.string.Tilestyle, "motives", "picker_tile_art");
            }
                break;

            case R.id.options_volume: {
                final ViewGroup volume = showLayout(R.string.Volume, R.layout.options_seekbar_music);

                musicSeekBar = (SeekBar) ((ViewGroup) volume.findViewById(R.id.options_music_seekbar)).findViewById(R.id.option_widget);
                soundSeekBar = (SeekBar) ((ViewGroup) volume.findViewById(R.id.options_sound_seekbar)).findViewById(R.id.option_widget);

                volume.findViewById(R.id.options_button_music_off).setOnClickListener(this);
                volume.findViewById(R.id.options_button_music_on).setOnClickListener(this);
                volume.findViewById(R.id.options_button_sound_off).setOnClickListener(this);
                volume.findViewById(R.id.options_button_sound_on).setOnClickListener(this);

                // Volume bars use a 0..1920 range and start at the midpoint 960; run() below at
                // once replaces that with soundManager's stored volumes and keeps re-posting
                // itself while this tab is open.
                musicSeekBar.setMax(1920);
                musicSeekBar.setProgress(1920 / 2);
                musicSeekBar.setOnSeekBarChangeListener(this);
                soundSeekBar.setMax(1920);
                soundSeekBar.setProgress(1920 / 2);
                soundSeekBar.setOnSeekBarChangeListener(this);

                run();
                break;
            }

            case R.id.options_difficulty: {
                // intern() makes the stored string the same object as the matching literal in
                // difficulties, which the != in the loop relies on.
                final String difficulty = prefs.getString("difficulty", "easy").intern();
                // Counts down from 3; the loop decrements before testing, so it checks 2, 1 and 0
                // and stops at the first match. "medium" stops at 1, giving progress 1 × 1920 / 2
                // = 960.
                int difficultyAsInt = 3;
                do {
                    --difficultyAsInt;
                }
                while (difficultyAsInt >= 0 && difficulties[difficultyAsInt] != difficulty);
                final int progress = Math.abs(difficultyAsInt) * 1920 / (difficulties.length - 1);

                final ViewGroup difficultyPicker = showLayout(R.string.Difficulty, R.layout.options_seekbar_difficulty);
                difficultyPicker.findViewById(R.id.options_button_difficulty_easy).setOnClickListener(this);
                difficultyPicker.findViewById(R.id.options_button_difficulty_medium).setOnClickListener(this);
                difficultyPicker.findViewById(R.id.options_button_difficulty_hard).setOnClickListener(this);

                difficultySeekBar = (SeekBar) difficultyPicker.findViewById(R.id.option_widget);
                difficultySeekBar.setMax(1920);
                difficultySeekBar.setProgress(progress);
                difficultySeekBar.setOnSeekBarChangeListener(this);
                // Called after showLayout because updateDifficultyTips looks the tip views up in
                // the panel now shown.
                updateDifficultyTips(difficultyAsInt);
                break;
            }

            case R.id.options_panic: {
                // The stored deadline runs from 0 (short) to 3 (off, also the default). Progress
                // is 100 × (3 − deadline) / 3, so 3 gives 0, 2 gives 33, 1 gives 66 and 0 gives
                // 100.
                final int deadline = (int) prefs.getLong("deadline", 3L);
                final int progress = (100 * (3 - deadline)) / 3;
                setupPanicPicker(R.string.Panic_Mode, 100, progress);
                updatePanicMultiplier(deadline);
                break;
            }

            default:
                return;
        }

    }


    @Override
    public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
        // Saves the pick as a 1-based position under the gallery's tag; e.g. position 0 in the
        // tile gallery writes tile_index = 1.
        prefsEditor.putInt(parent.getTag() + "_index", position + 1);
        prefsEditor.commit();
    }


    @Override
    public void onNothingSelected(final AdapterView<?> parent) {}


    /**
     * Handles live volume changes only. Changes made in code (setProgress from run() or the
     * buttons) arrive with fromUser false and are ignored, so the buttons call this method
     * themselves with true. Difficulty and panic bars do nothing here and take effect when the
     * touch ends.
     */
    @Override
    public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        if (!fromUser) {
            return;
        }

        float value;

        switch (tabGroup.getCheckedRadioButtonId()) {
            case R.id.options_volume: {
                if (seekBar == soundSeekBar) {
                    // The volume is progress as a fraction of the bar, e.g. 480 / 1920 = 0.25,
                    // clamped to 0..1.
                    value = (float) progress / seekBar.getMax();
                    soundManager.checkContext();
                    final float volume = ViewUtils.clamp(value, 0.0F, 1.0F);
                    soundManager.fxVolume = volume;

                    // Every stream already playing is set to the new level at once, not only
                    // effects played later.
                    if (soundManager.soundPool != null) {
                        for (final Integer streamId : soundManager.activeStreams) {
                            soundManager.soundPool.setVolume(streamId, volume, volume);
                        }
                    }

                    // Persisted under fx in soundManager's own preferences, not through this
                    // activity's editor.
                    soundManager.preferences.edit().putFloat("fx", volume).commit();
                }

                else {
                    value = (float) progress / seekBar.getMax();
                    soundManager.checkContext();
                    final float volume = ViewUtils.clamp(value, 0.0F, 1.0F);
                    soundManager.musicVolume = volume;

                    if (volume <= 0.0F) {
                        // keep the current track so it can resume once the volume is raised again
                        final int musicResId = soundManager.musicResId;
                        soundManager.fadeMusic(0.0F, 0L);
                        soundManager.musicResId = musicResId;
                    }

                    else if (soundManager.musicPlayer != null) {
                        // A track that is already loaded only needs its volume reapplied.
                        soundManager.applyVolume();
                    }

                    else if (soundManager.musicResId != 0) {
                        soundManager.playMusic(soundManager.musicResId, 0L);
                    }

                    soundManager.preferences.edit().putFloat("music", volume).commit();
                }

                break;
            }

            default:
        }

    }


    /**
     * Snaps the panic bar to one of four steps and stores the matching deadline. Progress 0
     * removes the key, which onCheckedChanged reads back as the default 3 (off).
     */
    private void applyPanicBar(final SeekBar seekBar) {
        final int progress = seekBar.getProgress();
        if (progress == 0) {
            prefsEditor.remove("deadline");
            updatePanicMultiplier(3);
        }

        else {
            // Rounds progress / max × 3 to a step: 66 / 100 × 3 = 1.98, plus 0.5 gives 2, so
            // deadline 1 is stored and the bar moves to 66. A small progress such as 10 rounds to
            // step 0 and stores deadline 3, the same as off.
            final int newValue = (int) ((float) progress / seekBar.getMax() * (3) + 0.5);

            prefsEditor.putLong("deadline", 3 - newValue);

            Log.d(TAG, "panic: " + newValue + ", " + (newValue * 100) / 3);

            seekBar.setProgress((newValue * 100) / 3);

            updatePanicMultiplier(3 - newValue);
        }

        prefsEditor.commit();
    }


    @Override
    public void onStartTrackingTouch(final SeekBar seekBar) {
        // Stops the refresh task while the thumb is held, so run() does not pull the bar back to
        // the stored volume during the drag.
        ViewUtils.mainHandler.removeCallbacks(this);
    }


    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {
        // Release is where each bar takes effect: volume restarts the refresh task, after a sample
        // effect for the sound bar, while difficulty and panic snap and save.
        switch (tabGroup.getCheckedRadioButtonId()) {
            case R.id.options_volume:
                if (seekBar == soundSeekBar) {
                    // Plays a sample so the new effects volume can be heard.
                    soundManager.playEffect(R.raw.fx_found);
                }

                ViewUtils.mainHandler.post(this);
                break;

            case R.id.options_difficulty:
                applyDifficultyBar(seekBar);
                break;

            case R.id.options_panic:
                applyPanicBar(seekBar);
                break;
        }

    }


    /**
     * Snaps the difficulty bar to 0, 960 or 1920, saves that level's name and refreshes the tips.
     */
    private void applyDifficultyBar(final SeekBar seekBar) {
        // In integer math the step is (progress × 4 / 1920 + 1) / 2: 479 gives 0 (easy), 480 and
        // 1439 give 1 (medium), 1440 gives 2 (hard).
        final int oldProgress = seekBar.getProgress();
        // snap to the nearest of the three difficulty steps
        final int newDifficulty = (oldProgress * 2 * 2 / 1920 + 1) / 2;
        final int newProgress = (newDifficulty * 1920) / (difficulties.length - 1);
        Log.d(TAG, oldProgress + ", " + newProgress + ", " + newDifficulty + ", " + 1920);
        seekBar.setProgress(newProgress);

        prefsEditor.putString("difficulty", difficulties[newDifficulty]);
        prefsEditor.commit();

        updateDifficultyTips(newDifficulty);
    }


    /**
     * Fills the three tip lines for level 0..2: hints are on only for easy, shuffle is off only
     * for hard, and the multiplier is the one ScoreCalculator gives for the level name. The views
     * are looked up in the whole window, so the difficulty panel must be showing.
     */
    private void updateDifficultyTips(final int newDifficulty) {
        final TextView tips = (TextView) findViewById(R.id.options_difficulty_tips);
        tips.setText(getString(R.string.Hint) + " " + getString(difficulties[newDifficulty].equals("easy") ? R.string.ON : R.string.OFF));

        final TextView shuffle = (TextView) findViewById(R.id.options_difficulty_shuffle);
        shuffle.setText(getString(R.string.Shuffle) + " " + getString(difficulties[newDifficulty].equals("hard") ? R.string.OFF : R.string.ON));

        final TextView multiplier = (TextView) findViewById(R.id.options_difficulty_multiplier);
        multiplier.setText(getString(R.string.Multiplier) + " " + ScoreCalculator.difficultyMultiplierOf(difficulties[newDifficulty]) + "x");
    }


    /**
     * value is a stored deadline from 0 to 3, where 3 means off; the text shows ScoreCalculator's
     * multiplier for it.
     */
    private void updatePanicMultiplier(final int value) {
        final TextView multiplier = (TextView) findViewById(R.id.options_panic_multiplier);
        multiplier.setText(getString(R.string.Multiplier) + " " + ScoreCalculator.levelMultiplierOf(value) + "x");
    }


    /**
     * Copies soundManager's volumes onto the two bars, e.g. 0.25 becomes 480, then posts itself
     * again, so it repeats on the main thread until showLayout, onStartTrackingTouch or onDestroy
     * removes it. These changes are not from the user, so onProgressChanged does not write them
     * back.
     */
    @Override
    public void run() {
        soundManager.checkContext();
        musicSeekBar.setProgress(Math.round(soundManager.musicVolume * 1920));
        soundManager.checkContext();
        soundSeekBar.setProgress(Math.round(soundManager.fxVolume * 1920));

        ViewUtils.mainHandler.post(this);
    }


    @Override
    public void onClick(final View v) {
        Log.d(TAG, "click");

        // Each button places its bar on a step and then applies it the same way a released drag
        // would.
        switch (v.getId()) {

            case R.id.options_button_difficulty_easy:
                difficultySeekBar.setProgress(0);
                applyDifficultyBar(difficultySeekBar);
                break;

            case R.id.options_button_difficulty_medium:
                difficultySeekBar.setProgress(difficultySeekBar.getMax() / 2);
                applyDifficultyBar(difficultySeekBar);
                break;

            case R.id.options_button_difficulty_hard:
                difficultySeekBar.setProgress(difficultySeekBar.getMax());
                applyDifficultyBar(difficultySeekBar);
                break;

            case R.id.options_button_music_off: {
                Log.d(TAG, "set music to 0");
                musicSeekBar.setProgress(0);
                // setProgress from code is not reported as coming from the user, so the change is
                // applied by calling onProgressChanged directly.
                onProgressChanged(musicSeekBar, 0, true);
                break;
            }

            case R.id.options_button_music_on: {
                musicSeekBar.setProgress(musicSeekBar.getMax());
                onProgressChanged(musicSeekBar, musicSeekBar.getMax(), true);
                break;
            }

            case R.id.options_button_sound_off: {
                soundSeekBar.setProgress(0);
                onProgressChanged(soundSeekBar, 0, true);
                break;
            }

            case R.id.options_button_sound_on: {
                soundSeekBar.setProgress(soundSeekBar.getMax());
                onProgressChanged(soundSeekBar, soundSeekBar.getMax(), true);
                break;
            }

            case R.id.options_button_panic_off:
                panicSeekBar.setProgress(0);
                applyPanicBar(panicSeekBar);
                break;

            case R.id.options_button_panic_long:
                // Long is a third of the bar (33), which applyPanicBar rounds to step 1 and stores
                // as deadline 2; normal (66) stores 1 and short (100) stores 0.
                panicSeekBar.setProgress(panicSeekBar.getMax() / 3);
                applyPanicBar(panicSeekBar);
                break;

            case R.id.options_button_panic_normal:
                panicSeekBar.setProgress((2 * panicSeekBar.getMax()) / 3);
                applyPanicBar(panicSeekBar);
                break;

            case R.id.options_button_panic_short:
                panicSeekBar.setProgress(panicSeekBar.getMax());
                applyPanicBar(panicSeekBar);
                break;
        }
    }

}
