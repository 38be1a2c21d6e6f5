/*
 * Click handler for the quit dialog's yes button.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

final class ConfirmClickListener implements View.OnClickListener {
	private QuitDialog quitDialog;

	private Activity activity;

	ConfirmClickListener(QuitDialog quitDialog, Activity activity) {
		this.quitDialog = quitDialog;
		this.activity = activity;
	}

	@Override
	public final void onClick(final View v) {
		// Without a confirmCallback, confirming just finishes the activity.
		if (null != quitDialog.confirmCallback) {
			quitDialog.confirmCallback.onConfirm();
		} else {
			activity.finish();
		}
	}
}
