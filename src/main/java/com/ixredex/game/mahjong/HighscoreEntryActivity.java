/*
 * Collects a player's name for a score that earns a place in the high score list. onCreate offers
 * the score extra to HighscoreList.beginNewEntry and finishes at once when no place comes back.
 * Otherwise it shows the prompt, prefills the name and starts run(), which reposts itself on the
 * main handler and enables the OK button only while the name field has text. finishWithResult
 * saves the name to the preferences and the list only for RESULT_OK, and returns it in the result
 * intent either way. onDestroy stops the polling.
 */
package com.ixredex.game.mahjong;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.ixredex.game.mahjong.free.R;

import unnamed.BaseActivity;
import unnamed.HighscoreEntry;
import unnamed.HighscoreList;
import unnamed.ImageLoader;
import unnamed.ViewUtils;

public class HighscoreEntryActivity extends BaseActivity
        implements View.OnClickListener, Runnable {
    /**
     * Holds the pending entry between beginNewEntry in onCreate and enterName in finishWithResult.
     */
    private HighscoreList highscoreStore;
    private TextView nameField;
    private View okButton;
    private SharedPreferences prefs;
    /**
     * Animation played when the button turns disabled. It is disable_instantly for the first
     * synchronous run() in onCreate, so an empty prefilled name shows a disabled button without a
     * visible fade, and disable for later polls.
     */
    private int pendingAnim;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        highscoreStore = new HighscoreList(this);
        final long score =
                intent.getLongExtra("com.ixredex.game.mahjong.intent.extra.score", 0L);
        final int place = highscoreStore.beginNewEntry(
                                  new HighscoreEntry(score));

        // Finishing here leaves nameField null, so finishWithResult neither saves a name nor
        // touches the still-null prefs.
        if (place <= 0)
            finishWithResult(RESULT_OK);
        else {
            prefs = PreferenceManager.getDefaultSharedPreferences(this);
            setContentView(R.layout.highscore_entry_screen);
            findViewById(R.id.bg).setBackgroundDrawable(
                ImageLoader.loadDrawable(this, R.drawable.finish_bg));

            nameField = (TextView) findViewById(R.id.highscore_prompt);
            nameField.setText(getString(R.string.congratzLabelTitle, place,
                                        score));
            // nameField is reused: the prompt view gets its text only once, and from here the
            // field points at the editable name that run() and finishWithResult read.
            nameField = (TextView) findViewById(R.id.highscore_name);
            nameField.setText(intent.hasExtra("com.ixredex.game.mahjong.intent.extra.name")
                              ? intent.getStringExtra("com.ixredex.game.mahjong.intent.extra.name")
                              : prefs.getString("recent_player_name", ""));
            okButton = findViewById(R.id.highscore_ok);
            okButton.setOnClickListener(this);
            soundManager.playMusic(R.raw.song_highscore, 0L);
            pendingAnim = R.anim.disable_instantly;
            run();

            pendingAnim = R.anim.disable;
        }
        getWindow().setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public void run() {
        final boolean enabled = ViewUtils.hasText(nameField.getText());

        // The animation starts only when the state changes, so the constant polling does not
        // restart it on every pass.
        if (okButton.isEnabled() != enabled) {
            okButton.setEnabled(enabled);
            okButton.startAnimation(
                AnimationUtils.loadAnimation(
                    this, enabled ? R.anim.enable : pendingAnim));
        }
        // keep polling the name field on the main thread
        ViewUtils.mainHandler.post(this);
    }

    @Override
    public void onClick(final View view) {
        if (view == okButton) {
            finishWithResult(RESULT_OK);
            // Dropping the listener keeps a second tap from saving the name again.
            view.setOnClickListener(null);
        }
    }

    @Override
    public void finish() {
        // Back and every other finish path end as RESULT_CANCELED; the typed name is still
        // returned but not stored.
        finishWithResult(RESULT_CANCELED);
    }

    private void finishWithResult(final int result) {
        final Intent intent = new Intent();

        if (nameField != null) {
            final String name = String.valueOf(nameField.getText());

            if (result == RESULT_OK) {
                prefs.edit().putString("recent_player_name", name).commit();
                highscoreStore.enterName(name);
            }
            intent.putExtra("com.ixredex.game.mahjong.intent.extra.name", name);
            soundManager.playMusic(R.raw.song_menu, 0L);
        }
        setResult(result, intent);
        // super.finish() is called directly because this class's own finish() would route back
        // here.
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Removes the pending self-post so the run() loop stops with the activity.
        ViewUtils.mainHandler.removeCallbacks(this);
        super.onDestroy();
    }
}
