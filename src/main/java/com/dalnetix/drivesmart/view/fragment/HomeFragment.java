/*
 * Builds the home screen in one of two layouts, chosen by login state. The logged-in layout shows
 * the stored user's name, level, points, progress to the next level and avatar. The logged-out
 * layout offers start, sign-up and log-in buttons. Both layouts send their taps to the single
 * onClick, where start opens an agreement dialog that leads to SessionFragment only if the user
 * agrees. The logged-in layout registers with FreemiumManager so that status changes re-run
 * checkIfFreemium against the field gv, and onDestroyView unregisters it.
 */
package com.dalnetix.drivesmart.view.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnetix.drivesmart.Constants;
import com.dalnetix.drivesmart.de.R;
import com.dalnetix.drivesmart.freemium.FreemiumManager;
import com.dalnetix.drivesmart.login.CreateAccountActivity;
import com.dalnetix.drivesmart.login.LoginManager;
import com.dalnetix.drivesmart.model.UserPoints;
import com.dalnetix.drivesmart.model.UserProfile;
import com.dalnetix.drivesmart.persistence.FileUtil;
import com.dalnetix.drivesmart.persistence.Persistence;
import com.dalnetix.drivesmart.security.Debugger;
import com.dalnetix.drivesmart.slidemenu.SlideMenuActivity;
import com.dalnetix.drivesmart.slidemenu.SlideMenuFragment;
import com.dalnetix.drivesmart.tagcommander.TagCommanderCTagManager;
import com.dalnetix.drivesmart.tutorials.TutorialManagement;
import com.dalnetix.drivesmart.util.AdTracker;
import com.dalnetix.drivesmart.util.UtilsLanguage;
import com.dalnetix.drivesmart.widget.ProfileIconView;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * The same instance receives button taps from whichever layout was built and status callbacks from
 * FreemiumManager.
 */
public class HomeFragment extends SlideMenuFragment implements View.OnClickListener, Constants, FreemiumManager.onFreemiumStatusChanged
{

	private static final String TAG = "HomeFragment";

	//---------------- private members
	private TextView txtName;

	private TextView txtLevel;

	private TextView txtLevelText;

	private TextView txtPoints;

	private ProfileIconView profileIcon;

	/**
	 * Holds the root of the logged-in layout, which checkIfFreemium reads. createViewNotLogged
	 * never sets it, and the local gv in onCreateView shadows it.
	 */
	private View gv;

	//---------------- override methods declaration
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		getActivity().setTitle( R.string.home_title_bar );

		View gv = null;

		if( LoginManager.isUserLogged() )
		{
			AdTracker.trackEvent( "home_logged_in", "home pge - logged in" );

			//TAG_COMMANDER
			TagCommanderCTagManager.sharedTCDemoTagManager().clickEvent( "Home::::Home_logged in",
					"Inicio::::Inicio_logado",
					"home_logged_in" );
			gv = createViewLogged( inflater );
		}
		else
		{
			AdTracker.trackEvent( "home_logged_out", "home pge - logged out" );
			
			//TAG_COMMANDER
			TagCommanderCTagManager.sharedTCDemoTagManager().clickEvent( "Home::::Home_logged out",
					"Inicio::::Inicio_no_logado",
					"home_logged_out" );
			gv = createViewNotLogged( inflater );
		}

