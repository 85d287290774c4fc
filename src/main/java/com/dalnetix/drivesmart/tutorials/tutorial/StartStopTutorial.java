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
 * Three pages. Skip on page one and get started on page three both finish the activity.
 */
public class StartStopTutorial extends Tutorial implements View.OnClickListener {

    // Activity handed over by getInstance while the instance is being built.
    private static Activity pendingActivity;

    // Activity corresponding to this tutorial.
    private final Activity activity = pendingActivity;

    // View's list.
    private List<View> tutorialContent;

    /**
     * Needs the activity handed to getInstance. It is false without extras or the
     * FROM_SETTINGS flag.
     */
    private final boolean fromSettings = activity.getIntent().getExtras() != null && activity.getIntent()
            .getExtras()
            .getBoolean("FROM_SETTINGS");

    /**
     * Constructor.
     */
    private StartStopTutorial() {

        // Create views.
        tutorialContent = new ArrayList<View>();
        View view1 = createViewWithListeners(R.layout.fragment_start_stop_tutorial_a);
        View view2 = createViewWithListeners(R.layout.fragment_start_stop_tutorial_b);
        View view3 = createViewWithListeners(R.layout.fragment_start_stop_tutorial_c);

        // Add views to tutorial list.
        tutorialContent.add(view1);
        tutorialContent.add(view2);
        tutorialContent.add(view3);

        // Custom actions on some views.
        setCustomActionsForView1(view1);

        setCustomActionsForView3(view3);
    }

    /**
     * Set custom actions for view 1.
     * @param view Corresponding view.
     */
    private void setCustomActionsForView1(View view) {
        View btnSkip = view.findViewById(R.id.btnSkip);

        btnSkip.setOnClickListener(this);
    }

    /**
     * Set custom actions for view 3.
     * @param view Corresponding view.
     */
    private void setCustomActionsForView3(View view) {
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

    public static StartStopTutorial getInstance(Activity _activity) {
        pendingActivity = _activity;
        try {
            return new StartStopTutorial();
        } finally {
            pendingActivity = null;
        }
    }

    @Override
    protected View getViewByPosition(int position) {
        // position must be 0 to 2; any other value throws IndexOutOfBoundsException.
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
        // Any button closes the activity, so v is not checked.
        activity.finish();
    }
}
