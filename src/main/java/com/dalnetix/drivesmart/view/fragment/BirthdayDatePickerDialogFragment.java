package com.dalnetix.drivesmart.view.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Dialog fragment with a date picker to choose the birthday. It is used in the create account,
 * edit profile and freemium register screens, which receive the chosen day through
 * onDaySelectedListener.
 */
public class BirthdayDatePickerDialogFragment extends DialogFragment implements
	DatePickerDialog.OnDateSetListener {

	/****************************************************************************************************************
	 * CONSTANTS
	 ****************************************************************************************************************/

	private static final String TAG = "BirthdayDatePickerDialogFragment";

	/****************************************************************************************************************
	 * FIELDS
	 ****************************************************************************************************************/

	private int year;
	private int month;
	private int day;
	private onDaySelectedListener listener;

	/****************************************************************************************************************
	 * INNER CLASSES
	 ****************************************************************************************************************/

	/**
	 * Listener interface to notify of the day selected in the date picker.
	 */
	public interface onDaySelectedListener {
		void onDateSelected(Calendar calendar);
	}

	/****************************************************************************************************************
	 * METHODS
	 ****************************************************************************************************************/

	/**
	 * @param year The year the picker opens at
	 * @param month The month the picker opens at, as in Calendar.MONTH (0 is January)
	 * @param day The day of the month the picker opens at
	 * @param listener The listener notified of the selected day
	 */
	public BirthdayDatePickerDialogFragment(int year, int month, int day, onDaySelectedListener listener) {
		this.year = year;
		this.month = month;
		this.day = day;
		this.listener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new DatePickerDialog(getActivity(), this, year, month, day);
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, monthOfYear, dayOfMonth);
		listener.onDateSelected(calendar);
	}

}
