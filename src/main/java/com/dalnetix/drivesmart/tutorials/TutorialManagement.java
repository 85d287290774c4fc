/*
 * Decides when TutorialActivity starts on its own: the main tutorial until the first launch is
 * marked done, and afterwards the last TutorialType once per app version when the
 * is_dynamic_tutorials_enabled resource is true. Both markers live in the shared preferences, and
 * setFirstTimeLaunch, called from TutorialActivity, writes them together.
 */
package com.dalnetix.drivesmart.tutorials;

import android.content.Context;
import android.content.Intent;

import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.de.R;
import com.dalnetix.drivesmart.security.Debugger;
import com.dalnetix.drivesmart.util.UtilsApplication;

import java.util.ArrayList;
import java.util.List;

public class TutorialManagement {

    public static final String KEY_FIRST_LAUNCH = "firstLaunchEver";
    public static final String KEY_IS_MAIN_TUTORIAL = "isMainTutorial";
    private static final String KEY_CURRENT_VERSION = "currentVersion";

    private static TutorialManagement instance;
    private static Context context;

    private TutorialManagement() {
        Application.getSharedPreferences().edit();
    }

    /**
     * The static context holds the caller's application context, so later methods start
     * activities and read resources without keeping the caller alive.
     */
    public static TutorialManagement getInstance(Context _context) {
        // Each call replaces the stored context, even when the instance already exists.
        context = _context.getApplicationContext();

        if (instance == null) {
            instance = new TutorialManagement();
        }

        return instance;
    }

    /**
     * Example: first launch done, stored version 1.2, current 1.3: it stores 1.3 and shows
     * community; the next call with 1.3 shows nothing. An exception is printed and no tutorial is
     * shown.
     */
    public void launchTutorialIfNecessary() {
        try {
            String current_version = UtilsApplication.getAppOnlyVersion(context);
            String old_version = Application.getSharedPreferences().getString(KEY_CURRENT_VERSION,
                    "");

            Debugger.debug("tutorials", "current version --> " + current_version);
            Debugger.debug("tutorials", "old version --> " + old_version);

            // The flag defaults to true, so a fresh install gets the main tutorial.
            if (Application.getSharedPreferences().getBoolean(KEY_FIRST_LAUNCH, true)) {
                showTutorial(TutorialType.main);
            } else if (context
                    .getResources()
                    .getBoolean(
                            R.bool.is_dynamic_tutorials_enabled)) {
                if (!old_version.equals(current_version)) {
                    Application.getSharedPreferences().edit()
                            .putString(KEY_CURRENT_VERSION, current_version).commit();
                    Debugger.debug("tutorials", "Actualizamos current version a --> "
                            + current_version);
                    // last version
                    showTutorial(TutorialType.values()[TutorialType.values().length - 1]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setFirstTimeLaunch() {
        // Only the first call writes; storing the current version as well keeps the version check
        // from firing right after the main tutorial.
        if (Application.getSharedPreferences().getBoolean(KEY_FIRST_LAUNCH, true)) {
            Application.getSharedPreferences().edit().putBoolean(KEY_FIRST_LAUNCH, false).commit();
            Application.getSharedPreferences().edit()
                    .putString(KEY_CURRENT_VERSION, UtilsApplication.getAppOnlyVersion(context))
                    .commit();
        }
    }

    /**
     * Returns every TutorialType from last to first, for example community, startStop, main.
     */
    public List<TutorialType> getTutorials() {
        List<TutorialType> tutorials = new ArrayList<>();
        TutorialType t;
        // Load backwards, from last to first.
        for (int i = TutorialType.values().length - 1; i >= 0; i--) {
            t = TutorialType.values()[i];

            tutorials.add(t);
        }
        return tutorials;

    }

    private void showTutorial(TutorialType type) {
        Intent i = new Intent(context, TutorialActivity.class);
        i.putExtra(KEY_IS_MAIN_TUTORIAL, type);
        // Needed because context is the application context, not an activity.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
}
