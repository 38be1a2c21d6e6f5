/*
 * Fills an overlay box with the stored high scores. The box is sized from fractions of the screen.
 * The first three entries go into fixed podium views of an inflated table, and each later entry
 * gets an inflated, numbered row. A null entry stands for an empty slot and shows dashes and a
 * zero score.
 */
package com.ixredex.game.mahjong;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixredex.game.mahjong.free.R;

import unnamed.BaseActivity;
import unnamed.HighscoreEntry;
import unnamed.HighscoreList;
import unnamed.OverlayActivity;

public class HighscoreListActivity extends OverlayActivity {
    private ViewGroup table;
    private ViewGroup box;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.highscore_list_screen);

        box = (ViewGroup) findViewById(R.id.highscore_box);
        // The box takes 65% of the screen width, e.g. 832 px on a 1280 px wide screen. Its height
        // is 60% of the screen on tablets and 75% elsewhere.
        box.getLayoutParams().width = (int)
                (0.65f * getResources().getDisplayMetrics().widthPixels);
        box.getLayoutParams().height = BaseActivity.isTablet(this)
                ? (int) (0.60f * getResources().getDisplayMetrics().heightPixels)
                : (int) (0.75f * getResources().getDisplayMetrics().heightPixels);

        // The table is inflated without a parent and attached to the box only after every entry is
        // filled in.
        table = (ViewGroup) getLayoutInflater()
                            .inflate(R.layout.highscore_table_standard, null);
        final ViewGroup highscoreTable = (ViewGroup)
                                     table.findViewById(R.id.highscore_table);
        // count indexes the podium id arrays for the first three entries and gives the rank of
        // later rows.
        int count = 0;
        final HighscoreList highscores = new HighscoreList(this);
        final int[] podiumNameIds = {
            R.id.highscore_podium1_name, R.id.highscore_podium2_name,
            R.id.highscore_podium3_name
        };
        final int[] podiumScoreIds = {
            R.id.highscore_podium1_score,
            R.id.highscore_podium2_score,
            R.id.highscore_podium3_score
        };

        // Entries come in the iteration order of HighscoreList, and an entry may be null.
        for (final HighscoreEntry entry : highscores) {
            final TextView rankView, nameView, pointText;

            if (count < 3) {
                rankView = null;
                nameView = (TextView) highscoreTable.findViewById(podiumNameIds[count]);
                pointText = (TextView) highscoreTable.findViewById(podiumScoreIds[count]);
            } else {
                final View row = getLayoutInflater().inflate(R.layout.highscore_list_row,
                                                             highscoreTable, false);

                // Height 0 with weight 1 makes the added rows share the table's free height
                // equally.
                highscoreTable.addView(row, new LinearLayout.LayoutParams(
                                       LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
                rankView = (TextView) row.findViewById(R.id.highscore_rank);
                nameView = (TextView) row.findViewById(R.id.highscore_name);
                pointText = (TextView) row.findViewById(R.id.highscore_points);
            }
            // Incrementing before the rank text is set makes ranks 1-based, so the first
            // non-podium row shows 4; podium views carry no rank text.
            count++;
            if (rankView != null)
                rankView.setText(count + "");
            // An empty slot is centred and shows a placeholder name with a zero score.
            if (entry == null) {
                nameView.setGravity(Gravity.CENTER);
                nameView.setText("- - -");
                pointText.setText("0");
            } else {
                nameView.setText(entry.name);
                pointText.setText(Long.toString(entry.score));
            }
        }
        box.addView(table,
                         new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                    ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
