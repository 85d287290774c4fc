/*
 * Shows a fixed NFC instructions page. onCreateView logs a tracking event, sets the title and
 * inflates the layout. onActivityCreated, which runs after the view exists, turns off the slide
 * menu and fills in the instruction text.
 */
package com.dalnetix.drivesmart.view.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnetix.drivesmart.de.R;
import com.dalnetix.drivesmart.slidemenu.SlideMenuFragment;
import com.dalnetix.drivesmart.util.AdTracker;

/**
 * Fragment created to show a page with some NFC instructions.
 */
public class NFCInstructionsFragment extends SlideMenuFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		AdTracker.trackEvent("nfc_share", "share invitation by NFC");
		
		getActivity().setTitle(R.string.friends_invite_nfc);
    	
		View gv = inflater.inflate(R.layout.fragment_nfc_instructions, null);
		return gv;
	}
	
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // We disable the sliding menu
        disableSlidingMenu();

        // getView() returns the layout built in onCreateView, which has already run by this point.
        TextView txtInstructions = (TextView)getView().findViewById(R.id.txt_instructions);
        // Html.fromHtml parses markup inside the string resource, so its tags show as formatting
        // rather than as literal text.
        txtInstructions.setText(Html.fromHtml(getActivity().getResources().getString(R.string.nfc_instructions)));
    }
	
}
