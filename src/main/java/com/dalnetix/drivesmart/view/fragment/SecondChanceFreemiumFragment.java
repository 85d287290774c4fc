/*
 * Screen where a logged-in user asks for a second chance at the freemium offer, but only after
 * accepting the terms. Inflating the view logs an analytics event and wires the start button and
 * two terms texts, and both texts open the legal terms activity. An OK result from that activity,
 * matched by request code 13579, ticks the acceptance box. Pressing start with the box ticked
 * calls the web service, and the response callback stores the returned status in FreemiumManager
 * and shows a dialog whose OK button goes home only for status 2.
 */
package com.dalnetix.drivesmart.view.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalnetix.drivesmart.de.R;
import com.dalnetix.drivesmart.freemium.FreemiumManager;
import com.dalnetix.drivesmart.login.LegalsActivity;
import com.dalnetix.drivesmart.slidemenu.SlideMenuFragment;
import com.dalnetix.drivesmart.util.AdTracker;
import com.dalnetix.drivesmart.util.UtilsJSON;
import com.dalnetix.drivesmart.util.UtilsNotification;
import com.dalnetix.drivesmart.util.UtilsView;
import com.dalnetix.drivesmart.webservices.WebServiceRequest;
import com.dalnetix.drivesmart.webservices.WebServices;

import org.json.JSONObject;

//Comments : Fragment to launch the second chance. 
public class SecondChanceFreemiumFragment extends SlideMenuFragment implements View.OnClickListener, WebServiceRequest.WebServicesCallback {
    
    private static final String TAG = "RegisterInformationFreemiumFragment";
    
    private CheckBox checkTerms; 
    
    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        
        // Track analytics        
        AdTracker.trackEvent("freemium_register", "Freemium main page");    
        
        // Inflated with a null root, so the layout is not attached to the container here and the
        // framework adds the returned view itself.
        View layout = inflater.inflate(R.layout.fragment_second_chance_layout, null);
        
        checkTerms = (CheckBox) layout.findViewById(R.id.checkTerms);
        
        TextView txtTerms = (TextView) layout.findViewById(R.id.txtTerms);
        // Underlines the terms phrase inside txtTerms, while the click listener on the next line
        // makes the whole view open the terms.
        UtilsView.underlineContainedStringInTextView(txtTerms, getResources().getString(R.string.freemium_register_form_terms_and_conditions_read_underline));
        txtTerms.setOnClickListener(this);
        
        TextView txt_information = (TextView) layout.findViewById(R.id.txt_information);
        // This overload also gets true and a ClickableSpan whose onClick opens the same terms
        // screen, so the underlined words in the information text act as a link.
        UtilsView.underlineContainedStringInTextView(txt_information, getResources().getString(R.string.freemium_register_form_terms_and_conditions_read_underline), true, new ClickableSpan() {
			@Override
			public void onClick(View widget) {
	    		redirectToTermsConditions();										
			}
		});
        
        layout.findViewById(R.id.btnStart).setOnClickListener(this);                      
        
        return layout;
    }    
    
    @Override
    protected boolean needsLogin() {
        return true;
    }
    
    @Override
    public void onClick(View v) {
        
        switch (v.getId()) {
            case R.id.btnStart: {                
            	// The request is sent only when the box is ticked; otherwise an error dialog asks
            	// the user to accept the terms and no network call is made.
            	if(checkTerms.isChecked())
            		WebServices.startUserSecondChance(this);
            	else
            		UtilsNotification.showDialogMessage(getActivity(), 
                            R.string.general_error, R.string.create_account_accept_terms,
                            R.string.general_ok, null);
            	break;
            }
            
            case R.id.txtTerms:         		
                redirectToTermsConditions();
              break;
                           
            // Any other view id routed here also shows the accept-terms error dialog.
            default: {
                UtilsNotification.showDialogMessage(getActivity(), 
                        R.string.general_error, R.string.create_account_accept_terms,
                        R.string.general_ok, null);
                break;
            }            
        }
    }
    
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			// Must match the request code used in redirectToTermsConditions; a non-OK result
			// leaves the box as it was and never unticks it.
			case 13579: {
				if(resultCode == Activity.RESULT_OK)					
					checkTerms.setChecked(true);
				
				break;
			}			
		}
	}

    
    @Override
    public void onWebServiceResponse(WebServices.RequestType requestType, WebServices.ServiceError serviceError,
            byte[] data, JSONObject json) {
    	
    	 // Failure defaults: the general error title, the general OK string as the message and no
    	 // listener, so the dialog only closes.
    	 int title = R.string.general_error;
         int message = R.string.general_ok;
         DialogInterface.OnClickListener listener = null;
         // When there is a service error or a different request type, no status is read or stored
         // and the default error dialog is shown.
         if (serviceError == WebServices.ServiceError.ServiceErrorNone) {
             if (requestType == WebServices.RequestType.RequestTypeStartUserSecondChance) {
                 // On success, show popup and move on to the home view 
                 int status = UtilsJSON.getStatusFromJSON(json);
                 // Only status 2 swaps in the second chance title, the success message and a
                 // listener that calls switchToHome. Any other status, for example 0, keeps the
                 // error defaults, yet the status is still saved to FreemiumManager below.
                 if (status == 2) {
                     title = R.string.freemium_second_chance_title;
                     message = R.string.freemium_register_form_success;
                     listener = new DialogInterface.OnClickListener() {
                         @Override
                         public void onClick(DialogInterface dialog, int which) {
                        	 switchToHome();
                         }   
                     };
                 }
                 
                 // save this status in FreemiumManager
                 FreemiumManager.getInstance().setStatus(status);                 
             }
         }
         
         // show result
         UtilsNotification.showDialogMessage(getActivity(), title, message,
                 R.string.general_ok, listener);     	
    	
    }
    
    private void redirectToTermsConditions() {	    			
		Intent intent = new Intent(getActivity(), LegalsActivity.class);
		intent.putExtra("titleId", R.string.settings_terms);
		intent.putExtra("folderName", "termsandconditions");
		intent.putExtra("name", "TermsAndConditions");
		// Started from the hosting activity with code 13579, and the extras pass LegalsActivity
		// the title resource and the terms folder and file names.
		this.getActivity().startActivityForResult(intent, 13579);
    }

}
