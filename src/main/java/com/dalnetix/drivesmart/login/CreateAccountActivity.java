package com.dalnetix.drivesmart.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnetix.drivesmart.Config;
import com.dalnetix.drivesmart.Constants;
import com.dalnetix.drivesmart.de.R;
import com.dalnetix.drivesmart.model.NewAccount;
import com.dalnetix.drivesmart.tagcommander.TagCommanderCTagManager;
import com.dalnetix.drivesmart.termsConditions.TermsConditionsManager;
import com.dalnetix.drivesmart.util.AdTracker;
import com.dalnetix.drivesmart.util.UtilsLanguage;
import com.dalnetix.drivesmart.util.UtilsLogin;
import com.dalnetix.drivesmart.util.UtilsView;
import com.dalnetix.drivesmart.view.fragment.BirthdayDatePickerDialogFragment;
import com.dalnetix.drivesmart.webservices.WebServices;
import com.dalnetix.drivesmart.webservices.WebServicesUtil;

import java.util.Calendar;

import org.json.JSONObject;

/**
 * Activity que muestra la pantalla de creación de cuenta del usuario.
 *
 */
public class CreateAccountActivity extends LoginActivity implements Constants, View.OnClickListener, BirthdayDatePickerDialogFragment.onDaySelectedListener{

	/**
	 * Extras handed to LoginActivity after a successful sign-up; the keys must match what that
	 * screen reads.
	 */
	public static final String KEY_NEED_ACTIVATION_POPUP = "need_activation_popup";
	public static final String KEY_CREATED_USER_NAME = "created_user_name";
	public static final String KEY_CREATED_EMAIL = "created_email";
	private static final String TAG = "CreateAccountActivity";

	private EditText txtEmail;
	private EditText txtPassword;
	private EditText txtConfirm;
	private CheckBox checkTerms;
	private CheckBox checkTermsDE;
	private CheckBox checkPrivacyDE;
	public static final String PARAMETER_BOOLEAN_TEXT = "areAccepted";
	/**
	 * Request codes for LegalsActivity; each one ticks a single checkbox in onActivityResult, so
	 * they must stay distinct.
	 */
	public static final int REQUEST_TERMS_ACCEPTED = 24681;
	public static final int REQUEST_TERMS_ACCEPTED_DE_1 = 24682;
	public static final int REQUEST_TERMS_ACCEPTED_DE_2 = 24683;
	private CheckBox checkNewsletter;
	private TextView txtTerms;
	private TextView txtTermsDE;
	private TextView txtPrivacyDE;
	private NewAccount account;
	private EditText txtName;
	private EditText txtSurname;
	private TextView txtBirthday;
	/**
	 * Null until the birthday row is first tapped.
	 */
	private Calendar birthday_date = null;
	private BirthdayDatePickerDialogFragment datePickerDialog;

