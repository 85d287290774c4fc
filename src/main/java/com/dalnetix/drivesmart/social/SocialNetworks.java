/*
 * Maps each `Network` value to its shared implementation. `initialize` sets up every implemented
 * network and registers a login listener that clears all tokens when the user logs out.
 */
package com.dalnetix.drivesmart.social;

import android.app.Activity;
import android.content.Context;

import com.dalnetix.drivesmart.login.LoginManager;
import com.dalnetix.drivesmart.security.Debugger;

import java.util.ArrayList;
import java.util.List;

public class SocialNetworks {

	/**
	 * Sized to the enum, but it holds only networks that have an implementation.
	 */
	private final static List<SocialNetwork> networks = new ArrayList<SocialNetwork>(Network.values().length);

	public static enum Network {
		facebook,
		twitter,
		google,
		sms
	}

	public static void initialize(Context context) {

		for (Network network : Network.values()) {
			// No activity exists at startup, so null is passed; `sms` returns null and is skipped.
			SocialNetwork socialNetwork = SocialNetworks.getSocialNetwork(network, null);
			if (socialNetwork != null) {
				socialNetwork.initialize(context, network);
				networks.add(socialNetwork);
			}
		}

		// Each call registers another listener and adds the networks again, so `initialize` should
		// run once.
		LoginManager.addListener(new LoginManager.LoginListener() {

			@Override
			public void onLoginChanged(boolean authenticated) {
				if (!authenticated) {					
					Debugger.debug("loginTest", "SOCIAL --> clear all tokens");
					for (SocialNetwork network : networks) {
						network.clearAccessToken();
					}
				}
			}
		});

	}

	public static SocialNetwork getSocialNetwork(Network network, Activity activity) {
		SocialNetwork result = null;
		switch (network) {
		case facebook:
			result =  FacebookNetwork.getInstance(activity);
			break;
		case twitter:
			result = TwitterNetwork.getInstance(activity);
			break;
		case google:
			result =  GoogleNetwork.getInstance(activity);
			break;
		default:
			break;
		}
		return result;
	}




}
