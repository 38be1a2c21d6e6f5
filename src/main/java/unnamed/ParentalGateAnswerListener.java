/*
 * Checks the number typed into the parental gate dialog against the dialog's expected answer when
 * the button is clicked. The hosting activity hears of a pass or a failure, with the dialog's
 * arguments, only if it implements ParentalGateListener. In both cases the keyboard is hidden and
 * the dialog dismissed, so each attempt ends the dialog.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;

import com.ixredex.game.mahjong.free.R;
import com.ixredex.parentalgate.ParentalGateDialog;

/**
 * Parental Gate answer listener.
 */
public final class ParentalGateAnswerListener implements View.OnClickListener {
	private ParentalGateDialog dialog;
	private View dialogView;

	public ParentalGateAnswerListener(ParentalGateDialog dialog, View dialogView) {
		this.dialog = dialog;
		this.dialogView = dialogView;
	}

	public final void onClick(View v) {
		boolean correct;

		try {
			int answer = Integer.parseInt(((EditText) dialogView.findViewById(
					R.id.parental_gate_answer_edittext)).getText().toString());
			correct = answer == ParentalGateDialog.getAnswer(dialog);
		} catch (NumberFormatException e) {
			// empty or non-numeric input counts as a wrong answer
			correct = false;
		}

		if (correct) {
			// An activity that is null or not a listener gets no callback.
			if (dialog.getActivity() instanceof ParentalGateDialog.ParentalGateListener) {
				((ParentalGateDialog.ParentalGateListener) dialog.getActivity()).onParentalGatePassed(dialog.getArguments());
			}

			//hide the keyboard
			ParentalGateDialog.hideKeyboard(dialog, dialogView);

			//remove the dialog
			dialog.dismiss();

		} else {
			if (dialog.getActivity() instanceof ParentalGateDialog.ParentalGateListener) {
				((ParentalGateDialog.ParentalGateListener) dialog.getActivity()).onParentalGateFailed(dialog.getArguments());
			}

			ParentalGateDialog.hideKeyboard(dialog, dialogView);
			dialog.dismiss();
		}
	}
	
}
