/*
 * Sends analytics events to the TagCommander library through one lazily created shared instance.
 * The first call to sharedTCDemoTagManager reads three values into static fields: the build
 * environment, a country code taken from the package name, and the current app language.
 * initTagcommander must then run with a Context to build the TagCommander object from the site and
 * container ids held in resources. Screens are reported through clickEvent or clickProfileEvent,
 * and button presses through executeEvent. Each of these fills a fresh TCAppVars with the captured
 * values, the login state and three names for the event, then calls execute; until initialization
 * succeeds, every event call does nothing.
 */
package com.dalnetix.drivesmart.tagcommander;

import android.content.Context;
import android.util.Log;

import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.de.R;
import com.dalnetix.drivesmart.login.LoginManager;
import com.dalnetix.drivesmart.util.UtilsLanguage;
import com.dalnetix.drivesmart.util.UtilsTagCommander;
import com.tagcommander.lib.TCAppVars;
import com.tagcommander.lib.TCDebug;
import com.tagcommander.lib.TagCommander;
import com.tagcommander.lib.enums.ETCLogOutput;

import java.util.EnumSet;

/**
 * The instance holds the TagCommander object and the two raw ids, while environment, country and
 * language are static. The constructor is private, so sharedTCDemoTagManager is the only way to
 * get an instance. The three name parameters of each event method line up with the three constant
 * groups below: English default names, Spanish local names and technical ids.
 */
public class TagCommanderCTagManager {

	private final String TAG = TagCommanderCTagManager.class.getSimpleName();

	/**
	 * Clicks a button of type Action (See "Click_type" variable in TagCommander)
	 */
	public static final String CLICK_ACTION = "Action";
	/**
	 * Clicks a button of type Navigation (See "Click_type" variable in TagCommander)
	 */
	public static final String CLICK_NAVIGATION = "Navigation";
	/**
	 * Clicks and exits the application (See "Click_type" variable in TagCommander)
	 */
	public static final String CLICK_EXIT = "Exit";

	/*
	 * Default
	 */
	public static final String VALUE_DEFAULT_MY_PROFILE_SCREEN = "My_profile::::My_profile_screen";
	/**
	 * Default names follow a Section::Subsection::Name layout, and an empty subsection leaves four
	 * colons, as in My_profile::::Edit_my_profile. A trailing --Element names a control on that
	 * screen, so Edit_my_profile--Save_button is the save control of the edit screen. Every event
	 * method stores these under #event_biz_name_en#.
	 */
	public static final String VALUE_DEFAULT_EDIT_MY_PROFILE = "My_profile::::Edit_my_profile";
	public static final String VALUE_DEFAULT_EDIT_MY_PROFILE_VEHICLE_TYPE = "My_profile::::Edit_my_profile--Edit_Vehicle_Type";
	public static final String VALUE_DEFAULT_EDIT_PROFILE_CHANGE_PICTURE = "My_profile::::Edit_my_profile--Change_picture_button";
	public static final String VALUE_DEFAULT_EDIT_PROFILE_SAVE_BUTTON = "My_profile::::Edit_my_profile--Save_button";
	public static final String VALUE_DEFAULT_DRIVING_SCORE_EVOLUTION = "My_profile::::Driving_score_evolution";
	/**
	 * Friends screens use the Friends section with no subsection. The button variants further
	 * down, such as Add_friends--Email_button, extend these screen names with a --Element suffix.
	 */
	public static final String VALUE_DEFAULT_FIND_FRIENDS = "Friends::::Find_friends";
	public static final String VALUE_DEFAULT_FRIENDS_LIST = "Friends::::Friends_list";
	public static final String VALUE_DEFAULT_FRIEND_PROFILE = "Friends::::Friend_profile";
	public static final String VALUE_DEFAULT_ADD_FRIENDS = "Friends::::Add_friends";
	public static final String VALUE_DEFAULT_TRIPS_LIST = "Trips::::Trips_list";
	/**
	 * Trip screens use all three levels: Trip_screen is the section, Trip_analysis or Trip_route
	 * the subsection, and the last part the screen itself.
	 */
	public static final String VALUE_DEFAULT_TRIP_ANALYSIS = "Trip_screen::Trip_analysis::Trip_analysis_screen";
	public static final String VALUE_DEFAULT_TRIP_ROUTE_SCREEN = "Trip_screen::Trip_route::Trip_route_screen";
	public static final String VALUE_DEFAULT_MAP_EXPANDED = "Trip_screen::Trip_route::Map_expanded";
	public static final String VALUE_DEFAULT_DRIVING_TIPS_LIST = "Driving_tips::::Driving_tips_list";
	/**
	 * #Tip_name# is the same token as REPLACE_TIP_NAME. No method of this class substitutes it, so
	 * the token stays in the string unless it is replaced before the call.
	 */
	public static final String VALUE_DEFAULT_DRIVING_TIPS_TIP = "Driving_tips::::#Tip_name#";
	public static final String VALUE_DEFAULT_SETTINGS_LIST = "Settings::::Settings_list";

	/**
	 * Help pages are plain screens under Help with no subsection; the list screen and each detail
	 * page get their own name.
	 */
	public static final String VALUE_DEFAULT_WHAT_IS_AXA_DRIVE_SCREEN = "Help::::What_is_axa_drive";
	public static final String VALUE_DEFAULT_DRIVING_ANALYSIS = "Help::::Driving_analysis";
	public static final String VALUE_DEFAULT_POINTS_AND_LEVELS = "Help::::Points_and_levels";
	public static final String VALUE_DEFAULT_HELP_LIST = "Help::::Help_list";
	public static final String VALUE_DEFAULT_LANGUAGE = "Settings::::Language";
	/**
	 * Here the element suffix follows an empty screen part, so the name ends in
	 * ::::--Rate_the_app_link.
	 */
	public static final String VALUE_DEFAULT_RATE_APP = "Settings::::--Rate_the_app_link";
	public static final String VALUE_DEFAULT_DATA_PROTECTION = "Settings::::Data_protection";
	public static final String VALUE_DEFAULT_TERMS = "Settings::::Terms";

	/**
	 * This name holds both a space and the #App_Name# token that matches REPLACE_APP_NAME. Every
	 * event method passes each name through UtilsTagCommander.deleteAllSpaces before storing it,
	 * and no method here replaces the token.
	 */
	public static final String VALUE_DEFAULT_OTHER_AXA_APP = "Other AXA apps::::--#App_Name# link";

	/**
	 * #error_title# matches REPLACE_ERROR; no method of this class replaces it.
	 */
	public static final String VALUE_DEFAULT_ERROR_TITLE = "Error::::#error_title#";

	/**
	 * Tutorial steps carry their order as a numeric prefix in the screen part, 1_ to 3_. The OK
	 * control is an element of step 3.
	 */
	public static final String VALUE_DEFAULT_TUTORIAL_BUTTON_OK = "Settings::Tutorial::3_Join_the_experience--OK button";
	public static final String VALUE_DEFAULT_WELCOME_TO_DRIVE = "Settings::Tutorial::1_Welcome_to_Axa_Drive";
	public static final String VALUE_DEFAULT_DISCOVER_ANALYSIS_DRIVING = "Settings::Tutorial::2_Discover_the analysis of your driving";
	public static final String VALUE_DEFAULT_JOIN_EXPERIENCE = "Settings::Tutorial::3_Join_the_experience";

