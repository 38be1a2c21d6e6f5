/*
 * Each call takes the API version and the caller's package name and can throw RemoteException.
 * Replies come as Bundles holding RESPONSE_CODE, as InAppBillingStub's unavailable service shows.
 */
package unnamed;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The Play Store's in-app billing service, version 3 (IInAppBillingService), as BillingManager
 * calls it.
 */
public interface InAppBillingService extends IInterface {
	Bundle getSkuDetails( int apiVersion, String packageName, String type, Bundle skusBundle ) throws RemoteException;

	Bundle getBuyIntent( int apiVersion, String packageName, String sku, String type, String developerPayload ) throws RemoteException;

	Bundle getPurchases( int apiVersion, String packageName, String type, String continuationToken ) throws RemoteException;

	/**
	 * Unlike the other calls, this one returns its response code directly as an int.
	 */
	int consumePurchase( int apiVersion, String packageName, String purchaseToken ) throws RemoteException;
}
