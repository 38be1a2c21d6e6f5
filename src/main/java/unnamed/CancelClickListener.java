/*
 * Click handler that cancels the QuitDialog given as its second constructor argument.
 */
package unnamed;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {
	private QuitDialog quitDialog;

	CancelClickListener(QuitDialog dialog, QuitDialog quitDialog) {
		this.quitDialog = quitDialog;
	}

	@Override
	public final void onClick(final View v) {
		quitDialog.cancel();
	}
}
