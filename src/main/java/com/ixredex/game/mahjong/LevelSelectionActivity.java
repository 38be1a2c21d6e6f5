/*
 * Lists the shown levels of one pack as tiles in two-tile columns and returns the tapped level
 * number as the result. run() reposts itself until the content height has been laid out. It then
 * reads the pack id, refreshes the purchase button, finds the first shown level without a
 * completion flag and rebuilds every tile. Only the completed or next levels that are also
 * unlocked become clickable. Completion flags live in the default SharedPreferences under keys of
 * the form pack_<id>_level_<n>. onStateChanged refreshes the button and posts run() again, and
 * finish() removes any pending run().
 */
package com.ixredex.game.mahjong;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixredex.game.mahjong.free.R;

import unnamed.DebugFlags;
import unnamed.LevelPack;
import unnamed.LevelState;
import unnamed.LevelViewClickRunnable;
import unnamed.LockedLevelDrawable;
import unnamed.OverlayActivity;
import unnamed.PackIllustrations;
import unnamed.PurchaseObserver;
import unnamed.PurchaseStore;
import unnamed.ViewUtils;

/**
 * Shows the released levels of one pack, two per column, lets the player pick a playable one or
 * buy the pack, and rebuilds on purchase changes.
 */
public class LevelSelectionActivity extends OverlayActivity
        implements View.OnClickListener, PurchaseObserver, Runnable {
    private static final String tag =
        LevelSelectionActivity.class.getSimpleName();
    /**
     * Lock overlays are filled in run() only when createCipher returns false for the pack:
     * lockIcon for packs that are not free, lockIcon2 for free ones.
     */
    private ImageView lockIcon;
    private ImageView lockIcon2;
    /**
     * Read from the pack extra in run() (default 1) and used by the flag keys, onClick and
     * onStateChanged.
     */
    private int packId;
    /**
     * Set only once updatePurchaseButton sees a non-null pack; onClick compares taps against it.
     */
    private View purchaseButton;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.level_screen);
        lockIcon = (ImageView) getActivity().findViewById(R.id.lock);
        lockIcon2 = (ImageView) findViewById(R.id.lock2);
        ((Application) getApplicationContext()).settings.store.addListener(this);
        ((HorizontalScrollView) findViewById(R.id.level_scrollview))
        .setHorizontalScrollBarEnabled(false);
    }

    @Override
    public void run() {
        final int height = getContentHeight();

        // Until the content is laid out its height is small, so run() retries on the next turn of
        // the main loop. E.g. on a 1920 px tall screen it waits for at least 480 px.
        if (height < getResources().getDisplayMetrics().heightPixels / 4) {
            ViewUtils.mainHandler.post(this);
        } else {
            final Intent intent = getIntent();
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

            packId = intent.getIntExtra("com.ixredex.game.mahjong.intent.extra.pack", 1);

            final LevelPack pack =
                ((Application) getApplicationContext()).catalog.getPack(packId);
            int nextLevel = 0;

            // Refreshed on every rebuild, so the button matches the store state at the time the
            // tiles are made.
            updatePurchaseButton(pack);

            final int maxLevel = pack.getLevelCount();
            boolean done = true;

            // The next level is the first shown one without its completion flag set in the
            // preferences.
            for (int level = 1; level <= maxLevel; ++level) {
                android.util.Log.d(tag, level + ", " +
                                   (!isLevelHidden(pack, level)) + ", " +
                                   (!isLevelFlagSet(prefs, level)));
                if (!isLevelHidden(pack, level)
                    && !isLevelFlagSet(prefs, level)) {
                    done = false;
                    nextLevel = level;
                    break;
                }
            }
            // With every shown level done, nextLevel points one past the end, so no level
            // qualifies as next; currentLevel is clamped back to maxLevel.
            if (done)
                nextLevel = maxLevel + 1;

            final int currentLevel = Math.min(nextLevel, maxLevel);

            // currentLevel only serves as the default when the level extra is missing; the result
            // picks which playable tile is highlighted.
            final int requestedLevel = intent.getIntExtra("com.ixredex.game.mahjong.intent.extra.level", currentLevel);
            final LinearLayout layout =
                (LinearLayout) findViewById(R.id.level_container);
            View view;
            LinearLayout pageLayout = null;
            View scrollTargetView = null;

            // Cleared because run() runs again on purchase changes and would otherwise append a
            // second set of tiles.
            layout.removeAllViews();

            for (int lvl = 1; lvl <= maxLevel; lvl++) {
                // retrieve level icons
                if (isLevelHidden(pack, lvl)) {
                    continue;
                }
                // A new column starts before the first shown level and after every second one;
                // hidden levels take no slot.
                if (pageLayout == null || pageLayout.getChildCount() == 2) {
                    pageLayout = new LinearLayout(this);
                    pageLayout.setOrientation(LinearLayout.VERTICAL);
                    layout.addView(pageLayout);
                }

                view = getLayoutInflater().inflate(R.layout.level, null);

                final LevelPack catalogPack = ((Application) getApplicationContext())
                                    .catalog
                                    .getPack(packId);
                final ImageView bg =
                    (ImageView) view.findViewById(R.id.level_bg_img);
                Drawable customDrawable;

                // Without a pack illustration for this level, the generic preview image is used.
                if (catalogPack != null
                    && (customDrawable = PackIllustrations.load(this, catalogPack, lvl)) != null)
                    bg.setImageDrawable(customDrawable);
                else
                    bg.setImageResource(R.drawable.level_preview);
                // The tile's id is the level number; onClick returns it as the level extra.
                view.setId(lvl);
                bg.setScaleType(ImageView.ScaleType.FIT_XY);
                ((TextView) view.findViewById(R.id.level_number)).setText(
                    String.valueOf(lvl));

                final LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                                  LinearLayout.LayoutParams.WRAP_CONTENT);
                final float scale = getResources().getDisplayMetrics().density;
                MainActivity.getLayout(this);
                final int mainCardMargin;

                // An 8 dp margin on every side, e.g. 16 px at density 2.
                mainCardMargin = (int) (8 * scale);
                params.setMargins(mainCardMargin, mainCardMargin, mainCardMargin, mainCardMargin);
                pageLayout.addView(view, params);

                final float packSize = getResources().getDimension(R.dimen.level_preview_size);
                final float rowViewportHeight = height * 0.60f;
                final float rowHeight = 2 * packSize;
                float coefficient = rowViewportHeight / rowHeight;
                // The tile side works out to 0.6 × height / 2, which is 30% of the content height
                // whatever level_preview_size is. E.g. a height of 1000 gives 300 px. Unlike on
                // the pack screen, tiles here can grow as well as shrink, and margins are not
                // counted in.
                final float actualPackSize = coefficient * packSize;

                view.getLayoutParams().width = (int) actualPackSize;
                view.getLayoutParams().height = (int) actualPackSize;
                android.util.Log.d(tag, lvl + ", " + currentLevel + ", " +
                                   isLevelUnlocked(pack, lvl));
                // A tile is playable when its level is completed or is the next one, and
                // isLevelUnlocked allows it.
                if ((isLevelFlagSet(prefs, lvl) || lvl == nextLevel)
                    && isLevelUnlocked(pack, lvl)) {
                    view.setOnClickListener(this);
                    // The highlighted target is requestedLevel when it lies in 1..maxLevel, and
                    // level 1 otherwise, e.g. 0 or 99 both give 1. A target that is not playable
                    // gets no highlight.
                    if (lvl == (requestedLevel > 0 && requestedLevel <= maxLevel ? requestedLevel : 1)) {
                        scrollTargetView = view;
                        view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.suggest));
                    }
                } else {
                    // Tiles that are not playable lose any listener left from an earlier rebuild
                    // and are dimmed at once.
                    view.setOnClickListener(null);
                    view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.disable_instantly));
                }
            }
            // In debug builds the highlighted tile is tapped after 999 ms. With no such tile, the
            // pack counts as done: the packsCompleted counter the pack screen reads goes up, and
            // the screen finishes.
            if (DebugFlags.DEBUG) {
                if (scrollTargetView != null)
                    scrollTargetView.postDelayed(new LevelViewClickRunnable(this,
                                                 scrollTargetView), 999);
                else {
                    GameFlow.packsCompleted++;
                    finish();
                }
            }
            // Resetting to WRAP_CONTENT and requesting a layout lets the container resize to the
            // rebuilt columns.
            layout.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
            layout.invalidate();
            layout.requestLayout();
            if (!((Application) getApplicationContext()).createCipher(packId)) {
                if (!pack.isFree()) {
                    // Integer math sizes the drawable from the icon, e.g. a 110 × 70 px icon gives
                    // 60 × 30.
                    lockIcon.setImageDrawable(new LockedLevelDrawable(this,
                                              lockIcon.getWidth()
                                              * 6 / 11,
                                              lockIcon.getHeight()
                                              * 3 / 7,
                                              2.0f / 3.0f));
                } else if (lockIcon2.getWidth() != 0 &&
                           lockIcon2.getHeight() != 0) {
                    lockIcon2.setImageDrawable(
                        new LockedLevelDrawable(this,
                                                lockIcon2.getWidth()
                                                * 6 / 11,
                                                lockIcon2.getHeight()
                                                * 3 / 7,
                                                1.0f / 3.0f));
                }
            }
        }
    }

    /**
     * Missing keys read as false, so a level never played counts as not completed.
     */
    private boolean isLevelFlagSet(final SharedPreferences prefs,
                                   final int level) {
        return prefs.getBoolean("pack_" + this.packId + "_level_" + level,
                                false);
    }

    /**
     * Shows the button only when the store is loaded and the pack is neither purchased nor
     * unlocked by the settings. A pack with a purchase item gets a clickable Get it now label; one
     * without gets an inert Coming soon label. A null pack leaves the button and the
     * purchaseButton field as they were.
     */
    private void updatePurchaseButton(final LevelPack pack) {
        final View button = findViewById(R.id.level_purchase_button);

        if (pack != null) {
            purchaseButton = button;

            final TextView text =
                (TextView) button.findViewById(R.id.level_purchase_text);
            final boolean showPurchaseButton =
                ((Application) getApplicationContext()).settings.store.isLoaded()
                && !pack.isPurchased()
                && !pack.isUnlockedBy(((Application) getApplicationContext()).settings);

            if (showPurchaseButton) {
                if (pack.purchaseItem != null) {
                    purchaseButton.setVisibility(View.VISIBLE);
                    purchaseButton.setOnClickListener(this);
                    text.setText(R.string.Get_it_now);
                } else {
                    purchaseButton.setVisibility(View.VISIBLE);
                    purchaseButton.setOnClickListener(null);
                    text.setText(R.string.Coming_soon);
                }
            } else {
                purchaseButton.setVisibility(View.INVISIBLE);
                purchaseButton.setOnClickListener(null);
            }
        }
    }

    /**
     * A level is hidden unless the pack has a state for it whose shown flag is set.
     */
    private static boolean isLevelHidden(final LevelPack pack, final int level) {
        final LevelState levelState = pack.getLevel(level);

        // A missing level state counts as hidden.
        return levelState == null || !levelState.shown;
    }

    /**
     * createCipher returning true unlocks every level of the pack. Otherwise a level needs a state
     * whose locked flag is clear, and a missing state counts as locked.
     */
    private boolean isLevelUnlocked(final LevelPack pack, final int level) {
        if (((Application) getApplicationContext()).createCipher(pack.id))
            return true;

        final LevelState levelState = pack.getLevel(level);

        return levelState != null && !levelState.locked;
    }

    @Override
    public void onClick(final View view) {
        // Taps on the purchase button start a purchase of this pack; any other tap comes from a
        // tile, whose id is its level.
        if (view == purchaseButton)
            ((Application) getApplicationContext()).settings.purchase(
                ((Application) getApplicationContext()).catalog
                .getPack(packId));
        else {
            final Intent intent = new Intent();

            intent.putExtra("com.ixredex.game.mahjong.intent.extra.level", view.getId());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void finish() {
        // A pending run() would rebuild the tiles after finishing, so it is removed first.
        ViewUtils.mainHandler.removeCallbacks(this);
        super.finish();
    }

    @Override
    public final void onStateChanged(final PurchaseStore store) {
        android.util.Log.d(tag, "shopRefresh");
        // The button updates at once, and the posted run() then rebuilds the tiles, refreshing the
        // button again.
        updatePurchaseButton(((Application) getApplicationContext()).catalog
                             .getPack(packId));
        // rebuild the level views on the main thread
        ViewUtils.mainHandler.post(this);
    }

    @Override
    protected void onDestroy() {
        // Clears the lock drawable that run() may have set.
        lockIcon.setImageDrawable(null);
        ((Application) getApplicationContext()).getBillingManager().removeListener(this);
        super.onDestroy();
    }
}
