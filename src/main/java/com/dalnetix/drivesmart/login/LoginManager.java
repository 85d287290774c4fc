/*
 * Keeps login state in the "UserLogin" shared preferences plus a static in-memory flag, and
 * notifies registered listeners when it changes. The flag is set at class load from
 * loginAutoLogin, so a login survives restarts only if it was stored with auto-login true.
 * userLogged writes the credentials and sets the flag; logOut clears it and the password and token
 * values. checkLogin runs a callback directly, or through a registered launcher when no one is
 * logged in.
 */
package com.dalnetix.drivesmart.login;

import android.content.SharedPreferences;

import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.dil.DilManager;
import com.dalnetix.drivesmart.freemium.FreemiumManager;
import com.dalnetix.drivesmart.security.Debugger;
import com.dalnetix.drivesmart.social.SocialNetworks;

import java.util.ArrayList;
import java.util.List;

public class LoginManager {

	private final static String TAG = "LoginManager";

	/**
	 * Implemented by whatever can show the login UI. checkLogin passes it the callback to run once
	 * login finishes.
	 */
	public interface LoginLauncher {
		public void launchLogin(LoginCallback callback);
	}

	public interface LoginCallback {
		public void onLogged();
	}

	public interface LoginListener {
		public void onLoginChanged (boolean isLoged);
	}

	/**
	 * Created on the first add and null until then, which removeListener and notifyloginchanged
	 * both check. A listener added twice is notified twice.
	 */
	private static List<LoginListener> _listeners;

	private static boolean _userLogged = false;
	private static LoginLauncher _loginLauncher;

	static {
		// Runs once at class load. A missing value counts as logged out.
		final SharedPreferences pref = Application.getSharedPreferences("UserLogin");
		_userLogged = pref.getBoolean("loginAutoLogin", false);
	}

	/**
	 * Adds a login listener.
	 * @param listener
	 */
	public static void addListener(final LoginListener listener) {
		if (listener != null) {
			if (_listeners == null)
				_listeners = new ArrayList<LoginManager.LoginListener>();
			
			_listeners.add(listener);
		}
	}
	
	/**
	 * Removes a login listener.
	 * @param listener
	 */
	public static void removeListener (final LoginListener listener) {
		if (listener != null && _listeners != null)
			_listeners.remove(listener);
	}
	
	public static boolean isUserLogged() {
		Debugger.debug(TAG, "isUserLogged --> " + _userLogged);

		return _userLogged;
	}

	public static void logOut() {
		try {
			Debugger.debug(TAG, "Borramos de las preferencias el loginAutoLogin: isUserLogged --> " + false);

			// Three separate commits. The stored user id and name are kept, so getUserId still
			// returns the previous id, which LoginActivity compares against to detect a new user.
			Application.getSharedPreferences("UserLogin").edit().putBoolean("loginAutoLogin", false).commit();
			Application.getSharedPreferences("UserLogin").edit().putString("token", null).commit();
			Application.getSharedPreferences("UserLogin").edit().remove("loginPassword").commit();

			DilManager.getDilManager(Application.getContext()).setAuthToken("");

			_userLogged = false;

			DilManager.getDilManager(Application.getContext()).setUserId(null);
			FreemiumManager.getInstance().initApplication();
			
			// Listeners are told false after the flag is cleared.
			notifyloginchanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void passwordChanged(final String password) {
		Application.getSharedPreferences("UserLogin").edit().putString("loginPassword", password).commit();
	}

	/**
	 * Saves all values in one commit. The flag becomes true whatever autoLogin is; autoLogin
	 * affects only the state at the next start.
	 */
	public static void userLogged(final String userId, final String userName, final String password, final boolean remember, final boolean autoLogin) {
		final SharedPreferences pref = Application.getSharedPreferences("UserLogin");
		final SharedPreferences.Editor editor = pref.edit();
		
		editor.putString("loginUserId", userId);
		editor.putString("loginUserName", userName);
		editor.putString("loginPassword", password);
		editor.putBoolean("loginRemember", remember);
		editor.putBoolean("loginAutoLogin", autoLogin);

		editor.commit();

		_userLogged = true;
		
		notifyloginchanged ();
	}
	
	private static void notifyloginchanged () {
		if (_listeners != null) {
			for (final LoginListener l : _listeners)
				l.onLoginChanged(isUserLogged());
		}
	}

	/**
	 * Social logins store the network name as the user name, so a case-insensitive match against
	 * any network name means a social login.
	 */
	public static boolean isLoggedWithSocial() {
		if (isUserLogged()) {
			final String name = getUserName();

			for (final SocialNetworks.Network n : SocialNetworks.Network.values())
				if (n.toString().equalsIgnoreCase(name))
					return true;
		}

		return false;
	}

	public static String getUserId() {
		final SharedPreferences pref = Application.getSharedPreferences("UserLogin");
		return pref.getString("loginUserId", null);
	}

	public static String getUserName() {
		final SharedPreferences pref = Application.getSharedPreferences("UserLogin");
		return pref.getString("loginUserName", null);
	}

	public static String getUserPassword() {
		final SharedPreferences pref = Application.getSharedPreferences("UserLogin");
		return pref.getString("loginPassword", null);
	}

	public static boolean getRememberMe() {
		final SharedPreferences pref = Application.getSharedPreferences("UserLogin");
		return pref.getBoolean("loginRemember", false);
	}

	public static boolean getAutoLogin() {
		final SharedPreferences pref = Application.getSharedPreferences("UserLogin");
		// Defaults to true, unlike the static block, which reads the same key with a default of
		// false.
		return pref.getBoolean("loginAutoLogin", true);
	}

	public static void setLoginLauncher(LoginLauncher loginLauncher) {
		_loginLauncher = loginLauncher;
	}

	/**
	 * Runs the callback at once when the user is logged in or no launcher is set; otherwise the
	 * launcher receives it. The callback must not be null.
	 */
	public static void checkLogin(LoginCallback callback) {
		if (isUserLogged()) {
			callback.onLogged(); // already logged in. pass callback.
		} else {
			if (_loginLauncher == null) {
				callback.onLogged(); // no launcher. pass callback.
			} else {
				_loginLauncher.launchLogin(callback);
			}
		}
	}
}
