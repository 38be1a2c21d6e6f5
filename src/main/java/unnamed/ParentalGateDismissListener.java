/*
 * Closes the parental gate dialog on click without telling the activity of a pass or failure.
 */
package unnamed;

import android.view.View;

import com.ixredex.parentalgate.ParentalGateDialog;

/**
 * Parental Gate cancel listener.
 */
public final class ParentalGateDismissListener implements View.OnClickListener {
	private ParentalGateDialog dialog;

	public ParentalGateDismissListener(ParentalGateDialog dialog) {
		this.dialog = dialog;
	}

	public final void onClick(View v) {
		dialog.dismiss();
	}
	
}
