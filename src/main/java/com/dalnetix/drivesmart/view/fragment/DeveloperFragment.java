/*
 * A developer screen in the slide menu whose buttons change the stored login data, move the
 * community menu badge count up or down, show the new-achievement dialog or open the
 * environment-switch dialog. onCreateView inflates the layout and sends every button's clicks to
 * onClick, which picks the action by view id. The badge count is a static field, so it persists
 * when the fragment is created again.
 */
package com.dalnetix.drivesmart.view.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.de.R;
import com.dalnetix.drivesmart.dil.DilManager;
import com.dalnetix.drivesmart.persistence.Persistence;
import com.dalnetix.drivesmart.slidemenu.SlideMenuFragment;
import com.dalnetix.drivesmart.util.ChangeEnvironmentDialog;

public class DeveloperFragment extends SlideMenuFragment implements View.OnClickListener {

	private final static String TAG = "DeveloperFragment";
	/**
	 * Static, so the count is shared by all instances. Each add or remove click changes it by one
	 * and passes the new value straight to the menu.
	 */
	private static int friendsNotifications = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getActivity().setTitle(R.string.sidemenu_developer);
		View view = inflater.inflate(R.layout.fragment_developer, null);

		view.findViewById(R.id.btnDeleteToken).setOnClickListener(this);
		view.findViewById(R.id.btnInvalidateToken).setOnClickListener(this);
		view.findViewById(R.id.btnInvalidatePassword).setOnClickListener(this);
		view.findViewById(R.id.btnAddNotification).setOnClickListener(this);
		view.findViewById(R.id.btnRemoveNotification).setOnClickListener(this);
		view.findViewById(R.id.btnNewBadge).setOnClickListener(this);
		view.findViewById(R.id.btnEnvironment).setOnClickListener(this);

		return view;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnInvalidateToken) {
			String token = "00000000-0000-0000-0000-000000000000";
			// The same token goes to both the preferences and DilManager, so the stored value and
			// the one in use match right away.
			Application.getSharedPreferences("UserLogin").edit().putString("token", token).commit();
            DilManager.getDilManager(Application.getContext()).setAuthToken(token);
			Log.w(TAG, "Token invalidated");
		} else if (id == R.id.btnDeleteToken) {
			// Only the stored copy is removed; DilManager keeps whatever token it already holds.
			Application.getSharedPreferences("UserLogin").edit().remove("token").commit();
			Log.w(TAG, "Token deleted");
		} else if (id == R.id.btnInvalidatePassword) {
			Application.getSharedPreferences("UserLogin").edit().putString("loginPassword", "invalidpassword").commit();
		} else if (id == R.id.btnAddNotification) {
			// Pre-increment passes the updated count: from 0, the first click shows 1, and a
			// remove click then passes 0 again.
			setNotificationsForMenuItem(R.string.sidemenu_community, ++friendsNotifications);
		} else if (id == R.id.btnRemoveNotification) {
			setNotificationsForMenuItem(R.string.sidemenu_community, --friendsNotifications);
		} else if (id == R.id.btnNewBadge) {
			FragmentManager fm = getActivity().getSupportFragmentManager();
			NewAchievementDialogFragment newBadgeDialog = new NewAchievementDialogFragment();
			// Passes every persisted badge, with this fragment as the second argument.
			newBadgeDialog.setParams(Persistence.getBadges(), this);
			newBadgeDialog.show(fm, "fragment_newbadgedialog");
		} else if (id == R.id.btnEnvironment){
            new ChangeEnvironmentDialog(this).show();
        }
	}
}
