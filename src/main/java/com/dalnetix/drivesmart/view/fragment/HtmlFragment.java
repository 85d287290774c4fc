package com.dalnetix.drivesmart.view.fragment;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.dalnetix.drivesmart.de.R;
import com.dalnetix.drivesmart.model.HTMLParams;
import com.dalnetix.drivesmart.security.Debugger;
import com.dalnetix.drivesmart.slidemenu.SlideMenuFragment;
import com.dalnetix.drivesmart.util.UtilsConnection;
import com.dalnetix.drivesmart.util.UtilsHtml;
import com.dalnetix.drivesmart.webservices.WebServiceRequest;
import com.dalnetix.drivesmart.webservices.WebServices;
import com.dalnetix.drivesmart.webservices.WebServicesUtil;

import org.json.JSONObject;

/**
 * Shows a local or remote HTML page in a WebView. For terms or privacy pages not yet accepted, it
 * shows an accept button, and on terms pages back navigation is blocked until the terms are
 * accepted.
 */
public class HtmlFragment extends SlideMenuFragment implements View.OnClickListener {

	private static final String TAG = "HtmlFragment";

	//---------------- private members
	private WebView webView;
	private HTMLParams params;
	private ProgressBar progressBar;
	private boolean isPrivacyPage;
	private View btnAcceptTerms;
	private Button buttonAcceptTerms;
	
	/**
	 * Marks terms as accepted so plain content pages never show the accept button.
	 */
	public void setParams(int titleId, String folderName, String fileName) {
		params = new HTMLParams();
		params.setUrl(UtilsHtml.getLocalizedUrl(folderName, fileName));
		params.setTitleId(titleId);
		params.setTermsAccepted(true);
		// Params are saved for onCreateView to recover, so a setter must be called before the view
		// is created.
		saveObject(params);
	}
	
	/**
	 * Defaults to accepted, so no accept button appears.
	 */
	public void setUrlParams(int titleId, String folderName, String fileName, boolean isPrivacyPage) {
		setUrlParams(titleId, folderName, fileName, true, isPrivacyPage);
	}
	
	//---------------- public methods
	public void setUrlParams(int titleId, String folderName, String fileName, boolean allowTermsOrPrivacy, boolean isPrivacyPage ) {
		
		// Kept outside params, so it is not part of the saved object. The other setters leave it
		// as it was, which is false on a new instance.
		this.isPrivacyPage = isPrivacyPage;
		params = new HTMLParams();
		params.setUrl(UtilsHtml.getLocalizedInternalUrl(folderName, fileName));
		params.setTitleId(titleId);
		
		// Only the flag matching the page type is set; the other keeps its HTMLParams default.
		if(isPrivacyPage) {
			params.setPrivacyAccepted(allowTermsOrPrivacy);	
		} else {
			params.setTermsAccepted(allowTermsOrPrivacy);
		}
		
		saveObject(params);
	}
	
	
	public void setUrlParams(String url, String localUrl, int titleId ) {

		params = new HTMLParams();
		params.setUrl(url);
		params.setTitleId(titleId);
		params.setTermsAccepted(true);
		// The local URL is the fallback page loaded when the remote one fails or the device is
		// offline.
		params.setLocalUrl(localUrl);
		saveObject(params);
	}
	
	

	//---------------- override methods
	@Override
	public void onActivityCreated( Bundle savedInstanceState ) {

		super.onActivityCreated( savedInstanceState );
		disableSlidingMenu();
	}

	@SuppressLint( "NewApi" )
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {

		
		
		//---- recover state
		params = (HTMLParams) recoverObject( savedInstanceState );
		
		// create the main view
		View gv = inflater.inflate( R.layout.fragment_html, null );

		// get the view objects
		webView = (WebView) gv.findViewById( R.id.webView );
		progressBar = (ProgressBar) gv.findViewById( R.id.progressBar );
		btnAcceptTerms = gv.findViewById( R.id.btnAcceptTerms);
				
		// The button follows whichever acceptance flag matches the page type.
		if(!this.isPrivacyPage) {
			
			if(!params.areTermsAccepted()) {
				btnAcceptTerms.setVisibility(View.VISIBLE);
				btnAcceptTerms.setOnClickListener(this);
			} else {
				btnAcceptTerms.setVisibility(View.GONE);
			}
		} else {
			
			if(!params.arePrivacyAccepted()) {
				btnAcceptTerms.setVisibility(View.VISIBLE);
				btnAcceptTerms.setOnClickListener(this);
			} else {
				btnAcceptTerms.setVisibility(View.GONE);
			}
		}

		//---- use software rendering for the webview on Honeycomb and later
		
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
			webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		}
		//---- set the webview    
		// set the title of the screen
		if( params.getTitleId() != 0 ) {

			getActivity().setTitle( getResources().getString( params.getTitleId() ) );
		}

