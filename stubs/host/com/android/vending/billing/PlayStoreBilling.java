// Stand-in for the Play Store's in-app billing service (IInAppBillingService v3), for tests and the start only: owns nothing, answers details for the SKUs asked, and its buy intent ends unpaid.
package com.android.vending.billing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.InAppBillingStub;

/**
 * A local Binder that BillingManager's InAppBillingStub.asInterface finds by queryLocalInterface.
 * Only a test's own call to own() marks a SKU owned; the purchase it reports carries no valid
 * signature, so the app's signature check refuses it.
 */
public final class PlayStoreBilling extends InAppBillingStub {
	public static final String ACTION = "com.android.vending.billing.InAppBillingService.BIND";

	private final Context context;
	/** Owned SKU to its purchase data (JSON), and the signature reported with it. */
	private final Map<String, String> owned = new LinkedHashMap<>();
	private final Map<String, String> signatures = new LinkedHashMap<>();
	/** The SKUs whose details were asked for, and those whose buy intent was asked for. */
	public final ArrayList<String> askedDetails = new ArrayList<>();
	public final ArrayList<String> askedBuy = new ArrayList<>();

	private PlayStoreBilling( final Context context ) {
		this.context = context;
	}

	/**
	 * Registers a new stand-in for the intent BillingManager binds and connects the app's billing
	 * manager to it once: Robolectric connected the first bind (made while the Application was
	 * created) to no binder.
	 */
	public static PlayStoreBilling register( final com.ixredex.app.Application app ) {
		final PlayStoreBilling store = new PlayStoreBilling( app );
		final Intent bind = new Intent( ACTION ).setPackage( "com.android.vending" );
		shadowOf( app ).setComponentNameAndServiceForBindServiceForIntent( bind, new ComponentName( "com.android.vending", "InAppBillingService" ), store );
		app.bindService( bind, app.getBillingManager(), Context.BIND_AUTO_CREATE );
		return store;
	}

	/** A test's own call: the store reports the SKU as bought, with the given signature. */
	public void own( final String sku, final String signature ) {
		try {
			owned.put( sku, new JSONObject().put( "packageName", context.getPackageName() ).put( "productId", sku ).put( "orderId", "order." + sku )
					.put( "purchaseState", 0 ).put( "purchaseToken", "token." + sku ).toString() );
			signatures.put( sku, signature );
		}
		catch( final JSONException e ) {
			throw new IllegalStateException( e );
		}
	}

	/** Ends the buy screen that GoogleShopActivity started: cancelled, nothing bought. */
	public static void endBuyUnpaid( final Activity googleShop ) {
		shadowOf( googleShop ).callOnActivityResult( shadowOf( googleShop ).getLastIntentSenderRequest().requestCode, Activity.RESULT_CANCELED,
				new Intent().putExtra( "RESPONSE_CODE", 1 ) );
	}

	private static Bundle ok() {
		final Bundle bundle = new Bundle();
		bundle.putInt( "RESPONSE_CODE", 0 );
		return bundle;
	}

	@Override
	public Bundle getSkuDetails( final int apiVersion, final String packageName, final String type, final Bundle skusBundle ) {
		final ArrayList<String> details = new ArrayList<>();
		for( final String sku : skusBundle.getStringArrayList( "ITEM_ID_LIST" ) ) {
			askedDetails.add( sku );
			try {
				// The price is fixed here, while the real service reports the price set for the
				// product in the store.
				details.add( new JSONObject().put( "productId", sku ).put( "type", type ).put( "title", "Stand-in " + sku ).put( "price", "0.99 EUR" )
						.put( "description", "Sold by the stand-in store: " + sku ).toString() );
			}
			catch( final JSONException e ) {
				throw new IllegalStateException( e );
			}
		}
		final Bundle bundle = ok();
		bundle.putStringArrayList( "DETAILS_LIST", details );
		return bundle;
	}

	/** The buy screen's intent; it is only recorded by the host, and endBuyUnpaid ends it. */
	@Override
	public Bundle getBuyIntent( final int apiVersion, final String packageName, final String sku, final String type, final String developerPayload ) {
		askedBuy.add( sku );
		final Bundle bundle = ok();
		bundle.putParcelable( "BUY_INTENT", PendingIntent.getActivity( context, 0,
				new Intent( "com.android.vending.billing.PURCHASE" ).setPackage( "com.android.vending" ).putExtra( "sku", sku ), PendingIntent.FLAG_IMMUTABLE ) );
		return bundle;
	}

	@Override
	public Bundle getPurchases( final int apiVersion, final String packageName, final String type, final String continuationToken ) {
		// All owned SKUs come in one answer with no continuation token, unlike the service, which
		// pages long lists.
		final Bundle bundle = ok();
		bundle.putStringArrayList( "INAPP_PURCHASE_ITEM_LIST", new ArrayList<>( owned.keySet() ) );
		bundle.putStringArrayList( "INAPP_PURCHASE_DATA_LIST", new ArrayList<>( owned.values() ) );
		bundle.putStringArrayList( "INAPP_DATA_SIGNATURE_LIST", new ArrayList<>( signatures.values() ) );
		return bundle;
	}

	@Override
	public int consumePurchase( final int apiVersion, final String packageName, final String purchaseToken ) {
		for( final String sku : owned.keySet() ) {
			if( owned.get( sku ).contains( purchaseToken ) ) {
				owned.remove( sku );
				signatures.remove( sku );
				return 0;
			}
		}
		return 8;
	}
}