	/**
	 * Account names use Login, Sign-up and Log-out as subsections. Pop-up controls extend the
	 * pop-up name, so Forgot_password_pop-up--Send_button belongs to Forgot_password_pop-up.
	 */
	public static final String VALUE_DEFAULT_ACCOUNT_LOGIN_SIGN_IN_SCREEN = "Account::Login::Sign-in_screen";
	public static final String VALUE_DEFAULT_SIGN_EMAIL = "Account::Login::--Sign-in_Email_button";
	public static final String VALUE_DEFAULT_SIGN_FACEBOOK = "Account::Login::--Sign-in_Facebook_button";
	public static final String VALUE_DEFAULT_SIGN_TWITTER = "Account::Login::--Sign-in_Twitter_button";
	public static final String VALUE_DEFAULT_FORGOT_PASS_SEND = "Account::Login::Forgot_password_pop-up--Send_button";
	public static final String VALUE_DEFAULT_FORGOT_PASS_CANCEL = "Account::Login::Forgot_password_pop-up--Cancel_button";
	public static final String VALUE_DEFAULT_ACCOUNT_FORGOT_PASSWORD_POPUP = "Account::Login::Forgot_password_pop-up";
	/**
	 * Sign-up uses the Create_account screen, and the control that submits it is that screen plus
	 * --Create_my_account_button.
	 */
	public static final String VALUE_DEFAULT_CREATE_ACCOUNT = "Account::Sign-up::Create_account";
	public static final String VALUE_DEFAULT_CREATE_MY_ACCOUNT = "Account::Sign-up::Create_account--Create_my_account_button";
	public static final String VALUE_DEFAULT_LOGOUT_POP_UP = "Account::Log-out::Log-out_pop-up";
	public static final String VALUE_DEFAULT_POPUP_LOGOUT_YES_BUTOTN = "Account::Log-out::Log-out_pop-up--YES_button";
	public static final String VALUE_DEFAULT_POPUP_LOGOUT_NO_BUTOTN = "Account::Log-out::Log-out_pop-up--NO_button";

	/**
	 * The trailing -- leaves the element part open in the constant itself; nothing in this class
	 * appends to it.
	 */
	public static final String VALUE_DEFAULT_MENU_NAVBAR_BUTTON = "Menu::::Navbar_button--";

	/**
	 * The logged-out and logged-in home names differ only in their last word, and each constant
	 * holds a space before that word.
	 */
	public static final String VALUE_DEFAULT_HOME_LOGGED_OUT = "Home::::Home_logged out";
	public static final String VALUE_DEFAULT_HOME_LOGGED_IN = "Home::::Home_logged in";
	/**
	 * Both start-driving constants hold the same string, so the English name alone does not tell
	 * these two events apart. Their tech ids, VALUE_TECH_START_DRIVING_BUTTON_LOGOUT and
	 * VALUE_TECH_START_DRIVING_BUTTON, differ.
	 */
	public static final String VALUE_DEFAULT_START_DRIVING_BUTTON_LOGOUT = "Home::::--Start_driving_button";
	public static final String VALUE_DEFAULT_START_DRIVING_BUTTON = "Home::::--Start_driving_button";

	/**
	 * Share controls of the trip analysis screen extend Share_with_friends with one --Element per
	 * share channel.
	 */
	public static final String VALUE_DEFAULT_SHARE_BUTTON_FACEBOOK = "Trip_screen::Trip_analysis::Share_with_friends--Facebook_button";
	public static final String VALUE_DEFAULT_SHARE_BUTTON_TWITTER = "Trip_screen::Trip_analysis::Share_with_friends--Twitter_button";
	public static final String VALUE_DEFAULT_SHARE_BUTTON_GOOGLE_PLUS = "Trip_screen::Trip_analysis::Share_with_friends--Google+_button";
	public static final String VALUE_DEFAULT_SHARE_BUTTON_SMS = "Trip_screen::Trip_analysis::Share_with_friends--Sms_button";
	public static final String VALUE_DEFAULT_SHARE_BUTTON_WHATSAPP = "Trip_screen::Trip_analysis::Share_with_friends--Whatsapp_button";
	public static final String VALUE_DEFAULT_SHARE_WITH_FRIENDS = "Trip_screen::Trip_analysis::Share_with_friends";
	/**
	 * The route screen's share name sits under Trip_route rather than Trip_analysis, and this list
	 * has no control variants for it.
	 */
	public static final String VALUE_DEFAULT_SHARE_WITH_FRIENDS_ROUTE = "Trip_screen::Trip_route::Share_with_friends";
	/**
	 * The confirmation pop-up and its OK control chain two element suffixes in the form
	 * screen--pop-up--control.
	 */
	public static final String VALUE_DEFAULT_SHARE_WITH_FRIENDS_CORRECTLY = "Trip_screen::Trip_analysis::Share_with_friends--Shared_correctly_ pop-up";
	public static final String VALUE_DEFAULT_SHARE_WITH_FRIENDS_CORRECTLY_BUTTON = "Trip_screen::Trip_analysis::Share_with_friends--Shared_correctly_ pop-up--OK_button";
	public static final String VALUE_DEFAULT_GRAPH_CLOSE = "My_profile::::Driving_score_evolution--Close_button";
	public static final String VALUE_DEFAULT_ADD_FRIENDS_FACEBOOK = "Friends::::Add_friends--Facebook_friends_list";
	public static final String VALUE_DEFAULT_INVITE_FRIENDS_FACEBOOK = "Friends::::Add_friends--Facebook_button";
	public static final String VALUE_DEFAULT_INVITE_FRIENDS_EMAIL = "Friends::::Add_friends--Email_button";
	public static final String VALUE_DEFAULT_INVITE_FRIENDS_NFC = "Friends::::Add_friends--Nfc_button";
	public static final String VALUE_DEFAULT_INVITE_FRIENDS_SMS = "Friends::::Add_friends--Sms_button";
	public static final String VALUE_DEFAULT_INVITE_FRIENDS_COMMUNITY = "Friends::::Add_friends--Community_button";
	public static final String VALUE_DEFAULT_INVITE_FRIENDS_WHATSAPP = "Friends::::Add_friends--Whatsapp_button";
	public static final String VALUE_DEFAULT_INVITE_FRIENDS_GENERAL_BUTTON = "Friends::::Add_friends--Facebook_friends_list--Send_request_button";
	public static final String VALUE_DEFAULT_ADD_FRIENDS_CORRECTLY = "Friends::::Add_friends--Shared_correctly_ pop-up";
	public static final String VALUE_DEFAULT_INVITATION_CORRECTLY = "Friends::::Add_friends--Shared_correctly_ pop-up--OK_button";
	/**
	 * Friend request outcomes are recorded as elements of Find_friends, with accepted and refused
	 * as separate names.
	 */
	public static final String VALUE_DEFAULT_ACCEPT_FRIEND_BUTTON = "Friends::::Find_friends--Friend_Request_accepted";
	public static final String VALUE_DEFAULT_REFUSED_FRIEND_BUTTON = "Friends::::Find_friends--Friend_Request_refused";
	public static final String VALUE_DEFAULT_UNFRIEND_BUTTON = "Friends::::Friend_profile--Unfriend_button";
	public static final String VALUE_DEFAULT_HOW_SCORES_WORK = "Trip_screen::Trip_analysis::How_the_scores_work";
	public static final String VALUE_DEFAULT_NO_ROUTE_POPUP_BUTTON = "Trip_screen::Trip_analysis::--No_route_info_pop-up--OK_button";
	public static final String VALUE_DEFAULT_NO_ROUTE_POPUP = "Trip_screen::Trip_analysis::No_route_info_pop-up";
	/**
	 * Agreement, cancel and pause pop-ups of the recording flow sit directly under the top section
	 * with no subsection, and their controls are appended with --.
	 */
	public static final String VALUE_DEFAULT_AGREEMENT_POPUP = "Axa_Drive::::Agreement_pop-up";
	public static final String VALUE_DEFAULT_AGREEMENT_POPUP_CANCEL = "Axa_Drive::::Agreement_pop-up--Dont_agree_button";
	public static final String VALUE_DEFAULT_AGREEMENT_POPUP_ACCEPT = "Axa_Drive::::Agreement_pop-up--Agree_button";
	public static final String VALUE_DEFAULT_CANCEL_POPUP = "Axa_Drive::::Cancel_pop-up";
	public static final String VALUE_DEFAULT_CONTINUE_YOUR_SESSION = "Axa_Drive::::Cancel_pop-up--Continue_tour_trip_button";
	public static final String VALUE_DEFAULT_DELETE_YOUR_SESSION = "Axa_Drive::::Cancel_pop-up--Delete_your_session_button";
	/**
	 * Trip_recording, New_trip_instructions and Trip_paused are separate screen names. The paused
	 * screen's resume and finish controls extend Trip_paused.
	 */
	public static final String VALUE_DEFAULT_TRIP_RECORDING = "Axa_Drive::::Trip_recording";
	public static final String VALUE_DEFAULT_NEW_TRIP_INSTRUCTIONS = "Axa_Drive::::New_trip_instructions";
	public static final String VALUE_DEFAULT_TRIP_PAUSED = "Axa_Drive::::Trip_paused";
	public static final String VALUE_DEFAULT_TRIP_PAUSED_RESUME = "Axa_Drive::::Trip_paused--Resume_button";
	public static final String VALUE_DEFAULT_TRIP_PAUSED_FINISH = "Axa_Drive::::Trip_paused--Finish_button";
	/**
	 * The trip-finished pop-up is the one name in this section with a subsection, Trip_finished.
	 */
	public static final String VALUE_DEFAULT_SEND_TEST_RESULTS_POPUP = "Axa_Drive::Trip_finished::Send_test_results_pop-up";
	public static final String VALUE_DEFAULT_SEND_TEST_RESULTS_ACCEPT = "Axa_Drive::Trip_finished::Send_test_results_pop-up--Send_button";
	public static final String VALUE_DEFAULT_SEND_TEST_RESULTS_CANCEL = "Axa_Drive::Trip_finished::Send_test_results_pop-up--Cancel_button";
	/**
	 * Badge names embed #Badge_name#, which matches REPLACE_BADGE_NAME, either in the subsection
	 * or in the screen part. One constant therefore serves every badge until the token is replaced
	 * outside this class.
	 */
	public static final String VALUE_DEFAULT_BUTTON_SHARE_BADGE = "Badges::::#Badge_name#_ screen--Share_button";
	public static final String VALUE_DEFAULT_SHARE_BUTTON_FACEBOOK_BADGE = "Badges::#Badge_name#::Share_with_friends--Facebook_button";
	public static final String VALUE_DEFAULT_SHARE_BUTTON_SMS_BADGE = "Badges::#Badge_name#::Share_with_friends--SMS_button";
	public static final String VALUE_DEFAULT_SHARE_BUTTON_TWITTER_BADGE = "Badges::#Badge_name#::Share_with_friends--Twitter_button";
	public static final String VALUE_DEFAULT_SHARE_BUTTON_GOOGLE_PLUS_BADGE = "Badges::#Badge_name#::Share_with_friends--Google+_button";
	public static final String VALUE_DEFAULT_SHARE_BUTTON_WHATSAPP_BADGE = "Badges::#Badge_name#::Share_with_friends--Whatsapp_button";
	public static final String VALUE_DEFAULT_SHARE_BADGE_CORRECTLY_BUTTON = "Badges::#Badge_name#::Share_with_friends--Shared_correctly_ pop-up--OK_button";
	public static final String VALUE_DEFAULT_SHARE_WITH_FRIENDS_BADGE_CORRECTLY = "Badges::#Badge_name#::Share_with_friends--Shared_correctly_ pop-up";
	public static final String VALUE_DEFAULT_SHARE_WITH_FRIENDS_BADGE = "Badges::#Badge_name#::Share_with_friends";
	public static final String VALUE_DEFAULT_BADGE_NAME_SCREEN = "Badges::::#Badge_name#_ screen";
	/**
	 * App events either end with -- or start with --, which leaves the element part or the screen
	 * part empty.
	 */
	public static final String VALUE_DEFAULT_START_RUNNING = "App_event::::Start_running_background--";
	public static final String VALUE_DEFAULT_STOP_RUNNING = "App_event::::Stop_running_background--";
	public static final String VALUE_DEFAULT_OPENING_APPLICATION = "App_event::::--Opening_app";
	public static final String VALUE_DEFAULT_CLOSING_APP = "App_event::::--Closing_app";
	public static final String VALUE_DEFAULT_INTERSTITIAL_SCREEN = "App_event::::--Interstitial_screen";

