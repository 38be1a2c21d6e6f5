package unnamed;

import com.ixredex.app.Application;

import java.util.Collection;

/**
 * The SKUs of the game and the purchase checks on them. store and billing are the one
 * BillingManager of the application.
 */
public final class PurchaseIds {
	public static final String FULL_VERSION = "full_version";
	public static final String UNLOCK_ALL = "unlock_all";

	public final BillingManager store;
	public final BillingManager billing;

	public PurchaseIds( final Application application ) {
		store = application.getBillingManager();
		// Both fields hold the same manager, so either can be used.
		billing = store;
		// Details are fetched for these on every reload, so the shop can show them.
		store.addSku( FULL_VERSION );
		store.addSku( UNLOCK_ALL );
	}

	public final boolean isPurchased( final String sku ) {
		// Any count above zero counts as bought.
		return store.getPurchaseCount( sku ) > 0;
	}

	/** A pack without a purchase item can not be bought, so it is never purchased. */
	public final boolean isPurchased( final LevelPack pack ) {
		// The null checks come first, so a null pack or one without an item never reaches the
		// store.
		return null != pack && null != pack.purchaseItem && isPurchased( pack.purchaseItem );
	}

	public final void purchase( final LevelPack pack ) {
		startPurchase( pack.purchaseItem );
	}

	public final void startPurchase( final String sku ) {
		store.purchase( sku );
	}

	/** Registers the SKUs with the store, so their details are fetched. */
	public final void addAll( final Collection<String> skus ) {
		for( final String sku : skus ) {
			// Called for each SKU of the collection, in its order.
			store.addSku( sku );
		}
	}
}
