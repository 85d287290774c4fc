/*
 * Singleton that keeps the app's freemium state as an int status, held in the currentStatus field
 * and stored under "status" in the secure preferences, and picks the slide-menu fragment for that
 * status. The constructor loads the stored status, which defaults to FREE. initApplication then
 * sets NOT_FREEMIUM_APP when the resource flag says the build is not freemium, or FREE when no
 * user is logged in. setStatus persists the new value and notifies a static listener list, but it
 * ignores every call once the status is NOT_FREEMIUM_APP, so that value is final for the instance.
 */
package com.dalnetix.drivesmart.freemium;

import android.content.Context;

import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.de.R;
import com.dalnetix.drivesmart.login.LoginManager;
import com.dalnetix.drivesmart.security.Debugger;
import com.dalnetix.drivesmart.security.SecurePreferences;
import com.dalnetix.drivesmart.slidemenu.SlideMenuFragment;
import com.dalnetix.drivesmart.util.UtilsDate;
import com.dalnetix.drivesmart.view.fragment.EvaluationFreemiumFragment;
import com.dalnetix.drivesmart.view.fragment.RegisterInformationFreemiumFragment;
import com.dalnetix.drivesmart.view.fragment.SecondChanceFreemiumFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * @category STATUS
 * <ul>
 * <li><b>NOT_FREEMIUM_APP</b>--> 0 -- APPLICATION IS NOT FREEMIUM // FULL APP</li>
 * <li><b>FREEMIUM_STATUS_FREE</b>--> 1 -- APPLICATION IS FREEMIUM NOT LOGGED -- FORM --> USER REGISTRATION </li>
 * <li><b>FREEMIUM_STATUS_FREEMIUM_PROGRESS</b>--> 2 -- SHOW EVALUATION PACKS</li>
 * <li><b>FREEMIUM_STATUS_TIMEOUT</b>--> 3 -- SHOW EVALUATION PACKS</li>
 * <li><b>FREEMIUM_STATUS_FREEMIUM</b>--> 4 -- FREEMIUM USER</li>
 * <li><b>FREEMIUM_STATUS_SECOND_CHANCE</b>--> 5 -- SHOW SECOND CHANCE</li>
 * </ul> 
 * A status of -1 is ignored.
 */
public class FreemiumManager {

	private static final String TAG = "FreemiumManager";
	
	public static final int NOT_FREEMIUM_APP = 0;
	public static final int FREEMIUM_STATUS_FREE = 1;
	public static final int FREEMIUM_STATUS_FREEMIUM_PROGRESS = 2;
	public static final int FREEMIUM_STATUS_TIMEOUT = 3;
	public static final int FREEMIUM_STATUS_FREEMIUM = 4;
	public static final int FREEMIUM_STATUS_SECOND_CHANCE = 5;
	
	private static final String KEY_STATUS = "status";
	
	private static FreemiumManager instance;
	/**
	 * Created in the constructor, so getInstance must run before registerListener or
	 * unregisterListener.
	 */
	private static List<onFreemiumStatusChanged> listeners;
	
	/**
	 * This field is read by appAllowsMenuFreemium, getFragmentForCurrentStatus and isFreemiumUser,
	 * and it is changed through setStatus.
	 */
	public int currentStatus;
	
	private final Context context;
	private final SecurePreferences securePreferences;
	
	private FreemiumManager () {
		this.context = Application.getContext();
		this.securePreferences = (SecurePreferences) Application.getSharedPreferences();
		listeners = new ArrayList<onFreemiumStatusChanged>();
		currentStatus = getStatus();
	}
	
	public static FreemiumManager getInstance () {
		if (instance == null)
			instance = new FreemiumManager ();
		
		return instance;
	}
	
	public void initApplication () {
		// check if its a freemium app
		if (!context.getResources().getBoolean(R.bool.is_freemium_app)) {
			// If the stored status is already NOT_FREEMIUM_APP, the guard in setStatus skips this
			// call and the status stays as it is.
			setStatus(NOT_FREEMIUM_APP);
		} else		{
			// A logged-in user on a freemium build keeps whatever status was stored.
			if (!LoginManager.isUserLogged()) {
				setStatus(FREEMIUM_STATUS_FREE);
			} 
		}
	}
	
