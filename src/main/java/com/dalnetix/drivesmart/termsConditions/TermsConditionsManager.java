/*
 * Keeps the bundled terms and data-privacy documents available as local files and tracks whether
 * the user has accepted them. loadTermsAndPrivacy copies any asset file missing from each local
 * folder, then requests a fresh copy with this object as callback, whose empty
 * onWebServiceResponse ignores the reply. manageUserTermsAndConditions runs a separate chain on
 * wsCallback: check acceptance, fetch the latest document when it is not accepted, then tell the
 * stored listener that a document awaits validation. The acceptNew methods show that document in
 * an HtmlFragment, and a local acceptance flag lives in the shared preferences.
 */
package com.dalnetix.drivesmart.termsConditions;

import android.content.res.AssetManager;

import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.de.R;
import com.dalnetix.drivesmart.login.LoginManager;
import com.dalnetix.drivesmart.recorder.dilRecorder.DilDrivingService;
import com.dalnetix.drivesmart.security.Debugger;
import com.dalnetix.drivesmart.slidemenu.SlideMenuActivity;
import com.dalnetix.drivesmart.util.UtilsFile;
import com.dalnetix.drivesmart.util.UtilsJSON;
import com.dalnetix.drivesmart.view.fragment.HtmlFragment;
import com.dalnetix.drivesmart.webservices.WebServiceRequest;
import com.dalnetix.drivesmart.webservices.WebServices;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONObject;

public class TermsConditionsManager implements WebServiceRequest.WebServicesCallback {

    public static final String TERMS_FOLDER = "termsandconditions";
    public static final String TERMS_FILENAME = "TermsAndConditions";

    public static final String PRIVACY_FOLDER = "dataprivacy";
    public static final String PRIVACY_FILENAME = "DataPrivacy";

    /**
     * Single shared instance, created lazily by getTermsAndConditionsInstance; every caller shares
     * its listener and asset manager.
     */
    private static TermsConditionsManager instance;
    private final String TAG = TermsConditionsManager.class.getSimpleName();

    private TermsConditionsCallback listener;

    private TermsConditionsManager () {
        // Takes the asset manager from the application context, so the instance holds no activity.
        assets = Application.getContext().getAssets();
    }

    public static TermsConditionsManager getTermsAndConditionsInstance() {
        if (instance == null)
            instance = new TermsConditionsManager();
        return instance;
    }

    private final AssetManager assets;
    
    /**
     * Preference key for the local acceptance flag; only acceptTerms writes it, and only as true,
     * so nothing here clears it.
     */
    private static final String ARE_TERMS_ACCEPTED = "AreTermsAccepted";

    public void acceptTerms() {
        // commit writes synchronously, so areTermsAccepted sees true as soon as this returns.
        Application.getSharedPreferences().edit().putBoolean(ARE_TERMS_ACCEPTED, true).commit();
    }

    public boolean areTermsAccepted() {
        // Reads false until acceptTerms has run.
        return Application.getSharedPreferences().getBoolean(ARE_TERMS_ACCEPTED, false);
    }

    public void loadTermsAndPrivacy() {
        // Terms first, then privacy; each call seeds its own folder from the assets before
        // starting its request.
        getTermsAndConditions();

        getPrivacy();
    }

    public void getTermsAndConditions() {
        Debugger.debug(TAG, "** UPDATE TERMS AND CONDITIONS **");
        // Files already present locally are left as they are; only missing ones are copied from
        // the assets.
        setInitialFile(TERMS_FOLDER);
        // The reply goes to this object's empty onWebServiceResponse, so nothing in this class
        // handles it.
        WebServices.getTermsAndConditions(TermsConditionsManager.this);
    }

    public void getPrivacy() {
        Debugger.debug(TAG, "** UPDATE DATA PRIVACY **");
        setInitialFile(PRIVACY_FOLDER);
        WebServices.getPrivacy(TermsConditionsManager.this);
    }

    /**
     * Walks assets.list(folder) and copies each entry into the local folder of the same path when
     * no file exists there yet. An entry that cannot be opened or copied is taken to be a sub
     * folder, and the method recurses with folder/name, so nested asset trees are mirrored. An
     * empty asset folder copies nothing and creates no local folder.
     */
    public void setInitialFile(String folder) {
        try {
            for (String sourceName : assets.list(folder)) {
                // The local folder is looked up and created inside the loop, so it only exists
                // once the asset folder lists at least one entry.
                File folderTC = UtilsFile.getFolder(folder);
                boolean exists = true;
                if (!folderTC.exists()) {
                    exists = folderTC.mkdir();
                }

                if (exists && sourceName != null) {
                    File target = UtilsFile.getFile(folder, sourceName);

                    exists = target.exists();

                    // Existing targets are never overwritten, so a file already stored locally
                    // wins over the bundled one.
                    if (!exists && !target.isDirectory()) {

                        Debugger.debug(TAG, sourceName + ": Importing initial file...");

                        // An asset that cannot be copied is treated as a sub folder
                        boolean isDirectory = false;
                        try {
                            InputStream source = assets.open(folder + "/" + sourceName);
                            OutputStream destination = new FileOutputStream(target);

                            try {
                                UtilsFile.copyFile(source, destination);
                                Debugger.debug(TAG, sourceName + ": Initial file copied from assets");
                            } catch (Exception e) {
                                Debugger.error(TAG, sourceName + ": Error copying initial file", e);
                                // Removes the partly written target so a later run copies it again
                                // instead of skipping it as existing.
                                target.delete();
                                isDirectory = true;
                            }
                        } catch (Exception e) {
                            isDirectory = true;
                        }

                        if (isDirectory) {
                            Debugger.debug(TAG, sourceName + ": Is a directory");
                            // Example: if an entry de in termsandconditions fails to open, the
                            // walk continues in termsandconditions/de and copies that folder's
                            // entries.
                            setInitialFile(folder + "/" + sourceName);
                        }

                    } else {
                        Debugger.debug(TAG, sourceName + ": File already exists");
                    }

                }
            }
        } catch (FileNotFoundException fnFe) {
            Debugger.warning(TAG, "Initial folder not found");
        } catch (Exception e) {
            Debugger.error(TAG, "Error importing initial folder", e);
        }
    }

