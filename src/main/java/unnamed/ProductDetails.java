/*
 * Turns the JSON array of a product-details reply into a map keyed by productId, keeping each
 * product's title, price and description.
 */
package unnamed;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ProductDetails {
	public String title;

	public String price;

	public String description;

	/**
	 * Returns null if the text is not a JSON array or an entry has no productId, so callers must
	 * handle null.
	 */
	public static HashMap<String, ProductDetails> parseDetails( final String detailsJson ) {
		try {
			final HashMap<String, ProductDetails> map = new HashMap<>();
			final JSONArray detailsArray = new JSONArray( detailsJson );
			for( int i = 0; i < detailsArray.length(); i++ ) {
				final JSONObject json = detailsArray.getJSONObject( i );
				map.put( json.getString( "productId" ), new ProductDetails( json ) );
			}
			return map;
		}
		catch( final Exception e ) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * optString gives an empty string for a missing key, so title, price and description are never
	 * null.
	 */
	private ProductDetails( final JSONObject json ) {
		if( json.has( "sku" ) ) {
			json.optString( "sku" );
		}
		if( json.has( "productId" ) ) {
			json.optString( "productId" );
		}
		title = json.optString( "title" );
		price = json.optString( "price" );
		if( json.has( "type" ) ) {
			json.optString( "type" );
		}
		if( json.has( "productType" ) ) {
			json.optString( "productType" );
		}
		description = json.optString( "description" );
		json.optString( "price_currency_code" );
	}
}
