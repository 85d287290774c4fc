/*
 * Screen for editing the user's profile: onCreateView fills the fields from the persisted
 * UserProfile, and the user edits text, picks a birthday, a combustion type and a picture. The
 * Save button hides the keyboard and, if the network is up, builds newData from the fields and
 * compares it with the loaded profile. A changed profile is checked for a name and a birthday,
 * then sent with updateAccount. onWebServiceResponse saves it locally and then uploads a pending
 * picture, so the two requests run one after another. A picture comes from a camera or gallery
 * chooser and is decoded on a background task. wsRequest holds whichever request is in flight.
 */
package com.dalnetix.drivesmart.view.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalnetix.drivesmart.Constants;
import com.dalnetix.drivesmart.de.R;
import com.dalnetix.drivesmart.login.LoginManager;
import com.dalnetix.drivesmart.model.UserProfile;
import com.dalnetix.drivesmart.persistence.FileUtil;
import com.dalnetix.drivesmart.persistence.Persistence;
import com.dalnetix.drivesmart.slidemenu.SlideMenuActivity;
import com.dalnetix.drivesmart.slidemenu.SlideMenuFragment;
import com.dalnetix.drivesmart.social.SocialNetworks;
import com.dalnetix.drivesmart.tagcommander.TagCommanderCTagManager;
import com.dalnetix.drivesmart.util.AdTracker;
import com.dalnetix.drivesmart.util.CombustionTypes;
import com.dalnetix.drivesmart.util.UtilsConnection;
import com.dalnetix.drivesmart.util.UtilsView;
import com.dalnetix.drivesmart.webservices.WebServiceRequest;
import com.dalnetix.drivesmart.webservices.WebServices;
import com.dalnetix.drivesmart.webservices.WebServicesUtil;
import com.dalnetix.drivesmart.widget.ProfileIconView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class EditProfileFragment extends SlideMenuFragment implements Constants, View.OnClickListener, WebServiceRequest.WebServicesCallback, BirthdayDatePickerDialogFragment.onDaySelectedListener {
	private final static String TAG = "EditProfileFragment";

	private ProfileIconView profileIcon;
	private View changePassword;
	private ProgressBar imgProgress;

	private TextView txtEmail;
	private EditText txtFirstName;
	private EditText txtLastName;
	private EditText txtPhone;
	private EditText txtAddressNumber;
	private EditText txtAddressStreet;
	private EditText txtAddressCity;
	private EditText txtAddressPostcode;
	private EditText txtVehicleBrand;
	private EditText txtVehicleVersion;
	private TextView txtVehicleCombustion;
	private View headerAccount;
	private View rowEmail;
	private TextView txtBirthday;

	
	/**
	 * Holds a combustion type code, not a list position; CombustionTypes converts between the two
	 * for the dialog.
	 */
	private int selectedCombustionType;
	/**
	 * Set when a new picture has been processed and cleared when its upload starts. A failed
	 * upload sets it again.
	 */
	private boolean imageChanged;

	/**
	 * The request now in flight; cancelled and cleared in onStop.
	 */
	private WebServiceRequest wsRequest;

	/**
	 * Static, so the chosen picture is shared across instances; the old bitmap is recycled
	 * whenever a new one replaces it.
	 */
	private static Bitmap userImageBitmap;
    /**
     * Stays null until the profile has a birthday or the date picker is opened.
     */
    private Calendar birthday_date;

	/**
	 * Edited values from the last save attempt; compared against user, and persisted after a
	 * successful update.
	 */
	private UserProfile newData;
	/**
	 * Snapshot of the profile taken in onCreateView, used as the baseline for change detection.
	 */
	private UserProfile user;
	private BirthdayDatePickerDialogFragment datePickerDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getActivity().setTitle(R.string.my_account_title_bar);
		TagCommanderCTagManager.sharedTCDemoTagManager().clickEvent("My_profile::::Edit_my_profile", "Mi_perfil::::Editar_mi_perfil", "account_edit");
		View view = inflater.inflate(R.layout.fragment_edit_profile, null);

		imgProgress = (ProgressBar) view.findViewById(R.id.imgProgress);
		txtEmail = (TextView) view.findViewById(R.id.txtEmail);
		txtFirstName = (EditText) view.findViewById(R.id.txtFirstName);
		txtLastName = (EditText) view.findViewById(R.id.txtLastName);
		txtPhone = (EditText) view.findViewById(R.id.txtPhone);
		txtAddressNumber = (EditText) view.findViewById(R.id.txtAddressNumber);
		txtAddressStreet = (EditText) view.findViewById(R.id.txtAddressStreet);
		txtAddressCity = (EditText) view.findViewById(R.id.txtAddressCity);
		txtAddressPostcode = (EditText) view.findViewById(R.id.txtAddressPostcode);
		txtVehicleBrand = (EditText) view.findViewById(R.id.txtVehicleBrand);
		txtVehicleVersion = (EditText) view.findViewById(R.id.txtVehicleVersion);
		txtVehicleCombustion = (TextView) view.findViewById(R.id.txtVehicleCombustion);
		
		profileIcon = (ProfileIconView) view.findViewById(R.id.profileIcon);
		changePassword = view.findViewById(R.id.changePassword);
		rowEmail = view.findViewById(R.id.rowEmail);
		headerAccount = view.findViewById(R.id.headerAccount);
		txtBirthday = (TextView) view.findViewById(R.id.txtBirthday);

        view.findViewById(R.id.table_birthday).setOnClickListener(this);
		view.findViewById(R.id.btnChangePicture).setOnClickListener(this);
		view.findViewById(R.id.cellVehicleType).setOnClickListener(this);
		profileIcon.setOnClickListener(this);
		changePassword.setOnClickListener(this);

		UtilsView.removeHintOnFocus(txtFirstName);
		UtilsView.removeHintOnFocus(txtLastName);
		UtilsView.removeHintOnFocus(txtPhone);
		UtilsView.removeHintOnFocus(txtAddressNumber);
		UtilsView.removeHintOnFocus(txtAddressStreet);
		UtilsView.removeHintOnFocus(txtAddressCity);
		UtilsView.removeHintOnFocus(txtAddressPostcode);
		UtilsView.removeHintOnFocus(txtVehicleBrand);
		UtilsView.removeHintOnFocus(txtVehicleVersion);

		// Kept unchanged as the baseline; extractNewData loads a separate copy for the edits.
		user = Persistence.getUserProfile();

        txtEmail.setText(user.getEmail());
        txtFirstName.setText(user.getFirstName());
        txtLastName.setText(user.getLastName());
        // With no stored birthday the label keeps its layout text and birthday_date stays null.
        if ( user.getBirthday() != null ) {
            String txt_date = (String) DateFormat.format(getString(R.string.birthdate_date_format), user.getBirthday());
            txtBirthday.setText(txt_date);
            birthday_date = user.getBirthday();
        }
        txtPhone.setText(user.getPhone());
        txtAddressNumber.setText(user.getAddressNumber());
        txtAddressStreet.setText(user.getAddressStreet());
        txtAddressCity.setText(user.getAddressCity());
        txtAddressPostcode.setText(user.getAddressPostcode());
        txtVehicleBrand.setText(user.getVehicleBrand());
        txtVehicleVersion.setText(user.getVehicleVersion());
        
        selectedCombustionType = user.getVehicleCombustion();		
        // The label is derived from the type code, so it and selectedCombustionType stay in step.
        txtVehicleCombustion.setText(CombustionTypes.getText(selectedCombustionType));
        
        
		Bitmap avatar = FileUtil.getUserImageBitmap();
		// Without a saved image file the icon keeps its default look.
		if (avatar != null) {
			profileIcon.setSourceBitmap(avatar);
		}

		// Social logins hide the password row. When the stored user name equals the Twitter
		// network name, the email row and account header are hidden as well.
		if (LoginManager.isLoggedWithSocial()) {
			changePassword.setVisibility(View.GONE);
			if (SocialNetworks.Network.twitter.toString().equals(LoginManager.getUserName())) {
				rowEmail.setVisibility(View.GONE);
				headerAccount.setVisibility(View.GONE);
			}
		}

		return view;
	}

	@Override
	public void onStop() {
		super.onStop();
		// Cancelling here means no request is left pending once the screen stops; the null marks
		// that none is active.
		if (wsRequest != null) {
			wsRequest.cancelRequest();
			wsRequest = null;
		}
	}

	@Override
	protected boolean needsLogin() {
		return true;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		disableSlidingMenu();
		enableRightButton(R.string.general_save_button, 1);
	}

	@Override
	public boolean onBackPressed() {
		AdTracker.trackEvent("account_edit_cancel", "edit account - cancel");
		return super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.profileIcon || id == R.id.btnChangePicture) {
			AdTracker.trackEvent("account_edit_change_picture", "edit account - change picture");
			TagCommanderCTagManager.sharedTCDemoTagManager().executeEvent("Action", "My_profile::::Edit_my_profile--Change_picture_button", "Mi_perfil::::Editar_mi_perfil--Boton_cambiar_foto", "account_edit_change_picture");
			openSelectImageIntent();
		} else if (id == R.id.changePassword) {
			switchFragment(new ChangePasswordFragment());
		} else if (id == R.id.cellVehicleType) {
			openVehicleTypeDialog();
		} else if ( id == R.id.table_birthday) {
            // With no birthday yet, the picker starts at today, and this also fills birthday_date.
            // If the user then saves without choosing a date, that current-year birthday fails the
            // check in onRightButtonClicked.
            if ( birthday_date == null ) {
                birthday_date = Calendar.getInstance();
            }
            datePickerDialog = new BirthdayDatePickerDialogFragment(birthday_date.get(Calendar.YEAR), birthday_date.get(Calendar.MONTH), birthday_date.get(Calendar.DAY_OF_MONTH), this);
            ((SlideMenuActivity) getActivity()).showDialog(datePickerDialog);
		}
	}

	@Override
	protected void onRightButtonClicked() {
		TagCommanderCTagManager.sharedTCDemoTagManager().executeEvent("Action", "My_profile::::Edit_my_profile--Save_button", "Mi_perfil::::Editar_mi_perfil--Boton_guardar", "account_edit_save");
		// The keyboard is hidden first so it does not stay over the dialogs or the next screen.
		if (getActivity().getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
		}
		if (UtilsConnection.isNetworkAvailable(getActivity())) {
			extractNewData();
			if (dataHasChanged()) {
				AdTracker.trackEvent("account_edit_save", "edit account - save");
                int message = -1;
                // Requires a first name or a full name. The birthday must be set and must not fall
                // in the current year, so a date left at today's year shows the birthday message.
                if (newData == null || ((newData.getFirstName() == null || newData.getFirstName().isEmpty()) && (newData.getFullName() == null || newData.getFullName().isEmpty()))) {
                    message = R.string.create_account_check_name_surname;
                } else if (newData.getBirthday() == null || newData.getBirthday().get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) {
                    message = R.string.create_account_birthday_needed;
                }
                // -1 means no check failed; only then is the account update sent.
                if (message == -1) {
                    uploadNewUserData();
                } else {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.general_error)
                            .setMessage(message)
                            .setPositiveButton(R.string.general_ok, null)
                            .show();
                }
			} else if (imageChanged) {
				uploadImage();
			} else {
				// Nothing changed, so no request is made.
				navigateBack();
			}
		} else {
			UtilsConnection.showNoConnectionDialog(getActivity());
		}
	}

	private void openVehicleTypeDialog() {
		final SelectionDialogFragment dialog = new SelectionDialogFragment();
		dialog.setItemPositions(CombustionTypes.getTypesList());
		dialog.setSelected(CombustionTypes.getIndexByType(selectedCombustionType));
		dialog.setListener(new SelectionDialogFragment.SelectionDialogListener() {

			@Override
			public void onSelectionDialogResult(int position, boolean isChecked) {
				// The list position is mapped back to a type code before it is stored.
				selectedCombustionType = CombustionTypes.getTypeByIndex(position);
				txtVehicleCombustion.setText(CombustionTypes.getText(selectedCombustionType));
				dialog.dismiss();
			}

			@Override
			public void onDismissDialog() {
			}
		});

		FragmentManager fm = getActivity().getSupportFragmentManager();
		dialog.show(fm, "fragment_vehicletypedialog");
		TagCommanderCTagManager.sharedTCDemoTagManager().clickEvent("My_profile::::Edit_my_profile--Edit_Vehicle_Type", "Mi_perfil::::Editar_mi_perfil--Editar_Tipo_Vehiculo", "account_edit_vehicle_type");
	}

	private void extractNewData() {
		// Starts from a fresh persisted copy, so fields this screen does not edit keep their
		// stored values; only the ones below are replaced.
		newData = Persistence.getUserProfile();
		newData.setFirstName(getText(txtFirstName));
		newData.setLastName(getText(txtLastName));
        newData.setBirthday(birthday_date);
		newData.setPhone(getText(txtPhone));
		newData.setAddressNumber(getText(txtAddressNumber));
		newData.setAddressStreet(getText(txtAddressStreet));
		newData.setAddressCity(getText(txtAddressCity));
		newData.setAddressPostcode(getText(txtAddressPostcode));
		newData.setVehicleBrand(getText(txtVehicleBrand));
		newData.setVehicleVersion(getText(txtVehicleVersion));
		newData.setVehicleCombustion(selectedCombustionType);
	}

	/**
	 * Trims the input and turns an empty result into null, so text made only of spaces is stored
	 * as null.
	 */
	private String getText(EditText element) {
		String text = element.getText().toString().trim();
		if ("".equals(text)) {
			text = null;
		}
		return text;
	}

	private boolean dataHasChanged() {
		// Any single differing field counts as a change. Text uses areEqual, so null and "" match.
		// The combustion type is compared as an int.
		return !areEqual(user.getFirstName(), newData.getFirstName()) || !areEqual(user.getLastName(), newData.getLastName())
				|| !areEqual(user.getBirthday(),newData.getBirthday())
                || !areEqual(user.getPhone(), newData.getPhone()) || !areEqual(user.getAddressNumber(), newData.getAddressNumber())
				|| !areEqual(user.getAddressStreet(), newData.getAddressStreet()) || !areEqual(user.getAddressCity(), newData.getAddressCity())
				|| !areEqual(user.getAddressPostcode(), newData.getAddressPostcode()) || !areEqual(user.getVehicleBrand(), newData.getVehicleBrand())
				|| !areEqual(user.getVehicleVersion(), newData.getVehicleVersion()) || user.getVehicleCombustion() != newData.getVehicleCombustion();
	}

	private boolean areEqual(String a, String b) {
		// Treats null and "" alike: ("", null) gives true, (null, "a") gives false, and otherwise
		// an exact String.equals.
		return TextUtils.isEmpty(a)? TextUtils.isEmpty(b) : a.equals(b);
	}

    /**
     * Two missing birthdays count as equal, like empty texts above.
     */
    private boolean areEqual(Calendar a, Calendar b) {
        // Calendar.equals also compares settings such as the time zone, not only the instant.
        return a == null ? b == null : a.equals(b);
    }

	private void uploadNewUserData() {
		// The connecting dialog stays up until onWebServiceResponse hides it after the last
		// request finishes or fails.
		WebServicesUtil.showConnectingDialog(getActivity(), R.string.message_connecting_account);
		wsRequest = WebServices.updateAccount(newData, this);
	}

	private void uploadImage() {
		// Cleared before sending, so the update-account callback does not start a second upload.
		// A failed upload sets it again, so a later save sends the picture again.
		imageChanged = false;
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument of 0 does not lower the image quality.
		// userImageBitmap is set before imageChanged becomes true.
		userImageBitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
		byte[] image = stream.toByteArray();

		wsRequest = WebServices.uploadImage(image, this);
	}

	private void openSelectImageIntent() {
		// Determine Uri of camera image to save.
		Uri outputPictureFileUri = Uri.fromFile(FileUtil.getUserImageTempFile());

		// Camera.
		List<Intent> cameraIntents = new ArrayList<Intent>();
		Intent captureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		PackageManager packageManager = getActivity().getPackageManager();
		// One intent per installed camera activity, each pinned to its component and given the
		// output file.
		List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
		for (ResolveInfo res : listCam) {
			String packageName = res.activityInfo.packageName;
			Intent intent = new Intent(captureIntent);
			intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
			intent.setPackage(packageName);
			intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, outputPictureFileUri);
			cameraIntents.add(intent);
		}

		// Filesystem.
		final Intent galleryIntent = new Intent();
		galleryIntent.setType("image/*");
		galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

		// Chooser of filesystem options.
		final Intent chooserIntent = Intent.createChooser(galleryIntent, getString(R.string.my_account_change_photo_select_source));
		// Add the camera options.
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[] {}));

		// Request code 2 is the one onActivityResult checks for.
		startActivityForResult(chooserIntent, 2);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick or any other request code is ignored.
		if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
			new ProcessPhotoTask().execute(data);
		}
	}

	private class ProcessPhotoTask extends AsyncTask<Intent, Void, Bitmap> {
		@Override
		protected void onPreExecute() {
			// The icon is hidden behind a progress bar while the image is processed; onPostExecute
			// restores both.
			profileIcon.setVisibility(View.INVISIBLE);
			imgProgress.setVisibility(View.VISIBLE);
		}

		@Override
		protected Bitmap doInBackground(Intent... params) {
			Bitmap result = null;
			Intent data = params[0];

			// Missing data, or data without a Uri, is treated as a camera result, since the camera
			// wrote to the temp file given as EXTRA_OUTPUT.
			boolean isCamera = data == null ? true : (data.getData() != null ? false : true);
			Uri selectedImageUri;
			if (isCamera) {
				selectedImageUri = Uri.fromFile(FileUtil.getUserImageTempFile());
			} else {
				selectedImageUri = data == null ? null : data.getData();
			}

			if (selectedImageUri != null) {
				// When there is no Uri the result stays null, and onPostExecute only logs a
				// warning.
				result = FileUtil.saveTempUserImage(selectedImageUri, isCamera);
			}
			return result;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (result != null) {
				// The previous bitmap is recycled before it is replaced, freeing its pixel memory.
				if (userImageBitmap != null) {
					userImageBitmap.recycle();
				}
				userImageBitmap = result;
				profileIcon.setSourceBitmap(userImageBitmap);
				// Marks the picture for upload on the next save.
				imageChanged = true;
			} else {
				Log.w(TAG, "User image is null");
			}
			profileIcon.setVisibility(View.VISIBLE);
			imgProgress.setVisibility(View.GONE);
		}
	}

	@Override
	public void onWebServiceResponse(WebServices.RequestType type, WebServices.ServiceError error, byte[] data, JSONObject json) {
		if (error == WebServices.ServiceError.ServiceErrorNone) {
			if (type == WebServices.RequestType.RequestTypeUpdateAccount) {
				// The user id from the loaded profile is put on the edited copy before it replaces
				// the stored profile.
				newData.setUserId(user.getUserId());
				Persistence.saveUserProfile(newData);
				// A pending picture is sent next, and the connecting dialog stays up for that
				// request.
				if (imageChanged) {
					uploadImage();
				} else {
					WebServicesUtil.hideConnectingDialog();
					navigateBack();
				}
			} else if (type == WebServices.RequestType.RequestTypeUploadImage) {
				// Called only after the server has accepted the upload.
				FileUtil.confirmSaveUserImage();
				WebServicesUtil.hideConnectingDialog();
				navigateBack();
			}
		} else {
			if (type == WebServices.RequestType.RequestTypeUploadImage) {
				// A failed upload sets the flag again so a later save retries it. A failed account
				// update leaves the stored profile unchanged.
				imageChanged = true;
			}
			WebServicesUtil.hideConnectingDialog();
			WebServicesUtil.showAlertWithDefaultErrorMessage(getActivity(), error);
		}
	}

    @Override
    public void onDateSelected(Calendar calendar) {
        // The chosen date replaces birthday_date and is used on the next save; the label is
        // formatted with the same pattern as in onCreateView.
        birthday_date = calendar;
        String txt_date = (String) DateFormat.format(getString(R.string.birthdate_date_format), birthday_date);
        txtBirthday.setText(txt_date);
    }
}
