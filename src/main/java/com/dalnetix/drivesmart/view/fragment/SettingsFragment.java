/*
 * Builds the settings screen and handles every action on it. onCreateView inflates the layout,
 * registers this fragment as click listener for most rows, and shows, hides or disables controls
 * according to login state and boolean resources. onClick sends each row to a selection dialog,
 * the minutes picker, the tutorial, a content fragment, an account deletion prompt or a community
 * settings request. Those requests answer through onWebServiceResponse, which either opens the
 * shared multi-select dialog held in the dialog field or refreshes it while it is still showing.
 * The dialog field is cleared only by that dialog's own dismiss callback.
 */
package com.dalnetix.drivesmart.view.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.Constants;
import com.dalnetix.drivesmart.MainActivity;
import com.dalnetix.drivesmart.de.R;
import com.dalnetix.drivesmart.dil.DilManager;
import com.dalnetix.drivesmart.login.LoginManager;
import com.dalnetix.drivesmart.model.SettingsCommunity;
import com.dalnetix.drivesmart.model.SettingsItem;
import com.dalnetix.drivesmart.persistence.DrivingServicePreferences;
import com.dalnetix.drivesmart.recorder.AutoStopManager;
import com.dalnetix.drivesmart.recorder.RecorderManager;
import com.dalnetix.drivesmart.security.Debugger;
import com.dalnetix.drivesmart.slidemenu.SlideMenuFragment;
import com.dalnetix.drivesmart.tagcommander.TagCommanderCTagManager;
import com.dalnetix.drivesmart.termsConditions.TermsConditionsManager;
import com.dalnetix.drivesmart.util.AdTracker;
import com.dalnetix.drivesmart.util.UtilsAlgorithm;
import com.dalnetix.drivesmart.util.UtilsApplication;
import com.dalnetix.drivesmart.util.UtilsJSON;
import com.dalnetix.drivesmart.util.UtilsLanguage;
import com.dalnetix.drivesmart.util.UtilsNotification;
import com.dalnetix.drivesmart.util.UtilsView;
import com.dalnetix.drivesmart.webservices.WebServiceRequest;
import com.dalnetix.drivesmart.webservices.WebServices;
import com.dalnetix.drivesmart.webservices.WebServicesUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SettingsFragment extends SlideMenuFragment implements Constants, View.OnClickListener, WebServiceRequest.WebServicesCallback{
    private final static String TAG = "SettingsFragment";
    /**
     * String resource ids of the language names. A position in this list is also the position of
     * the matching code in UtilsLanguage.getLanguagesCodes(), which openLanguageDialog relies on.
     */
    private List<Integer> languages;
    /**
     * String resource ids of the country names, indexed in parallel with
     * UtilsLanguage.getCountriesCodes(). This list stays null unless the app is multi-country.
     */
    private List<Integer> countries;
    private TextView txtLanguage;
    private TextView txtCountry;
    private TextView txtUnits;
    private TextView txt_time_autostop;
    private TextView txtVersionName;
    private LinearLayout ll_community;
    /**
     * Community options currently offered, in dialog row order. The dialog listener turns a row
     * position into an option id through this list, so it must stay aligned with the dialog's
     * rows.
     */
    private ArrayList<SettingsItem> items;
    private CheckBox automatic_start;
    private CheckBox automatic_stop;

    /**
     * The open community multi-select dialog, or null when none is showing. While it is non-null,
     * a later community response refreshes its selections instead of opening a second dialog.
     */
    private SelectionDialogFragment dialog;

    /**
     * Sets the title and sends the page-view tracking events before building the view. Login state
     * is read once here, so the enabled or disabled state of the controls reflects the moment the
     * view is created.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(R.string.settings_title_bar);
        AdTracker.trackEvent("settings", "display settings page");
        TagCommanderCTagManager.sharedTCDemoTagManager().clickEvent(
                "Settings::::Settings_list",
                "Ajustes::::Lista_ajustes",
                "settings");

        // Inflating with a null root means the layout's own root layout params are not resolved
        // against the container. The fragment manager attaches the returned view.
        View gv = inflater.inflate(R.layout.fragment_settings, null);

        txtLanguage = (TextView) gv.findViewById(R.id.txtLanguage);
        txtUnits = (TextView) gv.findViewById(R.id.txtUnits);

        txtVersionName = (TextView) gv.findViewById(R.id.version_name);
        TextView txt_auto_start = (TextView) gv.findViewById(R.id.txt_auto_start);
        TextView txt_auto_stop = (TextView) gv.findViewById(R.id.txt_auto_stop);
        txt_time_autostop = (TextView) gv.findViewById(R.id.txt_time_autostop);
        final TextView txt_set_auto_stop_description = (TextView) gv.findViewById(R.id.txt_set_auto_stop);


        gv.findViewById(R.id.buttonUnits).setOnClickListener(this);
        gv.findViewById(R.id.buttonLanguage).setOnClickListener(this);
        gv.findViewById(R.id.buttonTutorial).setOnClickListener(this);
        gv.findViewById(R.id.btnRate).setOnClickListener(this);
        gv.findViewById(R.id.btnShareApp).setOnClickListener(this);
        final View set_autostop_view = gv.findViewById(R.id.table_set_autostop);


        UtilsView.upperCaseOwnValue((TextView) gv.findViewById(R.id.txt_settings));
        UtilsView.upperCaseOwnValue((TextView) gv.findViewById(R.id.txt_community));
        UtilsView.upperCaseOwnValue((TextView) gv.findViewById(R.id.txt_resources));
        UtilsView.upperCaseOwnValue((TextView) gv.findViewById(R.id.txt_recommend_app));

        // The delete-account row is wired only when a logged-in user has a non-empty id, so
        // deleteUser can be reached only in that case. Otherwise the row is removed from the
        // layout.
        if (LoginManager.isUserLogged() && LoginManager.getUserId() != null && !LoginManager.getUserId().equals("")) {
            gv.findViewById(R.id.btnDeleteUser).setOnClickListener(this);
        } else {
            gv.findViewById(R.id.btnDeleteUser).setVisibility(View.GONE);
        }

        ll_community = (LinearLayout) gv.findViewById(R.id.ll_community);
        // The community section is made visible only for logged-in users. When the user is logged
        // out, it keeps whatever visibility the layout declares.
        if (LoginManager.isUserLogged()) {
            ll_community.setVisibility(View.VISIBLE);
        }

        gv.findViewById(R.id.buttonConfidentiality).setOnClickListener(this);
        gv.findViewById(R.id.buttonTypeSharings).setOnClickListener(this);
        gv.findViewById(R.id.buttonNotifications).setOnClickListener(this);

        automatic_start = ((CheckBox) gv.findViewById(R.id.checkStartService));
        automatic_stop = ((CheckBox) gv.findViewById(R.id.checkStopService));
        // Both checkboxes take their visibility from the same is_start_automatically_enabled
        // resource flag.
        automatic_start.setVisibility(getActivity().getResources().getBoolean(R.bool.is_start_automatically_enabled) ? View.VISIBLE : View.GONE);
        automatic_stop.setVisibility(getActivity().getResources().getBoolean(R.bool.is_start_automatically_enabled) ? View.VISIBLE : View.GONE);

        txt_time_autostop.setText("" + AutoStopManager.getInstance().getCurrentMinutesAutostop());

        if (getActivity().getResources().getBoolean(R.bool.is_freemium_app)) {
            gv.findViewById(R.id.buttonAppearInFriends).setOnClickListener(this);
        } else {
            gv.findViewById(R.id.buttonAppearInFriends).setVisibility(View.GONE);
        }

        // When logged out, disableCheckBox unchecks and disables both checkboxes, greys their
        // labels, and makes their rows show the login alert. The minutes row gets a null checkbox,
        // so clicking it does nothing.
        if(!LoginManager.isUserLogged()){
            disableCheckBox(txt_auto_start, automatic_start, gv.findViewById(R.id.table_start_automatically));
            disableCheckBox(txt_auto_stop, automatic_stop, gv.findViewById(R.id.table_stop_automatically));
            disableCheckBox(txt_set_auto_stop_description, null, set_autostop_view);
        } else {
            // Initial states are applied before the change listeners are attached. This keeps the
            // setup from being taken as a user toggle.
            automatic_stop.setChecked(RecorderManager.getRecorderManager().isAutoStopEnabled());
            automatic_start.setChecked(RecorderManager.getRecorderManager().isAutoStartEnabled());

            automatic_start.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    Debugger.debug("stop_service","ON CHECKED CHANGED --> "+isChecked);
                    // Unchecking only stores the disabled preference. Checking goes through
                    // enableAutoStart, which can uncheck the box again when location services are
                    // off. That re-enters this listener with false, which stores false.
                    if(!isChecked) {
                        DrivingServicePreferences.getInstance(getActivity()).enableAutoStart(false);
                    } else {
                        if(isChecked && !LoginManager.isUserLogged()){
                            UtilsNotification.showAlertError(getActivity(), R.string.settings_needs_to_be_logged, R.string.general_ok);
                            automatic_start.setChecked(!isChecked);
                        } else {
                            enableAutoStart();
                        }
                    }
                }
            });
            automatic_stop.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // Reverting with setChecked(!isChecked) triggers this same listener again with
                    // the opposite value.
                    if(LoginManager.isUserLogged()) {
                        RecorderManager.getRecorderManager().setAutoStop(isChecked);
                    } else {
                        UtilsNotification.showAlertError(getActivity(), R.string.settings_needs_to_be_logged, R.string.general_ok);
                        automatic_stop.setChecked(!isChecked);

                    }
                    // Auto-stop being on makes the minutes row blue and routes its clicks to
                    // onClick, which opens the picker. Otherwise disableCheckBox with a null
                    // checkbox greys the row and gives it a click listener that does nothing.
                    if (isChecked && LoginManager.isUserLogged()){

                        txt_set_auto_stop_description.setTextColor(getActivity().getResources().getColor(R.color.blue));
                        set_autostop_view.setOnClickListener(SettingsFragment.this);
                    } else {
                        disableCheckBox(txt_set_auto_stop_description, null, set_autostop_view);
                    }
                }
            });

            gv.findViewById(R.id.table_set_autostop).setOnClickListener(this);

        }

        // This runs in both login states. When the user is logged out, disableCheckBox has already
        // unchecked the box, so the minutes row stays disabled. When logged in with auto-stop off,
        // it replaces the listener registered just above with the no-op one.
        if (!automatic_stop.isChecked()){
            disableCheckBox(txt_set_auto_stop_description, null, set_autostop_view);

        } else {
            txt_set_auto_stop_description.setTextColor(getActivity().getResources().getColor(R.color.blue));
            set_autostop_view.setOnClickListener(this);
        }

        // When the feedback flag is true, both the rating label and its button are hidden.
        if(getResources().getBoolean(R.bool.is_provide_feedback_active)){
            gv.findViewById(R.id.txt_app_rating).setVisibility(View.GONE);
            gv.findViewById(R.id.btnRate).setVisibility(View.GONE);
        }

        // Language
        languages = UtilsLanguage.getLanguagesIds();
        // The stored language index selects the display name. It must fall within the list
        // returned by getLanguagesIds.
        int index = UtilsLanguage.getCurrentLanguageIndex();
        txtLanguage.setText(languages.get(index));

        // The country row is wired, filled and shown only for multi-country builds. This is the
        // only place txtCountry and countries are assigned, and buttonCountry is the only way to
        // reach openCountryDialog.
        if (UtilsLanguage.isMultiCountry()) {
            gv.findViewById(R.id.buttonCountry).setOnClickListener(this);
            txtCountry = (TextView) gv.findViewById(R.id.txtCountry);
            countries = UtilsLanguage.getCountriesIds();
            int indexCountry = UtilsLanguage.getCurrentCountryIndex();
            txtCountry.setText(countries.get(indexCountry));
            gv.findViewById(R.id.buttonCountry).setVisibility(View.VISIBLE);
        }

        txtVersionName.setText(UtilsApplication.getAppVersion(getActivity()));
        return gv;
    }

    /**
     * Disables a setting row. A non-null checkbox is disabled and unchecked, the row's click
     * listener is replaced, and the label is greyed. The new listener shows the login alert only
     * when a checkbox was given; with null, clicks on the row are ignored.
     */
    private void disableCheckBox(TextView text, final CheckBox checkBox, View listenerClick) {

        if (checkBox!=null) {
            checkBox.setEnabled(false);
            checkBox.setChecked(false);
        }
        listenerClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBox!=null) {
                    UtilsNotification.showAlertError(getActivity(), R.string.settings_needs_to_be_logged, R.string.general_ok);
                }
            }
        });
        text.setTextColor(getActivity().getResources().getColor(R.color.border_questionnaires));
    }

    /**
     * Persists auto-start only if location services are on. Otherwise it prompts for location and
     * unchecks the box, which calls the change listener again with false, and then stores false
     * explicitly.
     */
    private void enableAutoStart() {

        if (UtilsAlgorithm.checkLocationServicesEnabled()) {
            //activate service
            Debugger.debug("start_automatically", "start Automatically now Activated --> Activate Service");
            DrivingServicePreferences.getInstance(getActivity()).enableAutoStart(true);
        } else {
            //Enable Location Services
            enableGPS();
            automatic_start.setChecked(false);
            DrivingServicePreferences.getInstance(getActivity()).enableAutoStart(false);
        }
    }


    /**
     * The isAdded check avoids building a dialog when the fragment is detached and getActivity
     * would be null. The activity is captured so the positive button can open the system location
     * settings.
     */
    private void enableGPS(){
        if (isAdded()){
            final Activity activity = getActivity();
            AlertDialog.Builder builder =  new AlertDialog.Builder(activity)
                    .setTitle(R.string.new_session_enable_gps_title)
                    .setMessage(R.string.new_session_enable_gps_message)
                    .setPositiveButton(R.string.new_session_enable_gps_settings, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                            Intent myIntent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS );
                            activity.startActivity(myIntent);
                        }
                    })
                    .setNegativeButton(R.string.general_cancel_button, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                            // Nothing to do
                        }
                    });
            AlertDialog dialog = builder.create();
            // Touching outside the dialog does not close it, so the user has to pick one of the
            // two buttons or leave with back.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }



    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.buttonUnits) {
           openUnitsDialog();

        } else if (v.getId() == R.id.buttonLanguage) {
            AdTracker.trackEvent("settings_lang", "open language settings");
            openLanguageDialog();

        } else if (v.getId() == R.id.buttonCountry) {
            AdTracker.trackEvent("settings_country", "open country settings");
            openCountryDialog();

        }else if (v.getId() == R.id.buttonTutorial) {
            AdTracker.trackEvent("settings_tutorial", "display tutorial page from settings");
           openTutorialsDialog();

        } else if (v.getId() == R.id.buttonPrivacy) {
            AdTracker.trackEvent("settings_privacy", "open privacy page");
            TagCommanderCTagManager.sharedTCDemoTagManager().clickEvent(
                    "Settings::::Data_protection",
                    "Ajustes::::Privacidad",
                    "Legals_detail_dataprivacy");
            HtmlFragment f = new HtmlFragment();

            f.setUrlParams(R.string.settings_privacy, "dataprivacy",
                    "DataPrivacy", true);

            switchFragment(f);
        } else if (v.getId() == R.id.buttonTerms) {
            AdTracker.trackEvent("settings_terms", "open terms and conditions");
            TagCommanderCTagManager.sharedTCDemoTagManager().clickEvent(
            "Settings::::Terms",
            "Ajustes::::Terminos",
            "Legals_detail_termsandconditions");
            HtmlFragment f = new HtmlFragment();

            f.setUrlParams(R.string.settings_terms, "termsandconditions",
                    "TermsAndConditions", false);

            switchFragment(f);
        } else if (v.getId()==R.id.btnRate){
            // Tag Commander
            TagCommanderCTagManager.sharedTCDemoTagManager().executeEvent(
                    "Navigation",
                    "Settings::::--Rate_the_app_link",
                    "Ajustes::::--Link_calificar_app",
                    "settings_rate_app");

            // Open play store to rate application
            try {
                // Opens the app store listing for this package. If no activity handles the market
                // URI, the exception is caught and only printed.
                getActivity().startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + getActivity().getPackageName())));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        } else if (v.getId() == R.id.btnShareApp){

            switchFragment(new ShareFragment());

        } else if (v.getId() == R.id.buttonConfidentiality){
            // The connecting dialog shown here is hidden as the first step of
            // onWebServiceResponse, whether the request succeeded or failed.
            WebServicesUtil.showConnectingDialog(getActivity(), R.string.message_connecting_connecting);
            WebServices.getCommunitySettings(0, this);
        } else if (v.getId() == R.id.buttonTypeSharings){
            WebServicesUtil.showConnectingDialog(getActivity(), R.string.message_connecting_connecting);
            WebServices.getCommunitySettings(1, this);
        } else if (v.getId() == R.id.buttonNotifications){
            WebServicesUtil.showConnectingDialog(getActivity(), R.string.message_connecting_connecting);
            WebServices.getCommunitySettings(2, this);
        } else if (v.getId() == R.id.buttonAppearInFriends){
            WebServicesUtil.showConnectingDialog(getActivity(), R.string.message_connecting_connecting);
            WebServices.getCommunitySettings(4, this);
        } else if (v.getId() == R.id.btnDeleteUser){
            deleteUser();
        } else if (v.getId() == R.id.table_set_autostop){
            showNumberPickerDialog();
        }
    }

    /**
     * The chosen number goes to AutoStopManager and is shown in the minutes label. This is the
     * same value onCreateView reads on the next visit.
     */
    private void showNumberPickerDialog() {

        NumberPickerDialogFragment dialog = new NumberPickerDialogFragment();
        dialog.setNumberPickerListener(new NumberPickerDialogFragment.NumberPickerListener() {
            @Override
            public void onNumberSelected(int number) {
                AutoStopManager.getInstance().setCurrentMinutesAutostop(number);
                txt_time_autostop.setText(""+number);
            }
        });
        FragmentManager fm = getActivity().getSupportFragmentManager();
        dialog.show(fm, "fragment_languagedialog");
    }

    /**
     * Asks for confirmation before deleting the account. The user id is read again when the user
     * confirms. A missing or empty id shows an error toast and sends no request. A successful
     * request is answered in onWebServiceResponse, which logs the user out and returns home.
     */
    private void deleteUser() {
        new AlertDialog.Builder(getActivity()).setMessage(R.string.delete_user_confirmation_message).setNegativeButton(R.string.general_no_uppercase, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton(R.string.general_yes_uppercase, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                String userId = LoginManager.getUserId();

                if (userId != null && !userId.equals("")) {
                    WebServices.deleteUserAccount(userId, SettingsFragment.this);
                } else {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.error_delete_user), Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }
            }
        }).show();

    }


    /**
     * Shows the language list with the current language preselected. Picking position p shows
     * languages.get(p) and sends getLanguagesCodes()[p]; for example, p = 2 uses the third name
     * and the third code.
     */
    private void openLanguageDialog() {
        // Tag Commander
        TagCommanderCTagManager.sharedTCDemoTagManager().clickEvent(
                "Settings::::Language",
                "Ajustes::::Idioma",
                "settings_lang");

        final SelectionDialogFragment dialog = new SelectionDialogFragment();
        dialog.setItemPositions(languages);
        dialog.setSelected(UtilsLanguage.getCurrentLanguageIndex());

        dialog.setListener(new SelectionDialogFragment.SelectionDialogListener() {

            @Override
            public void onSelectionDialogResult(int position, boolean res) {
                if (dialog != null)
                    dialog.dismiss();

                // Show selected lang
                txtLanguage.setText(languages.get(position));

                // Change language
                final ProgressDialog progress = new ProgressDialog(getActivity());
                progress.setCancelable(false);
                progress.setCanceledOnTouchOutside(false);
                progress.show();
                String langCode = UtilsLanguage.getLanguagesCodes()[position];
                UtilsLanguage.ChangeLanguageCallback callback = new UtilsLanguage.ChangeLanguageCallback() {

                    @Override
                    public void callback(boolean changed) {
                        progress.dismiss();
                        if (changed) {
                            new AlertDialog.Builder(getActivity()).setTitle(
                                    R.string.language_select_app_exit_title).setMessage(
                                    null).setPositiveButton(R.string.general_ok,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            switchToHome();
                                            // Load Axa App List
                                            WebServices.getAxaApps((MainActivity) getActivity());
                                            TermsConditionsManager.getTermsAndConditionsInstance().loadTermsAndPrivacy();
                                        }
                                    }).show();
                        }
                    }
                };

                UtilsLanguage.setUserLanguage(langCode, getActivity(), callback);
                // updateLocale runs as soon as setUserLanguage returns, without waiting for the
                // change callback.
                DilManager.getDilManager(getActivity()).updateLocale();
            }

            @Override
            public void onDismissDialog() {

            }
        });

        FragmentManager fm = getActivity().getSupportFragmentManager();
        dialog.show(fm, "fragment_languagedialog");
    }

    /**
     * Opens the tutorial as a dialog fragment over this screen.
     */
    private void openTutorialsDialog() {


        TutorialDialogFragment dialog = new TutorialDialogFragment();
        FragmentManager fm = getActivity().getSupportFragmentManager();
        dialog.show(fm, "fragment_tutorialdialog");
    }


    /**
     * The country list is not cancelable, so the user has to pick an entry. Picking one updates
     * the label right away, opens an alert whose OK button goes home, and then calls setCountry
     * with the code at the same position.
     */
    private void openCountryDialog() {
        final SelectionDialogFragment dialog = new SelectionDialogFragment();
        dialog.setItemPositions(countries);
        dialog.setCancelable(false);
        dialog.setSelected(UtilsLanguage.getCurrentCountryIndex());

        dialog.setListener(new SelectionDialogFragment.SelectionDialogListener() {

            @Override
            public void onSelectionDialogResult(int position, boolean res) {
                dialog.dismiss();

                // Show selected country
                txtCountry.setText(countries.get(position));

                new AlertDialog.Builder(getActivity()).setTitle(
                        R.string.country_select_app_exit_title).setMessage(
                        null).setPositiveButton(R.string.general_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switchToHome();
                            }
                        }).show();

                // Change country
                String counCode = UtilsLanguage.getCountriesCodes()[position];
                setCountry(counCode);
            }

            @Override
            public void onDismissDialog() {

            }
        });

        FragmentManager fm = getActivity().getSupportFragmentManager();
        dialog.show(fm, "fragment_countrydialog");
    }

    private void setCountry(String counCode) {
        UtilsLanguage.setCountry(counCode);
    }

    /**
     * Only one unit option exists, so a pick always reports position 0, which is kilometers.
     */
    private void openUnitsDialog() {
        final List<Integer> units = new ArrayList<Integer>();
        units.add(R.string.settings_kilometers);

        final SelectionDialogFragment dialog = new SelectionDialogFragment();
        dialog.setItemPositions(units);
        dialog.setSelected(0);

        dialog.setListener(new SelectionDialogFragment.SelectionDialogListener() {

            @Override
            public void onSelectionDialogResult(int position, boolean res) {
                // Show selected units
                txtUnits.setText(units.get(position));

                dialog.dismiss();

            }

            @Override
            public void onDismissDialog() {

            }
        });

        FragmentManager fm = getActivity().getSupportFragmentManager();
        dialog.show(fm, "fragment_languagedialog");
    }


    /**
     * Works in two modes. With no dialog open, it resolves each option name to a string resource
     * id, preselects the options whose id appears in the returned settings, and shows a new
     * multi-select dialog. With a dialog already open, for example after a set response, it reuses
     * that dialog's items and only recomputes and refreshes the selected positions. Any exception,
     * including a null itemsArray for an unmatched type, is caught and only printed.
     */
    private void openCommunityDialog(String[] itemsArray, final SettingsCommunity settings, String title) {
        try {
            List<Integer> selectedPositions = new ArrayList<>();
            if(dialog==null) {
                List<Integer> itemPositions = new ArrayList<>();

                items = new ArrayList<>();
                SettingsItem item;
                for (int i = 0; i < itemsArray.length; i++) {
                    // getIdentifier looks up the string resource by name in the app's package and
                    // returns 0 when no resource has that name. The SettingsItem built from it
                    // supplies both the row label and the id used for matching.
                    item = new SettingsItem(getActivity().getResources().getIdentifier(itemsArray[i], "string", Application.getContext().getPackageName()));
                    itemPositions.add(item.getLabel());
                    if (isItemEnabled(settings, item)) {
                        selectedPositions.add(i);
                    }
                    items.add(item);
                }
                dialog = new SelectionDialogFragment(true);
                dialog.setTitle(title);
                dialog.setItemPositions(itemPositions);
                dialog.setItems(items);
                dialog.setCancelable(true);
                dialog.setSelected(selectedPositions);

                dialog.setListener(new SelectionDialogFragment.SelectionDialogListener() {
                    @Override
                    public void onSelectionDialogResult(int position, boolean val) {
                        // Each toggle is sent to the server at once as 0 when val is true and 1
                        // when it is false. The reply arrives as a set response, which refreshes
                        // this same dialog because the field is still non-null.
                        WebServices.setCommunitySettings(settings.getType(), items.get(position).getId(), val?0:1, SettingsFragment.this);
                    }

                    @Override
                    public void onDismissDialog() {
                        // Clearing the field here lets the next community get response create a
                        // new dialog.
                        dialog = null;
                    }
                });

                FragmentManager fm = getActivity().getSupportFragmentManager();
                dialog.show(fm, "fragment_countrydialog");
            } else {
                // Taking the items from the open dialog keeps row positions aligned with what the
                // user sees.
                items = (ArrayList)dialog.getItems();

                for(int i=0;i<items.size();i++) {
                    if (isItemEnabled(settings, items.get(i))) {
                        selectedPositions.add(i);
                    }
                }
                dialog.setSelected(selectedPositions);
                dialog.updateResults();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onWebServiceResponse(WebServices.RequestType requestType, WebServices.ServiceError error, byte[] result, JSONObject json) {
       WebServicesUtil.hideConnectingDialog();
        if (error != WebServices.ServiceError.ServiceErrorNone) {
            WebServicesUtil.showAlertWithDefaultErrorMessage(getActivity(), error);
            return;
        }

        if(requestType == WebServices.RequestType.RequestTypeGetCommunitySettings || requestType == WebServices.RequestType.RequestTypeSetCommunitySettings) {
            SettingsCommunity settings = UtilsJSON.getCommunitySettings(json);
            String[] itemsArray = null;
            String title = null;
            // A type other than 0, 1, 2 or 4 leaves itemsArray and title null.
            switch (settings.getType()) {
                case 0:
                    itemsArray = getActivity().getResources().getStringArray(R.array.settings_community_confidentiality_options);
                    title = getActivity().getResources().getString(R.string.settings_community_confidentiality_description);
                    break;
                case 1:
                    itemsArray = getActivity().getResources().getStringArray(R.array.settings_community_type_sharing_options);
                    title = getActivity().getResources().getString(R.string.settings_community_menu_type_sharings);
                    break;
                case 2:
                    itemsArray = getActivity().getResources().getStringArray(R.array.settings_community_notification_options);
                    title = getActivity().getResources().getString(R.string.settings_community_menu_notifications);
                    break;
                case 4:
                    itemsArray = getActivity().getResources().getStringArray(R.array.settings_community_hidden_user_options);
                    title = getActivity().getResources().getString(R.string.settings_community_menu_hidden_user);
                    break;
            }

            openCommunityDialog(itemsArray, settings, title);
        } else if(requestType == WebServices.RequestType.RequestTypeDeleteUserAccount){
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.confirmation_delete_user), Toast.LENGTH_LONG).show();
            LoginManager.logOut();
            switchToHome();
        }
    }

    /**
     * Scans the returned values linearly for an entry whose id equals the item's id, compared with
     * ==, and stops at the first match. For example, values with ids 3 and 7 and an item with id 7
     * give true, while an empty values list gives false.
     */
    private boolean isItemEnabled(SettingsCommunity settings, SettingsItem item) {
        boolean isSelected = false;
        for(int i=0;i<settings.getValues().size();i++){
            if(item.getId() == settings.getValues().get(i).getId()) {
                isSelected = true;
                break;
            }
        }
        return isSelected;
    }
}
