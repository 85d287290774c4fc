/*
 * Shows the freemium information page, records a tracking event, and opens the freemium
 * registration form when the register button is tapped.
 */
package com.dalnetix.drivesmart.view.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalnetix.drivesmart.de.R;
import com.dalnetix.drivesmart.slidemenu.SlideMenuFragment;
import com.dalnetix.drivesmart.util.AdTracker;

public class RegisterInformationFreemiumFragment extends SlideMenuFragment implements View.OnClickListener {


	private final static String TAG = RegisterInformationFreemiumFragment.class.getSimpleName();

	
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		AdTracker.trackEvent("freemium_register", "Freemium main page");


		View gv = inflater.inflate(R.layout.fragment_register_information_freemium_layout, null);
		gv.findViewById(R.id.btnRegister).setOnClickListener(this);

		return gv;
	}
	
	
	@Override
	protected boolean needsLogin() {
		// Shown only to logged-in users, like the registration form it leads to.
		return true;
	}
	

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		
			case R.id.btnRegister:
				// Switches to the form, which prefills its fields from the stored user profile.
				switchFragment(new RegisterFreemiumFragment());
				break;
		}
	}
}
