/*
 * Spinner that shows a date and opens a date picker dialog instead of a dropdown. Each constructor
 * installs the placeholder adapter through super.setAdapter, because the overridden setAdapter
 * ignores every adapter. performClick builds the dialog once, with this as its listener, and after
 * that only resets it to the stored date. getSelectedItem returns null until a date is picked.
 */
package com.ixredex.widget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import unnamed.DateSpinnerAdapter;
import unnamed.DateSpinnerDialog;

public class DateSpinner extends Spinner implements DatePickerDialog.OnDateSetListener {

    private BaseAdapter placeholderAdapter = new DateSpinnerAdapter(this);
    private boolean unset = true;

    /**
     * Starts at the creation time and seeds the dialog until a date is picked; it is changed in
     * place, never replaced.
     */
    private Date date = new Date();
    private DatePickerDialog dialog = null;

    /**
     * Day, month and four-digit year separated by dots, shared by all instances.
     */
    private static final DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");

    public static DateFormat getDateFormat() {
        return dateFormat;
    }

    public static boolean isUnset(DateSpinner dateSpinner) {
        return dateSpinner.unset;
    }

    public static boolean markUnset(DateSpinner dateSpinner, boolean unset) {
        dateSpinner.unset = true;
        return true;
    }

    public static Date getDate(DateSpinner dateSpinner) {
        return dateSpinner.date;
    }

    public static BaseAdapter getPlaceholderAdapter(DateSpinner dateSpinner) {
        return dateSpinner.placeholderAdapter;
    }

    @Override
    public Object getSelectedItem() {
        return unset ? null : date;
    }

    public DateSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setAdapter(placeholderAdapter);
    }

    public DateSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setAdapter(placeholderAdapter);
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        // prevent real adapter from being set
    }

    @Override
    public boolean performClick() {
        if (dialog == null) {
            // Date counts years from 1900 and months from 0, and the dialog takes a full year and
            // a 0-based month, so only the year needs an offset.
            dialog = new DateSpinnerDialog(
                    this,
                    getContext(),
                    this,
                    1900 + date.getYear(),
                    date.getMonth(),
                    date.getDate()
            );

        } else {
            dialog.updateDate(
                    1900 + date.getYear(),
                    date.getMonth(),
                    date.getDate()
            );
        }

        dialog.show();

        return true;
    }

    @Override
    public void onDateSet(DatePicker picker, int newYear, int newMonth, int newDay) {
        // Applied field by field from the first of the month, so the current day cannot roll the
        // new month over.
        date.setDate(1);
        // For example, with day 31 stored, setting a 30-day month before the day would roll over
        // into the following month.
        date.setYear(newYear - 1900);
        date.setMonth(newMonth);
        date.setDate(newDay);
        unset = false;
        placeholderAdapter.notifyDataSetChanged();
    }

}
