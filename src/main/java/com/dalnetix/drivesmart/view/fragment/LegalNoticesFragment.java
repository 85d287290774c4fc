/*
 * Shows the legal notices screen with an upper-cased title and a logged display event, and turns
 * button taps into HtmlFragment pages. onClick logs each tap to AdTracker (privacy and terms also
 * to the TagCommander manager), configures a new HtmlFragment and hands it to switchFragment to
 * replace this screen.
 */
package com.dalnetix.drivesmart.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalnetix.drivesmart.de.R;
import com.dalnetix.drivesmart.slidemenu.SlideMenuFragment;
import com.dalnetix.drivesmart.tagcommander.TagCommanderCTagManager;
import com.dalnetix.drivesmart.util.AdTracker;
import com.dalnetix.drivesmart.util.UtilsFile;

public class LegalNoticesFragment extends SlideMenuFragment implements View.OnClickListener{


	private static final String TAG = "LegalNoticesFragment";

	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		String title = getActivity().getResources().getString(R.string.settings_legal);
    	// The resource string is upper-cased before use, so a title of "Legal" is shown as
    	// "LEGAL".
    	getActivity().setTitle(title.toUpperCase());
		AdTracker.trackEvent("legal_notices", "display legal notices page");
		View gv = inflater.inflate(R.layout.fragment_legal_notices, null);
		// This fragment is the click listener for both buttons, and onClick tells them apart by
		// view id.
		gv.findViewById(R.id.buttonPrivacy).setOnClickListener(this);
		gv.findViewById(R.id.buttonTerms).setOnClickListener(this);
		
		// The impressum entry is hidden from view and gets no listener here.
		gv.findViewById(R.id.buttonImpressum).setVisibility(View.GONE);
		
		return gv;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.buttonPrivacy){
			AdTracker.trackEvent("settings_privacy", "open privacy page");
			TagCommanderCTagManager.sharedTCDemoTagManager().clickEvent("Settings::::Data_protection", "Ajustes::::Privacidad", "Legals_detail_dataprivacy");
			HtmlFragment f = new HtmlFragment();
			// The privacy and terms pages go through the same setUrlParams overload with a title
			// resource, two document name strings and a flag, and differ only in those values.
			f.setUrlParams(R.string.settings_privacy,
                    "dataprivacy",
                    "DataPrivacy", true);
			switchFragment(f);
			
		} else if (v.getId() == R.id.buttonTerms){
			AdTracker.trackEvent("settings_terms", "open terms and conditions");
			TagCommanderCTagManager.sharedTCDemoTagManager().clickEvent("Settings::::Terms", "Ajustes::::Terminos", "Legals_detail_termsandconditions");
			HtmlFragment f = new HtmlFragment();
			f.setUrlParams(R.string.settings_terms,
                    "termsandconditions",
                    "TermsAndConditions", false);
			switchFragment(f);
	
			
		} else if (v.getId() == R.id.buttonImpressum){
			AdTracker.trackEvent("settings_impressum", "open impressum");
			HtmlFragment f = new HtmlFragment();
			
			// The impressum branch builds a local asset path with UtilsFile.getAssetUrl and passes
			// it with a remote page address to a different setUrlParams overload.
			String impressumPath = UtilsFile.getAssetUrl("impressum", "Impressum");
			f.setUrlParams("https://documents.example/SocialDocuments/DE/Impressum.html", impressumPath, R.string.settings_impressum);
			switchFragment(f);
		}
		
	}
	
}
