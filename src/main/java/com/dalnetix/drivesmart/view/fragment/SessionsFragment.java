package com.dalnetix.drivesmart.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dalnetix.drivesmart.de.R;
import com.dalnetix.drivesmart.persistence.Persistence;
import com.dalnetix.drivesmart.slidemenu.SlideMenuFragment;
import com.dalnetix.drivesmart.view.SessionsView;

/**
 * List of the user's stored trips, by month, drawn by SessionsView. A trip opens its score screen.
 */
public class SessionsFragment extends SlideMenuFragment implements SessionsView.OnSessionsViewCallback {

	private static final String TAG = "SessionsFragment";

	private LinearLayout sessionsContainer;
	private SessionsView sessionsView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		getActivity().setTitle(R.string.sidemenu_my_sessions);

		View gv = inflater.inflate(R.layout.fragment_sessions, null);
		sessionsContainer = (LinearLayout) gv.findViewById(R.id.ll_content);

		// SessionsView adds its rows in the background; its view is attached once they are in.
		// With no trips it paints no rows and calls back never, so its view, showing the empty
		// text, is attached at once.
		sessionsView = new SessionsView(this, inflater, this);
		if (Persistence.getTripsByDate().isEmpty()) {
			sessionsContainer.addView(sessionsView.getSessionsView());
		}

		return gv;
	}

	@Override
	protected boolean needsLogin() {
		return true;
	}

	@Override
	public void onSessionsLoaded() {
		View view = sessionsView.getSessionsView();
		if (view.getParent() == null) {
			sessionsContainer.addView(view);
		}
	}

}
