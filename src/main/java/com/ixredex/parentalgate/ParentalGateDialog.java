/*
 * Dialog fragment that asks a small multiplication question. onViewCreated makes the window
 * transparent and untitled, picks two factors, keeps their product in answer and shows the
 * question. It then gives the cancel button a listener built around this dialog, and the confirm
 * button one built around the dialog and its view. The static getAnswer and hideKeyboard let other
 * classes read the expected product and close the soft keyboard.
 */
package com.ixredex.parentalgate;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.ixredex.game.mahjong.free.R;

import java.util.Random;

import unnamed.ParentalGateAnswerListener;
import unnamed.ParentalGateDismissListener;

public class ParentalGateDialog extends DialogFragment {

    /**
     * Implemented by the host activity to hear the outcome of the gate; each call gets the
     * dialog's arguments.
     */
    public interface ParentalGateListener {
        void onParentalGatePassed(Bundle arguments);

        void onParentalGateFailed(Bundle arguments);
    }

    public static int getAnswer(final ParentalGateDialog parentalGateDialog) {
        return parentalGateDialog.answer;
    }

    /**
     * Does nothing when there is no view or the dialog is not attached to an activity; otherwise
     * it hides the keyboard using the view's window token.
     */
    public static void hideKeyboard(final ParentalGateDialog parentalGateDialog, final View v) {
        if (v != null && parentalGateDialog.getActivity() != null) {
            final InputMethodManager inputMethodManager = (InputMethodManager)
                    parentalGateDialog.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Expected product for the question on screen; it is kept only in memory, so a recreated view
     * gets a new question.
     */
    private int answer;

    @Override
    @Nullable
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_parental_gate, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        final Random random = new Random();
        // Each factor is 2 to 8, so the answer lies between 4 and 64; for 3 and 7 the text reads 3
        // * 7 = ? and answer holds 21.
        final int firstNumber = random.nextInt(7) + 2;
        final int secondNumber = random.nextInt(7) + 2;
        answer = firstNumber * secondNumber;
        final String excercise = firstNumber + " * " + secondNumber + " = ? ";
        ((TextView) view.findViewById(R.id.parental_gate_dialog_excercise)).setText(excercise);

        view.findViewById(R.id.parental_gate_cancel_button).setOnClickListener(new ParentalGateDismissListener(this));
        view.findViewById(R.id.parental_gate_confirm_button).setOnClickListener(new ParentalGateAnswerListener(this, view));
    }
}