	public boolean appAllowsMenuFreemium () {
		
		Debugger.debug(TAG, "appAllowsMenuFreemium --> current Status: " + currentStatus);
		
		// This is true for statuses 1 through 5.
		return (currentStatus != NOT_FREEMIUM_APP);
	}
	
	public SlideMenuFragment getFragmentForCurrentStatus () {
		
		Debugger.debug(TAG, "getFragmentForCurrentStatus --> current Status: " + currentStatus);

		SlideMenuFragment fragment;
		
		// FREE shows registration and SECOND_CHANCE shows the second chance. PROGRESS, TIMEOUT,
		// FREEMIUM and any other value, including NOT_FREEMIUM_APP, fall to the evaluation
		// fragment.
		switch (currentStatus) {
		case FREEMIUM_STATUS_FREE:
			fragment = new RegisterInformationFreemiumFragment();
			break;
			
		case FREEMIUM_STATUS_SECOND_CHANCE:
			fragment = new SecondChanceFreemiumFragment();
			break;

		default:
			fragment = new EvaluationFreemiumFragment ();
			break;
		}
	
		return fragment;
	}
	
	public int getStatus () {
		return securePreferences.getInt(KEY_STATUS, FREEMIUM_STATUS_FREE);
	}
	
	public void setStatus (int newStatus) {
		
		// With a stored status of 1, setStatus(NOT_FREEMIUM_APP) passes and stores 0, and a later
		// setStatus(4) is then ignored. A new status of -1 is always rejected.
		if (currentStatus != NOT_FREEMIUM_APP && newStatus != -1) {
			Debugger.debug(TAG, "SETEAMOS STATUS ----> " + newStatus);
			// The field is set before persisting and notifying, so listeners that read
			// currentStatus see the new value.
			currentStatus = newStatus;
			securePreferences.edit().putInt(KEY_STATUS, newStatus).apply();
			updateFreemiumStatus();
		}
	}
	
	public void doFreemiumUser (SlideMenuFragment fragment) {
		// The menu is refreshed even when the guard in setStatus rejects the change.
		setStatus(FREEMIUM_STATUS_FREEMIUM);
		
		// Refresh the menu options
		fragment.refreshMenu();
	}
	
	public boolean isFreemiumUser () {
		
		Debugger.debug(TAG, "isFreemiumUser --> current Status: " + currentStatus);
		
		return (currentStatus == FREEMIUM_STATUS_FREEMIUM);
	}
	
	public int checkFreemiumMinimumAge (Calendar registerCalendar) {
		
		// -1 means no error; otherwise a string resource id is returned. For example, with a
		// minimum of 18, age 17 gets the error id and age 18 gets -1.
		int errorCode = -1;
		int freemiumUserAge = UtilsDate.getCurrentAgeFromCalendar(registerCalendar);
		int freemiumMinimumAge = Application.getContext().getResources().getInteger(R.integer.freemium_minimum_age);
		
		Debugger.debug(TAG, "CurrentAge --> " + freemiumUserAge);
		if (freemiumUserAge < freemiumMinimumAge)
			errorCode = R.string.freemium_register_form_error_birthday_min_age;
		
		return errorCode;
	}
	
	public static interface onFreemiumStatusChanged	{
		void onFreemiumStatusChanged (int freemiumStatus);
	}
	
	/**
	 * Registers a listener to be notified when the freemium status changes.
	 * @param newListener
	 */
	public static void registerListener (onFreemiumStatusChanged newListener)	{
		
		Debugger.debug(TAG, "** REGISTERING a new Listener --> " + newListener.toString());
		// There is no duplicate check, so the same listener can be added more than once.
		listeners.add(newListener);
	}

	/**
	 * Removes a listener added by registerListener.
	 * @param listener
	 */
	public static void unregisterListener (onFreemiumStatusChanged listener)	{
		// This removes only the first matching entry, so a listener added twice stays registered
		// once.
		listeners.remove(listener);
	}
	
	private void updateFreemiumStatus ()	{
		// Listeners are notified in registration order until unregistered; a listener registered
		// twice is called twice.
		for (int i = 0; i < listeners.size(); i++)	{
			Debugger.debug(TAG, "** NOTIFYING Listener --> " + i);
			listeners.get(i).onFreemiumStatusChanged(currentStatus);
		}					
	}
}
