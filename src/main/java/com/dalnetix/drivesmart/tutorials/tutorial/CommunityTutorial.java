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
 * Nine-page tutorial. The skip button on page one and the get-started button on page nine both
 * close the activity.
 */
public class CommunityTutorial extends Tutorial implements View.OnClickListener {

    // Activity handed over by getInstance while the instance is being built.
    private static Activity pendingActivity;

    // Activity corresponding to this tutorial.
    private final Activity activity = pendingActivity;

    // View's list.
    private List<View> tutorialContent;

    /**
     * Instance initializers run at construction and read the activity handed to getInstance. The
     * value is false when the intent has no extras or no FROM_SETTINGS flag.
     */
    private final boolean fromSettings = activity.getIntent().getExtras() != null && activity.getIntent()
            .getExtras()
            .getBoolean("FROM_SETTINGS");

    /**
     * Constructor.
     */
    private CommunityTutorial() {

        // Create views.
        tutorialContent = new ArrayList<View>();
        View view1 = createViewWithListeners(R.layout.fragment_community_tutorial_1);
        View view2 = createViewWithListeners(R.layout.fragment_community_tutorial_2);
        View view3 = createViewWithListeners(R.layout.fragment_community_tutorial_3);
        View view4 = createViewWithListeners(R.layout.fragment_community_tutorial_4);
        View view5 = createViewWithListeners(R.layout.fragment_community_tutorial_5);
        View view6 = createViewWithListeners(R.layout.fragment_community_tutorial_6);
        View view7 = createViewWithListeners(R.layout.fragment_community_tutorial_7);
        View view8 = createViewWithListeners(R.layout.fragment_community_tutorial_8);
        View view9 = createViewWithListeners(R.layout.fragment_community_tutorial_9);

        // Add views to tutorial list.
        tutorialContent.add(view1);
        tutorialContent.add(view2);
        tutorialContent.add(view3);
        tutorialContent.add(view4);
        tutorialContent.add(view5);
        tutorialContent.add(view6);
        tutorialContent.add(view7);
        tutorialContent.add(view8);
        tutorialContent.add(view9);

        // Custom actions on some views.
        setCustomActionsForView1(view1);
        setCustomActionsForLastView(view9);
    }

    /**
     * Set custom actions for view 1.
     * @param view Corresponding view.
     */
    private void setCustomActionsForView1(View view) {
        // Skip button.
        View btnSkip = view.findViewById(R.id.btnSkip);
        btnSkip.setOnClickListener(this);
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
        // With a null parent, the root element's layout_ attributes are ignored.
        return ((LayoutInflater) activity.getSystemService(Service.LAYOUT_INFLATER_SERVICE)).inflate(layout, null);
    }

    public static CommunityTutorial getInstance(Activity _activity) {
        pendingActivity = _activity;
        try {
            return new CommunityTutorial();
        } finally {
            pendingActivity = null;
        }
    }

    @Override
    protected View getViewByPosition(int position) {
        // position must be 0 to 8; any other value throws IndexOutOfBoundsException.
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
        // Every button does the same thing, so v is not checked.
        activity.finish();
    }
}
