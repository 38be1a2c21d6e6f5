/*
 * Shop overlay that lists catalogue rows built by a CatalogueAdapter over the application's
 * billing manager, catalogue and settings. onCreate points the catalogue's uiPoster at a
 * ShopUiPoster for this activity and registers as a billing listener. Each onStateChanged call, or
 * a refreshCatalogue call, discards all rows and builds them again, and onDestroy removes the
 * listener.
 */
package com.ixredex.game.mahjong;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.ixredex.game.mahjong.free.R;

import unnamed.CatalogueAdapter;
import unnamed.OverlayActivity;
import unnamed.PurchaseObserver;
import unnamed.PurchaseStore;
import unnamed.ShopUiPoster;

public class ShopActivity extends OverlayActivity implements PurchaseObserver
{

    private CatalogueAdapter adapter;


    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.shop);

        adapter = new CatalogueAdapter(this, ((Application) getApplicationContext()).getBillingManager(),
            ((Application) getApplicationContext()).catalog, ((Application) getApplicationContext()).settings);

        ((Application) getApplicationContext()).catalog.uiPoster = new ShopUiPoster(this);
        ((Application) getApplicationContext()).getBillingManager().addListener(this);
    }


    @Override
    public final void onStateChanged(final PurchaseStore store)
    {
        // Rows are recreated from scratch on every change; no views are reused, since getView is
        // always passed null.
        final ViewGroup catalogue = (ViewGroup) findViewById(R.id.catalogue);
        catalogue.removeAllViews();

        for (int i = 0; i < adapter.getCount(); ++i)
        {
            catalogue.addView(adapter.getView(i, null, catalogue));
        }

    }


    /** The catalogue changed: the rows are rebuilt against the store. */
    public final void refreshCatalogue(final PurchaseStore store)
    {
        onStateChanged(store);
    }


    @Override
    protected void onDestroy()
    {
        ((Application) getApplicationContext()).getBillingManager().removeListener(this);
        super.onDestroy();
    }

}