	/*
	 * Translation
	 */

	public static final String VALUE_TRANSLATION_MY_PROFILE_SCREEN = "Mi_perfil::::Pantalla_mi_perfil";
	/**
	 * Local names follow the same section, subsection and element layout as the defaults, with the
	 * words in Spanish. Every event method stores them under #event_biz_name_local# after
	 * deleteAllSpaces.
	 */
	public static final String VALUE_TRANSLATION_EDIT_MY_PROFILE = "Mi_perfil::::Editar_mi_perfil";
	public static final String VALUE_TRANSLATION_EDIT_MY_PROFILE_VEHICLE_TYPE = "Mi_perfil::::Editar_mi_perfil--Editar_Tipo_Vehiculo";
	public static final String VALUE_TRANSLATION_EDIT_PROFILE_CHANGE_PICTURE = "Mi_perfil::::Editar_mi_perfil--Boton_cambiar_foto";
	public static final String VALUE_TRANSLATION_EDIT_PROFILE_SAVE_BUTTON = "Mi_perfil::::Editar_mi_perfil--Boton_guardar";
	public static final String VALUE_TRANSLATION_DRIVING_SCORE_EVOLUTION = "Mi_perfil::::Evolucion_puntuacion_conduccion";
	public static final String VALUE_TRANSLATION_FIND_FRIENDS = "Amigos::::Buscar_amigos";
	public static final String VALUE_TRANSLATION_FRIENDS_LIST = "Amigos::::Lista_amigos";
	public static final String VALUE_TRANSLATION_FRIEND_PROFILE = "Amigos::::Perfil_amigo";
	/**
	 * Some local names hold non-ASCII letters such as ñ, and they go through the same
	 * deleteAllSpaces step as the default names.
	 */
	public static final String VALUE_TRANSLATION_ADD_FRIENDS = "Amigos::::Añadir_amigos";
	public static final String VALUE_TRANSLATION_TRIPS_LIST = "Viajes::::Lista_viajes";
	public static final String VALUE_TRANSLATION_TRIP_ANALYSIS = "Pantalla_viaje::Analisis_viaje::Pantalla_analisis_viaje";
	public static final String VALUE_TRANSLATION_TRIP_ROUTE_SCREEN = "Pantalla_viaje::Ruta_viaje::Pantalla_ruta_viaje";
	public static final String VALUE_TRANSLATION_MAP_EXPANDED = "Pantalla_viaje::Ruta_viaje::Mapa_expandido";
	public static final String VALUE_TRANSLATION_DRIVING_TIPS_LIST = "Consejos_conduccion::::Lista_consejos_conduccion";
	public static final String VALUE_TRANSLATION_DRIVING_TIPS_TIP = "Consejos_conduccion::::#Tip_name#";
	public static final String VALUE_TRANSLATION_SETTINGS_LIST = "Ajustes::::Lista_ajustes";

	public static final String VALUE_TRANSLATION_WHAT_IS_AXA_DRIVE_SCREEN = "Ayuda::::Que_es_axa_drive";
	public static final String VALUE_TRANSLATION_DRIVING_ANALYSIS = "Ayuda::::Analisis_conduccion";
	public static final String VALUE_TRANSLATION_POINTS_AND_LEVELS = "Ayuda::::Puntos_y_niveles";
	public static final String VALUE_TRANSLATION_HELP_LIST = "Ayuda::::Lista_ayuda";
	public static final String VALUE_TRANSLATION_LANGUAGE = "Ajustes::::Idioma";
	public static final String VALUE_TRANSLATION_RATE_APP = "Ajustes::::--Link_calificar_app";
	public static final String VALUE_TRANSLATION_DATA_PROTECTION = "Ajustes::::Privacidad";
	public static final String VALUE_TRANSLATION_TERMS = "Ajustes::::Terminos";

