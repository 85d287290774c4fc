/*
 * Shows one tutorial as swipeable pages with a row of indicator buttons and sends an analytics
 * event for each of the first three pages. The type comes from the launching intent and defaults
 * to main. For the main tutorial, leaving with back is the acceptance step: depending on a
 * resource flag it either requires hasTermsAccepted, which is set from outside, or records
 * acceptance at once, and it marks the first launch as done. Screens that open the terms from
 * inside the tutorial call setGoToTermsActivity and setViewsToActivity, and onActivityResult
 * re-enables and ticks the matching checkboxes on return.
 */
package com.dalnetix.drivesmart.tutorials;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalnetix.drivesmart.de.R;
import com.dalnetix.drivesmart.login.CreateAccountActivity;
import com.dalnetix.drivesmart.tagcommander.TagCommanderCTagManager;
import com.dalnetix.drivesmart.termsConditions.TermsConditionsManager;
import com.dalnetix.drivesmart.util.AdTracker;
import com.dalnetix.drivesmart.util.UtilsView;

import java.util.ArrayList;
import java.util.List;

public class TutorialActivity extends Activity implements ViewPager.OnPageChangeListener {

    public static final String FROM_SETTINGS = "FROM_SETTINGS";

    private static final String TAG = TutorialActivity.class.getSimpleName();

    /**
     * One indicator per page, in page order; stays null when there is only one page.
     */
    private List<ImageButton> radioButtons;
    private TutorialType type;
    /**
     * Set through setHasTermsAccepted; gates leaving the main tutorial when terms must be
     * validated there.
     */
    private boolean hasTermsAccepted = false;
    /**
     * True while a terms screen launched from the tutorial is open; onActivityResult resets it,
     * and while it is true back closes without the acceptance step.
     */
    private boolean goToTermsActivity = false;
    private CheckBox checkTerms;
    private TextView textTermsConditions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AdTracker.trackEvent("tutorial_get_started", "let's go");
        AdTracker.onActivityCreated(this);

        // Page 0 is reported here because the page change listener is attached only after
        // setCurrentItem(0), so onPageSelected never reports the first page on open.
        AdTracker.trackEvent("tutorial_1", "tutorial page 1");
        TagCommanderCTagManager
                .sharedTCDemoTagManager()
                .clickEvent("Settings::Tutorial::1_Welcome_to_Axa_Drive",
                        "Ajustes::Tutorial::1_Bienvenido_a_Axa_Drive",
                        "tutorial_1");

        // Must come before setContentView, since a window feature cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_tutorial);

        // A missing extra falls back to main just below.
        type = (TutorialType) getIntent().getExtras().getSerializable(
                TutorialManagement.KEY_IS_MAIN_TUTORIAL);

        if (type == null) {
            type = TutorialType.main;
        }

        // The adapter may finish this activity when no tutorial exists for the type; its count is
        // then 0.
        DynamicPagerAdapter mPagerAdapter = new DynamicPagerAdapter(this, type);

        ViewPager mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(mPagerAdapter);
        mPager.setCurrentItem(0);
        mPager.setOnPageChangeListener(this);