	/*
	 * (non-Javadoc) {@inheritDoc}
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AdTracker.trackEvent("create_account", "Create account screen");

		getWindow().setBackgroundDrawable(null);
		setContentView(R.layout.fragment_create_account);

		((TextView) findViewById(R.id.actionBarTitle)).setText(R.string.create_account_title_bar);

		//Mapeamos
		//Email
		txtEmail = (EditText) findViewById(R.id.txtEmail);
		//Password
		txtPassword =  (EditText) findViewById(R.id.txtPassword);
		//Confirm password
		txtConfirm =  (EditText) findViewById(R.id.txtConfirm);
		checkTerms = (CheckBox) findViewById(R.id.checkTerms);
		checkTermsDE = (CheckBox) findViewById(R.id.checkTermsDE);
		checkPrivacyDE = (CheckBox) findViewById(R.id.checkPrivacyDE);
		txtTermsDE = (TextView) findViewById(R.id.txtTermsDE);
		txtPrivacyDE = (TextView) findViewById(R.id.txtPrivacyDE);
		txtTerms = (TextView) findViewById(R.id.txtTerms);
		checkNewsletter = (CheckBox) findViewById(R.id.checkNewsletter);
		//Name
		txtName = (EditText) findViewById(R.id.txtName);
		//Surname
		txtSurname = (EditText) findViewById(R.id.txtSurname);
		//Birthday date
		txtBirthday = (TextView)findViewById(R.id.txtBirthday);
		findViewById(R.id.table_birthday).setOnClickListener(this);
		//Terms
		if(Config.APP_ID.equalsIgnoreCase("DriveSmart_DE")){
			// The DE app id, compared case-insensitively, hides the single terms row and keeps the
			// two DE rows; every other app does the reverse.
			findViewById(R.id.trTerms).setVisibility(View.GONE);
		}
		else{
			findViewById(R.id.trTermsDE1).setVisibility(View.GONE);
			findViewById(R.id.trTermsDE2).setVisibility(View.GONE);
		}

		//Create direct
		findViewById(R.id.btnDirect).setOnClickListener(this);
		
		// The opt-in row is shown only when the add_optin resource is true.
		if (!getResources().getBoolean(R.bool.add_optin)){			
			findViewById(R.id.tr_optin).setVisibility(View.GONE);//Ocultamos toda la fila del optin
		}

		//Eliminamos el texto hint
		UtilsView.removeHintOnFocus(txtEmail);
		UtilsView.removeHintOnFocus(txtPassword);
		UtilsView.removeHintOnFocus(txtConfirm);

		//Subrayamos los terminus and conditions
		UtilsView.underlineContainedStringInTextView(
				txtTerms, 
				getResources().getString(R.string.create_account_terms_and_conditions_read_underline), 
				true, 
				null);
		//Nos suscribimos al txtTerms
		txtTerms.setOnClickListener(this);
		txtTermsDE.setOnClickListener(this);
		txtPrivacyDE.setOnClickListener(this);
		//Si ya se aceptó en vueltas anteriores, los marqueamos aquí.
		if (TermsConditionsManager.getTermsAndConditionsInstance().areTermsAccepted()){
			checkTerms.setChecked(true);
		}
		
		// The newsletter checkbox may be missing from the layout, so it is null-checked here and
		// in createAccountDirect.
		if (checkNewsletter != null){
			//TAG COMMANDER
			TagCommanderCTagManager.sharedTCDemoTagManager().clickEvent(
					"Account::Sign-up::Create_account",
					"Cuenta::Registro::Crear_cuenta",
					"create_account_screen",
					checkNewsletter.isChecked() ? 1 : 0);
		}

	}

	/*
	 * (non-Javadoc) {@link View.OnClickListener#onClick(android.view.View)}
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnDirect) {
			// The tracking event below is sent even when validation fails and no request is made.
			createAccountDirect();
			//TAG COMMANDER
			TagCommanderCTagManager.sharedTCDemoTagManager().executeEvent(
					"Navigation", 
					"Account::Sign-up::Create_account--Create_my_account_button",
					"Cuenta::Registro::Crear_cuenta--Boton_crear_mi_cuenta",
					"create_account");
		} else if (id == R.id.txtTerms) {
			//Mostramos los términos y condiciones
			Intent intent = new Intent(this, LegalsActivity.class);
			intent.putExtra("titleId", R.string.settings_terms);
			intent.putExtra("folderName", "termsandconditions");
			intent.putExtra("name", "TermsAndConditions");
			// The result comes back in onActivityResult and ticks the checkbox only on RESULT_OK.
			startActivityForResult(intent, REQUEST_TERMS_ACCEPTED);
		} else if (id == R.id.txtTermsDE) {
			// intent para ver las condiciones generales
			Intent intent = new Intent(this, LegalsActivity.class);
			intent.putExtra("titleId", R.string.settings_terms);
			intent.putExtra("folderName", "termsandconditions");
			intent.putExtra("name", "TermsAndConditions");
			startActivityForResult(intent, REQUEST_TERMS_ACCEPTED_DE_1);
		} else if (id == R.id.txtPrivacyDE) {
			// intent para ver el aviso de privacidad
			Intent intent = new Intent(this, LegalsActivity.class);
			intent.putExtra("titleId", R.string.settings_privacy);
			intent.putExtra("folderName", "dataprivacy");
			intent.putExtra("name", "DataPrivacy");
			startActivityForResult(intent, REQUEST_TERMS_ACCEPTED_DE_2);
		} else if (id == R.id.table_birthday) {
			// Offset applied only on the first open; later opens start at the date already chosen.
			int minimum_age = 0;
			if(birthday_date == null){
				// Set to today as soon as the picker opens, so a cancelled picker leaves a
				// current-year date that createAccountDirect rejects.
				birthday_date = Calendar.getInstance();
				// E.g. a minimum age of 18 opens the picker 18 years before the current year.
				minimum_age = getResources().getInteger(R.integer.freemium_minimum_age);
			}
			datePickerDialog = new BirthdayDatePickerDialogFragment(
					birthday_date.get(Calendar.YEAR) - minimum_age, 
					birthday_date.get(Calendar.MONTH), 
					birthday_date.get(Calendar.DAY_OF_MONTH), 
					this);
			showDialog(datePickerDialog);
		}
	}

	/**
	 * Este metodo se encarga de mostrar un fragmento de forma estandar
	 * @param dialog
	 */
	public void showDialog(DialogFragment dialog) {
		// Any earlier "dialog" fragment is removed in the same transaction, so only one picker is
		// shown at a time.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
		if (prev != null) {
			ft.remove(prev);
		}
		// Lets Back dismiss the dialog as a back-stack entry.
		ft.addToBackStack(null);

		dialog.show(ft, "dialog");
	}


	/*
	 * (non-Javadoc) {@inheritDoc}
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_TERMS_ACCEPTED:
			if (resultCode == Activity.RESULT_OK){
				checkTerms.setChecked(true);
			}
			break;
		case REQUEST_TERMS_ACCEPTED_DE_1:
			if (resultCode == Activity.RESULT_OK){
				checkTermsDE.setChecked(true);
			}
			break;
		case REQUEST_TERMS_ACCEPTED_DE_2:
			if (resultCode == Activity.RESULT_OK){
				checkPrivacyDE.setChecked(true);
			}
			break;
		default:
			break;
		}
	}

	/*
	 * (non-Javadoc) {@inheritDoc}
	 */
	@Override
	public void onBackPressed() {
		AdTracker.trackEvent("create_account_cancel", "maybe later");

		super.onBackPressed();
	}

