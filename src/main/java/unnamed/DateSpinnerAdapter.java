/*
 * Reads the spinner's state through DateSpinner's static accessors on every call and caches
 * nothing. Calling notifyDataSetChanged after the date changes, as DateSpinnerDialog does, is
 * enough to redraw it.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixredex.widget.DateSpinner;

/**
 * The one placeholder item a DateSpinner shows: its date in the spinner's format, or its prompt
 * while no date is set.
 */
public final class DateSpinnerAdapter extends BaseAdapter {

  private DateSpinner spinner;

  public DateSpinnerAdapter( DateSpinner spinner ) {
    this.spinner = spinner;
  }

  @Override
  public final int getCount() {
    return 1;
  }

  @Override
  public final Object getItem( int position ) {
    // Gives null while unset, for any position.
    return DateSpinner.isUnset( this.spinner ) ? null : DateSpinner.getDate( this.spinner );
  }

  @Override
  public final long getItemId( int position ) {
    return 0;
  }

  @Override
  public final View getView( int position, View convertView, ViewGroup parent ) {
    // Only a TextView convertView is reused, because getView sets its text.
    final TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView( this.spinner.getContext() );
    view.setText( DateSpinner.isUnset( this.spinner ) ? this.spinner.getPrompt() : DateSpinner.getDateFormat().format( DateSpinner.getDate( this.spinner ) ) );
    return view;
  }

}
