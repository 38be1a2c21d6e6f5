/*
 * Keeps the app's record of in-app purchases, first restored from an encrypted local file and then
 * refreshed from the in-app billing service. Work is queued as SKUs, where null means "refresh
 * purchases" and any other value means "buy this SKU". The first request queued binds the service,
 * and onServiceConnected drains the whole queue on that one connection before it unbinds. A
 * refresh rebuilds purchasedOrders and purchaseTokens from signed records, saves them, fetches
 * details for SKUs registered through addSku, and notifies listeners. A buy first consumes any
 * token held for that SKU, then launches the buy intent through GoogleShopActivity.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.ixredex.app.Application;
import com.ixredex.app.GoogleShopActivity;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public final class BillingManager implements ServiceConnection, PurchaseStore {
	public final Application application;
	private final String servicePrefix;
	public final byte[] publicKey;
	/**
	 * Maps a product ID to its set of order IDs. It is null until a file restore or a refresh
	 * fills it, and isLoaded and purchase both test for that.
	 */
	public Map<String, Collection<String>> purchasedOrders = null;
	private Map<String, ProductDetails> productDetails;
	/**
	 * Latest purchase token per product ID, used to consume an earlier purchase before buying the
	 * same SKU again.
	 */
	public Map<String, String> purchaseTokens = new HashMap<>();
	/**
	 * Product IDs whose details are fetched after each refresh; addSku keeps out duplicates.
	 */
	private ArrayList<String> pendingSkus = new ArrayList<>();
	/**
	 * Null entries are refreshes and other entries are SKUs to buy; while it is non-empty, a bind
	 * is under way.
	 */
	private Queue<String> requestQueue = new LinkedList<>();
	public Collection<PurchaseObserver> listeners = new LinkedList<>();

	@Override
	public final String toString() {
		return "Google";
	}

	@Override
	public final void addSku( final String sku ) {
		if( !pendingSkus.contains( sku ) ) {
			pendingSkus.add( sku );
		}
	}

	@Override
	public final boolean isLoaded() {
		return null != purchasedOrders;
	}

	@Override
	public final int getPurchaseCount( final String id ) {
		// Counts distinct order IDs, so the result is 0 when nothing is loaded or the product is
		// unknown.
		if( null != purchasedOrders ) {
			final Collection<String> orderSet = purchasedOrders.get( id );
			if( null != orderSet ) {
				return orderSet.size();
			}
		}
		return 0;
	}

	public BillingManager( final Application theApplication, final String GOOGLE_SHOP_SERVICE_PREFIX, final byte[] yourPublicKey ) {
		application = theApplication;
		servicePrefix = GOOGLE_SHOP_SERVICE_PREFIX;
		publicKey = yourPublicKey;
		// The application's own decryptStream is tried first, then an explicit AES/CBC cipher with
		// the application's key and IV. If both fail, ".b" is renamed to ".ba", so the next save
		// writes a fresh file.
		try {
			readPurchases( new DataInputStream( application.decryptStream( application.openFileInput( ".b" ) ) ) );
		}
		catch( final Exception e1 ) {
			try {
				final FileInputStream fis = application.openFileInput( ".b" );
				final Cipher cipher = Cipher.getInstance( "AES/CBC/PKCS5Padding" );
				cipher.init( Cipher.DECRYPT_MODE, application.cipherKey, application.cipherIv );
				final DataInputStream dis = new DataInputStream( new CipherInputStream( fis, cipher ) );
				readPurchases( dis );
			}
			catch( final Exception e2 ) {
				Log.i( "GoogleShop", "Could not restore.", e2 );
				application.getFileStreamPath( ".b" ).renameTo( application.getFileStreamPath( ".ba" ) );
			}
		}
		// Queues an initial refresh, which also binds the service.
		enqueueRequest( null );
	}

	private void bindBillingService() {
		// The action is built from servicePrefix, and setPackage limits the bind to the store's
		// package.
		final Intent service = new Intent( servicePrefix + ".InAppBillingService.BIND" );
		service.setPackage( "com.android.vending" );
		application.bindService( service, this, Context.BIND_AUTO_CREATE );
	}

	private void enqueueRequest( final String sku ) {
		// This is checked before offer, so only a request that finds the queue empty binds; later
		// requests are served by the loop of the connection already in progress.
		final boolean first = requestQueue.isEmpty();
		requestQueue.offer( sku );
		if( first ) {
			// Bind only if no request is already in progress
			bindBillingService();
		}
	}

	@Override
	public final void onServiceConnected( final ComponentName name, final IBinder service ) {
		try {
			final String packageName = application.getPackageName();
			final InAppBillingService is = InAppBillingStub.asInterface( service );
			// The head is read with peek and removed only at the poll below, so the queue stays
			// non-empty during the work and enqueueRequest does not bind a second time.
			do { // until the queue is empty
				String sku = requestQueue.peek();
				if( null == sku ) {
					// Clearing purchasedOrders makes isLoaded false and makes purchase ignore
					// requests until this refresh rebuilds the map.
					purchasedOrders = null;
					purchaseTokens.clear();
					// Get the user's purchase history
					String continuationToken = null;
					do {
						// Get purchased item and signature lists first
						final Bundle ownedItems = is.getPurchases( 3, packageName, "inapp", continuationToken );
						if( null == ownedItems ) {
							return;
						}

						// A missing code defaults to -1, and any non-zero code ends the refresh.
						final int response = ownedItems.getInt( "RESPONSE_CODE", -1 );
						if( response == 0 ) {
							final List<String> productIdList = ownedItems.getStringArrayList( "INAPP_PURCHASE_ITEM_LIST" );
							if( null == productIdList ) {
								// Malformed reply
								return;
							}
							int itemCount = productIdList.size();

							final List<String> signatureList = ownedItems.getStringArrayList( "INAPP_DATA_SIGNATURE_LIST" );
							// The three lists are parallel, so they must have the same length.
							if( null == signatureList || signatureList.size() != itemCount ) {
								return;
							}
							final List<String> purchaseDataList = ownedItems.getStringArrayList( "INAPP_PURCHASE_DATA_LIST" );
							if( null == purchaseDataList || purchaseDataList.size() != itemCount ) {
								return;
							}

							// The map is created only on the first page and reused, so later pages
							// add to it.
							if( null == purchasedOrders ) {
								purchasedOrders = new HashMap<>( itemCount );
							}
							// Walk the lists backwards and verify each item.
							// Decrement itemCount because we're working with indices.
							while( --itemCount >= 0 ) {
								final String purchaseData = purchaseDataList.get( itemCount );
								// Each record's signature is checked against publicKey before it
								// is parsed, and any failure aborts the whole refresh.
								if( application.verifySignature( publicKey, purchaseData, signatureList.get( itemCount ) ) ) {
									try {
										final JSONObject json = new JSONObject( purchaseData );
										final String packageName_ = json.getString( "packageName" );
										// The record must name this package and the same product
										// ID as the parallel list, or the refresh stops.
										if( !packageName_.equals( packageName ) ) {
											return;
										}
										final String productId = productIdList.get( itemCount );
										if( !json.getString( "productId" ).equals( productId ) ) {
											return;
										}
										Collection<String> receiptSet = purchasedOrders.get( productId );
										if( null == receiptSet ) {
											receiptSet = new HashSet<>( 1 );
											purchasedOrders.put( productId, receiptSet );
										}
										// Without an orderId, the product ID serves as the order
										// ID, so such purchases count at most once per product.
										final String orderId = json.optString( "orderId", productId );
										// State 0 adds the order; any other state removes it,
										// which lowers getPurchaseCount.
										switch( json.getInt( "purchaseState" ) ) {
											case 0: // Purchased
												if( !receiptSet.contains( orderId ) ) {
													receiptSet.add( orderId );
													// Tokens were cleared at the start, so a non-null
													// previous value means a second new order for the
													// same product in this refresh, and that ends it.
													if( null != purchaseTokens.put( productId, json.getString( "purchaseToken" ) ) ) {
														return;
													}
												}
												break;
											default:
												receiptSet.remove( orderId );
												break;
										}
									}
									catch( final JSONException e ) {
										return;
									}
								}
								else {
									// Stop on a bad signature
									return;
								}
							}
							continuationToken = ownedItems.getString( "INAPP_CONTINUATION_TOKEN" );
							// Only the last page reaches this branch: it saves, fetches details
							// and notifies.
							if( null == continuationToken ) {
								try {
									savePurchases();
								}
								catch( final IOException e ) {
									Log.w( "GoogleShop", "Could not save.", e );
								}
								// Success - now get the rest of the details
								int i = pendingSkus.size();
								productDetails = new HashMap<>( i );
								final ArrayList<String> names = new ArrayList<>( 20 );
								final Bundle query = new Bundle();
								query.putStringArrayList( "ITEM_ID_LIST", names );
								while( --i >= 0 ) {
									names.add( pendingSkus.get( i ) );
									if( ( i % 20 ) == 0 ) {
										try {
											// A RuntimeException here, such as a missing
											// DETAILS_LIST or a null parse result, loses only that
											// batch's details.
											productDetails.putAll( ProductDetails.parseDetails( is.getSkuDetails( 3, packageName, "inapp", query )
													.get( "DETAILS_LIST" ).toString() ) );
										}
										catch( final RuntimeException e ) {
											// Apparently can throw an NPE
										}
										names.clear();
									}
								}
								// Listeners are told only after a refresh has read every page.
								for( final PurchaseObserver listener : listeners ) {
									listener.onStateChanged( this );
								}
								// Leaves the paging loop so that the refresh request is polled.
								break;
							}
						}
						else {
							return;
						}
					} while( true );
				}
				else {
					// consume previous purchase
					final int response = ( null == purchaseTokens.get( sku ) ) ? 0 : is.consumePurchase( 3, packageName, purchaseTokens.get( sku ) );
					switch( response ) {
						case 0: // BILLING_RESPONSE_RESULT_OK
						case 8:
							// Purchase an item
							purchaseTokens.remove( sku );
							final Bundle purchaseIntentBundle = is.getBuyIntent( 3, packageName, sku, "inapp", null );
							if( purchaseIntentBundle.getInt( "RESPONSE_CODE", -1 ) == 0 ) {
								final PendingIntent purchaseIntent = purchaseIntentBundle.getParcelable( "BUY_INTENT" );
								if( null == purchaseIntent ) {
									return;
								}
								// FLAG_ACTIVITY_NEW_TASK is required because the start comes from
								// the application context rather than from an Activity; the sender
								// is passed in extra "i".
								application.startActivity( new Intent( application, GoogleShopActivity.class ).addFlags( Intent.FLAG_ACTIVITY_NEW_TASK ).putExtra( "i",
										purchaseIntent.getIntentSender() ) );
							}
							break;
						// Any other consume result drops this buy request without notice.
						default:
							break;
					}
				}
				// The handled request is removed only now, once its work is done.
				requestQueue.poll();
			} while( !requestQueue.isEmpty() );
			return;
		}
		catch( final RemoteException e1 ) {
			// After a RemoteException, the code following finally binds again to retry whatever is
			// left in the queue.
			Log.w( "GoogleShop", "Market has stopped unexpectedly.", e1 );
		}
		finally {
			try {
				// The finally block runs on every return above, so each connection is unbound; an
				// unbind that is not needed is logged instead of thrown.
				application.unbindService( this );
			}
			catch( final IllegalArgumentException e ) {
				Log.w( "GoogleShop", "Already unbound.", e );
			}
		}

		// Retry after the billing service failed
		bindBillingService();
	}

	@Override
	public final void purchase( final String sku ) {
		// Purchases are ignored until the purchase list is loaded.
		if( null != purchasedOrders ) {
			// Null is refused because a null in the queue means "refresh".
			if( null == sku ) {
				throw new NullPointerException();
			}
			enqueueRequest( sku );
		}
	}

	@Override
	public final Map<String, ProductDetails> getProductDetails() {
		return productDetails;
	}

	@Override
	public final void onServiceDisconnected( final ComponentName name ) {
	}

	@Override
	public final void addListener( final PurchaseObserver observer ) {
		// Each registration starts a refresh and at once reports the current state to the
		// observer, which may not be loaded yet.
		enqueueRequest( null ); // refresh the purchases
		if( null != observer ) {
			listeners.add( observer );
			observer.onStateChanged( this );
		}
	}

	@Override
	public final void removeListener( final PurchaseObserver observer ) {
		listeners.remove( observer );
	}

	private void readPurchases( final DataInputStream dis ) throws IOException {
		try {
			// Layout: the tag "googleshop", the product count, then for each product its order
			// count, its order IDs, and last its product ID. This must match savePurchases.
			if( dis.readUTF().equals( "googleshop" ) ) {
				int mapCount = dis.readInt();
				purchasedOrders = new HashMap<>( mapCount );
				while( --mapCount >= 0 ) {
					int authCount = dis.readInt();
					final Collection<String> s = new HashSet<>( authCount );
					while( --authCount >= 0 ) {
						s.add( dis.readUTF() );
					}
					purchasedOrders.put( dis.readUTF(), s );
				}
			}
			else {
				throw new IOException( "old version" );
			}
		}
		finally {
			dis.close();
		}
	}

	public void savePurchases() throws IOException {
		// Writes to "._b" first and replaces ".b" only after the stream has closed, so a write
		// that fails leaves ".b" as it was.
		final DataOutputStream dos = new DataOutputStream( application.encryptStream( application.openFileOutput( "._b", Context.MODE_PRIVATE ) ) );
		try {
			dos.writeUTF( "googleshop" );
			dos.writeInt( purchasedOrders.size() );
			for( final Map.Entry<String, Collection<String>> authors : purchasedOrders.entrySet() ) {
				final Collection<String> s = authors.getValue();
				dos.writeInt( s.size() );
				for( final String author : s ) {
					dos.writeUTF( author );
				}
				dos.writeUTF( authors.getKey() );
			}
		}
		finally {
			dos.close();
		}
		application.deleteFile( ".b" );
		application.getFileStreamPath( "._b" ).renameTo( application.getFileStreamPath( ".b" ) );
	}
}
