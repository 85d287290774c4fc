/*
 * Base content fragment that passes action-bar, sliding-menu, navigation and orientation requests
 * on to its host SlideMenuActivity. It also supplies the hooks the activity calls: needsLogin,
 * onRightButtonClicked and onBackPressed. onActivityCreated caches the host, throwing if it is the
 * wrong type, and resets the bar to no logo, no right button and sliding enabled. Subclasses that
 * want a different bar call the enable methods after super. The proxy methods dereference the
 * cached host, so they work only after onActivityCreated. A single Serializable can be kept across
 * recreation through saveObject and recoverObject.
 */
package com.dalnetix.drivesmart.slidemenu;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.io.Serializable;

public class SlideMenuFragment extends Fragment {
	private static final String TAG = "SlideMenuFragment";
	private SlideMenuActivity sideMenuActivity;
	private Serializable savedObject;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (!(getActivity() instanceof SlideMenuActivity)) {
			throw new RuntimeException(String.format("Activity %s must implement interface %s", getActivity().getClass().getSimpleName(),
					SlideMenuActivity.class.getName()));
		}

		sideMenuActivity = (SlideMenuActivity) getActivity();

		disableLogo();
		disableRightButton();
		enableSlidingMenu();

	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// This key is the one recoverObject reads. A null value is stored too.
		outState.putSerializable("savedObject", savedObject);
	}

	@Override
	public void onStart() {
		super.onStart();
		// This runs on every start, so a fragment shown again becomes current again. It relies on
		// the host cached in onActivityCreated, which runs first.
		sideMenuActivity.registerCurrentFragment(this);
	}

	// Saving/recovering object methods
	protected void saveObject(Serializable object) {
		savedObject = object;
	}

	protected Serializable recoverObject(Bundle savedInstanceState) {
		// The in-memory value wins. The bundle is read only when the field is still null, as after
		// recreation.
		if (savedObject == null && savedInstanceState != null) {
			savedObject = savedInstanceState.getSerializable("savedObject");
		}
		return savedObject;
	}

	// Activity methods
	protected final void enableSlidingMenu() {
		sideMenuActivity.enableSlidingMenu();
	}

	protected final void disableSlidingMenu() {
		sideMenuActivity.disableSlidingMenu();
	}

	protected void enableLogo() {
		sideMenuActivity.enableLogo();
	}
	
	protected void disableLogo() {
		sideMenuActivity.disableLogo();
	}

	protected final void enableRightButton(int textResourceId) {
		// STYLE_TRANSPARENT makes the activity use the standard button background.
		sideMenuActivity.enableRightButton(textResourceId,SlideMenuActivity.STYLE_TRANSPARENT);
	}

	protected final void enableRightButton(int textResourceId, int style) {
		sideMenuActivity.enableRightButton(textResourceId, style);
	}
	
	protected final void enableRightButton(CharSequence text, int style) {
		sideMenuActivity.enableRightButton(text, style);
	}

	protected final void disableRightButton() {
		sideMenuActivity.disableRightButton();
	}

	public final void switchToHome() {
		sideMenuActivity.switchToHome();
	}
	
	public final void refreshMenu(){
		sideMenuActivity.refreshMenu();
	}

	

	protected final void forceOrientation(SlideMenuActivity.OrientationTypes modeOrientation) {
		sideMenuActivity.forceOrientation(modeOrientation);
	}

	protected final void switchToMenuItem(int position) {
		sideMenuActivity.switchToMenuItem(position);
	}

	public final void switchFragment(SlideMenuFragment newFragment) {
		sideMenuActivity.switchFragment(newFragment);
	}

	public final void doAddFragment(SlideMenuFragment fragment) {
		sideMenuActivity.doAddFragment(fragment);
	}

	protected final void navigateBack() {
		sideMenuActivity.navigateBack();
	}

	// Callback definitions
	protected boolean needsLogin() {
		// When this returns true, the activity routes the switch through LoginManager.checkLogin
		// first.
		return false;
	}

	protected void onRightButtonClicked() {

	}
	
	public boolean onBackPressed() {
		// Returning true lets the activity go on to navigateBack. Returning false keeps the back
		// press inside the fragment.
		return true;
	}

	protected void setNotificationsForMenuItem(final int id, int notifications) {
		sideMenuActivity.setNotificationsForMenuItem(id, notifications);
	}

}