	/**
	 * Lógica para la  creación una cuenta 
	 * con los datos de login introducidos en la app
	 */
	private void createAccountDirect(){

		String name = txtName.getText().toString();
		String surname = txtSurname.getText().toString();
		String username = txtEmail.getText().toString();
		String password = txtPassword.getText().toString();
		String confirm = txtConfirm.getText().toString();

		Calendar now_calendar = Calendar.getInstance();
		int current_year = now_calendar.get(Calendar.YEAR);

		// Computed up front but reported only after the other checks; it holds a string resource
		// id, with 0 meaning valid.
		int password_error = UtilsLogin.isCorrectPassword(password, true);
		// -1 means no error; otherwise this holds the message of the first failed check, in the
		// order below.
		int error_resource_id = -1;

		//Vemos que el nombre o el apellido estén informados
		if (name.isEmpty() && surname.isEmpty()){
			// Either a name or a surname is enough.
			error_resource_id = R.string.create_account_check_name_surname;
		}
		else if (birthday_date == null || birthday_date.get(Calendar.YEAR) == current_year){//Comprobamos que la fecha esta bien
			error_resource_id = R.string.create_account_birthday_needed;
		}
		//Comprobamos que la cuenta de user name o email este informado
		else if (username.isEmpty()){
			error_resource_id = R.string.create_account_required_email;
		}
		else if (password.isEmpty()){
			error_resource_id = R.string.create_account_required_password;
		}
		//Validamos el email
		else if (!WebServicesUtil.validateEmail(username)){
			error_resource_id = R.string.create_account_invalid_email;
		}
		//Verify passwords match
		else if (!password.equals(confirm)){
			error_resource_id = R.string.create_account_passwords_dont_match;
		}
		//Check if terms and conditions are accepted
		else if (!checkTerms.isChecked() && !(checkTermsDE.isChecked() && checkPrivacyDE.isChecked())){
			error_resource_id = R.string.create_account_accept_terms;
		}
		//Comprobamos que la contraseña sea válida
		else if (password_error != 0){
			error_resource_id = password_error;
		}


		//Si no hay error nos conectamos al servidor
		if (error_resource_id == -1){
			//Conectamos al servidor para crear una cuenta
			WebServicesUtil.showConnectingDialog(
					this, 
					R.string.message_connecting_server);
			// Kept in a field because onWebServiceResponse reads its name and email.
			account = new NewAccount();
			account.setName(name);
			account.setSurname(surname);
			account.setUserName(username);
			account.setLanguage(UtilsLanguage.getCurrentLanguageCode());
			account.setBirthday(birthday_date);

			// Without the checkbox the newsletter flag is left as NewAccount sets it.
			if (checkNewsletter != null){
				account.setNewsletter(checkNewsletter.isChecked());
			}
			
			account.setPassword(password);

			// The response arrives in onWebServiceResponse on this activity.
			WebServices.createNewAccount(account, this); 
		}
		else{//Mostramos el error en un alert
			new AlertDialog.Builder(this)
			.setTitle(R.string.general_error)
			.setMessage(error_resource_id)
			.setPositiveButton(R.string.general_ok, null)
			.show();
		}
	}

	/*
	 * (non-Javadoc) {@inheritDoc}
	 */
	@Override
	public void onWebServiceResponse(WebServices.RequestType type, WebServices.ServiceError error, byte[] data, JSONObject json) {
		// Only a successful new-account response is handled here; errors and other request types
		// go to LoginActivity's handler.
		if (error == WebServices.ServiceError.ServiceErrorNone && type == WebServices.RequestType.RequestTypeNewAccount){
			Intent intent = new Intent(this, LoginActivity.class);
			//Ponemos la bandera necesaria para que nos muestre el popup de activación
			intent.putExtra(KEY_NEED_ACTIVATION_POPUP, true);
			String name;
			//Para mostrarle al usuario su nombre
			//En primer lugar miramos en el campo nombre
			if (account.getName().isEmpty()){//si lo ha dejado en blanco cogemos su apellido para mostrarlo en el msg.
				// Falls back to the surname; validation ensured at least one of the two is set.
				name = account.getSurname();
			}
			else{//Si tiene nombre lo cogemos
				name = account.getName();
			}
			intent.putExtra(KEY_CREATED_USER_NAME, name);
			intent.putExtra(KEY_CREATED_EMAIL, account.getUserName());
			startActivity(intent);
			// Closes this screen through the parent's onBackPressed, without logging the cancel
			// event.
			super.onBackPressed();
		}
		else{//Delegamos el resto de respuestas en la clase padre
			super.onWebServiceResponse(type, error, data, json);
		}
	}

	@Override
	public void onDateSelected(Calendar calendar) {
		birthday_date = calendar;
		// Display format comes from the birthdate_date_format string resource.
		String txt_date = (String) DateFormat.format(getString(R.string.birthdate_date_format), birthday_date);
		txtBirthday.setText(txt_date);
	}
}
