/*
 * Feedback screen with a text box and a send button. Pressing send rejects empty text with a
 * toast. Otherwise it sends with the stored profile's email when that passes validation, or asks
 * for an email in a dialog. Sending shows a connecting dialog and calls the web service, and the
 * callback hides it and the keyboard, then confirms and navigates back or reports failure.
 */
package com.dalnetix.drivesmart.view.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dalnetix.drivesmart.Constants;
import com.dalnetix.drivesmart.MainActivity;
import com.dalnetix.drivesmart.de.R;
import com.dalnetix.drivesmart.model.UserProfile;
import com.dalnetix.drivesmart.persistence.Persistence;
import com.dalnetix.drivesmart.slidemenu.SlideMenuFragment;
import com.dalnetix.drivesmart.util.UtilsView;
import com.dalnetix.drivesmart.webservices.WebServiceRequest;
import com.dalnetix.drivesmart.webservices.WebServices;
import com.dalnetix.drivesmart.webservices.WebServicesUtil;

import org.json.JSONObject;

/**
 * Fragment used to send user feedback
 */
public class SendFeedbackFragment extends SlideMenuFragment implements Constants, View.OnClickListener, WebServiceRequest.WebServicesCallback {

    private static final String TAG = "SendFeedbackFragment";
    
    private EditText edit_response;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        
        getActivity().setTitle(R.string.sidemenu_feedback);
        
        View v = inflater.inflate(R.layout.fragment_send_feedback, null);
        
        v.findViewById(R.id.btn_send).setOnClickListener(this);
        
        edit_response = (EditText) v.findViewById(R.id.edit_response);
        
        return v;
        
    }
    
    // ----- OnClickListener override -----    
    
    @Override
    public void onClick(View view) {
    	
        if (view.getId() == R.id.btn_send) {
        	
            // toString does not return null here, so the empty-string test is the one that
            // decides.
            if (edit_response.getText().toString() == null || edit_response.getText().toString().equals("")){
            	Toast.makeText(getActivity(), 
						getActivity().getResources().getString(R.string.feedback_empty_field), Toast.LENGTH_SHORT).show();
            }
			else {

				// Sending Your Feedback

				UserProfile user = Persistence.getUserProfile();
				// All four checks must pass. A profile whose email fails validateEmail still goes
				// to the email popup.
				if (user != null
						&& user.getEmail() != null
						&& !user.getEmail().isEmpty()
						&& WebServicesUtil
								.validateEmail(user.getEmail()))
					sendFeedback(user.getEmail());
				else
					askForEmail();
			}
			// End sending your feedback
			
            
        }
        
    }
    
    // ----- Email Pop-up -----
    
    private void askForEmail(){
		final EditText input = new EditText(getActivity());
		input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		// The positive button gets a null listener here, and the real handler is installed after
		// show().
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
				.setTitle(R.string.feedback_provide_email_popup_title)
				.setMessage(R.string.feedback_provide_email_popup_text)
				.setView(input)
				.setPositiveButton(R.string.feedback_provide_email_popup_button, null)
				.setCancelable(false);							
		
		final AlertDialog alert = builder.create();	
		
		alert.setCanceledOnTouchOutside(false); 		
		// Opens the soft keyboard right away so the user can type an email.
		alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);		
		alert.show();

		// Override the positive button handler after show() so the dialog stays open on invalid input
		Button okButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
		// getButton returns the button only after show(), which is why this runs after it.
		okButton.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View view) {
		    	String emailText = input.getText().toString();    
		    	

		    	// Empty text is accepted and sent as an empty email, while non-empty text must
		    	// validate. Otherwise a toast appears and the dialog stays open.
		    	if(emailText != null && (emailText.isEmpty() || WebServicesUtil.validateEmail(emailText))){

					sendFeedback(emailText);
					alert.dismiss();
				} else {
					Toast.makeText(getActivity(), R.string.feedback_provide_email_email_message, Toast.LENGTH_SHORT).show();
				}    	
		    }
		});
		
		
	}

	/**
	 * Sends the text in edit_response at the moment of the call.
	 */
	private void sendFeedback(String email) {
		WebServicesUtil.showConnectingDialog(getActivity(), R.string.message_connecting_sending);
		WebServices.sendFeedback(getActivity(), edit_response.getText().toString(), email, this);
	}

	@Override
	public void onWebServiceResponse(WebServices.RequestType requestType,
			WebServices.ServiceError serviceError, byte[] data, JSONObject json) {
		// Hidden before branching so it closes on both success and failure.
		WebServicesUtil.hideConnectingDialog();
		
		//hide softkeyboard
		UtilsView.hideKeyboard(getActivity(), edit_response);
		
		// Any other outcome, including a null error, shows the failure toast and stays on the
		// screen.
		if(serviceError != null && serviceError == WebServices.ServiceError.ServiceErrorNone){
			Toast.makeText(getActivity(), 
				getActivity().getResources().getString(R.string.feedback_sent), Toast.LENGTH_SHORT).show();
			navigateBack();
		}
		else
			Toast.makeText(getActivity(), 
					getActivity().getResources().getString(R.string.cannot_send_feedback), Toast.LENGTH_SHORT).show();
	
	}
	
	@Override
	public void onStop(){
		// The cast requires the hosting activity to be a MainActivity.
		super.onStop();
		((MainActivity)getActivity()).setShakeCalled(false);
	}
    
    
}
