/*
 * Extends DatePickerDialog with a neutral button that marks the spinner unset and refreshes its
 * placeholder adapter. The other buttons go to DatePickerDialog's own handling, which passes a set
 * date to the listener.
 */
package unnamed;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ixredex.game.mahjong.free.R;
import com.ixredex.widget.DateSpinner;

/**
 * Date picker for a DateSpinner, with a third button that clears the spinner's date.
 */
public final class DateSpinnerDialog extends DatePickerDialog {

  private DateSpinner spinner;

  public DateSpinnerDialog( DateSpinner spinner, Context context, DatePickerDialog.OnDateSetListener listener, int year, int month, int day ) {
    super( context, listener, year, month, day );
    this.spinner = spinner;
    // Registers this dialog as the neutral button's listener, so the onClick override below
    // receives it.
    setButton( BUTTON_NEUTRAL, context.getString( R.string.date_clear ), this );
  }

  @Override
  public final void onClick( DialogInterface dialog, int which ) {
    if ( which == BUTTON_NEUTRAL ) {
      // Clearing skips super.onClick, so the date listener is not called.
      DateSpinner.markUnset( this.spinner, true );
      DateSpinner.getPlaceholderAdapter( this.spinner ).notifyDataSetChanged();
    } else {
      super.onClick( dialog, which );
    }
  }

}
