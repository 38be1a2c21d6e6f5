package com.ixredex.app;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

/**
 * Shows the store's buy screen (the IntentSender in extra "i") and, when it returns, reloads the
 * purchases and finishes. The result itself is not read: the reload is what counts.
 */
public final class GoogleShopActivity extends Activity {
	@Override
	protected void onCreate( final Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		// A recreated activity is already waiting for its result.
		if( null == savedInstanceState ) {
			try {
				startIntentSenderForResult( (IntentSender) getIntent().getParcelableExtra( "i" ), 1, new Intent(), 0, 0, 0 );
			}
			catch( final IntentSender.SendIntentException e ) {
				// A launch that fails takes the same path as a returned result, so purchases are
				// still reloaded and the activity finishes.
				onActivityResult( 1, RESULT_CANCELED, null );
			}
		}
	}

	/**
	 * Every request and result code takes this path, RESULT_CANCELED included.
	 */
	@Override
	protected void onActivityResult( final int requestCode, final int resultCode, final Intent data ) {
		( (Application) getApplication() ).getBillingManager().addListener( null );
		finish();
	}
}