        initBalls(mPagerAdapter.getCount());

    }

    /**
     * Inflates one indicator button per page into the RadioGroup and selects the first. With one
     * page or none, nothing is built. Example: count 3 gives three buttons, index 0 selected.
     */
    private void initBalls(int count) {
        if (count > 1) {
            RadioGroup mRadioGroup = (RadioGroup) findViewById(R.id.indicator);
            LayoutInflater inflater = LayoutInflater.from(this);

            radioButtons = new ArrayList<>();

            for (int i = 0; i < count; i++) {
                ImageButton btn = (ImageButton) inflater.inflate(
                        R.layout.radio_button_inflate_tutorial, null);
                if (i == 0) btn.setSelected(true);
                mRadioGroup.addView(btn);
                radioButtons.add(btn);
            }
        }
    }

    @Override
    protected void onStart() {
        AdTracker.onActivityStart(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        AdTracker.onActivityStop(this);
        super.onStop();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int page) {

        // Clears every indicator and then selects the one at the new page index, so exactly one
        // stays selected. Pages 0 to 2 each send their analytics event; later pages send none.
        for (int i = 0; i < radioButtons.size(); i++) {
            radioButtons.get(i).setSelected(false);
        }

        radioButtons.get(page).setSelected(true);

        switch (page) {
            case 0:
                AdTracker.trackEvent("tutorial_1", "tutorial page 1");
                TagCommanderCTagManager
                        .sharedTCDemoTagManager()
                        .clickEvent("Settings::Tutorial::1_Welcome_to_Axa_Drive",
                                "Ajustes::Tutorial::1_Bienvenido_a_Axa_Drive",
                                "tutorial_1");
                break;
            case 1:
                AdTracker.trackEvent("tutorial_2", "tutorial page 2");
                TagCommanderCTagManager
                        .sharedTCDemoTagManager()
                        .clickEvent("Settings::Tutorial::2_Discover_the analysis of your driving",
                                "Ajustes::Tutorial::2_Conoce_y_mejora_tu_forma_de_conducir",
                                "tutorial_2");
                break;
            case 2:
                AdTracker.trackEvent("tutorial_3", "tutorial page 3");
                TagCommanderCTagManager
                        .sharedTCDemoTagManager()
                        .clickEvent("Settings::Tutorial::3_Join_the_experience",
                                "Ajustes::Tutorial::3_Unete_a_la_experiencia",
                                "tutorial_3");
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Request codes: REQUEST_TERMS_ACCEPTED updates checkTerms, _DE_1 checkTermsDE, and _DE_2
     * checkPrivacyDE.
     * Returning from the launched screen re-enables the box. Only RESULT_OK also ticks it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any return from the terms screen ends that flow, so back gets its acceptance handling
        // again.
        goToTermsActivity = false;

        switch (requestCode) {
            case CreateAccountActivity.REQUEST_TERMS_ACCEPTED:
                if (checkTerms != null) checkTerms.setEnabled(true);

                if (textTermsConditions != null) {
                    textTermsConditions.setText(R.string.create_account_terms_and_conditions_visited);
                    UtilsView
                            .underlineContainedStringInTextView(
                                    textTermsConditions,
                                    getResources()
                                            .getString(
                                                    R.string.create_account_terms_and_conditions_visited),
                                    true, null);
                }

                if (resultCode == Activity.RESULT_OK) {
                    if (checkTerms != null) checkTerms.setChecked(true);
                }
                break;
            case CreateAccountActivity.REQUEST_TERMS_ACCEPTED_DE_1:
                if (checkTermsDE != null) checkTermsDE.setEnabled(true);

                if (resultCode == Activity.RESULT_OK) {
                    if (checkTermsDE != null) checkTermsDE.setChecked(true);
                }
                break;
            case CreateAccountActivity.REQUEST_TERMS_ACCEPTED_DE_2:
                if (checkPrivacyDE != null) checkPrivacyDE.setEnabled(true);

                if (resultCode == Activity.RESULT_OK) {
                    if (checkPrivacyDE != null) checkPrivacyDE.setChecked(true);
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Only the main tutorial outside the terms flow runs the acceptance step; every other case
        // just closes.
        if (!goToTermsActivity && type == TutorialType.main) {
            // When this resource flag is true, the user must have accepted inside the tutorial
            // before leaving.
            if (this.getResources().getBoolean(R.bool.need_terms_validated_in_tutorial)) {
                if (!hasTermsAccepted) {
                    // Keeps the user in the tutorial with a prompt to accept the terms.
                    new AlertDialog.Builder(this).setTitle(R.string.app_name)
                            .setMessage(R.string.create_account_accept_terms)
                            .setPositiveButton(R.string.general_ok, null).show();
                } else {
                    // Records acceptance and clears the first-launch flag before closing, so
                    // launchTutorialIfNecessary does not show the main tutorial again.
                    TermsConditionsManager.getTermsAndConditionsInstance().acceptTerms();
                    TutorialManagement.getInstance(this).setFirstTimeLaunch();
                    super.onBackPressed();
                }
            } else {
                // Without the resource requirement, leaving the main tutorial counts as acceptance
                // by itself.
                TermsConditionsManager.getTermsAndConditionsInstance().acceptTerms();
                TutorialManagement.getInstance(this).setFirstTimeLaunch();
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    public void setHasTermsAccepted(boolean hasTermsAccepted) {
        this.hasTermsAccepted = hasTermsAccepted;
    }

    /**
     * Views handed in through setViewsToActivity; the checkboxes are re-enabled and ticked in
     * onActivityResult for the DE request codes.
     */
    private CheckBox checkTermsDE;
    private TextView textTermsDE;
    private CheckBox checkPrivacyDE;
    private TextView textPrivacyDE;

    /**
     * Stores the views so a result arriving later through onActivityResult can reach them; call it
     * before launching the matching request.
     */
    public void setViewsToActivity(CheckBox checkTerms, TextView textTerms, CheckBox checkPrivacy,
            TextView textPrivacy) {
        checkTermsDE = checkTerms;
        textTermsDE = textTerms;
        checkPrivacyDE = checkPrivacy;
        textPrivacyDE = textPrivacy;
    }

    public void setGoToTermsActivity(boolean goToTermsActivity) {
        this.goToTermsActivity = goToTermsActivity;
    }
}
