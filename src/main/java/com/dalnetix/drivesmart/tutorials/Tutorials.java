/*
 * Maps a TutorialType to its Tutorial through each class's getInstance, with the main tutorial as
 * fallback.
 */
package com.dalnetix.drivesmart.tutorials;

import com.dalnetix.drivesmart.tutorials.tutorial.CommunityTutorial;
import com.dalnetix.drivesmart.tutorials.tutorial.MainTutorial;
import com.dalnetix.drivesmart.tutorials.tutorial.StartStopTutorial;

public abstract class Tutorials {

	public static Tutorial getTutorial(TutorialActivity activity, TutorialType type) {
		Tutorial tutorial;
		// A null type throws NullPointerException here; TutorialActivity replaces a missing type
		// with main before calling.
		switch (type) {
		case main:
			tutorial = MainTutorial.getInstance(activity);
			break;
		case startStop:
			tutorial = StartStopTutorial.getInstance(activity);
			break;
		case community:
			tutorial = CommunityTutorial.getInstance(activity);
			break;
		default:
			tutorial = MainTutorial.getInstance(activity);
		}

		return tutorial;

	}
	
}
