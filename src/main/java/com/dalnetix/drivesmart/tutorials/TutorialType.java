/*
 * Lists the tutorials in a fixed order, each with a title string resource; the last value is the
 * one TutorialManagement shows after a version change.
 */
package com.dalnetix.drivesmart.tutorials;

import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.de.R;

import java.io.Serializable;

public enum TutorialType implements Serializable {
    // Do not change order. Add new tutorials to the end.
    main(R.string.tutorials_title_main),
    startStop(R.string.tutorials_title_features22),
    community(R.string.tutorials_title_features23);

    private final int tutorialTitleRes;

    TutorialType (int tutorialTitleRes) {
        this.tutorialTitleRes = tutorialTitleRes;
    }

    @Override
    public String toString() {
        // Resolves the title when called, through the application context, so it follows the
        // current locale.
        return Application.getContext().getResources().getString(tutorialTitleRes);
    }
}
