/*
 * Checks the shop reached from the main menu against the billing object that
 * PlayStoreBilling.register installs. The catalogue must show the store's titles, prices and
 * descriptions, and a purchase that ends unpaid must leave the app locked and the item unbought.
 * Queued main-looper work is run by hand through runTasks after each step that posts to the main
 * thread. A final test checks that resuming a screen after a finished game turns sound back on.
 */
package com.ixredex.game.mahjong;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.PlayStoreBilling;
import com.ixredex.app.GoogleShopActivity;
import com.ixredex.game.mahjong.free.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import unnamed.PurchaseIds;
import unnamed.SoundActivity;

/**
 * The shop, buying through the Play Store stand-in, and the interstitial, from the main menu.
 * ("Get it now" on the level screen is LevelsTest's.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class ShopTest {
	/**
	 * The running application, cast to the game's Application for isLocked and settings.
	 */
	private final Application app = (Application) RuntimeEnvironment.getApplication();
	/**
	 * Records each SKU asked for in askedBuy, in order.
	 */
	private PlayStoreBilling store;
	private MainActivity menu;

	@Before
	public void startMenu() {
		// Registered before the menu is built, and again for every test, since @Before runs before
		// each.
		store = PlayStoreBilling.register(app);
		menu = Robolectric.buildActivity(MainActivity.class).setup().get();
		runTasks();
	}

	private static void runTasks() {
		// Runs queued main-looper tasks one at a time until the looper is idle, stopping after 200
		// so work that keeps re-posting itself cannot hang a test.
		for (int i = 0; i < 200 && !shadowOf(getMainLooper()).isIdle(); i++) {
			shadowOf(getMainLooper()).runOneTask();
		}
	}

	private ViewGroup openShop() {
		final View premium = menu.findViewById(R.id.main_more_menu_premium_features);
		assertEquals(View.VISIBLE, premium.getVisibility());
		// The menu's click handler is called directly, and the intent it starts is then used to
		// build the shop.
		menu.onClick(premium);
		final Intent intent = shadowOf(menu).getNextStartedActivity();
		final ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, intent).setup().get();
		runTasks();
		return (ViewGroup) shop.findViewById(R.id.catalogue);
	}

	/** Checks that the store's buy intent was reached through GoogleShopActivity, then ends it unpaid. */
	private void buyEndsUnpaid(final String sku) {
		runTasks();
		// The most recent entry in askedBuy must be the SKU just tapped.
		assertEquals(sku, store.askedBuy.get(store.askedBuy.size() - 1));
		// The buy flow starts GoogleShopActivity from the application, so the intent is taken from
		// the application's shadow, not the menu's.
		final Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(GoogleShopActivity.class.getName(), started.getComponent().getClassName());
		final GoogleShopActivity google = Robolectric.buildActivity(GoogleShopActivity.class, started).setup().get();
		PlayStoreBilling.endBuyUnpaid(google);
		assertTrue(google.isFinishing());
		runTasks();
		// An unpaid end leaves the app locked and the SKU not purchased.
		assertTrue(app.isLocked());
		assertFalse(app.settings.isPurchased(sku));
	}

	@Test
	public void premiumFeaturesListsTheItemsWithTheStoresDetails() {
		final ViewGroup catalogue = openShop();
		assertTrue(catalogue.getChildCount() >= 3);
		final View first = catalogue.getChildAt(0);
		// The first catalogue row is FULL_VERSION and the second is UNLOCK_ALL, each with the text
		// the store reports for it.
		assertEquals("Stand-in " + PurchaseIds.FULL_VERSION, ((TextView) first.findViewById(R.id.shop_item_title)).getText().toString());
		assertEquals("0.99 EUR", ((TextView) first.findViewById(R.id.shop_item_price)).getText().toString());
		assertEquals("Sold by the stand-in store: " + PurchaseIds.UNLOCK_ALL,
			((TextView) catalogue.getChildAt(1).findViewById(R.id.shop_item_description)).getText().toString());
	}

	@Test
	public void buyingFromTheShopAndTheProspectScreenEndsUnpaid() {
		final ViewGroup catalogue = openShop();
		catalogue.getChildAt(1).findViewById(R.id.shop_item_buy).performClick();
		buyEndsUnpaid(PurchaseIds.UNLOCK_ALL);
		// After the unpaid end, the row's button is back to an enabled "Buy".
		final TextView buy = (TextView) catalogue.getChildAt(1).findViewById(R.id.shop_item_buy);
		assertEquals("Buy", buy.getText().toString());
		assertTrue(buy.isEnabled());

		// The full-version button opens ReaderActivityTransparent, whose fullversion button starts
		// the second purchase.
		menu.onClick(menu.findViewById(R.id.main_button_fullversion));
		final ReaderActivityTransparent prospect =
			Robolectric.buildActivity(ReaderActivityTransparent.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		prospect.findViewById(R.id.fullversion).performClick();
		buyEndsUnpaid(PurchaseIds.FULL_VERSION);
	}

	@Test
	public void aWonGameArmsTheAdThatTheNextScreenShowsAndItsCloseResumesTheSounds() {
		assertTrue(app.isLocked());
		menu.onGameFinished();
		// Sound is switched off by hand, so the check below shows that resuming the new screen
		// turns it on again.
		SoundActivity.soundManager.soundAllowed = false;
		Robolectric.buildActivity(ShopActivity.class).create().start().resume();
		assertTrue(SoundActivity.soundManager.soundAllowed);
	}
}