	public static final String VALUE_TRANSLATION_OTHER_AXA_APP = "Otras apps AXA::::--#App_Name# link";

	/**
	 * This is the same string as VALUE_DEFAULT_ERROR_TITLE, token included.
	 */
	public static final String VALUE_TRANSLATION_ERROR_TITLE = "Error::::#error_title#";

	public static final String VALUE_TRANSLATION_TUTORIAL_BUTTON_OK = "Ajustes::Tutorial::3_Unete_a_la_experiencia--Boton_OK";
	public static final String VALUE_TRANSLATION_WELCOME_TO_DRIVE = "Ajustes::Tutorial::1_Bienvenido_a_Axa_Drive";
	public static final String VALUE_TRANSLATION_DISCOVER_ANALYSIS_DRIVING = "Ajustes::Tutorial::2_Conoce_y_mejora_tu_forma_de_conducir";
	public static final String VALUE_TRANSLATION_JOIN_EXPERIENCE = "Ajustes::Tutorial::3_Unete_a_la_experiencia";

	public static final String VALUE_TRANSLATION_ACCOUNT_LOGIN_SIGN_IN_SCREEN = "Cuenta::Login::Pantalla_iniciar_sesion";
	public static final String VALUE_TRANSLATION_SIGN_EMAIL = "Cuenta::Login::--Boton_iniciar_sesion_Email";
	public static final String VALUE_TRANSLATION_SIGN_FACEBOOK = "Cuenta::Login::--Boton_iniciar_sesion_Facebook";
	public static final String VALUE_TRANSLATION_SIGN_TWITTER = "Cuenta::Login::--Boton_iniciar_sesion_Twitter";
	public static final String VALUE_TRANSLATION_PASS_SEND = "Cuenta::Login::Pop-up_contraseña_olvidada--Boton_enviar";
	public static final String VALUE_TRANSLATION_FORGOT_PASS_CANCEL = "Cuenta::Login::Pop-up_contraseña_olvidada--Boton_cancelar";
	public static final String VALUE_TRANSLATION_ACCOUNT_FORGOT_PASSWORD_POPUP = "Cuenta::Login::Pop-up_contraseña_olvidada";
	public static final String VALUE_TRANSLATION_CREATE_ACCOUNT = "Cuenta::Registro::Crear_cuenta";
	public static final String VALUE_TRANSLATION_CREATE_MY_ACCOUNT = "Cuenta::Registro::Crear_cuenta--Boton_crear_mi_cuenta";
	public static final String VALUE_TRANSLATION_LOGOUT_POP_UP = "Cuenta::Cerrar_sesion::Pop-up_cerrar_sesion";
	public static final String VALUE_TRANSLATION_POPUP_LOGOUT_YES_BUTOTN = "Cuenta::Cerrar_sesion::Pop-up_cerrar_sesion--Boton_SI";
	public static final String VALUE_TRANSLATION_POPUP_LOGOUT_NO_BUTOTN = "Cuenta::Cerrar_sesion::Pop-up_cerrar_sesion--Boton_NO";

	/**
	 * This has the same open -- ending as the default navbar name.
	 */
	public static final String VALUE_TRANSLATION_MENU_NAVBAR_BUTTON = "Menu::::boton_Navbar--";

	/**
	 * As in the default group, the two home names differ only in their last word.
	 */
	public static final String VALUE_TRANSLATION_HOME_LOGGED_OUT = "Inicio::::Inicio_no_logado";
	public static final String VALUE_TRANSLATION_HOME_LOGGED_IN = "Inicio::::Inicio_logado";
	public static final String VALUE_TRANSLATION_START_DRIVING_BUTTON_LOGOUT = "Inicio::::--Boton_iniciar_conduccion";
	public static final String VALUE_TRANSLATION_START_DRIVING_BUTTON = "Inicio::::--Boton_iniciar_conduccion";

