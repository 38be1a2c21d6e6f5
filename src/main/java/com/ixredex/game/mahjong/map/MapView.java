/*
 * Draws one pack's level map from a layout: a background image, a marker for each level point, and
 * a player figure standing on the current level. updateMap reads each level's completion flag from
 * the default shared preferences and disables the points past the first uncompleted level. It also
 * updates the layout's completed and unlocked flags and animates the player from the previous
 * level to the new one. It records the tappable views in level order, so onClick can turn a tapped
 * view back into a 1-based level number for the listener. Locked maps are drawn at 75% opacity.
 */
package com.ixredex.game.mahjong.map;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixredex.game.mahjong.free.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.ImageLoader;
import unnamed.LevelLayout;
import unnamed.MapClickListener;
import unnamed.PickerItem;

public class MapView extends FrameLayout implements View.OnClickListener, PickerItem {

    private static final String TAG = MapView.class.getSimpleName();
    /**
     * Holds the views in level order, with index i holding level i+1; updateMap may swap the
     * current level's entry for the player view, so that taps on the player report that level.
     */
    private List<View> pointViews;
    /**
     * Receives point taps; while it is null, taps are ignored.
     */
    public MapClickListener listener;
    /**
     * Pack of the last layout given to updateMap, passed back with every tap.
     */
    private int packId;

    public MapView(final Context context) {
        super(context);
    }

    public MapView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public final void updateMap(final LevelLayout layout, final int previousLevel, int level, final boolean unlocked,
                                final boolean lastMap) {
        final ImageView background = (ImageView) findViewById(R.id.map_background);
        packId = layout.packId;

        background.setImageResource(layout.mapImageId);
        // A MATRIX scale type with an untranslated matrix draws the image at its own size from the
        // top-left corner instead of fitting it to the view.
        background.setScaleType(ImageView.ScaleType.MATRIX);
        final Matrix mat = new Matrix();
        mat.postTranslate(0, 0);
        background.setImageMatrix(mat);

        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
        pointViews = new ArrayList<View>();
        for (final Point point : layout.getPoints(getContext())) {
            final int mapWidth = layout.getMapWidth(getContext());
            final int mapHeight = layout.getMapHeight(getContext());
            final int[] scaledSize = new int[2];
            ImageLoader.getScaledSize(getContext(), R.drawable.map, scaledSize);
            // Scales map coordinates to the drawn map size; for a 1000-pixel-wide map drawn 500
            // wide, a point at x 100 lands at x 50.
            final int x = (int) (point.x * ((float) scaledSize[0] / (float) (mapWidth)));
            final int y = (int) (point.y * ((float) scaledSize[1] / (float) (mapHeight)));
            final ImageView pointView = new ImageView(getContext());
            pointView.setImageResource(R.drawable.map_point);
            final AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, x, y);
            // Each marker gets absolute coordinates in the map container, and the order of the
            // points here sets the level numbers used below.
            final AbsoluteLayout container = (AbsoluteLayout) findViewById(R.id.map_scrollview);
            container.addView(pointView, params);
            pointViews.add(pointView);
        }
        final int pointCount = pointViews.size();
        // Counts up from level 1 while the preference key pack_<packId>_level_<n> is true; with
        // levels 1 and 2 done out of 5 it stops at 3, and with all 5 done it stops at 6.
        int highestUnlockedPoint = 1;
        for (; highestUnlockedPoint <= pointCount
                && pref.getBoolean("pack_" + packId + "_level_" + highestUnlockedPoint, false); highestUnlockedPoint++) {
            // find the first level that is not yet completed
        }
        // Every level past the first uncompleted one is disabled; with all levels complete nothing
        // is disabled.
        for (int i = highestUnlockedPoint + 1; i <= pointCount; i++) {
            pointViews.get(i - 1).setEnabled(false);
        }
        // Highest level that may be tapped, capped at the point count, so 6 above becomes 5.
        final int highestPossiblePoint = Math.min(highestUnlockedPoint, pointCount);
        if (highestUnlockedPoint > pointCount) {
            layout.completed = true;
        }
        // The argument can only unlock a layout, never lock it again.
        if (!layout.unlocked && unlocked) {
            layout.unlocked = true;
        }