		//---- check if the url of the content is external
		if( UtilsHtml.isExternalUrl( params.getUrl() ) ) {

			// save the padding of the HTML object
			int resId = R.dimen.actionbar_height;
			// amount of padding of the top
			int height = Math.round( getActivity().getResources().getDimension( resId ) );
			gv.setPadding( 0, height, 0, 0 );
			
			Debugger.debug(TAG, "EXTERNAL URL --> Padding añadido de: " + height);
			
			//---- in the case the devices has no connection --> redirect to drivesmart html pages
			if( !UtilsConnection.isNetworkAvailable(getActivity())) {
				
				webView.loadUrl(params.getLocalUrl());
			}
		}

		// load the url and specify that is a html file (no plain text)
		webView.setBackgroundColor( 0 );
		webView.loadUrl( params.getUrl() );

		// add the custom behaviour for the object
		webView.setWebViewClient( new WebViewClient() {

			// when the loading has finished we don't want to show the load progress
			@Override
			public void onPageFinished( WebView view, String url ) {

				progressBar.setVisibility( View.GONE );

				//---- set title once the page is loaded
				if( params.getTitleId() == 0 ) {

					getActivity().setTitle( view.getTitle() );
				}

				//---- if the page can not be loaded --> redirect to drivesmart html!
				if( ( view.getTitle().contains("cannot") || view.getTitle().contains("error") ) && params.getLocalUrl() != null) {
					
					Debugger.debug(TAG, "URL --> " + view.getUrl());
					Debugger.debug(TAG, "TITLE CONTAINS \" CANNOT \" --> " + view.getTitle());
					view.loadUrl(params.getLocalUrl());
					Debugger.debug(TAG, "get html from assets--> " + view.getUrl());
				}
			}
			
			/**
			 * Open mail app for mailto url
			 */
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean mailURL = false;
				// Mailto links go to a mail app through ACTION_SENDTO. Returning true keeps the
				// WebView from loading them, while other URLs load in place.
				if (url.startsWith("mailto")) {
					Intent email = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
					try {
						startActivity(email);
					} catch (final ActivityNotFoundException e) {
						// No installed app can send mail, so the link does nothing.
					}
					mailURL = true;
				} 
				return mailURL;
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {

				super.onReceivedError(view, errorCode, description, failingUrl);

				
				// Handle the error
				Debugger.debug(TAG, "RECEIVED ERROR LOADING PAGE! --> " + view.getUrl());
				// Asset pages are not reloaded on error, so a failing local page cannot trigger
				// the same fallback again.
				if(!view.getUrl().contains("file:///android_asset/")) {
					
					view.loadUrl(params.getLocalUrl());
					Debugger.debug(TAG, "get html from assets--> " + view.getUrl());
				}
			}
		} );

		//---- return the main view
		return gv;
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
			case R.id.btnAcceptTerms:
				
				if(!isPrivacyPage) {
			    	
					// The connecting dialog is shown only on the terms path, but both callbacks
					// hide it.
					WebServicesUtil.showConnectingDialog(getActivity());
			    	WebServices.acceptLastTerms(new WebServiceRequest.WebServicesCallback() {
						
						@Override
						public void onWebServiceResponse(WebServices.RequestType requestType,
								WebServices.ServiceError error, byte[] result, JSONObject json) {

							WebServicesUtil.hideConnectingDialog();
				    		
				    		// On error the flag stays unset and the screen remains, so the accept
				    		// button is still available.
				    		if(error==WebServices.ServiceError.ServiceErrorNone) {
				    			Debugger.debug("newTC", "ACCEPTED!");
				    			
				    			params.setTermsAccepted(true);
				    			navigateBack();
				    		}
						}
					});
		    	}else {
			    	
		    		WebServices.acceptLastPrivacy(new WebServiceRequest.WebServicesCallback() {

						@Override
						public void onWebServiceResponse(WebServices.RequestType requestType,
								WebServices.ServiceError error, byte[] result, JSONObject json) {
							
							WebServicesUtil.hideConnectingDialog();
				    		if(error==WebServices.ServiceError.ServiceErrorNone) {
				    			Debugger.debug("newPrivacy", "ACCEPTED!");
				    			
				    			params.setPrivacyAccepted(true);
				    			navigateBack();
				    		}
						}
					});
				}

				break;
		}
	}
	
	/**
	 * On terms pages back is refused until the terms are accepted. Privacy pages always allow
	 * going back.
	 */
	@Override
	public boolean onBackPressed() {

		//---- navigate back when privacy policy or terms (only if isn't accepted)
		if(!isPrivacyPage) {
			
			if(!params.areTermsAccepted()) {
				
				return false;
			}
			else {
				
				return super.onBackPressed();	
			}
		}
		else {
			
			return super.onBackPressed();
		}
	}
}