    /**
     * Does nothing unless a user is logged in. Otherwise it replaces the stored listener and
     * starts both acceptance checks; their replies reach wsCallback in whatever order they arrive.
     */
    public void manageUserTermsAndConditions(TermsConditionsCallback listener) {
        if (LoginManager.isUserLogged()) {
            Debugger.debug("newTC", "** manageUserTermsAndConditions **");
            this.listener = listener;
            WebServices.hasUserAcceptedLastTerms(wsCallback);
            WebServices.hasUserAcceptedLastPrivacy(wsCallback);
        }
    }

    /**
     * Handles the chain started by manageUserTermsAndConditions. A reply with an error is dropped,
     * so the listener is not called. A check whose result is false fetches the latest document on
     * this same callback, and that fetch's reply is what notifies the listener; a true result ends
     * the chain. Each reply type matches at most one branch in each of the two chains.
     */
    WebServiceRequest.WebServicesCallback wsCallback = new WebServiceRequest.WebServicesCallback() {
        @Override
        public void onWebServiceResponse(WebServices.RequestType type, WebServices.ServiceError error,
                                         byte[] response, JSONObject json) {
            if (error == WebServices.ServiceError.ServiceErrorNone) {
                if (type == WebServices.RequestType.RequestTypeHasUserAcceptedTerms) {
                    boolean result = UtilsJSON.getResultData(json);
                    Debugger.debug("newTC", "result --> " + result);
                    if (!result) {
                        Debugger.debug("newTC", "not accepted yet!");
                        WebServices.getTermsAndConditions(TermsConditionsManager.this.wsCallback);
                    } else {
                        Debugger.debug("newTC", "Are accepted");
                    }
                } else if (type == WebServices.RequestType.RequestTypeGetTermsAndConditions) {
                    // Login is checked again on the reply, so a user who logged out after the
                    // check gets no prompt.
                    if (LoginManager.isUserLogged() && listener != null)
                        listener.onTermsAndConditionsPendingToValidate();
                }

                if (type == WebServices.RequestType.RequestTypeHasUserAcceptedPrivacy) {
                    boolean result = UtilsJSON.getResultData(json);
                    Debugger.debug("newPrivacy", "result --> " + result);
                    if (!result) {
                        Debugger.debug("newPrivacy", "not accepted yet!");
                        WebServices.getPrivacy(TermsConditionsManager.this.wsCallback);
                    } else {
                        Debugger.debug("newPrivacy", "Are accepted");
                    }
                } else if (type == WebServices.RequestType.RequestTypeGetPrivacy) {
                    if (LoginManager.isUserLogged() && listener != null)
                        listener.onPrivacyPendingToValidate();
                }
            }
        }
    };

    /**
     * Opens the terms document in an HtmlFragment on the given activity, except while
     * DilDrivingService.isRecording is true or when an HtmlFragment is already the current
     * fragment, which keeps prompts from stacking. Exceptions are printed and swallowed.
     */
    public void acceptNewtermsAndConditions(final SlideMenuActivity activity) {
        try {
            if (activity != null && !DilDrivingService.isRecording
                    && !(activity.getCurrentFragment() instanceof HtmlFragment)) {
                HtmlFragment f = new HtmlFragment();
                f.setUrlParams(R.string.settings_terms, TermsConditionsManager.TERMS_FOLDER,
                        TermsConditionsManager.TERMS_FILENAME, false, false);
                activity.switchFragment(f);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Same as acceptNewtermsAndConditions for the privacy document, except it does not skip when
     * an HtmlFragment is already showing and passes true as the last flag.
     */
    public void acceptNewPrivacy(final SlideMenuActivity activity) {
        try {
            if (activity != null && !DilDrivingService.isRecording) {
                HtmlFragment f = new HtmlFragment();
                f.setUrlParams(R.string.settings_privacy, TermsConditionsManager.PRIVACY_FOLDER,
                        TermsConditionsManager.PRIVACY_FILENAME, false, true);
                activity.switchFragment(f);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Receives the replies of requests started with this object as callback and ignores them.
     */
    @Override
    public void onWebServiceResponse(WebServices.RequestType type, WebServices.ServiceError error,
                                     byte[] response, JSONObject json) {
    }


    /**
     * Implemented by the screen that prompts the user; wsCallback calls it once a newer document
     * has been fetched and still needs accepting.
     */
    public interface TermsConditionsCallback {
        public void onTermsAndConditionsPendingToValidate();
        public void onPrivacyPendingToValidate();
    }



    /**
     * Replaces the listener without starting any check; manageUserTermsAndConditions also sets it.
     */
    public void setListener(TermsConditionsCallback listener) {
        this.listener = listener;
    }


}
