/*
 * Runs the sign-in screen, where the user logs in by email and password or through a social
 * network, and handles every server response in onWebServiceResponse. A social login first gets an
 * access token through the SocialNetwork callbacks, then sends the network name as user name and
 * the token as password through the same login request the email path uses. A successful login by
 * a user other than the one already stored clears local data and starts a chain of requests:
 * account, then experience, then trips, then image, each response firing the next. The chain ends
 * in close(), which records the login with LoginManager and finishes. The userName, password,
 * userId and socialLogin fields are set before a request and read by the callbacks that follow it.
 */
package com.dalnetix.drivesmart.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnetix.drivesmart.Constants;
import com.dalnetix.drivesmart.de.R;
import com.dalnetix.drivesmart.freemium.FreemiumManager;
import com.dalnetix.drivesmart.model.NewAccount;
import com.dalnetix.drivesmart.model.Trip;
import com.dalnetix.drivesmart.model.UserBadge;
import com.dalnetix.drivesmart.model.UserPoints;
import com.dalnetix.drivesmart.model.UserProfile;
import com.dalnetix.drivesmart.persistence.FileUtil;
import com.dalnetix.drivesmart.persistence.Persistence;
import com.dalnetix.drivesmart.security.Debugger;
import com.dalnetix.drivesmart.social.SocialNetwork;
import com.dalnetix.drivesmart.social.SocialNetworks;
import com.dalnetix.drivesmart.social.SocialNetworks.Network;
import com.dalnetix.drivesmart.tagcommander.TagCommanderCTagManager;
import com.dalnetix.drivesmart.termsConditions.TermsConditionsManager;
import com.dalnetix.drivesmart.util.AdTracker;
import com.dalnetix.drivesmart.util.UtilsJSON;
import com.dalnetix.drivesmart.util.UtilsLanguage;
import com.dalnetix.drivesmart.util.UtilsView;
import com.dalnetix.drivesmart.webservices.WebServiceRequest;
import com.dalnetix.drivesmart.webservices.WebServices;
import com.dalnetix.drivesmart.webservices.WebServices.RequestType;
import com.dalnetix.drivesmart.webservices.WebServices.ServiceError;
import com.dalnetix.drivesmart.webservices.WebServicesUtil;

import java.util.List;

import org.json.JSONObject;

public class LoginActivity extends FragmentActivity implements Constants, View.OnClickListener, WebServiceRequest.WebServicesCallback, SocialNetwork.AccessTokenCallback {

	private final static String TAG = "LoginActivity";

	private TextView txtForgotPassword;
	private EditText txtEmail;
	private EditText txtPassword;
	private CheckBox checkTerms, checkNewsletter;

	/**
	 * Hold either the typed email and password or the network name and token. They are reused
	 * later by close(), the activation-email resend and the new-account request, so each login
	 * path must set them before it sends its request.
	 */
	private String userId, userName, password;

	/**
	 * Set to true only once a token arrives. It decides whether an authentication failure offers
	 * account creation instead of showing an error.
	 */
	private boolean socialLogin;
	/**
	 * Passed as it stands to LoginManager.userLogged by close().
	 */
	private boolean remember;
	/**
	 * Stored as loginAutoLogin, which LoginManager reads at class load to decide whether the user
	 * starts out logged in.
	 */
	private boolean autoLogin = true;

	/**
	 * The terms dialog and its OK button are built once and reused, so repeated social
	 * authentication failures do not stack click listeners.
	 */
	private AlertDialog alertAcceptTerms;
	private Button acceptTermsOK;
	
	/**
	 * Kept so that onActivityResult can forward results to the social flow in progress.
	 */
	private SocialNetwork social;

	/**
	 * Profile from the account response, kept so the experience response can add points to it and
	 * save it again.
	 */
	private UserProfile user;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AdTracker.trackEvent("login", "Login screen");
        AdTracker.onActivityCreated(this);

		this.getWindow().setBackgroundDrawable(null);
		// Must run before setContentView below, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.fragment_login);

		// Extras are optional. Without them no activation popup is shown.
		boolean needPopUp = false;
		Bundle b = getIntent().getExtras();
		String nameNewAccount = "", emailNewAccount = "";

		if (b != null) {
			needPopUp = b.getBoolean("need_activation_popup", false);
			nameNewAccount = b.getString("created_user_name");
			emailNewAccount = b.getString("created_email");
		}