		return gv;
	}

	//---------------- private methods
	
	/**
	 * User logged view declaration
	 */
	private View createViewLogged( LayoutInflater inflater )
	{
		// This assigns the field, not a local, because checkIfFreemium and later freemium
		// callbacks find the banner through it. checkIfFreemium must therefore run after this
		// line. The method ends by registering with FreemiumManager, which onDestroyView balances.
		gv = inflater.inflate( R.layout.fragment_home_logged, null );

		// init views
		gv.findViewById( R.id.btnStart ).setOnClickListener( this );
		profileIcon = (ProfileIconView) gv.findViewById( R.id.profileIcon );

		txtName = (TextView) gv.findViewById( R.id.tv_name );
		txtLevel = (TextView) gv.findViewById( R.id.tv_level );
		txtPoints = (TextView) gv.findViewById( R.id.tv_points );
		txtLevelText = (TextView) gv.findViewById( R.id.tv_reach_level );
		//---- check if user is freemium
		checkIfFreemium();

		profileIcon.setOnClickListener( this );

		// get data
		UserProfile user = Persistence.getUserProfile();
		UserPoints points = user.getUserPoints();

		String nextLevel = points.getNextLevelName();

		// set data
		txtName.setText( user.getFullName() );
		// locale-aware upper case (e.g. for Turkish)
		txtLevel.setText( UtilsLanguage.toUpperCase( points.getLevelName(), Locale.getDefault() ) );
		// Groups digits by the default locale; for example, 12345 points shows as 12,345 under an
		// English locale.
		txtPoints.setText( NumberFormat.getIntegerInstance().format( points.getPoints() ) );

		// A next-level value of zero or less hides the progress line. Otherwise the formatted
		// value and the next level's name fill the string resource's two arguments.
		if( points.getNextLevel() > 0 )
		{
			try
			{
				txtLevelText.setText( getString( R.string.home_points_to_next_level, NumberFormat.getIntegerInstance().format( points.getNextLevel() ), nextLevel ) );
			}
			catch( Exception exc )
			{
				exc.printStackTrace();
			}
		}
		else
		{
			txtLevelText.setVisibility( View.GONE );
		}

		Bitmap avatar = FileUtil.getUserImageBitmap();
		if( avatar != null )
		{
			profileIcon.setSourceBitmap( avatar );
		}

		// listen for freemium status changes
		FreemiumManager.getInstance().registerListener( this );

		//----
		return gv;
	}

	/**
	 * Shows the freemium banner when FreemiumManager reports a freemium user. Otherwise it sets
	 * the banner INVISIBLE, which still reserves its space, unlike GONE. This depends on the field
	 * gv holding the logged-in layout.
	 */
	private void checkIfFreemium()
	{
		if( FreemiumManager.getInstance().isFreemiumUser() )
		{
			gv.findViewById( R.id.ll_freemiumUser ).setVisibility( View.VISIBLE );
		}
		else
		{
			gv.findViewById( R.id.ll_freemiumUser ).setVisibility( View.INVISIBLE );
		}
	}
	
	/**
	 * User not logged view
	 */
	private View createViewNotLogged( LayoutInflater inflater )
	{
		// Uses a local root, so neither the field gv nor the freemium listener is set for
		// logged-out users.
		View gv = inflater.inflate( R.layout.fragment_home_not_logged, null );

		// init views
		gv.findViewById( R.id.btnStart ).setOnClickListener( this );
		gv.findViewById( R.id.btnSignUp ).setOnClickListener( this );
		gv.findViewById( R.id.btnLogIn ).setOnClickListener( this );

		//----
		return gv;
	}

	@Override
	public void onActivityCreated( Bundle savedInstanceState )
	{
		super.onActivityCreated( savedInstanceState );

		// this should be done once the activity is initialized.
		
		
		forceOrientation( SlideMenuActivity.OrientationTypes.ORIENTATION_PORTRAIT );
		enableLogo();

		// launch tutorial if necessary
		TutorialManagement.getInstance( getActivity() ).launchTutorialIfNecessary();

	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Matches the registration in createViewLogged, so status changes stop reaching this
		// fragment once its views are gone. It runs even when the logged-out layout was shown.
		FreemiumManager.unregisterListener( this );
	}

	/**
	 * btnLogIn and btnSignUp exist only in the logged-out layout, and profileIcon gets a listener
	 * only in the logged-in one. btnStart is wired in both.
	 */
	@Override
	public void onClick( View v )
	{
		// check which button has been pressed
		switch( v.getId() )
		{
			case R.id.btnStart:

				// start a new session
				AdTracker.trackEvent( "home_btn_newsession", "new session" );
				if( LoginManager.isUserLogged() )
				{
					//TAG_COMMANDER
					TagCommanderCTagManager.sharedTCDemoTagManager().executeEvent( "Navigation",
							"Home::::--Start_driving_button",
							"Inicio::::--Boton_iniciar_conduccion",
							"home_logged_in_btn_newsession" );
				}
				else
				{
					//TAG_COMMANDER
					TagCommanderCTagManager.sharedTCDemoTagManager().executeEvent( "Navigation",
							"Home::::--Start_driving_button",
							"Inicio::::--Boton_iniciar_conduccion",
							"home_loged_out_btn_newsession" );
				}
				// No session starts here; that waits for the user to agree in the disclaimer
				// dialog.
				showDisclaimer();
				break;

			case R.id.btnLogIn:

				AdTracker.trackEvent( "home_btn_login", "login button tapped in home page" );
				login();
				break;

			case R.id.btnSignUp:

				// start the new sign-up activity
				AdTracker.trackEvent( "home_btn_signup", "sign-up button tapped in home page" );
				startActivity( new Intent( getActivity(), CreateAccountActivity.class ) );
				break;

			case R.id.profileIcon:

				// show the user profile
				switchFragment( new WallFragment() );
				break;
		}
	}

	private void login()
	{
		LoginManager.LoginCallback callback = new LoginManager.LoginCallback()
		{
			@Override
			public void onLogged()
			{
				switchToHome();
			}
		};
		// checkLogin runs the login flow and calls onLogged, which hands control to switchToHome.
		LoginManager.checkLogin( callback );
	}

	private void showDisclaimer()
	{
		// Skips the dialog when the fragment is not attached, because the builder needs
		// getActivity().
		if( isAdded() == true )
		{
			//TAG_COMMANDER
			TagCommanderCTagManager.sharedTCDemoTagManager().clickEvent( "Axa_Drive::::Agreement_pop-up",
					"Axa_Drive::::Pop-up_conformidad",
					"agreement_popup" );

			// create a dialog box to show the disclaim to the user
			new AlertDialog.Builder( getActivity() )
					.setTitle( R.string.home_alert_new_session_title )
					.setMessage( R.string.new_session_alert_message )
					.setNegativeButton( R.string.new_session_disagree, new DialogInterface.OnClickListener()
					{
						// Declining only records the event; the dialog closes and no session
						// starts.
						@Override
						public void onClick( DialogInterface dialog, int which )
						{
							//TAG_COMMANDER
							TagCommanderCTagManager.sharedTCDemoTagManager().executeEvent( "Navigation",
									"Axa_Drive::::Agreement_pop-up--Dont_agree_button",
									"Axa_Drive::::Pop-up_conformidad--Boton_no_acepto",
									"drive_dont_agree_button" );
						}
					} ).setPositiveButton( R.string.new_session_agree, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick( DialogInterface dialog, int whichButton )
						{
							//TAG_COMMANDER
							TagCommanderCTagManager.sharedTCDemoTagManager().executeEvent( "Navigation",
									"Axa_Drive::::Agreement_pop-up--Agree_button",
									"Axa_Drive::::Pop-up_conformidad--Boton_acepto",
									"drive_agree_button" );
							// open send new session fragment
							switchFragment( new SessionFragment() );
						}
					} ).show();
		}
	}

	//---------------------------- FREEMIUM USERS HANDLING
	@Override
	public void onFreemiumStatusChanged( int status )
	{
		// The status value is only logged. Banner visibility is recomputed from FreemiumManager in
		// checkIfFreemium.
		Debugger.debug( "FreemiumManager", " onFreemiumStatusChanged HOME --> " + status );
		//---- toggle freemium flag
		checkIfFreemium();
	}
}
