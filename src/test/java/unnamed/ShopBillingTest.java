package unnamed;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.android.vending.billing.PlayStoreBilling;
import com.ixredex.game.mahjong.Application;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Purchase state against the Play Store stand-in: reloads, the encrypted cache, the signature check. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class ShopBillingTest {
	private final Application app = (Application) RuntimeEnvironment.getApplication();
	private PlayStoreBilling store;

	@Before
	public void registerStore() {
		store = PlayStoreBilling.register( app );
	}

	static void runTasks() {
		// The 200-task cap stops a loop that keeps posting work from hanging the test.
		for( int i = 0; i < 200 && !shadowOf( getMainLooper() ).isIdle(); i++ ) {
			shadowOf( getMainLooper() ).runOneTask();
		}
	}

	private BillingManager restart() {
		// A second manager over the same files dir, so its reading of the cache can be checked
		// before any service connection.
		return new BillingManager( app, "com.android.vending.billing", com.ixredex.app.Application.licenceKey );
	}

	@Test
	public void observersHearEachReloadAndTheCacheIsEncryptedAndReadBack() throws Exception {
		final BillingManager billing = app.getBillingManager();
		final List<PurchaseStore> heard = new ArrayList<>();
		billing.addListener( heard::add );
		assertEquals( 1, heard.size() ); // at once
		runTasks();
		assertTrue( billing.isLoaded() );
		final int reloads = heard.size();
		// This counts the immediate callback plus at least one reload after the store connected.
		assertTrue( reloads >= 2 );
		assertTrue( store.askedDetails.contains( PurchaseIds.FULL_VERSION ) );
		billing.addListener( null ); // a reload only, as GoogleShopActivity asks for
		runTasks();
		assertEquals( reloads + 1, heard.size() );

		final byte[] cache = Files.readAllBytes( app.getFileStreamPath( ".b" ).toPath() );
		// ISO-8859-1 maps each byte to one char, so this searches the raw bytes for the plain
		// text.
		assertFalse( new String( cache, StandardCharsets.ISO_8859_1 ).contains( "googleshop" ) );
		assertTrue( restart().isLoaded() ); // read back before any connection
	}

	@Test
	public void anUnreadableCacheIsSetAsideAndPurchasesWaitForTheReload() throws Exception {
		Files.write( app.getFileStreamPath( ".b" ).toPath(), new byte[] { 1, 2, 3 } );
		final BillingManager billing = restart();
		assertFalse( billing.isLoaded() );
		// The unreadable cache is kept aside as .ba.
		assertTrue( app.getFileStreamPath( ".ba" ).exists() );
		// Purchases are ignored until the history has loaded.
		billing.purchase( PurchaseIds.UNLOCK_ALL );
		runTasks();
		assertTrue( billing.isLoaded() );
		// The purchase asked for before loading never reached the store, even after loading
		// finished.
		assertTrue( store.askedBuy.isEmpty() );
	}

	@Test
	public void aPurchaseWhoseSignatureDoesNotVerifyIsRefused() {
		store.own( PurchaseIds.FULL_VERSION, "c2lnbmVkIGJ5IG5vYm9keQ==" );
		runTasks();
		assertEquals( 0, app.getBillingManager().getPurchaseCount( PurchaseIds.FULL_VERSION ) );
		assertTrue( app.isLocked() );
	}
}