	public static final String VALUE_TRANSLATION_SHARE_BUTTON_FACEBOOK = "Pantalla_viaje::Analisis_viaje::Compartir_con_amigos--Boton_Facebook";
	public static final String VALUE_TRANSLATION_SHARE_BUTTON_TWITTER = "Pantalla_viaje::Analisis_viaje::Compartir_con_amigos--Boton_Twitter";
	public static final String VALUE_TRANSLATION_SHARE_BUTTON_GOOGLE_PLUS = "Pantalla_viaje::Analisis_viaje::Compartir_con_amigos--Boton_Google+";
	public static final String VALUE_TRANSLATION_SHARE_BUTTON_SMS = "Pantalla_viaje::Analisis_viaje::Compartir_con_amigos--Boton_Sms";
	public static final String VALUE_TRANSLATION_SHARE_BUTTON_WHATSAPP = "Pantalla_viaje::Analisis_viaje::Compartir_con_amigos--Boton_Whatsapp";
	public static final String VALUE_TRANSLATION_SHARE_WITH_FRIENDS = "Pantalla_viaje::Analisis_viaje::Compartir_con_amigos";
	public static final String VALUE_TRANSLATION_SHARE_WITH_FRIENDS_CORRECTLY = "Pantalla_viaje::Analisis_viaje::Compartir_con_amigos--Pop-up_compartido_correctamente";
	public static final String VALUE_TRANSLATION_SHARE_WITH_FRIENDS_CORRECTLY_BUTTON = "Pantalla_viaje::Analisis_viaje::Compartir_con_amigos--Pop-up_compartido_correctamente--Boton_aceptar";
	public static final String VALUE_TRANSLATION_GRAPH_CLOSE = "Mi_perfil::::Evolucion_puntuacion_conduccion--Boton_cerrar";
	public static final String VALUE_TRANSLATION_ADD_FRIENDS_FACEBOOK = "Amigos::::Añadir_amigos--Lista_amigos_Facebook";
	public static final String VALUE_TRANSLATION_INVITE_FRIENDS_FACEBOOK = "Amigos::::Añadir_amigos--Boton_Facebook";
	public static final String VALUE_TRANSLATION_INVITE_FRIENDS_EMAIL = "Amigos::::Añadir_amigos--Boton_Email";
	public static final String VALUE_TRANSLATION_INVITE_FRIENDS_NFC = "Amigos::::Añadir_amigos--Boton_Nfc";
	public static final String VALUE_TRANSLATION_INVITE_FRIENDS_SMS = "Amigos::::Añadir_amigos--Boton_Sms";
	public static final String VALUE_TRANSLATION_INVITE_FRIENDS_COMMUNITY = "Amigos::::Añadir_amigos--Boton_Community";
	public static final String VALUE_TRANSLATION_INVITE_WHATSAPP = "Amigos::::Añadir_amigos--Boton_Whatsapp";
	public static final String VALUE_TRANSLATION_INVITE_FRIENDS_GENERAL_BUTTON = "Amigos::::Añadir_amigos--Lista_amigos_Facebook--Boton_enviar_solicitud";
	public static final String VALUE_TRANSLATION_ADD_FRIENDS_CORRECTLY = "Amigos::::Añadir_amigos--Pop-up_compartido_correcamente";
	public static final String VALUE_TRANSLATION_INVITATION_CORRECTLY = "Amigos::::Añadir_amigos--Pop-up_compartido_correcamente--Boton_aceptar";
	public static final String VALUE_TRANSLATION_ACCEPT_FRIEND_BUTTON = "Amigos::::Buscar_amigos--Solicitud_amistad_aceptada";
	public static final String VALUE_TRANSLATION_REFUSED_FRIEND_BUTTON = "Amigos::::Buscar_amigos--Solicitud_amistad_rechazada";
	public static final String VALUE_TRANSLATION_UNFRIEND_BUTTON = "Amigos::::Perfil_amigo--Boton_eliminar_amigo";
	public static final String VALUE_TRANSLATION_HOW_SCORES_WORK = "Pantalla_viaje::Analisis_viaje::Como_funcionan_las_puntuaciones";
	public static final String VALUE_TRANSLATION_NO_ROUTE_POPUP_BUTTON = "Pantalla_viaje::Analisis_viaje::Pop-up_sin_informacion_de_la_ruta--Boton_aceptar";
	public static final String VALUE_TRANSLATION_NO_ROUTE_POPUP = "Pantalla_viaje::Analisis_viaje::Pop-up_sin_informacion_de_la_ruta";
	public static final String VALUE_TRANSLATION_AGREEMENT_POPUP = "Axa_Drive::::Pop-up_conformidad";
	public static final String VALUE_TRANSLATION_AGREEMENT_POPUP_CANCEL = "Axa_Drive::::Pop-up_conformidad--Boton_no_acepto";
	public static final String VALUE_TRANSLATION_AGREEMENT_POPUP_ACCEPT = "Axa_Drive::::Pop-up_conformidad--Boton_acepto";
	public static final String VALUE_TRANSLATION_CANCEL_POPUP = "Axa_Drive::::Pop-up_cancelar";
	public static final String VALUE_TRANSLATION_CONTINUE_YOUR_SESSION = "Axa_Drive::::Pop-up_cancelar--Boton_continuar_sesion";
	public static final String VALUE_TRANSLATION_DELETE_YOUR_SESSION = "Axa_Drive::::Pop-up_cancelar--Boton_cancelar_sesion";
	public static final String VALUE_TRANSLATION_TRIP_RECORDING = "Axa_Drive::::Grabando_viaje";
	public static final String VALUE_TRANSLATION_NEW_TRIP_INSTRUCTIONS = "Axa_Drive::::Instrucciones_nuevo_viaje";
	public static final String VALUE_TRANSLATION_TRIP_PAUSED = "Axa_Drive::::Viaje_pausado";
	public static final String VALUE_TRANSLATION_TRIP_PAUSED_RESUME = "Axa_Drive::::Viaje_pausado--Boton_reanudar";
	public static final String VALUE_TRANSLATION_TRIP_PAUSED_FINISH = "Axa_Drive::::Viaje_pausado--Boton_finalizar";
	public static final String VALUE_TRANSLATION_SEND_TEST_RESULTS_POPUP = "Axa_Drive::Viaje_finalizado::Pop-up_envio_resultados_test";
	public static final String VALUE_TRANSLATION_SEND_TEST_RESULTS_ACCEPT = "Axa_Drive::Viaje_finalizado::Pop-up_envio_resultados_test--Boton_enviar";
	public static final String VALUE_TRANSLATION_SEND_TEST_RESULTS_CANCEL = "Axa_Drive::Viaje_finalizado::Pop-up_envio_resultados_test--Boton_cancelar";
	public static final String VALUE_TRANSLATION_BUTTON_SHARE_BADGE = "Insignias::::Pantalla_#Badge_name#--Boton_compartir";
	public static final String VALUE_TRANSLATION_SHARE_BUTTON_FACEBOOK_BADGE = "Insignias::#Badge_name#::Compartir_con_amigos--Boton_Google+";
	public static final String VALUE_TRANSLATION_SHARE_BUTTON_SMS_BADGE = "Insignias::#Badge_name#::Compartir_con_amigos--Boton_SMS";
	public static final String VALUE_TRANSLATION_SHARE_BUTTON_TWITTER_BADGE = "Insignias::#Badge_name#::Compartir_con_amigos--Boton_Twitter";
	public static final String VALUE_TRANSLATION_SHARE_BUTTON_GOOGLE_PLUS_BADGE = "Insignias::#Badge_name#::Compartir_con_amigos--Boton_Google+";
	public static final String VALUE_TRANSLATION_SHARE_BUTTON_WHATSAPP_BADGE = "Insignias::#Badge_name#::Compartir_con_amigos--Boton_Whatsapp";
	public static final String VALUE_TRANSLATION_SHARE_BADGE_CORRECTLY_BUTTON = "Insignias::#Badge_name#::Compartir_con_amigos--Pop-up_compartido_correctamente--Boton_aceptar";
	public static final String VALUE_TRANSLATION_SHARE_WITH_FRIENDS_BADGE_CORRECTLY = "Insignias::#Badge_name#::Compartir_con_amigos--Pop-up_compartido_correctamente";
	public static final String VALUE_TRANSLATION_SHARE_WITH_FRIENDS_BADGE = "Insignias::#Badge_name#::Compartir_con_amigos";
	public static final String VALUE_TRANSLATION_BADGE_NAME_SCREEN = "Insignias::::Pantalla_#Badge_name#";
	/**
	 * App event local names keep the English App_event section and translate only the event part.
	 */
	public static final String VALUE_TRANSLATION_START_RUNNING = "App_event::::Empieza_ejecucion_segundo_plano--";
	public static final String VALUE_TRANSLATION_STOP_RUNNING = "App_event::::Termina_ejecucion_segundo_plano--";
	public static final String VALUE_TRANSLATION_OPENING_APPLICATION = "App_event::::--Abriendo_app";
	public static final String VALUE_TRANSLATION_CLOSING_APP = "App_event::::--Cerrando_app";
	public static final String VALUE_TRANSLATION_INTERSTITIAL_SCREEN = "";

	/*
	 * Tech
	 */

	public static final String VALUE_TECH_MY_PROFILE_SCREEN = "user_profile";
	/**
	 * Technical ids contain no :: layout and most of them are lowercase identifiers. Every event
	 * method sends them under #event_tech_name#. Several differ in wording from the screen name;
	 * for example, the driving score evolution screen maps to session_detail_graph.
	 */
	public static final String VALUE_TECH_EDIT_MY_PROFILE = "account_edit";
	public static final String VALUE_TECH_EDIT_MY_PROFILE_VEHICLE_TYPE = "account_edit_vehicle_type";
	public static final String VALUE_TECH_EDIT_PROFILE_CHANGE_PICTURE = "account_edit_change_picture";
	public static final String VALUE_TECH_EDIT_PROFILE_SAVE_BUTTON = "account_edit_save";
	public static final String VALUE_TECH_DRIVING_SCORE_EVOLUTION = "session_detail_graph";
	public static final String VALUE_TECH_FIND_FRIENDS = "find_friends";
	public static final String VALUE_TECH_FRIENDS_LIST = "friends_list";
	public static final String VALUE_TECH_FRIEND_PROFILE = "friend_profile";
	public static final String VALUE_TECH_ADD_FRIENDS = "drive_invite_friends";
	/**
	 * Several trip ids use session rather than trip, as in sessions_list and session_route.
	 */
	public static final String VALUE_TECH_TRIPS_LIST = "sessions_list";
	public static final String VALUE_TECH_TRIP_ANALYSIS = "session_detail-up";
	public static final String VALUE_TECH_TRIP_ROUTE_SCREEN = "session_route";
	public static final String VALUE_TECH_TRIP_MAP_EXPANDED = "map_expanded";
	public static final String VALUE_TECH_DRIVING_TIPS_LIST = "tips_list";
	public static final String VALUE_TECH_DRIVING_TIPS_TIP = "tips_detail";
	public static final String VALUE_TECH_SETTINGS_LIST = "settings";

