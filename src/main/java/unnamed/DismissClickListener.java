/*
 * Dialog button handler that dismisses the reporting dialog, whichever button was pressed.
 */
package unnamed;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {
	public DismissClickListener( final ActivityHolder holder ) {
	}

	@Override
	public final void onClick( final DialogInterface dialog, final int which ) {
		dialog.dismiss();
	}
}
