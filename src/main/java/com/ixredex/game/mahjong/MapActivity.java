/*
 * Shows the campaign maps as a gallery, one MapView per MainActivity.campaigns entry followed by a
 * coming-soon page, and returns the pack and level of a tapped map point. A map is unlocked by the
 * completion of the campaign before it. The pack extra selects the starting map, and only the
 * selected map receives the level and recent_level extras.
 */
package com.ixredex.game.mahjong;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;

import com.ixredex.game.mahjong.free.R;
import com.ixredex.game.mahjong.map.ComingSoonView;
import com.ixredex.game.mahjong.map.MapView;

import java.util.ArrayList;
import java.util.List;

import unnamed.GalleryAdapter;
import unnamed.ImageLoader;
import unnamed.LevelLayout;
import unnamed.MapClickListener;
import unnamed.OverlayActivity;
import unnamed.PickerItem;

public class MapActivity extends OverlayActivity implements MapClickListener {
    private static final String tag = MapActivity.class.getSimpleName();
    private Gallery gallery;
    private GalleryAdapter adapter;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_gallery);
        // Minus one makes packIndex zero-based; without a pack extra, the default of 1 goes
        // through campaignNumberOf.
        final int packIndex =
            ImageLoader.campaignNumberOf(getIntent().getIntExtra("com.ixredex.game.mahjong.intent.extra.pack", 1)) - 1;
        gallery = (Gallery) findViewById(R.id.map_gallery);
        gallery.setHorizontalFadingEdgeEnabled(true);
        gallery.setFadingEdgeLength((int) getResources().getDimension(R.dimen.standard_margin));
        // Defaults to the index of the coming-soon page, which is kept when no map is selected.
        int selection = MainActivity.campaigns.length;
        final List<PickerItem> maps = new ArrayList<PickerItem>();
        int i = 0;

        for (final LevelLayout campaign : MainActivity.campaigns) {
            final MapView view =
                (MapView) getLayoutInflater().inflate(R.layout.map, null);
            // A map is unlocked when it is the first or the previous campaign is completed.
            final boolean unlocked =
                i == 0 || MainActivity.campaigns[i - 1].completed;
            final boolean lastMap = i == MainActivity.campaigns.length - 1;
            // With a negative packIndex, maps that are unlocked and not completed are selected;
            // the last such map decides the selection.
            final boolean mapSelected = packIndex < 0
                                        ? unlocked && !MainActivity.campaigns[i].completed
                                        : packIndex == i;
            // range[0] holds the level extra and range[1] the recent_level extra. Both are -1 for
            // maps that are not selected, or when the extra is missing.
            final int[] range = {
                mapSelected
                ? getIntent().getIntExtra("com.ixredex.game.mahjong.intent.extra.level", -1)
                : -1,
                mapSelected
                ? getIntent().getIntExtra("com.ixredex.game.mahjong.intent.extra.recent_level", -1)
                : -1
            };

            // updateMap takes the recent level before the level, hence range[1] ahead of range[0].
            view.updateMap(campaign, range[1], range[0], unlocked, lastMap);
            view.listener = this;
            maps.add(view);
            if (mapSelected)
                selection = i;
            ++i;
        }
        final ComingSoonView view = (ComingSoonView)
                                    getLayoutInflater().inflate(R.layout.map_coming_soon, null);
        final ImageView bg = (ImageView) view.findViewById(R.id.map_background);

        bg.setScaleType(ImageView.ScaleType.MATRIX);

        // An identity matrix with the MATRIX scale type draws the background unscaled from its
        // top-left corner.
        final Matrix matrix = new Matrix();

        matrix.postTranslate(0, 0);
        bg.setImageMatrix(matrix);
        // The coming-soon page comes last, at index campaigns.length, matching the default
        // selection.
        maps.add(view);
        adapter = new GalleryAdapter(this, maps);
        gallery.setAdapter(adapter);
        gallery.setSelection(selection);
        // When MainActivity.getLayout returns false, the title is hidden and the gallery gets a
        // -32 px bottom padding.
        if (!MainActivity.getLayout(this)) {
            findViewById(R.id.map_title).setVisibility(View.GONE);
            gallery.setPadding(0, 0, 0, -32);
        }
    }

    @Override
    public final void onMapPointClicked(final MapView mapView, final int pack, final int level) {
        android.util.Log.d(tag, mapView + ", " + pack + ", " + level);
        final Intent intent = new Intent();

        intent.putExtra("com.ixredex.game.mahjong.intent.extra.pack", pack);
        intent.putExtra("com.ixredex.game.mahjong.intent.extra.level", level);
        setResult(RESULT_OK, intent);
        finish();
    }
}