	public static final String VALUE_TECH_WHAT_IS_AXA_DRIVE_SCREEN = "help_detail_what_is_axa_drive";
	public static final String VALUE_TECH_DRIVING_ANALYSIS = "help_detail_driving_analysis";
	public static final String VALUE_TECH_POINTS_AND_LEVELS = "help_detail_points_levels";
	public static final String VALUE_TECH_HELP_LIST = "help_list";
	public static final String VALUE_TECH_LANGUAGE = "settings_lang";
	public static final String VALUE_TECH_RATE_APP = "settings_rate_app";
	public static final String VALUE_TECH_DATA_PROTECTION = "Legals_detail_dataprivacy";
	public static final String VALUE_TECH_TERMS = "Legals_detail_termsandconditions";

	public static final String VALUE_TECH_OTHER_AXA_APP = "title_tech";

	public static final String VALUE_TECH_ERROR_TITLE = "error_message";

	/**
	 * Tutorial ids number the steps 1 to 3 like the names, while the OK control maps to
	 * tutorial_get_started.
	 */
	public static final String VALUE_TECH_TUTORIAL_BUTTON_OK = "tutorial_get_started";
	public static final String VALUE_TECH_WELCOME_TO_DRIVE = "tutorial_1";
	public static final String VALUE_TECH_DISCOVER_ANALYSIS_DRIVING = "tutorial_2";
	public static final String VALUE_TECH_JOIN_EXPERIENCE = "tutorial_3";

	public static final String VALUE_TECH_ACCOUNT_LOGIN_SIGN_IN_SCREEN = "signin_screen";
	public static final String VALUE_TECH_START_SIGN_EMAIL = "login_email";
	public static final String VALUE_TECH_START_SIGN_FACEBOOK = "login_facebook";
	public static final String VALUE_TECH_START_SIGN_TWITTER = "login_twitter";
	public static final String VALUE_TECH_START_PASS_SEND = "forgot_password_send_button";
	public static final String VALUE_TECH_FORGOT_PASS_CANCEL = "forgot_password_cancel_button";
	public static final String VALUE_TECH_ACCOUNT_FORGOT_PASSWORD_POPUP = "forgot_password_popup";
	public static final String VALUE_TECH_CREATE_ACCOUNT = "create_account_screen";
	public static final String VALUE_TECH_CREATE_MY_ACCOUNT = "create_account";
	/**
	 * Logout pop-up ids use the sidemenu_ prefix, with _yes and _no for its two controls.
	 */
	public static final String VALUE_TECH_LOGOUT_POP_UP = "sidemenu_logout";
	public static final String VALUE_TECH_POPUP_LOGOUT_YES_BUTOTN = "sidemenu_logout_yes";
	public static final String VALUE_TECH_POPUP_LOGOUT_NO_BUTOTN = "sidemenu_logout_no";

	public static final String VALUE_TECH_NAME_MENU_NAVBAR_BUTTON = "navbar_button";

	public static final String VALUE_TECH_NAME_LOGGED_OUT = "home_logged_out";
	public static final String VALUE_TECH_NAME_LOGGED_IN = "home_logged_in";
	/**
	 * These two ids differ in their logged-out or logged-in prefix, and that is the only field
	 * separating the two start-driving events, whose English and local names are equal.
	 */
	public static final String VALUE_TECH_START_DRIVING_BUTTON_LOGOUT = "home_loged_out_btn_newsession";
	public static final String VALUE_TECH_START_DRIVING_BUTTON = "home_logged_in_btn_newsession";

	public static final String VALUE_TRANSLATION_SHARE_WITH_FRIENDS_ROUTE = "Translate #event_biz_name_en# in local language";

	/**
	 * Trip share ids pair a channel with a _score suffix; the badge equivalents further down end
	 * in _badge instead.
	 */
	public static final String VALUE_TECH_SHARE_BUTTON_FACEBOOK = "drive_share_facebook_score";
	public static final String VALUE_TECH_SHARE_BUTTON_TWITTER = "drive_share_twitter_score";
	public static final String VALUE_TECH_SHARE_BUTTON_GOOGLE_PLUS = "drive_share_google_score";
	public static final String VALUE_TECH_SHARE_BUTTON_SMS = "drive_share_sms_score";
	public static final String VALUE_TECH_SHARE_BUTTON_WHATSAPP = "drive_share_whatsapp_score";
	public static final String VALUE_TECH_SHARE_WITH_FRIENDS = "drive_share_score-up";
	public static final String VALUE_TECH_TRIP_SHARE_WITH_FRIENDS_ROUTE = "";
	public static final String VALUE_TECH_SHARE_WITH_FRIENDS_CORRECTLY = "shared_correctly_pop-up_score";
	public static final String VALUE_TECH_SHARE_WITH_FRIENDS_CORRECTLY_BUTTON = "shared_correctly_pop-up_ok_button_score";
	public static final String VALUE_TECH_GRAPH_CLOSE = "session_detail_graph_close";
	/**
	 * Friend ids mix prefixes: invite controls use drive_invite_friends_, while the request
	 * control in the friend list extends friends_find_.
	 */
	public static final String VALUE_TECH_ADD_FRIENDS_FACEBOOK = "friends_find_facebook";
	public static final String VALUE_TECH_INVITE_FRIENDS_FACEBOOK = "drive_invite_friends_facebook";
	public static final String VALUE_TECH_INVITE_FRIENDS_EMAIL = "drive_invite_friends_email";
	public static final String VALUE_TECH_INVITE_FRIENDS_NFC = "drive_invite_friends_nfc";
	public static final String VALUE_TECH_INVITE_FRIENDS_SMS = "drive_invite_friends_sms";
	public static final String VALUE_TECH_INVITE_FRIENDS_COMMUNITY = "drive_invite_friends_community";
	public static final String VALUE_TECH_INVITE_FRIENDS_WHATSAPP = "drive_invite_friends_whatsapp";
	public static final String VALUE_TECH_INVITE_FRIENDS_GENERAL_BUTTON = "friends_find_facebook_send_request";
	public static final String VALUE_TECH_ADD_FRIENDS_CORRECTLY = "add_friends_shared_ok";
	public static final String VALUE_TECH_INVITATION_CORRECTLY = "add_friends_shared_ok_button";
	public static final String VALUE_TECH_ACCEPT_FRIEND_BUTTON = "find_friends_request_accepted";
	public static final String VALUE_TECH_REFUSED_FRIEND_BUTTON = "find_friends_request_refused";
	public static final String VALUE_TECH_UNFRIEND_BUTTON = "friend_profile_unfriend";
	public static final String VALUE_TECH_HOW_SCORES_WORK = "session_how_it_works";
	public static final String VALUE_TECH_NO_ROUTE_POPUP_BUTTON = "drive_trip_analysis_no_route_info_ok_button";
	public static final String VALUE_TECH_NO_ROUTE_POPUP = "No_route_info_pop-up";
	public static final String VALUE_TECH_AGREEMENT_POPUP = "agreement_popup";
	public static final String VALUE_TECH_AGREEMENT_POPUP_CANCEL = "drive_dont_agree_button";
	public static final String VALUE_TECH_AGREEMENT_POPUP_ACCEPT = "drive_agree_button";
	public static final String VALUE_TECH_CANCEL_POPUP = "drive_main_cancel";
	public static final String VALUE_TECH__CONTINUE_YOUR_SESSION = "drive_main_cancel_continue";
	public static final String VALUE_TECH_DELETE_YOUR_SESSION = "drive_main_cancel_delete";
	public static final String VALUE_TECH_TRIP_RECORDING = "drive_main";
	public static final String VALUE_TECH_NEW_TRIP_INSTRUCTIONS = "drive_info";
	public static final String VALUE_TECH_TRIP_PAUSED = "drive_main_pause";
	public static final String VALUE_TECH_TRIP_PAUSED_RESUME = "drive_main_resume";
	public static final String VALUE_TECH_TRIP_PAUSED_FINISH = "drive_main_finish";
	/**
	 * Some ids keep hyphens, as in send_test_results_pop-up, so ids are not limited to letters and
	 * underscores.
	 */
	public static final String VALUE_TECH_SEND_TEST_RESULTS_POPUP = "send_test_results_pop-up";
	public static final String VALUE_TECH_SEND_TEST_RESULTS_ACCEPT = "drive_trip_finished_send_results_test";
	public static final String VALUE_TECH_SEND_TEST_RESULTS_CANCEL = "drive_trip_finished_cancel_results_test";
	public static final String VALUE_TECH_BUTTON_SHARE_BADGE = "account_badge_detail_share";
	public static final String VALUE_TECH_SHARE_BUTTON_FACEBOOK_BADGE = "drive_share_facebook_badge";
	public static final String VALUE_TECH_SHARE_BUTTON_SMS_BADGE = "drive_share_sms_badge";
	public static final String VALUE_TECH_SHARE_BUTTON_TWITTER_BADGE = "drive_share_twitter_badge";
	public static final String VALUE_TECH_SHARE_BUTTON_GOOGLE_PLUS_BADGE = "drive_share_google_badge";
	public static final String VALUE_TECH_SHARE_BUTTON_WHATSAPP_BADGE = "drive_share_whatsapp_badge";
	public static final String VALUE_TECH_SHARE_BADGE_CORRECTLY_BUTTON = "shared_correctly_pop-up_ok_button_badge";
	public static final String VALUE_TECH_SHARE_WITH_FRIENDS_BADGE_CORRECTLY = "shared_correctly_pop-up_badge";
	public static final String VALUE_TECH_SHARE_WITH_FRIENDS_BADGE = "drive_share_badge";
	public static final String VALUE_TECH_BADGE_NAME_SCREEN = "account_badge_detail";
	/**
	 * These two ids start with a capital letter, unlike most others, and match the default names
	 * without the trailing --.
	 */
	public static final String VALUE_TECH_NAME_START_RUNNING = "Start_running_background";
	public static final String VALUE_TECH_NAME_STOP_RUNNING = "Stop_running_background";
	public static final String VALUE_TECH_OPENING_APPLICATION = "open_app";
	public static final String VALUE_TECH_CLOSING_APP = "close_app";
	public static final String VALUE_TECH_INTERSTITIAL_SCREEN = "";