        final View player = findViewById(R.id.map_player);
        // Moves the player to the end of its parent's children so it draws over earlier siblings,
        // such as point markers added to the same container.
        player.bringToFront();
        if (pointCount > 0 && layout.unlocked) {
            final int lastLevel;
            if (level <= 0) {
                // With no level given, the player goes to the first uncompleted level, wrapping to
                // 1 when all are done; with 5 points, 3 gives 3 and 6 gives (5 % 5) + 1 = 1, and
                // without a previous level it does not move.
                level = (highestUnlockedPoint - 1) % pointCount + 1;
                if (previousLevel <= 0) {
                    lastLevel = level;
                } else {
                    lastLevel = previousLevel;
                }
            } else {
                if (previousLevel <= 0) {
                    // With a level but no previous one, the player walks in from the level before;
                    // level 4 starts at 3, while level 1 starts at 1 and so stays still.
                    lastLevel = Math.max(level - 1, 1);
                } else {
                    lastLevel = previousLevel;
                }
            }

            Log.d(TAG, "anim: " + lastLevel + ", " + level + ", " + highestUnlockedPoint);
            final View targetPoint = pointViews.get(level - 1);
            final View startPoint = pointViews.get(lastLevel - 1);
            final AbsoluteLayout.LayoutParams playerPos = (AbsoluteLayout.LayoutParams) player.getLayoutParams();
            final AbsoluteLayout.LayoutParams targetPos = (AbsoluteLayout.LayoutParams) targetPoint.getLayoutParams();
            final AbsoluteLayout.LayoutParams startPos = (AbsoluteLayout.LayoutParams) startPoint.getLayoutParams();

            final int[] size = new int[2];
            ImageLoader.getScaledSize(getContext(), R.drawable.map_player, size);
            final int[] scaledSize = new int[2];
            ImageLoader.getScaledSize(getContext(), R.drawable.map_climbed, scaledSize);
            // Centers the player over a point image; a 40x60 player on an 80x90 point gets leftPos
            // 20 and topPos -60 + 60 = 0, so its bottom edge sits 60 pixels down.
            final int leftPos = (scaledSize[0] - size[0]) / 2;
            // the player stands on the upper two thirds of the point
            final int topPos = (int) (-size[1] + scaledSize[1] * 2.0f / 3);

            final int playerLeft = targetPos.x + leftPos;
            final int playerTop = targetPos.y + topPos;
            // The final position goes straight into the layout params, so once the animation ends
            // the player stays at the target point.
            playerPos.x = playerLeft;
            playerPos.y = playerTop;

            if (level != lastLevel) {
                final int fromXDelta = startPos.x + leftPos;
                final int fromYDelta = startPos.y + topPos;
                // The offsets are measured from the final position: the player starts at the start
                // point's offset and ends at zero, and fill-after keeps the last frame of the
                // two-second move.
                final Animation animation = new TranslateAnimation(Animation.ABSOLUTE, fromXDelta - playerLeft,
                        Animation.ABSOLUTE, 0, Animation.ABSOLUTE, fromYDelta - playerTop, Animation.ABSOLUTE, 0);
                animation.setInterpolator(getContext(), android.R.anim.accelerate_decelerate_interpolator);
                animation.setDuration(2000);
                animation.setFillAfter(true);
                player.startAnimation(animation);
            }
            
            Log.d(TAG, "debug: " + level + ", " + layout.completed + ", " + highestUnlockedPoint);
            if (!layout.completed || lastMap) {
                // Putting the player in the current level's slot lets the loop below set the tap
                // listener on the player when the level is in reach, and lets indexOf in onClick
                // map it to this level.
                pointViews.set(level - 1, player);
            }

            // Only the levels up to the first uncompleted one respond to taps.
            for (int i =1; i<= highestPossiblePoint; i++) {
                pointViews.get(i - 1).setOnClickListener(this);
            }
        } else {
            // With no points or a locked layout there is nowhere to stand, so the player is
            // hidden.
            player.setVisibility(INVISIBLE);
        }
        // Completed packs hide the player unless this is the last map.
        if (layout.completed && !lastMap) {
            player.setVisibility(INVISIBLE);
        }

        // Drops any dimming animation left from an earlier call before the locked state is applied
        // again.
        clearAnimation();
        if (!layout.unlocked) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                setAlpha(0.75f);
            } else {
                // Where views have no alpha property, a zero-length alpha animation that fills
                // before and after holds the map at 75% opacity.
                final AlphaAnimation animation = new AlphaAnimation(0.75f, 0.75f);
                animation.setFillEnabled(true);
                animation.setFillBefore(true);
                animation.setFillAfter(true);
                animation.setDuration(0);
                startAnimation(animation);
            }
        }
    }

    @Override
    public void onClick(final View view) {
        if (listener != null) {
            // indexOf gives the 0-based slot of the tapped marker or player, so adding one yields
            // the level number.
            listener.onMapPointClicked(this, packId, pointViews.indexOf(view) + 1);
        }
    }

    @Override
    public final View getView(final Context context, final View convertView) {
        return this;
    }

}