		((TextView)findViewById(R.id.actionBarTitle)).setText(R.string.login_sign_in);

		txtEmail = (EditText)findViewById(R.id.txtEmail);
		txtPassword = (EditText)findViewById(R.id.txtPassword);

		// Text colours are forced to black only on API levels below 11.
		if (Build.VERSION.SDK_INT < 11) {
			txtEmail.setTextColor(getResources().getColor(R.color.text_black));
			txtPassword.setTextColor(getResources().getColor(R.color.text_black));
		}

		txtForgotPassword = (TextView)findViewById(R.id.txtForgotPassword);

		findViewById(R.id.btnFacebook).setOnClickListener(this);
		findViewById(R.id.btnTwitter).setOnClickListener(this);
		findViewById(R.id.btnGoogle).setOnClickListener(this);
		findViewById(R.id.btnDirect).setOnClickListener(this);
		findViewById(R.id.btnCreateAccount).setOnClickListener(this);

		UtilsView.underlineTextView(txtForgotPassword);
		txtForgotPassword.setOnClickListener(this);

		if (needPopUp) {
			String message = getResources().getString(R.string.login_activate_account_popup_message, nameNewAccount, emailNewAccount);
			new AlertDialog.Builder(this).setTitle(R.string.login_activate_account_popup_title).setMessage(message).setPositiveButton(R.string.general_ok, null).show();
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
		WebServicesUtil.hideConnectingDialog();
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		AdTracker.trackEvent("login_cancel", "don't want to log in after all");
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();

		TagCommanderCTagManager.sharedTCDemoTagManager().clickEvent("Account::Login::Sign-in_screen", "Cuenta::Login::Pantalla_iniciar_sesion", "signin_screen");

		// A screen that resumes while already logged in closes at once. close() stores credentials
		// only if this screen has obtained a userId.
		if (LoginManager.isUserLogged())
			close();
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Hands results to the network object from the last social login, so that its flow can
		// finish and call onAccessToken or an error callback.
		if (social != null)
			social.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(final View v) {
		final int id = v.getId();

		if (id == R.id.btnFacebook) {
			AdTracker.trackEvent("login_facebook", "log in with facebook account");
			TagCommanderCTagManager.sharedTCDemoTagManager().executeEvent("Navigation", "Account::Login::--Sign-in_Facebook_button", "Cuenta::Login::--Boton_iniciar_sesion_Facebook", "login_facebook");
			loginWithSocial(Network.facebook);
		} else if (id == R.id.btnTwitter) {
			AdTracker.trackEvent("login_twitter", "log in with twitter account");
			TagCommanderCTagManager.sharedTCDemoTagManager().executeEvent("Navigation", "Account::Login::--Sign-in_Twitter_button", "Cuenta::Login::--Boton_iniciar_sesion_Twitter", "login_twitter");
			loginWithSocial(Network.twitter);
		} else if (id == R.id.btnGoogle) {
			AdTracker.trackEvent("login_google", "log in with Google+ account");
			loginWithSocial(Network.google);
		} else if (id == R.id.btnDirect) {
			AdTracker.trackEvent("login_email", "log in with email account");
			TagCommanderCTagManager.sharedTCDemoTagManager().executeEvent("Navigation", "Account::Login::--Sign-in_Email_button", "Cuenta::Login::--Boton_iniciar_sesion_Email", "login_email");
			loginDirect();
		} else if (id == R.id.txtForgotPassword) {
			AdTracker.trackEvent("login_forgot_pwd", "forgot password");
			forgotPassword();
		} else if (id == R.id.btnCreateAccount) {
			AdTracker.trackEvent("create_account", "create account with user and password");
			// Opens account creation, then leaves this screen through onBackPressed, which also
			// logs the login_cancel event.
			Intent i = new Intent(LoginActivity.this, CreateAccountActivity.class);
			startActivity(i);
			onBackPressed();
		} else if (id == R.id.txtTerms) {
			final Intent i = new Intent(LoginActivity.this, LegalsActivity.class);
			i.putExtra("titleId", R.string.settings_terms);
			i.putExtra("folderName", "termsandconditions");
			i.putExtra("name", "TermsAndConditions");
			startActivity(i);
		}
	}

	private void loginWithSocial(final Network network) {
		// The connecting dialog stays up through the token fetch. It is hidden by the token error
		// or cancel callbacks, or later in response handling.
		WebServicesUtil.showConnectingDialog(LoginActivity.this, SocialNetworks.getSocialNetwork(network, LoginActivity.this).getConnectingMessage());

		// Cleared so that a failed attempt cannot make close() store a stale id.
		userId = null;

		social = SocialNetworks.getSocialNetwork(network, LoginActivity.this);
		social.getAccessToken(this);
	}

	private void loginDirect() {
		userId = null;

		socialLogin = false;
		userName = txtEmail.getText().toString();
		password = txtPassword.getText().toString();

		// -1 means no validation error. The checks run in order and the first failure picks the
		// message. Example: an email of "a@b" with an empty password reports the missing password,
		// not the bad email.
		int message = -1;

		if (userName.isEmpty())
			message = R.string.create_account_required_email;
		else if (password.isEmpty())
			message = R.string.create_account_required_password;
		else if (!WebServicesUtil.validateEmail(userName))
			message = R.string.create_account_invalid_email;

		if (message == -1) { // ok
			WebServicesUtil.showConnectingDialog(LoginActivity.this, R.string.message_connecting_server);
			WebServices.login(userName, password, LoginActivity.this, 0);
		} else {
			new AlertDialog.Builder(LoginActivity.this).setTitle(R.string.general_error).setMessage(message).setPositiveButton(R.string.general_ok, null).show();
		}
	}

	private void forgotPassword() {
		final EditText input = new EditText(this);
		input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

		final AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this).setTitle(R.string.login_forgot_password_email)
				.setView(input).setNegativeButton(R.string.general_cancel_button, null).setPositiveButton(R.string.general_send_button, null);

		final AlertDialog alert = builder.create();
		alert.setCanceledOnTouchOutside(false);
		alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		alert.show();

		TagCommanderCTagManager.sharedTCDemoTagManager().clickEvent("Account::Login::Forgot_password_pop-up", "Cuenta::Login::Pop-up_contraseña_olvidada", "forgot_password_popup");

		// getButton works only after show(). Setting the listener here instead of in the builder
		// keeps the dialog open on an invalid address, so the user can correct it.
		final Button positiveButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);
		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				final String value = input.getText().toString();

