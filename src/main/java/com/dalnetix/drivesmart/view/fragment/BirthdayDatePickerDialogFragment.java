package com.dalnetix.drivesmart.view.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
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
	 * The framework rebuilds the dialog with this constructor. The date comes back from the
	 * arguments, and the listener is the target fragment or else the activity.
	 */
	public BirthdayDatePickerDialogFragment() {
	}

	/**
	 * @param year The year the picker opens at
	 * @param month The month the picker opens at, as in Calendar.MONTH (0 is January)
	 * @param day The day of the month the picker opens at
	 * @param listener The listener notified of the selected day
	 */
	public BirthdayDatePickerDialogFragment(int year, int month, int day, onDaySelectedListener listener) {
		Bundle arguments = new Bundle();
		arguments.putInt("year", year);
		arguments.putInt("month", month);
		arguments.putInt("day", day);
		setArguments(arguments);
		this.listener = listener;
		if (listener instanceof Fragment)
			setTargetFragment((Fragment) listener, 0);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle arguments = getArguments();
		return new DatePickerDialog(getActivity(), this, arguments.getInt("year"), arguments.getInt("month"),
				arguments.getInt("day"));
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, monthOfYear, dayOfMonth);
		if (listener == null)
			listener = (onDaySelectedListener) (getTargetFragment() != null ? getTargetFragment() : getActivity());
		listener.onDateSelected(calendar);
	}

}
