/*
 * Builds the list of SKUs again on every getCount, getItem and getView call, so rows follow the
 * latest store details and ownership without cached state. Each buy button carries its SKU in its
 * tag, and onClick passes that SKU to settings.startPurchase.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixredex.game.mahjong.free.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One shop row per purchasable item the store has details for: the full version, unlock all,
 * then each catalogue pack's item. A row shows the store's title, price and description, and a
 * buy button that is disabled once the item is owned.
 */
public final class CatalogueAdapter extends BaseAdapter implements View.OnClickListener {
	private final Activity activity;
	private final PurchaseStore store;
	private final PackCatalog catalog;
	private final PurchaseIds settings;

	public CatalogueAdapter( final Activity activity, final PurchaseStore store, final PackCatalog catalog, final PurchaseIds settings ) {
		this.activity = activity;
		this.store = store;
		this.catalog = catalog;
		this.settings = settings;
	}

	/** Nothing is listed until the store has sent details. */
	private List<String> items() {
		// The order is the full version, unlock all, then each pack's item in catalogue order,
		// with repeated items listed once.
		final List<String> skus = new ArrayList<>();
		final Map<String, ProductDetails> details = store.getProductDetails();
		// Without details the list is empty and getCount gives 0.
		if( null != details ) {
			skus.add( PurchaseIds.FULL_VERSION );
			skus.add( PurchaseIds.UNLOCK_ALL );
			// Iterates while holding the lock of the packs list.
			synchronized( catalog.packs ) {
				for( final LevelPack pack : catalog.packs ) {
					if( null != pack.purchaseItem && !skus.contains( pack.purchaseItem ) ) {
						skus.add( pack.purchaseItem );
					}
				}
			}
			// Drops the SKUs the store gave no details for and keeps the order of the rest. If
			// details hold only UNLOCK_ALL and one pack's item, the list is just those two.
			skus.retainAll( details.keySet() );
		}
		return skus;
	}

	@Override
	public int getCount() {
		return items().size();
	}

	@Override
	public String getItem( final int position ) {
		return items().get( position );
	}

	@Override
	public long getItemId( final int position ) {
		// Positions serve as ids, so an id changes when the list shrinks or grows.
		return position;
	}

	@Override
	public View getView( final int position, final View convertView, final ViewGroup parent ) {
		final String sku = getItem( position );
		// A SKU in the list always has a key in the details map, because items() kept only those
		// keys.
		final ProductDetails details = store.getProductDetails().get( sku );
		final View row = ( null != convertView ) ? convertView : activity.getLayoutInflater().inflate( R.layout.shop_item, parent, false );
		( (TextView) row.findViewById( R.id.shop_item_title ) ).setText( details.title );
		( (TextView) row.findViewById( R.id.shop_item_price ) ).setText( details.price );
		( (TextView) row.findViewById( R.id.shop_item_description ) ).setText( details.description );
		final boolean owned = settings.isPurchased( sku );
		final TextView buy = (TextView) row.findViewById( R.id.shop_item_buy );
		// A recycled row has its text, enabled state and tag set afresh, so it keeps nothing of
		// the SKU it showed before.
		buy.setText( owned ? R.string.shop_owned : R.string.shop_buy );
		buy.setEnabled( !owned );
		buy.setTag( sku );
		buy.setOnClickListener( this );
		return row;
	}

	@Override
	public void onClick( final View v ) {
		settings.startPurchase( (String) v.getTag() );
	}
}