				if (WebServicesUtil.validateEmail(value)) {
					WebServicesUtil.showConnectingDialog(LoginActivity.this, R.string.message_connecting_server);
					// The reply comes back as RequestTypeForgotPassword, which hides the dialog
					// and shows the confirmation.
					WebServices.forgotPassword(value, LoginActivity.this);

					alert.dismiss();

					TagCommanderCTagManager.sharedTCDemoTagManager().executeEvent("Navigation", "Account::Login::Forgot_password_pop-up--Send_button", "Cuenta::Login::Pop-up_contraseña_olvidada--Boton_enviar", "forgot_password_send_button");
				} else {
					final Toast t = Toast.makeText(LoginActivity.this, R.string.login_invalid_email, Toast.LENGTH_SHORT);
					t.show();
				}
			}
		});

		// Fires when the dialog is cancelled, for example with the back key. Touches outside it
		// are disabled above.
		alert.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(final DialogInterface dialog) {
				TagCommanderCTagManager.sharedTCDemoTagManager().executeEvent("Navigation", "Account::Login::Forgot_password_pop-up--Cancel_button", "Cuenta::Login::Pop-up_contraseña_olvidada--Boton_cancelar", "forgot_password_cancel_button");
			}
		});
	}

	@Override
	public void onAccessToken(final Network social, final String token) {
		Debugger.debug(TAG, "token !! --> received");

		socialLogin = true;

		userName = social.toString();
		password = token;

		WebServicesUtil.showConnectingDialog(LoginActivity.this, SocialNetworks.getSocialNetwork(social, LoginActivity.this).getConnectingMessage());
		WebServices.login(userName, password, LoginActivity.this, 0);
	}

	@Override
	public void onAccessTokenError(final Exception e) {
		WebServicesUtil.hideConnectingDialog();
		
		new AlertDialog.Builder(LoginActivity.this).setTitle(R.string.general_error).setMessage(R.string.login_error_social_net).setPositiveButton(R.string.general_ok, null).show();
	}

	@Override
	public void onAccessTokenCancelled() {
		Debugger.debug(TAG, "cancelled !!");

		WebServicesUtil.hideConnectingDialog();
	}

	@Override
	public void onWebServiceResponse(final WebServices.RequestType type, final ServiceError error, final byte[] data, final JSONObject json) {
		boolean newUser = false;

		if (error == ServiceError.ServiceErrorNone) {
			if ((type == RequestType.RequestTypeLogin) || (type == RequestType.RequestTypeNewAccount)) {
				userId = UtilsJSON.getUserIdFromJSON(json);

				Debugger.debug("loginTest", "type --> " + type + " ; userId --> " + userId);

				// A user counts as new when no user id is stored or the stored one differs.
				// Example: stored "42" and received "57" resets data and downloads; a stored "42"
				// that matches closes at once and keeps local data.
				final String lastUserId = LoginManager.getUserId();

				if ((lastUserId == null) || (!lastUserId.equals(userId)))
					newUser = true;

				// Both login and new-account replies update freemium status before branching.
				FreemiumManager.getInstance().setStatus(UtilsJSON.getStatusFromJSON(json));

				if (newUser) { // new user, need to download user profile, points, badges, trips, ...
					Debugger.debug("loginTest", "is New User!");
					// Reset before downloading so that the previous user's data cannot remain
					// beside the new user's.
					Persistence.resetAllUserData();

					WebServices.getUserAccount(this);
				} else
					close();
			} else if (type == RequestType.RequestTypeGetUserAccount) {
				user = UtilsJSON.getUserProfileFromJSON(json);
				Persistence.saveUserProfile(user);

				// In multi-country mode the language is joined with the country code, so "es" and
				// "MX" give "es_MX".
				if (UtilsLanguage.isMultiCountry()) {
					UtilsLanguage.setUserLanguage(user.getLanguage() + "_" + UtilsLanguage.getCurrentCountryCode());
				} else {
					UtilsLanguage.setUserLanguage(user.getLanguage());
				}

				WebServices.getUserExperience(this);
			} else if (type == RequestType.RequestTypeGetUserExperience) {
				final UserPoints points = UtilsJSON.getUserPointsFromJSON(json);
				user.setUserPoints(points);
				Persistence.saveUserProfile(user);

				final List<UserBadge> badges = UtilsJSON.getUserBadgesFromJSON(json);
				Persistence.saveUserBadges(badges);

				WebServices.getUserTrips(this);
			} else if (type == RequestType.RequestTypeGetUserTrips) {
				final List<Trip> trips = UtilsJSON.getTripsFromJSON(json);
				Persistence.saveTrips(trips);

				WebServices.downloadImage(this);
			} else if (type == RequestType.RequestTypeDownloadImage) {
			    // The downloaded bytes become the user image, and the chain ends in close().
			    FileUtil.saveUserImage(data);

				close();
			} else if (type == RequestType.RequestTypeForgotPassword) {
				WebServicesUtil.hideConnectingDialog();
				new AlertDialog.Builder(LoginActivity.this).setTitle(R.string.login_forgot_password_request_sent).setMessage(R.string.login_forgot_password_will_receive_mail).setPositiveButton(R.string.general_ok, null).show();
			} else if (type == RequestType.RequestTypeResendActivationEmail) {
				// The toast shows only when the result is 1. The connecting dialog is hidden
				// either way.
				if (UtilsJSON.getResult(json) == 1)
					Toast.makeText(this, getResources().getString(R.string.login_email_resent), Toast.LENGTH_SHORT).show();

                WebServicesUtil.hideConnectingDialog();
			}
		} else if ((type == RequestType.RequestTypeDownloadImage) && (error == ServiceError.ServiceErrorNoImageToDownload)) {
			close();
		} else if ((type == RequestType.RequestTypeLogin) && (error == ServiceError.ServiceErrorAuthentication) && (socialLogin)) {
			WebServicesUtil.hideConnectingDialog();

			showAcceptTermsPopup();
		} else if (error == ServiceError.ServiceErrorAccountNoActivated) {
			WebServicesUtil.hideConnectingDialog();
			showSendEmailActivationPopUp();
		} else if (error == ServiceError.ServiceErrorAccountAlreadyActivate) {
			WebServicesUtil.hideConnectingDialog();
			Toast.makeText(this, getResources().getString(R.string.activate_account_account_activated), Toast.LENGTH_LONG).show();
		} else {
			WebServicesUtil.hideConnectingDialog();
			WebServicesUtil.showAlertWithDefaultErrorMessage(this, error);

            // A failed new-account request leaves login state alone. Any other failure, including
            // each step of the download chain, calls LoginManager.logOut.
            if (type != RequestType.RequestTypeNewAccount) {
                LoginManager.logOut(); // in special this is for the requestTypeLogin
            }
		}
	}

	/**
	 * Offers to resend the activation mail to the userName of the failed login. The reply is
	 * handled as RequestTypeResendActivationEmail.
	 */
	private void showSendEmailActivationPopUp () {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(R.string.activate_account_title_popup)
				.setMessage(R.string.activate_account_message_popup)
				.setNegativeButton(R.string.general_ok, null)
				.setPositiveButton(R.string.general_resend_button, null);

		final AlertDialog alert = builder.create();
		alert.setCanceledOnTouchOutside(false);
		alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		alert.show();

		final Button positiveButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);
		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {

				WebServicesUtil.showConnectingDialog(LoginActivity.this, R.string.message_connecting_server);
				WebServices.resendActivationLink(userName, LoginActivity.this);

				alert.dismiss();

			}
		});

		alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(final DialogInterface dialog) {
				TagCommanderCTagManager.sharedTCDemoTagManager().executeEvent("Navigation", "Account::Login::Forgot_password_pop-up--Cancel_button", "Cuenta::Login::Pop-up_contraseña_olvidada--Boton_cancelar", "forgot_password_cancel_button");
			}
		});
	}

	private void showAcceptTermsPopup () {
		// Built only on the first call. The terms box starts checked if the terms were accepted
		// before.
		if (alertAcceptTerms == null) {
			final View acceptTerms = LayoutInflater.from(this).inflate(R.layout.alert_accept_terms, null);

			final TextView txtTerms = (TextView)acceptTerms.findViewById(R.id.txtTerms);

			checkTerms = (CheckBox)acceptTerms.findViewById(R.id.checkTerms);
			if (TermsConditionsManager.getTermsAndConditionsInstance().areTermsAccepted()) {
				checkTerms.setChecked(true);
			}
            checkNewsletter = (CheckBox)acceptTerms.findViewById(R.id.checkNewsletter);

			UtilsView.underlineContainedStringInTextView(txtTerms, getResources().getString(R.string.create_account_terms_and_conditions_read_underline), true, null);
			txtTerms.setOnClickListener(this);

			final AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this).setTitle(R.string.create_account_accept_terms).setView(acceptTerms)
					.setNegativeButton(R.string.general_cancel_button, null).setPositiveButton(R.string.general_ok, null);

			alertAcceptTerms = builder.create();
			alertAcceptTerms.setCanceledOnTouchOutside(false);
		}

		alertAcceptTerms.show();

		// twitter login --> don't display "newsletters" option
		if (!(Network.twitter.toString()).equals(userName) && getResources().getBoolean(R.bool.add_optin)) {
			checkNewsletter.setChecked(true);
			checkNewsletter.setVisibility(View.VISIBLE);
		} else {
			checkNewsletter.setChecked(false);
			checkNewsletter.setVisibility(View.GONE);
		}

		// The OK listener is attached once, after the first show(). It reads userName and password
		// at click time, so a reused dialog sends the latest token.
		if (acceptTermsOK == null) {
			acceptTermsOK = alertAcceptTerms.getButton(AlertDialog.BUTTON_POSITIVE);
			acceptTermsOK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					// Without the terms box checked, the dialog stays open and a toast asks for
					// acceptance.
					if (checkTerms.isChecked()) {
						final NewAccount account = new NewAccount();
						account.setSocialId(userName);
						account.setSocialToken(password);
						account.setLanguage(UtilsLanguage.getCurrentLanguageCode());
                        account.setNewsletter(checkNewsletter.isChecked());

						WebServicesUtil.showConnectingDialog(LoginActivity.this, R.string.message_connecting_server);
						// The reply arrives as RequestTypeNewAccount and takes the same branch as
						// a login, so a created account moves into the download chain.
						WebServices.createNewAccount(account, LoginActivity.this);
						alertAcceptTerms.dismiss();
					} else {
						Toast.makeText(LoginActivity.this, R.string.create_account_accept_terms, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	/**
	 * Stores credentials only when this session obtained a userId. The screen finishes either way.
	 */
	private void close() {
		Debugger.debug("loginTest", "-- CLOSE --");

		if (userId != null)
			LoginManager.userLogged(userId, userName, password, remember, autoLogin);

		finish();
	}

}