	/**
	 * Keys are TagCommander variable names wrapped in #. Every event method writes environment,
	 * country, language, event type, the three names and the logged flag; the remaining keys
	 * appear only in some methods or cases.
	 */
	private static final String KEY_WORK_ENVIRONMENT = "#work_environment#";
	private static final String KEY_COUNTRY = "#country#";
	private static final String KEY_LANGUAGE = "#language#";
	private static final String KEY_USER_ID = "#user_id#";
	private static final String KEY_BADGES = "#badges#";
	private static final String KEY_KM = "#km#";
	private static final String KEY_NUMBER_TRIPS = "#number_trips#";
	private static final String KEY_FRIENDS = "#friends#";
	private static final String KEY_POINTS_COLLECTED = "#points_collected#";
	private static final String KEY_POINTS_NEEDED = "#points_needed#";
	private static final String KEY_LOGGED = "#logged#";
	/**
	 * Only executeEvent writes this key, using whatever string the caller passes; the CLICK_
	 * constants are the values defined for it here.
	 */
	private static final String KEY_CLICK_TYPE = "#Click_type#";
	private static final String KEY_TYPE_EVENT = "#type_event#";
	private static final String KEY_EVENT_BIZ_NAME_EN = "#event_biz_name_en#";
	private static final String KEY_EVENT_BIZ_NAME_LOCAL = "#event_biz_name_local#";
	private static final String KEY_EVENT_TECH_NAME = "#event_tech_name#";
	/**
	 * Only clickEvent writes this key, and only when optin is 0 or 1.
	 */
	private static final String KEY_OPTIN = "#optin#";

	/**
	 * These public tokens appear inside the name constants. No method of this class replaces them,
	 * so a caller can substitute them, for example with String.replace, before passing a name.
	 */
	public static final String REPLACE_TIP_NAME = "#Tip_name#";
	public static final String REPLACE_ERROR = "#error_title#";
	public static final String REPLACE_BADGE_NAME = "#Badge_name#";
	public static final String REPLACE_APP_NAME = "#App_Name#";

	/**
	 * These are the values for #type_event#: executeEvent sends click, while clickEvent and
	 * clickProfileEvent both send screen.
	 */
	public static final String VALUE_CLICK = "click";
	public static final String VALUE_SCREEN = "screen";


	/**
	 * This stays null until initTagcommander gets past its id check. Every event method tests it
	 * and returns without sending while it is null.
	 */
	private TagCommander TC;

	/**
	 * These are static but written only by the private constructor, so they hold what was read
	 * when the singleton was first created. environment keeps its initial value if the resource
	 * matches none of the three known names.
	 */
	private static String environment = "";
	private static String country = "";
	/**
	 * This holds es until setLanguage overwrites it in the constructor. setLanguage runs nowhere
	 * else, so language changes made later in the app are not read again.
	 */
	private static String language = "es";



	public static String GA_TRACKING_ID = "UA-XXXXXXXX-X";

	/**
	 * These raw resource strings are kept after initTagcommander, and the event methods check the
	 * site id as well as TC.
	 */
	private String string_TC_SITE_ID;
	private String string_TC_CONTAINER_ID;


	/**
	 * Shared demo analytics manager (singleton)
	 */
	private static TagCommanderCTagManager sharedTCDemoTagManager;


	/**
	 * Private constructor for singleton
	 */
	private TagCommanderCTagManager() {
		// setEnvironment and setCountry read through Application.getContext(), so the first
		// sharedTCDemoTagManager call must come after the application context is available.
		setEnvironment();
		setCountry();
		setLanguage();
	}

	// Set the environment to send to tagcommander
	private void setEnvironment() {
		// Matching on the app_environment resource ignores case, so a value of Prod also gives
		// PROD.
		String env = Application.getContext().getResources().getString(R.string.app_environment);
		if(env.equalsIgnoreCase("prod")){
			environment = "PROD";
		}else if(env.equalsIgnoreCase("test")){
			// test maps to PPROD, not TEST. Any value other than prod, test or int leaves
			// environment as it was.
			environment = "PPROD";
		}else if(env.equalsIgnoreCase("int")){
			environment = "INT";
		}
	}

	// Set the country to send to tagcommander
	private void setCountry() {
		// The dot is escaped because split takes a regular expression, and a bare dot would match
		// every character and leave an empty array. For a package name a.b.fr, the split gives a,
		// b and fr, and country becomes FR.
		String[] package_split = Application.getContext().getPackageName().split("\\.");
		// A package name without a dot still yields a result: the split returns the whole name as
		// one element, which is then upper-cased.
		country = package_split[package_split.length - 1].toUpperCase();
	}

	// Set the language to send to tagcommander
	private void setLanguage(){
		// This takes the code at the current index in UtilsLanguage's code list. An index outside
		// that array throws ArrayIndexOutOfBoundsException out of the constructor, so no instance
		// is stored.
		String[] languages = UtilsLanguage.getLanguagesCodes();
		int index = UtilsLanguage.getCurrentLanguageIndex();
		language = languages[index];
	}

	/**
	 * Getter of the shared demo analytics manager singleton
	 */
	public static TagCommanderCTagManager sharedTCDemoTagManager() {
		// The first call builds the instance and, through the constructor, fills the static
		// environment, country and language. Later calls return the same object without reading
		// them again.
		if (sharedTCDemoTagManager == null) {
			sharedTCDemoTagManager = new TagCommanderCTagManager();
		}
		return sharedTCDemoTagManager;
	}

