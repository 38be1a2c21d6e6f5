package unnamed;

import java.util.Map;

/**
 * Store of in-app purchases. Listeners are told whenever its state changes.
 */
public interface PurchaseStore {
	void addSku( String id );

	/**
	 * True once the purchase history is available.
	 */
	boolean isLoaded();

	/** @return the number of purchases of an item product ID. */
	int getPurchaseCount( String id );

	/** Starts the purchase. */
	void purchase( String id );

	/** @return null if all the details haven't arrived yet. */
	Map<String, ProductDetails> getProductDetails();

	void addListener( PurchaseObserver observer );

	void removeListener( PurchaseObserver observer );
}
