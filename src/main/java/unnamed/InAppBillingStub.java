package unnamed;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;

/**
 * The stub side of InAppBillingService: a service implementation extends it, and asInterface
 * finds that implementation behind a binder in the same process, as an AIDL stub does.
 */
public abstract class InAppBillingStub extends Binder implements InAppBillingService {
	/**
	 * queryLocalInterface matches on this string, so an implementation must be attached under
	 * exactly this descriptor.
	 */
	public static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

	/**
	 * Answers every call with RESPONSE_CODE 3 (billing unavailable), so BillingManager leaves the
	 * request queued and gives up, as when no store is bound.
	 */
	private static final InAppBillingService UNAVAILABLE = new InAppBillingService() {
		// A new Bundle on each call, so one caller's changes never reach another.
		private Bundle unavailable() {
			final Bundle bundle = new Bundle();
			bundle.putInt( "RESPONSE_CODE", 3 );
			return bundle;
		}

		@Override
		public Bundle getSkuDetails( final int apiVersion, final String packageName, final String type, final Bundle skusBundle ) {
			return unavailable();
		}

		@Override
		public Bundle getBuyIntent( final int apiVersion, final String packageName, final String sku, final String type, final String developerPayload ) {
			return unavailable();
		}

		@Override
		public Bundle getPurchases( final int apiVersion, final String packageName, final String type, final String continuationToken ) {
			return unavailable();
		}

		@Override
		public int consumePurchase( final int apiVersion, final String packageName, final String purchaseToken ) {
			return 3;
		}

		@Override
		public IBinder asBinder() {
			// Has no binder, so this service cannot be sent across processes.
			return null;
		}
	};

	protected InAppBillingStub() {
		// Registers this object so that queryLocalInterface finds it within the same process.
		attachInterface( this, DESCRIPTOR );
	}

	/**
	 * A host that connects without a binder (Robolectric does, where Android never does) or with
	 * a binder from another process (no store runs in one here) gets the unavailable service.
	 */
	public static InAppBillingService asInterface( final IBinder binder ) {
		// A binder from another process returns null here.
		final IInterface iin = ( null == binder ) ? null : binder.queryLocalInterface( DESCRIPTOR );
		if( iin instanceof InAppBillingService ) {
			return (InAppBillingService) iin;
		}
		// Never returns null: callers always get a service to call.
		return UNAVAILABLE;
	}

	@Override
	public IBinder asBinder() {
		return this;
	}
}
