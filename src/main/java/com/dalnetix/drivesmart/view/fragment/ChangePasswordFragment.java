/*
 * Lets the signed-in user change their password. onCreateView binds the three password fields and
 * loads the stored user profile, and onActivityCreated turns off the sliding menu and adds a save
 * button. Pressing save checks the input locally. Only when every check passes does it send the
 * old password, the new password and the profile's email to the change-password web service, with
 * this fragment as the callback. The callback closes the connecting dialog and, on success, gives
 * the new password to LoginManager and navigates back.
 */
package com.dalnetix.drivesmart.view.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.dalnetix.drivesmart.de.R;
import com.dalnetix.drivesmart.login.LoginManager;
import com.dalnetix.drivesmart.model.UserProfile;
import com.dalnetix.drivesmart.persistence.Persistence;
import com.dalnetix.drivesmart.slidemenu.SlideMenuFragment;
import com.dalnetix.drivesmart.util.AdTracker;
import com.dalnetix.drivesmart.util.UtilsLogin;
import com.dalnetix.drivesmart.util.UtilsView;
import com.dalnetix.drivesmart.webservices.WebServiceRequest;
import com.dalnetix.drivesmart.webservices.WebServices;
import com.dalnetix.drivesmart.webservices.WebServicesUtil;

import org.json.JSONObject;

public class ChangePasswordFragment extends SlideMenuFragment implements
		WebServiceRequest.WebServicesCallback {

	private static final String TAG = "ChangePasswordFragment";

	private EditText txtOldPassword;
	private EditText txtNewPassword;
	private EditText txtConfirmPassword;

	private UserProfile user;
	/**
	 * Holds the new password from the moment the request is sent until its response arrives,
	 * because the callback gets no form values and must hand this one to LoginManager.
	 */
	private String newPassword;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		AdTracker.trackEvent("password_reset", "resetting password");
		getActivity().setTitle(R.string.my_account_profile_password);

		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_change_password,
				null);

		// Initialize UI
		txtOldPassword = (EditText) rootView.findViewById(R.id.txtOldPassword);
		txtNewPassword = (EditText) rootView.findViewById(R.id.txtNewPassword);
		txtConfirmPassword = (EditText) rootView
				.findViewById(R.id.txtConfirmPassword);

		// Remove hint when we receive focus
		UtilsView.removeHintOnFocus(txtOldPassword);
		UtilsView.removeHintOnFocus(txtNewPassword);
		UtilsView.removeHintOnFocus(txtConfirmPassword);

		// Get user
		user = Persistence.getUserProfile();

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Disable sliding menu
		disableSlidingMenu();

		// Put right button (save)
		enableRightButton(R.string.general_save_button, 1);
	}

	@Override
	protected void onRightButtonClicked() {
		// Check and compare old and new passwords
		int errorMsg = -1;

		String oldPassword = txtOldPassword.getText().toString();
		String newPassword = txtNewPassword.getText().toString();
		String confirmPassword = txtConfirmPassword.getText().toString();

		// The strength check runs on every press, even with empty fields. 0 means acceptable, and
		// any other result is used directly as the message resource id, but only when the two
		// checks before it pass.
		int passwordError = UtilsLogin.isCorrectPassword(newPassword, false);
		
		// Only the first failing check is reported. For example, a weak new password typed
		// differently in the confirm field reports the mismatch, not the strength problem.
		if (oldPassword.isEmpty() || newPassword.isEmpty()
				|| confirmPassword.isEmpty()) {
			errorMsg = R.string.change_password_error_all_fields_required;

		} else if (!newPassword.equals(confirmPassword)) {
			errorMsg = R.string.change_password_error_passwords_dont_match;
		} else if (passwordError != 0) {
			errorMsg = passwordError;
		}

		if (errorMsg == -1) {

			// Copies the local value into the field the callback reads, since the local variable
			// of the same name hides it in this method.
			this.newPassword = newPassword;
			// Proceed with change password
			WebServicesUtil.showConnectingDialog(getActivity(),
					R.string.message_connecting_connecting);
			WebServices.changePassword(oldPassword, newPassword,
					user.getEmail(), this);

		} else {
			(new AlertDialog.Builder(getActivity()))
					.setTitle(R.string.general_error).setMessage(errorMsg)
					.setPositiveButton(R.string.general_ok, null).show();
		}
	}

	@Override
	public void onWebServiceResponse(WebServices.RequestType requestType,
			WebServices.ServiceError error, byte[] body, JSONObject json) {
		WebServicesUtil.hideConnectingDialog();
		// On failure the form keeps what was typed, so the user can correct it and press save
		// again.
		if (error == WebServices.ServiceError.ServiceErrorNone) {
			AdTracker.trackEvent("password_reseted", "password reseted");
			Toast.makeText(getActivity(), R.string.change_password_succesfull_message, Toast.LENGTH_SHORT).show();
			LoginManager.passwordChanged(newPassword);
			navigateBack();
		} else {
			WebServicesUtil
					.showAlertWithDefaultErrorMessage(getActivity(), error);
		}
	}

}
