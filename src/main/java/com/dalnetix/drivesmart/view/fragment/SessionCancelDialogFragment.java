/*
 * Dialog with a message and two buttons that tells a listener whether the user chose delete or
 * continue. setDialogType puts a SCORE flag into a fragment's arguments, and when that flag is
 * set, onCreateView swaps in the end-session wording for the message and both buttons.
 */
package com.dalnetix.drivesmart.view.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.dalnetix.drivesmart.de.R;

/**
 * Dialog fragment for cancelling a session. 
 * It will offer 2 options, either to delete or to continue the session.
 */
public class SessionCancelDialogFragment extends DialogFragment implements View.OnClickListener {
	
	private static final String SCORE = "SCORE";
	private SessionCancelDialogListener listener;
	private TextView v1;
	
	// ----- DialogFragment override -----
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Removes the title bar before content is added.
		this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);		
		this.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		View layout = inflater.inflate(R.layout.fragment_session_cancel, null);
		v1 = (TextView) layout.findViewById(R.id.v1);
		
		layout.findViewById(R.id.btnContinue).setOnClickListener(this);
		layout.findViewById(R.id.btDelete).setOnClickListener(this);
		
		//Special case for score		
		if(getArguments()!=null && getArguments().getBoolean(SCORE)) {
			// Reached only when the arguments carry SCORE as true, and otherwise the layout's
			// default texts remain.
			v1.setText(getResources().getString(R.string.end_session_cancel_message));
			((TextView)layout.findViewById(R.id.btnContinue)).setText(getResources().getString(R.string.end_session_cancel_continue));
			((TextView)layout.findViewById(R.id.btDelete)).setText(getResources().getString(R.string.end_session_cancel_delete));
		}
		
		return layout;
	}

	/**
	 * Replaces any existing arguments, so call it before showing the fragment. It accepts any
	 * DialogFragment, but only this class reads the SCORE key.
	 */
	public static void setDialogType(DialogFragment f){
		 Bundle args = new Bundle();
		 args.putBoolean(SCORE, true);
		 f.setArguments(args);
	}
	
	// ----- OnClickListener override -----
	
	@Override
	public void onClick(View view) {
		
		// Passes true only for the delete button and false for continue. This method does not
		// dismiss the dialog, so the listener has to close it.
		if (listener != null)
			listener.onCancelDialogResult(view.getId() == R.id.btDelete);
		
	}
	
	// ----- Setters & Getters -----
	
	public void setListener(SessionCancelDialogListener listener) {
		this.listener = listener;
	}
	
	// ----- Listener -----	
	
	public interface SessionCancelDialogListener {		
		/**
		 * The argument is true when the user chose delete.
		 */
		void onCancelDialogResult(boolean whether);
	}

	
}
