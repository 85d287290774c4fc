package com.dalnetix.drivesmart.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalnetix.drivesmart.de.R;
import com.dalnetix.drivesmart.slidemenu.SlideMenuFragment;
import com.dalnetix.drivesmart.util.AdTracker;

/**
 * Help menu page. Each button opens an HtmlFragment with the help page of its topic, read from the
 * assets folder "help" in the current language.
 */
public class HelpFragment extends SlideMenuFragment implements View.OnClickListener {

	private static final String TAG = "HelpFragment";

	/**
	 * Assets folder of the help pages
	 */
	private static final String HELP_FOLDER = "help";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		getActivity().setTitle(R.string.help_title_bar);
		AdTracker.trackEvent("help", "display help page");

		View gv = inflater.inflate(R.layout.fragment_help, null);
		gv.findViewById(R.id.btnHelpDrivesmart).setOnClickListener(this);
		gv.findViewById(R.id.btnHelpLevels).setOnClickListener(this);
		gv.findViewById(R.id.btnHelpAnalysis).setOnClickListener(this);

		return gv;
	}

	@Override
	public void onClick(View v) {
		HtmlFragment f = new HtmlFragment();
		if (v.getId() == R.id.btnHelpDrivesmart) {
			f.setParams(R.string.help_what_is_drivesmart, HELP_FOLDER, "WhatIsDriveSmart");
		} else if (v.getId() == R.id.btnHelpLevels) {
			f.setParams(R.string.help_points_levels, HELP_FOLDER, "PointsLevels");
		} else if (v.getId() == R.id.btnHelpAnalysis) {
			f.setParams(R.string.help_driving_analysis, HELP_FOLDER, "DrivingAnalysis");
		}
		switchFragment(f);
	}

}