	public void initTagcommander(Context context){
		// Both ids come from resources of the passed Context and are kept as strings, so the event
		// methods can check the site id later.
		string_TC_SITE_ID = context.getResources().getString(R.string.tagco_id_site);
		string_TC_CONTAINER_ID = context.getResources().getString(R.string.tagco_id_container);

		// Tracking starts only when both ids are non-empty. Otherwise TC keeps its current value,
		// which is null on a first call, and every event is dropped.
		if(string_TC_SITE_ID != null && !string_TC_SITE_ID.isEmpty() && string_TC_CONTAINER_ID != null && !string_TC_CONTAINER_ID.isEmpty()){
			// Integer.parseInt throws NumberFormatException if an id is not a plain integer, for
			// example 12a. This happens before TC is assigned, so TC stays as it was.
			int TC_SITE_ID = Integer.parseInt(string_TC_SITE_ID);
			int TC_CONTAINER_ID = Integer.parseInt(string_TC_CONTAINER_ID);

			// Library logging goes to the console at Log.DEBUG level, and notification logging is
			// switched on before the TagCommander object is built.
			TCDebug.setDebugLevelAndOutput(Log.DEBUG, EnumSet.of(ETCLogOutput.CONSOLE));
			TCDebug.setNotificationLog(true);

			// Calling initTagcommander again with valid ids builds a new TagCommander and replaces
			// the previous one.
			TC = new TagCommander(TC_SITE_ID, TC_CONTAINER_ID, context);

			TC.forceReload();
		}
	}

	/**
	 * This passes -1 as optin, which matches neither the 0 nor the 1 branch, so no #optin# key is
	 * sent.
	 */
	public void clickEvent(String default_name_event, String translation_name_event, String event_tech_name){
		clickEvent(default_name_event, translation_name_event, event_tech_name, -1);
	}

	/**
	 * Despite the method name, the event type stored is screen, not click; executeEvent is the
	 * method that sends a click with a click type.
	 */
	public void clickEvent(String default_name_event, String translation_name_event, String event_tech_name, int optin){
		// Events sent before initTagcommander succeeds are dropped without any log or error.
		if(TC != null && string_TC_SITE_ID != null && !string_TC_SITE_ID.equals("")){

			// Login state is read at each call, so the logged flag and user id reflect the moment
			// the event is sent.
			boolean isUserLogged = LoginManager.isUserLogged();

			// A new TCAppVars is built per call, so no variable from an earlier event, such as a
			// user id sent before logout, carries over.
			TCAppVars appVars = new TCAppVars();
			appVars.put(KEY_WORK_ENVIRONMENT, environment);
			appVars.put(KEY_COUNTRY, country);
			appVars.put(KEY_LANGUAGE, language);
			appVars.put(KEY_TYPE_EVENT, VALUE_SCREEN);
			// Each of the three names goes through UtilsTagCommander.deleteAllSpaces. A name with
			// spaces, such as Home::::Home_logged out, therefore reaches the library in whatever
			// form that helper returns.
			appVars.put(KEY_EVENT_BIZ_NAME_EN, UtilsTagCommander.deleteAllSpaces(default_name_event));
			appVars.put(KEY_EVENT_BIZ_NAME_LOCAL, UtilsTagCommander.deleteAllSpaces(translation_name_event));
			appVars.put(KEY_EVENT_TECH_NAME, UtilsTagCommander.deleteAllSpaces(event_tech_name));
			// When logged in, #logged# is set to 1 and #user_id# is added from LoginManager. When
			// logged out, #logged# is set to 0 and no user id key is written at all.
			if(isUserLogged){
				appVars.put(KEY_LOGGED, "1");
				appVars.put(KEY_USER_ID, LoginManager.getUserId());
			}
			else{
				appVars.put(KEY_LOGGED, "0");
			}
			// With optin 1 the event carries #optin# = 1, and with 0 it carries 0. With -1, or any
			// other number such as 2, no #optin# is sent.
			if(optin == 0){
				appVars.put(KEY_OPTIN, "0");
			}
			else if(optin == 1){
				appVars.put(KEY_OPTIN, "1");
			}
			// execute hands the filled variables to the TagCommander object built in
			// initTagcommander.
			TC.execute(appVars);
		}
	}

	/**
	 * This sends the same screen-type event as clickEvent, without optin, plus six profile
	 * figures. The figures arrive as strings and are stored exactly as passed, without
	 * deleteAllSpaces.
	 */
	public void clickProfileEvent(String default_name_event, String translation_name_event, String event_tech_name,
								  String friends, String points_collected, String points_needed, String number_trips, String kms, String badges){
		if(TC != null && string_TC_SITE_ID != null && !string_TC_SITE_ID.equals("")){

			boolean isUserLogged = LoginManager.isUserLogged();

			TCAppVars appVars = new TCAppVars();
			appVars.put(KEY_WORK_ENVIRONMENT, environment);
			appVars.put(KEY_COUNTRY, country);
			appVars.put(KEY_LANGUAGE, language);
			appVars.put(KEY_TYPE_EVENT, VALUE_SCREEN );
			appVars.put(KEY_EVENT_BIZ_NAME_EN, UtilsTagCommander.deleteAllSpaces(default_name_event));
			appVars.put(KEY_EVENT_BIZ_NAME_LOCAL, UtilsTagCommander.deleteAllSpaces(translation_name_event));
			appVars.put(KEY_EVENT_TECH_NAME, UtilsTagCommander.deleteAllSpaces(event_tech_name));
			if(isUserLogged){
				appVars.put(KEY_LOGGED, "1");
				appVars.put(KEY_USER_ID, LoginManager.getUserId());
			}
			else{
				appVars.put(KEY_LOGGED, "0");
			}
			// The profile figures are put unconditionally, so a null argument is passed on to
			// TCAppVars.put as it is.
			appVars.put(KEY_FRIENDS, friends);
			appVars.put(KEY_POINTS_COLLECTED, points_collected);
			appVars.put(KEY_POINTS_NEEDED, points_needed);
			appVars.put(KEY_NUMBER_TRIPS, number_trips);
			appVars.put(KEY_KM, kms);
			appVars.put(KEY_BADGES, badges);
			TC.execute(appVars);
		}
	}

	/**
	 * This sends a click event: #type_event# is click, and click_type goes under #Click_type#. The
	 * string is not checked against the CLICK_ constants.
	 */
	public void executeEvent(String click_type, String default_name_event, String translation_name_event, String event_tech_name){
		if(TC != null && string_TC_SITE_ID != null && !string_TC_SITE_ID.equals("")){

			boolean isUserLogged = LoginManager.isUserLogged();

			TCAppVars appVars = new TCAppVars();
			appVars.put(KEY_WORK_ENVIRONMENT, environment);
			appVars.put(KEY_COUNTRY, country);
			appVars.put(KEY_LANGUAGE, language);
			appVars.put(KEY_TYPE_EVENT, VALUE_CLICK );
			// click_type is stored as given, without deleteAllSpaces, unlike the three names.
			appVars.put(KEY_CLICK_TYPE, click_type);
			appVars.put(KEY_EVENT_BIZ_NAME_EN, UtilsTagCommander.deleteAllSpaces(default_name_event));
			appVars.put(KEY_EVENT_BIZ_NAME_LOCAL, UtilsTagCommander.deleteAllSpaces(translation_name_event));
			appVars.put(KEY_EVENT_TECH_NAME, UtilsTagCommander.deleteAllSpaces(event_tech_name));
			// Login handling is the same as in clickEvent, and a click event carries neither
			// #optin# nor any profile key.
			if(isUserLogged) {
				appVars.put(KEY_LOGGED, "1");
				appVars.put(KEY_USER_ID, LoginManager.getUserId());
			} else {
				appVars.put(KEY_LOGGED, "0");
			}
			TC.execute(appVars);
		}
	}
}
