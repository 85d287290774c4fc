package com.dalnetix.drivesmart.tutorials.tutorial;

import android.app.Activity;
import android.app.Service;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.dalnetix.drivesmart.de.R;
import com.dalnetix.drivesmart.tutorials.Tutorial;

import java.util.ArrayList;
import java.util.List;

/**
 * Single-page tutorial whose only button closes the activity.
 */
public class FreemiumTutorial extends Tutorial implements View.OnClickListener {

    // Activity handed over by getInstance while the instance is being built.
    private static Activity pendingActivity;

    // Activity corresponding to this tutorial.
    private final Activity activity = pendingActivity;

    // View's list.
    private List<View> tutorialContent;

    private final boolean fromSettings = activity.getIntent().getExtras() != null && activity.getIntent()
            .getExtras()
            .getBoolean("FROM_SETTINGS");
    /**
     * Constructor.
     */
    private FreemiumTutorial() {

        // Create views.
        tutorialContent = new ArrayList<View>();
        // The one page is both first and last, so it gets the last-page actions.
        View view1 = createViewWithListeners(R.layout.fragment_freemium_tutorial);

        // Add views to tutorial list.
        tutorialContent.add(view1);

        // Custom actions on some views.
        setCustomActionsForLastView(view1);
    }

    /**
     * Set custom actions for last view.
     * @param view Corresponding view.
     */
    private void setCustomActionsForLastView(View view) {
        // Get started button.
        final Button btnGetStarted = (Button) view.findViewById(R.id.btnGetStarted);
        btnGetStarted.setOnClickListener(this);
    }

    /**
     * Create a view with the corresponding inflater.
     *
     * @param layout id of the XML layout that defines the view.
     * @return created view.
     */
    private View createViewWithListeners(int layout) {
        return ((LayoutInflater) activity.getSystemService(Service.LAYOUT_INFLATER_SERVICE)).inflate(layout, null);
    }

    public static FreemiumTutorial getInstance(Activity _activity) {
        pendingActivity = _activity;
        try {
            return new FreemiumTutorial();
        } finally {
            pendingActivity = null;
        }
    }

    @Override
    protected View getViewByPosition(int position) {
        // Only position 0 is valid.
        return tutorialContent.get(position);
    }

    @Override
    protected int getNumberOfPages() {
        return tutorialContent.size();
    }

    /**
     * Listen to user clicks on the buttons.
     *
     * @param v View that wants to notify a user action on it.
     */
    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
