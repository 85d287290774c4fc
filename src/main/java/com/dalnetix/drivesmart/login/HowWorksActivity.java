/*
 * Shows the static explanation of how trip scores work, reporting a tag click event on create and
 * ad tracking events across the activity lifecycle.
 */
package com.dalnetix.drivesmart.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.dalnetix.drivesmart.de.R;
import com.dalnetix.drivesmart.tagcommander.TagCommanderCTagManager;
import com.dalnetix.drivesmart.util.AdTracker;

public class HowWorksActivity extends Activity {
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//BEGIN----- ADD TO TRACK ADS ------
		AdTracker.trackEvent("session_how_it_works", "how it works page");
		AdTracker.onActivityCreated(this);
		// The click event below is sent through this manager reference.
		TagCommanderCTagManager manager = TagCommanderCTagManager.sharedTCDemoTagManager();
		TagCommanderCTagManager.sharedTCDemoTagManager();
		TagCommanderCTagManager.sharedTCDemoTagManager();
		TagCommanderCTagManager.sharedTCDemoTagManager();
		manager.clickEvent("Trip_screen::Trip_analysis::How_the_scores_work", "Pantalla_viaje::Analisis_viaje::Como_funcionan_las_puntuaciones", "session_how_it_works");
		//END----- ADD TO TRACK ADS ------

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature above must run before setContentView, or Android throws an
		// exception.
		setContentView(R.layout.fragment_how_works);

	}

	@Override
	protected void onStart() {
		// Ad tracking is told of the start before the superclass handles it, and of the stop
		// before super.onStop.
		AdTracker.onActivityStart(this);
		super.onStart();
	}

	@Override
	protected void onStop() {
		AdTracker.onActivityStop(this);
		super.onStop();
	}
}
