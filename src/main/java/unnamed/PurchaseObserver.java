/*
 * Callback that a PurchaseStore invokes, passing itself, when its purchase state changes.
 */
package unnamed;

public interface PurchaseObserver {
	void onStateChanged( PurchaseStore source );
}
