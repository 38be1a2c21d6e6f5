/*
 * Shows the catalog's level packs as a horizontal strip of columns holding two packs each, with an
 * illustration, name, lock marker and click listener per pack. onCreate registers the activity as
 * the catalog's uiPoster and as a billing listener. run() rebuilds the strip from scratch, and
 * onStateChanged posts run() to the main handler on every purchase state change. The horizontal
 * scroll position is kept in a static field on destroy, and returnPack ends the screen with the
 * chosen pack id as its result.
 */
package com.ixredex.game.mahjong;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixredex.game.mahjong.free.R;

import java.util.Collections;
import java.util.List;

import unnamed.DebugFlags;
import unnamed.LevelPack;
import unnamed.LevelPackComparator;
import unnamed.LevelPackClickListener;
import unnamed.OverlayActivity;
import unnamed.PackIllustrations;
import unnamed.PurchaseObserver;
import unnamed.PurchaseStore;
import unnamed.ScrollRestoreRunnable;
import unnamed.UiPosterLevelPack;
import unnamed.ViewClickRunnable;
import unnamed.ViewUtils;

public class LevelPackSelectionActivity extends OverlayActivity
        implements PurchaseObserver, Runnable {
    private static final String tag = LevelPackSelectionActivity.class
            .getSimpleName();

    /**
     * Sets RESULT_OK with the pack id under the pack extra and finishes the given activity.
     */
    public static void returnPack(
        final LevelPackSelectionActivity activity,
        final int packId) {
        final Intent extras = new Intent();

        android.util.Log.d(tag, packId + "...");
        extras.putExtra("com.ixredex.game.mahjong.intent.extra.pack", packId);
        activity.setResult(RESULT_OK, extras);
        activity.finish();
    }

    /**
     * Static, so the scroll offset saved in onDestroy outlives this activity instance.
     */
    private static int lastScrollX;

    public static int getLastScrollX() {
        return lastScrollX;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.level_pack_screen);
        ((Application) getApplicationContext()).catalog.uiPoster =
            new UiPosterLevelPack(this);
        ((Application) getApplicationContext()).getBillingManager().addListener(this);
    }

    @Override
    public void run() {
        LinearLayout pageLayout = null;

        android.util.Log.d(tag, "height:" + getResources().getDisplayMetrics().heightPixels +
                           ", " + getResources().getDisplayMetrics().heightPixels + ", " + getContentHeight());
        final int height = getContentHeight();
        float packSize = getResources().getDimension(R.dimen.level_pack_size);
        // Two rows of packs must fit into 67% of the content height. E.g. a height of 600 gives
        // 402 px; with packSize 300 the rows need 600, so scale is 0.67 and packs shrink to 201.
        // Packs are never enlarged, and a zero height (scale 0) leaves the size as it is.
        final float rowViewportHeight = height * 0.67f;
        final float rowHeight = 2 * packSize;
        float scale = rowViewportHeight / rowHeight;

        if (scale < 1f && scale > 0)
            packSize *= scale;

        final View scrollView = findViewById(R.id.levelpack_scrollview);

        if (scrollView instanceof HorizontalScrollView)
            ((HorizontalScrollView) scrollView).setHorizontalScrollBarEnabled(false);
        final ViewGroup scrollContainer =
            (ViewGroup) findViewById(R.id.levelpack_scroll_container);
        // Cleared first because run() is posted again on each purchase change and would otherwise
        // append duplicate packs.
        scrollContainer.removeAllViews();
        final List<LevelPack> packs =
            ((Application) getApplicationContext()).catalog.packs;

        // The catalog's shared list is sorted in place while its monitor is held, so other code
        // that synchronizes on the list sees no half-sorted order and makes no changes during the
        // loop.
        synchronized (packs) {
            Collections.sort(packs, new LevelPackComparator(this));
            // In debug builds remaining counts down once per pack. The pack at index
            // packsCompleted is clicked automatically after 999 ms, e.g. packsCompleted 2 picks
            // the third pack.
            int remaining = GameFlow.packsCompleted;

            for (final LevelPack pack : packs) {
                // A new column starts before the first pack and after every second one.
                if (pageLayout == null || pageLayout.getChildCount() >= 2) {
                    pageLayout = new LinearLayout(this);
                    pageLayout.setOrientation(LinearLayout.VERTICAL);
                    final LinearLayout.LayoutParams pageLayoutParams =
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                                      LinearLayout.LayoutParams.WRAP_CONTENT);
                    final int margin =
                        (int) getResources().getDimension(R.dimen.half_margin);

                    pageLayoutParams.setMargins(margin, 0, margin, 0);
                    scrollContainer.addView(pageLayout, pageLayoutParams);
                }

                final View packView =
                    getLayoutInflater().inflate(R.layout.level_pack, null);
                final Drawable customDrawable =
                    PackIllustrations.load(this, pack);
                final ImageView iconView =
                    (ImageView) packView.findViewById(R.id.levelpack_illustration);

                // Packs without their own illustration fall back to the generic picker image.
                iconView.setImageDrawable(customDrawable == null
                                          ? getResources().getDrawable(R.drawable.level_picker)
                                          : customDrawable);

                final TextView nameView =
                    (TextView) packView.findViewById(R.id.levelpack_label);

                nameView.setText(pack.name);
                // setLayerType exists only from Honeycomb on, so older devices skip this call.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    nameView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
                // The lock marker is hidden when the settings unlock the pack or the pack is free.
                // The ternary binds looser than ||, so both tests together form its condition.
                final int lockVisibility = pack.isUnlockedBy(
                                               ((Application) getApplicationContext()).settings) ||
                                           pack.isFree()
                                           ? View.INVISIBLE
                                           : View.VISIBLE;

                packView.findViewById(R.id.levelpack_lock).setVisibility(lockVisibility);
                packView.findViewById(R.id.levelpack_container).getLayoutParams().width =
                    (int) packSize;
                packView.findViewById(R.id.levelpack_container).getLayoutParams().height =
                    (int) packSize;

                packView.setOnClickListener(new LevelPackClickListener(this, pack.id));

                pageLayout.addView(packView);
                if (DebugFlags.DEBUG) {
                    if (remaining-- == 0)
                        packView.postDelayed(new ViewClickRunnable(this, packView),
                                             999);
                }
            }
        }
        // Posted to the scroll view so it runs after the new children have been laid out.
        scrollView.post(new ScrollRestoreRunnable(this, scrollView));
    }

    @Override
    public final void onStateChanged(final PurchaseStore store) {
        // process this on the main thread
        ViewUtils.mainHandler.post(this);
    }

    @Override
    protected void onDestroy() {
        // Drops a pending rebuild so it cannot run against the destroyed views.
        ViewUtils.mainHandler.removeCallbacks(this);

        // Saved here so a later instance can read the offset through getLastScrollX.
        lastScrollX = findViewById(R.id.levelpack_scrollview).getScrollX();
        ((Application) getApplicationContext()).getBillingManager().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Besides finishing, the catalog's uiPoster is cleared below so the catalog no longer
        // refers to this activity.
        super.finish();
        android.util.Log.d(tag, "finish");
        ((Application) getApplicationContext()).catalog.uiPoster = null;
    }
}
