/*
 * Feedback screen with two buttons: one opens the app's store page, the other moves the slide-menu
 * content to SendFeedbackFragment.
 */
package com.dalnetix.drivesmart.view.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalnetix.drivesmart.Constants;
import com.dalnetix.drivesmart.de.R;
import com.dalnetix.drivesmart.slidemenu.SlideMenuFragment;

public class FeedbackFragment extends SlideMenuFragment implements Constants, View.OnClickListener
{
	/*************************************
	 *				CONSTANTS
	 *************************************/
	private static final String 					TAG = "FeedbackFragment";
	
	/************************************* 
	 *			FRAGMENT LIFECYCLE
	 ************************************/

	@Override  						   
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		//Set TITLE header
		getActivity().setTitle(R.string.sidemenu_feedback);

		// Inflated without a parent view; the fragment returns it for the framework to attach.
		View rootView = inflater.inflate(R.layout.fragment_feedback, null);

		//Listeners
		rootView.findViewById(R.id.btnRate).setOnClickListener(this);
		rootView.findViewById(R.id.btnProvideFeedback).setOnClickListener(this);

		return rootView;
	}
	
	/*************************************
	 *		  VIEW CALLBACKS & LISTENERS               
	 *************************************/
	
	@Override
	public void onClick(View v)
	{
		// Dispatches on the clicked view's id; any other id is ignored.
		if (v.getId() == R.id.btnRate) {
			// Open the app's store page
			try {
				getActivity().startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=" + getActivity().getPackageName())));
			} catch (ActivityNotFoundException e) {
				// When no installed app handles the market URI, the failure is only logged and the
				// screen stays as it is.
				Log.w(TAG, "No app available to open the store page", e);
			}
		} else if (v.getId() == R.id.btnProvideFeedback) {
			// Uses the base class's switchFragment to open SendFeedbackFragment.
			switchFragment(new SendFeedbackFragment());
		}
	}
}
