package com.dalnetix.drivesmart.tutorials.tutorial;

import android.app.Service;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.de.R;
import com.dalnetix.drivesmart.login.CreateAccountActivity;
import com.dalnetix.drivesmart.login.LegalsActivity;
import com.dalnetix.drivesmart.tagcommander.TagCommanderCTagManager;
import com.dalnetix.drivesmart.tutorials.Tutorial;
import com.dalnetix.drivesmart.tutorials.TutorialActivity;
import com.dalnetix.drivesmart.util.AdTracker;
import com.dalnetix.drivesmart.util.UtilsView;

import java.util.ArrayList;
import java.util.List;

/**
 * Three pages, plus a fourth terms page when need_terms_validated_in_tutorial is true. Every
 * button routes to onClick.
 */
public class MainTutorial extends Tutorial implements View.OnClickListener {

    // Activity handed over by getInstance while the instance is being built.
    private static TutorialActivity pendingActivity;

    // Activity corresponding to this tutorial.
    private final TutorialActivity activity = pendingActivity;

    // View's list.
    private List<View> tutorialContent;

    // Inflater to create the different views.
    private final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Service.LAYOUT_INFLATER_SERVICE);

    private CheckBox checkTermsDE;
    private CheckBox checkPrivacyDE;

    private TextView txtTermsDE;
    private TextView txtPrivacyDE;

    /**
     * This is evaluated at construction, like the inflater field, so activity must already be set.
     * It is false without extras or the FROM_SETTINGS flag.
     */
    private final boolean fromSettings = activity.getIntent().getExtras() != null && activity.getIntent()
            .getExtras()
            .getBoolean("FROM_SETTINGS");

    private final boolean needTermsAndConditionsAccepted;

    /**
     * Constructor.
     */
    private MainTutorial() {

        // Create views.
        tutorialContent = new ArrayList<View>();
        // Assigned before any page setup, because the page one and page three setups read it.
        needTermsAndConditionsAccepted = Application.getContext()
                .getResources()
                .getBoolean(R.bool.need_terms_validated_in_tutorial);
        View view1 = createViewWithListeners(R.layout.fragment_tutorial_a);
        View view2 = createViewWithListeners(R.layout.fragment_tutorial_b);
        View view3 = createViewWithListeners(R.layout.fragment_tutorial_c);

        // Add views to tutorial list.
        tutorialContent.add(view1);
        tutorialContent.add(view2);
        tutorialContent.add(view3);

        // Add terms and conditions page to tutorial list if needed.
        if (needTermsAndConditionsAccepted) {
            // Page four is built and wired only here. Without it, checkTermsDE and checkPrivacyDE
            // stay null.
            View view4 = createViewWithListeners(R.layout.fragment_tutorial_d);

            tutorialContent.add(view4);

            // Custom actions on terms and conditions view.
            setCustomActionsForView4(view4);
        }

        // Custom actions on some views.
        setCustomActionsForView1(view1);

        setCustomActionsForView3(view3);
    }

    /**
     * Set custom actions for view 1.
     *
     * @param view Corresponding view.
     */
    private void setCustomActionsForView1(View view) {
        View btnSkip = view.findViewById(R.id.btnSkip);

        // If comes from settings or need to accept terms and conditions do not show the skip button.
        if (fromSettings || needTermsAndConditionsAccepted) {
            // INVISIBLE keeps the button's space so the layout does not shift, and an invisible
            // view receives no clicks.
            btnSkip.setVisibility(View.INVISIBLE);
        }

        btnSkip.setOnClickListener(this);
    }

    /**
     * Set custom actions for view 3.
     *
     * @param view Corresponding view.
     */
    private void setCustomActionsForView3(View view) {
        final Button btnGetStarted = (Button) view.findViewById(R.id.btnGetStarted);

        if (fromSettings) {
            // Shows the OK label when opened from settings.
            btnGetStarted.setText(activity.getResources().getString(R.string.general_ok));
        }

        // If need to accept the terms and conditions do not show the "OK" button, the user has to accept on the terms and conditions view.
        if (needTermsAndConditionsAccepted) {
            btnGetStarted.setVisibility(View.INVISIBLE);
        }

        btnGetStarted.setOnClickListener(this);
    }

    /**
     * Set custom actions for view 4.
     *
     * @param view Corresponding view.
     */
    private void setCustomActionsForView4(View view) {
        final Button btnGetStartedFreemium = (Button) view.findViewById(R.id.btnGetStartedFreemium);
        btnGetStartedFreemium.setOnClickListener(this);

        checkTermsDE = (CheckBox) view.findViewById(R.id.checkTermsDE);
        checkTermsDE.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Reports only when both boxes are checked after this change, so the value passed
                // here is always true.
                if (checkBothTermsAccepted()) {
                    activity.setHasTermsAccepted(isChecked);
                }
            }
        });

        checkPrivacyDE = (CheckBox) view.findViewById(R.id.checkPrivacyDE);
        checkPrivacyDE.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (checkBothTermsAccepted()) {
                    activity.setHasTermsAccepted(isChecked);
                }
            }
        });

        txtPrivacyDE = (TextView) view.findViewById(R.id.txtPrivacyDE);
        UtilsView.underlineContainedStringInTextView(txtPrivacyDE,
                activity.getResources()
                        .getString(R.string.create_account_terms_and_conditions_read_underline_privacy),
                true, null);

        txtPrivacyDE.setOnClickListener(new CheckBox.OnClickListener() {
            public void onClick(View v) {
                // Marks the activity before the legal page opens.
                activity.setGoToTermsActivity(true);
                Intent intent = new Intent(activity, LegalsActivity.class);
                intent.putExtra("titleId", R.string.settings_privacy);
                intent.putExtra("folderName", "dataprivacy");
                intent.putExtra("name", "DataPrivacy");
                // This request code must stay distinct from the terms page's, so the two results can
                // be told apart.
                activity.startActivityForResult(intent, CreateAccountActivity.REQUEST_TERMS_ACCEPTED_DE_2);
            }
        });

        txtTermsDE = (TextView) view.findViewById(R.id.txtTermsDE);
        UtilsView.underlineContainedStringInTextView(txtTermsDE,
                activity.getResources()
                        .getString(R.string.create_account_terms_and_conditions_read_underline_terms),
                true, null);

        txtTermsDE.setOnClickListener(new CheckBox.OnClickListener() {
            public void onClick(View v) {
                activity.setGoToTermsActivity(true);

                Intent intent = new Intent(activity, LegalsActivity.class);
                intent.putExtra("titleId", R.string.settings_terms);
                intent.putExtra("folderName", "termsandconditions");
                intent.putExtra("name", "TermsAndConditions");

                // This request code must stay distinct from the privacy page's.
                activity.startActivityForResult(intent, CreateAccountActivity.REQUEST_TERMS_ACCEPTED_DE_1);
            }
        });

        // When opened from settings, the terms row is hidden and acceptance is set without the
        // checkboxes.
        if (fromSettings) {
            final View linearLayoutTerms = view.findViewById(R.id.ll_terms);
            linearLayoutTerms.setVisibility(View.INVISIBLE);
            activity.setHasTermsAccepted(true);
        }

        // Hands the terms widgets to the activity after their listeners are attached.
        activity.setViewsToActivity(checkTermsDE, txtTermsDE, checkPrivacyDE,
                txtPrivacyDE);
    }

    /**
     * Create a view with the corresponding inflater.
     *
     * @param layout id of the XML layout that defines the view.
     * @return created view.
     */
    private View createViewWithListeners(int layout) {
        return inflater.inflate(layout, null);
    }

    /**
     * Checks if both terms have been accepted.
     *
     * @return Both terms accepted.
     */
    private boolean checkBothTermsAccepted() {
        // Valid only after page four was built; both fields are null otherwise.
        return checkTermsDE.isChecked() && checkPrivacyDE.isChecked();
    }

    public static MainTutorial getInstance(TutorialActivity _activity) {
        pendingActivity = _activity;
        try {
            return new MainTutorial();
        } finally {
            pendingActivity = null;
        }
    }

    @Override
    protected View getViewByPosition(int position) {
        // position is 0 to 2, or 0 to 3 when the terms page is present.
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
        // For Ad Tracking.
        AdTracker.trackEvent("tutorial_skip", "skip tutorial");

        // TagCommander statistic.
        TagCommanderCTagManager.sharedTCDemoTagManager()
                .executeEvent("Navigation", "Settings::Tutorial::3_Join_the_experience--OK button",
                        "Ajustes::Tutorial::3_Unete_a_la_experiencia--Boton_OK", "tutorial_get_started");
        // Every button, including skip, sends the same tracking events before leaving through the
        // activity's back handling.
        activity.onBackPressed();
    }
}
