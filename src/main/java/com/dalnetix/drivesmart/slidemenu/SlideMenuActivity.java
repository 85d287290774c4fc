package com.dalnetix.drivesmart.slidemenu;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.de.R;
import com.dalnetix.drivesmart.freemium.FreemiumManager;
import com.dalnetix.drivesmart.login.LoginManager;
import com.dalnetix.drivesmart.model.community.Event;
import com.dalnetix.drivesmart.security.Debugger;
import com.dalnetix.drivesmart.tagcommander.TagCommanderCTagManager;
import com.dalnetix.drivesmart.util.AdTracker;
import com.dalnetix.drivesmart.view.fragment.EvaluationFreemiumFragment;
import com.dalnetix.drivesmart.view.fragment.RegisterInformationFreemiumFragment;
import com.dalnetix.drivesmart.view.fragment.SessionFragment;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.List;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.UpdateManager;

/**
 * Base activity containing a sliding menu and a content area.
 * The content area is defined by {@code SlideMenuFragment} subclasses.
 * 
 */
public abstract class SlideMenuActivity extends SlidingFragmentActivity implements View.OnClickListener {

	private static final String TAG = "SlideMenuActivity";

	private TextView actionBarTitle;
	private Button actionBarButton, actionBarRightButton;
	private ImageView actionBarLogo;
	public SlideMenuFragment currentFragment;
	private MenuFragment sideMenuFragment;

	private static final String ROOT_FRAGMENT_TAG = "rootFragment";
	private static final String FRAGMENT_TAG = "mContent";
	private SlidingMenu sm;
	private FragmentManager.OnBackStackChangedListener backStackListener;

	// -------------
	// Lifecycle
	// -------------

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Activity set-up
		getWindow().setBackgroundDrawable(null);
		// Android requires window features to be requested before setContentView; requesting one
		// afterwards throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.content_frame);

		// Add menu fragment to sliding menu. The menu listener is this activity itself.
		setBehindContentView(R.layout.slide_menu_frame);
		sideMenuFragment = new MenuFragment();
		FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
		t.replace(R.id.menu_frame, sideMenuFragment);
		t.commit();

		// Configure sliding menu behaviour
		sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		// Retrieve action bar UI
		actionBarTitle = (TextView) findViewById(R.id.actionBarTitle);
		actionBarButton = (Button) findViewById(R.id.actionBarButton);
		actionBarRightButton = (Button) findViewById(R.id.actionBarRightButton);
		actionBarLogo = (ImageView) findViewById(R.id.actionBarLogo);

		// Set listeners
		actionBarButton.setOnClickListener(this);
		actionBarRightButton.setOnClickListener(this);

		// Retrieve saved fragment instance if present
		if (savedInstanceState != null) {
			// This reads back the fragment that onSaveInstanceState stored under FRAGMENT_TAG.
			currentFragment = (SlideMenuFragment) getSupportFragmentManager().getFragment(savedInstanceState, FRAGMENT_TAG);
		}

		if (currentFragment != null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.attach(currentFragment).commit();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// If no fragment was restored or registered, the first resume shows Home.
		if (currentFragment == null) {
			switchToHome();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		TagCommanderCTagManager.sharedTCDemoTagManager().executeEvent("Navigation", "App_event::::--Closing_app", "App_event::::--Cerrando_app", "close_app");
	}

	// --------------------
	// Fragment management
	// --------------------

	@Override
	public void onBackPressed() {
		Debugger.debug(TAG,"SlideMenuActivity - OnBackPressed");
		// The current fragment returns false when it has handled back itself. True lets the
		// activity navigate.
		if(currentFragment.onBackPressed())
			navigateBack();		
	}

	public void navigateBack() {
		Debugger.debug(TAG,"navigateBack");
		// The checks run in order. The initial screen closes the activity. More than one back
		// stack entry pops one. Otherwise the single root entry from doSwitchToMenuItem remains,
		// so Home is shown rather than popping to an empty container.
		if (isInstanceOfInitialFragment(currentFragment)) {
			Debugger.debug(TAG,"isInstanceOfInitialFragment --> close");
			finish();
		} else if(getSupportFragmentManager().getBackStackEntryCount()>1){				
			Debugger.debug(TAG,"BackStack = "+getSupportFragmentManager().getBackStackEntryCount()+" --> onBackPressed super");
			super.onBackPressed();
		}else{
			Debugger.debug(TAG,"BackStack = "+getSupportFragmentManager().getBackStackEntryCount()+" --> Redirect Home!");
			switchToHome();
		}
	}
	
	/**
	 * Adds dialog to Android fragment history so it won't be "lost" when resuming the app
	 * @param dialog
	 */
	public void showDialog(DialogFragment dialog) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Only one fragment tagged "dialog" is kept. Any previous one is removed in the same
		// transaction that shows the new one.
		Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
		if (prev != null) {
			ft.remove(prev);
		}
		// Add the transaction to backstack
		ft.addToBackStack(null);
		// The tag allows dismissal later:  prev.dismiss() 
		// TODO: avoid calling to "dialog" fragment by retrieving the tag from the Fragment itself.
		dialog.show(ft, "dialog");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Save fragment instance so it will survive activity lifecycle
		getSupportFragmentManager().putFragment(outState, FRAGMENT_TAG, currentFragment);
		super.onSaveInstanceState(outState);
	}

	// ---------------------
	// Orientation behavior
	// ---------------------
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Debugger.debug("orientation", " -- onConfigurationChanged -- ");
		
		// Check if current fragment needs to override the default landscape layout
		if(currentFragment instanceof SessionFragment){
			// Only SessionFragment is rebuilt on a configuration change, so that it inflates its
			// layout for the new orientation. Other fragments keep their views.
			currentFragment = new SessionFragment();
			getSupportFragmentManager().popBackStack();
			switchFragment(currentFragment);
		}
	}

	// -----------------
	// Listeners
	// -----------------
	
	@Override
	public void onClick(View v) {
		
		if (v.getId() == R.id.actionBarButton) {

			toggle();
			TagCommanderCTagManager.sharedTCDemoTagManager().clickEvent("Menu::::Navbar_button--",
					"Menu::::boton_Navbar--", "navbar_button");
		} else if (v.getId() == R.id.actionBarRightButton) {
			// Right-button clicks always go to whichever fragment last registered itself in
			// onStart.
			currentFragment.onRightButtonClicked();
		}
	}

	

	// ----------------
	// Template methods
	// ----------------

	/**
	 * Returns the view defining the specific UI for the passed {@code MenuItem}
	 */
	protected abstract SlideMenuFragment getFragmentForItem(MenuItem item);

	/**
	 * Method called when a menu item is clicked
	 */
	protected abstract void onMenuItemClicked(MenuItem item);

	/**
	 * Returns the menu items.
	 */
	protected abstract List<MenuItem> getMenuItems();

	/**
	 * Returns the menu item corresponding to the passed title resource id.
	 */
	protected abstract MenuItem getMenuItem(int titleId);

	/*
	 * Returns if the passed fragment represents the initial view.
	 * 
	 * @return True is the fragment is an instance of the initial view, false otherwise.
	 */
	protected abstract boolean isInstanceOfInitialFragment(Fragment fragment);

	// -------------
	// Custom methods
	// -------------
	

	@Override
	public void setTitle(int titleId){
		super.setTitle(titleId);
		actionBarTitle.setText(titleId);
	}
	
	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		actionBarTitle.setText(title);
	}
	
		
	/**
	 * Stores the fragment currently shown in the content area.
	 * @param fragment
	 */
	void registerCurrentFragment(SlideMenuFragment fragment) {
		Debugger.debug(TAG,"Current fragment: "+fragment.getClass());
		AdTracker.onFragmentAdded(fragment);
		this.currentFragment = fragment;
	}

	// Logo visualization
	/**
	 * Enable visualization of the logo. <br/>
	 * Hide the right button.
	 */
	void enableLogo() {
		actionBarLogo.setVisibility(View.VISIBLE);
		actionBarRightButton.setVisibility(View.GONE);
	}

	void disableLogo() {
		actionBarLogo.setVisibility(View.GONE);
	}

	// Button visualization
	public static final int STYLE_TRANSPARENT = 0x00;
	public static final int STYLE_BLUE = 0x01;

	/**
	 * Disable visualization of right button.
	 */
	void disableRightButton() {
		actionBarRightButton.setVisibility(View.GONE);
	}

	/**
	 * Enable visualization of the right button. <br/>
	 * To be avoided when using integer values that might also represent strings.
	 * 
	 */
	void enableRightButton(int textResourceId, int style) {
		// The int is always treated as a string resource id, never as text.
		actionBarRightButton.setText(textResourceId);
		enableRightButton(style);
	}
	
	void enableRightButton(CharSequence text, int style) {
		actionBarRightButton.setText(text);
		enableRightButton(style);
	}
	
	private void enableRightButton(int style){
		int resourceId;
		// Any style other than STYLE_BLUE, including STYLE_TRANSPARENT, gets the standard
		// background.
		switch (style) {
		case STYLE_BLUE:
			resourceId = R.drawable.btn_add_friend;
			break;

		default:
			resourceId = R.drawable.btn_background_standard;
			break;

		}
		
		actionBarRightButton.setBackgroundResource(resourceId);
		actionBarRightButton.setVisibility(View.VISIBLE);
		// The logo and the right button are never shown together. enableLogo hides the button, and
		// this hides the logo.
		actionBarLogo.setVisibility(View.GONE);
	}
	// Side menu activation
	void enableSlidingMenu() {
		getSlidingMenu().setSlidingEnabled(true);
		actionBarButton.setVisibility(View.VISIBLE);
	}

	void disableSlidingMenu() {
		getSlidingMenu().setSlidingEnabled(false);
		actionBarButton.setVisibility(View.GONE);
	}

	/**
	 * Notifies the menu that it should refresh its items. Call this method when the
	 * value returned by {@link MenuItem#isHidden()}
	 * will change
	 */
	
	protected void refreshMenu(){
		try {
			// The freemium item's hidden flag follows the FreemiumManager status. Any exception is
			// printed, so the menu refresh below still runs.
			if(!FreemiumManager.getInstance().appAllowsMenuFreemium()){
				Debugger.debug("onFreemiumStatusChanged", "-- ELIMINAMOS FREEMIUM MENU --");
				
				MenuItem menuItem = getMenuItem(R.string.sidemenu_freemium_maf);

				if (menuItem != null) {
					menuItem.setHidden(true);
				}

			}else{
				getMenuItem(R.string.sidemenu_freemium_maf).setHidden(false);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Refresh menu
		sideMenuFragment.refresh();
	}

	/**
	 * Switches to the menu item corresponding to the <em>Home</em> screen ({@code position=0}).
	 */
	protected void switchToHome() {
		Debugger.debug(TAG,"-- switchToHome --");
		enableSlidingMenu();
		// Home is element 0 of the full item list, hidden items included. MenuFragment's highlight
		// positions count only visible items.
		switchToMenuItem(getMenuItems().get(0));
	}

	/**
	 * Switches to the menu item corresponding to the passed position.
	 * 
	 * @param position
	 *            Position of the menu item in the sliding menu list.
	 */
	protected void switchToMenuItem(final int position) {
		// This position indexes getMenuItems(), hidden items included, not the visible list shown
		// in the menu.
		switchToMenuItem(getMenuItems().get(position));
	}

	/**
	 * Switches to the passed menu item. The menu item is updated and its fragment is brought to the UI.
	 * 
	 */
	public void switchToMenuItem(MenuItem item) {
		Debugger.debug(TAG,"switchToMenuItem --> "+Application.getContext().getResources().getString(item.getTitleResourceId()));
		
		final MenuItem menuItem = item;
		final SlideMenuFragment fragment = getFragmentForItem(item);

		// An item with no fragment does nothing: no highlight and no navigation.
		if (fragment != null) {
			// A fragment that needs login is shown only from the onLogged callback. If that
			// callback never runs, the screen stays as it is.
			if (fragment.needsLogin()) {
				LoginManager.checkLogin(new LoginManager.LoginCallback() {

					@Override
					public void onLogged() {
						// prepareCustomFragment may swap in a different freemium fragment. Null
						// means freemium no longer applies, so the user goes Home.
						SlideMenuFragment currentFragment = prepareCustomFragment(fragment, menuItem);
						if(currentFragment!=null)
							doSwitchToMenuItem(menuItem,currentFragment);
						else
							switchToHome();
					}
				});

			} else {
				doSwitchToMenuItem(menuItem,fragment);
			}
		} 
	}
	
	/**
	 * Prepares any special flow to be done before creating the fragment
	 * @param fragment
	 */
	private SlideMenuFragment prepareCustomFragment(SlideMenuFragment fragment, MenuItem item){

		// Checks if this fragment would only be shown once, if that's the case we should change it
		if(fragment instanceof RegisterInformationFreemiumFragment || fragment instanceof EvaluationFreemiumFragment){
			// check which fragment to switch to
			fragment  = FreemiumManager.getInstance().getFragmentForCurrentStatus();
			// If no fragment ==> we are not in freemium anymore --> switch to Home
			if(fragment==null){
				// The freemium menu item is hidden here, before the caller falls back to Home.
				refreshMenu();
			}
		}
		
		Debugger.debug(TAG, "prepareCustomFragment --> "+fragment);
		return fragment;
	}
	
	/**
	 * Switches to the given fragment, ignore MenuItem "hidden" property
	 * it will still be highlighted even if the MenuItem is hidden
	 * 
	 * @param fragment
	 */
	private void doSwitchToMenuItem(MenuItem item, SlideMenuFragment fragment){
		Debugger.debug(TAG, "doSwitchToMenuItem to: " + fragment);
		
		// Highlight menu item
		sideMenuFragment.highlightItem(item);

		// Replace fragment
		getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		Debugger.debug(TAG,"backStack deleted");
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		
		transaction.replace(R.id.content_frame, fragment);
		// The whole back stack was just cleared, so after this commit a menu root has exactly one
		// entry. navigateBack depends on that count.
		transaction.addToBackStack(ROOT_FRAGMENT_TAG);
		Debugger.debug(TAG,"fragment added to backStack --> "+fragment);
		// Committing while allowing state loss lets a switch made from a login callback after
		// state has been saved go through instead of throwing. Such a transaction may be missing
		// after a restore.
		transaction.commitAllowingStateLoss();
		// Show menu content if the menu was showing
		getSlidingMenu().showContent();
	}

	/**
	 * Switches to the given fragment
	 * 
	 * @param fragment
	 */
	public void switchFragment(SlideMenuFragment fragment) {
		if (fragment.needsLogin()) {
			final SlideMenuFragment thisFragment = fragment;

			LoginManager.checkLogin(new LoginManager.LoginCallback() {
				@Override
				public void onLogged() {
					doSwitchFragment(thisFragment);
				}
			});
		}else{
			doSwitchFragment(fragment);
		}
		
	}
	
	/**
	 * Do switch to fragment by replacing the one in the container
	 * @param fragment
	 */
	private void doSwitchFragment(SlideMenuFragment fragment){
		try {
			Debugger.debug(TAG, "doSwitchFragment to: " + fragment);
			// Each pushed fragment adds a back stack entry named after its class. The count then
			// exceeds one, and back pops to the previous screen.
			getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(fragment.getClass().getName()).commitAllowingStateLoss();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Adds a fragment over the existing one
	 * 
	 * @param fragment
	 */
	public void doAddFragment(SlideMenuFragment fragment) {
		
		try {
			// Adding rather than replacing keeps the previous fragment in the container underneath
			// the new one.
			getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment).addToBackStack(fragment.getClass().getName()).commitAllowingStateLoss();
			if (backStackListener == null) {
				backStackListener = getListener();
				getSupportFragmentManager().addOnBackStackChangedListener(backStackListener);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		 
	}
	
	
	/**
	 * On every back stack change, this listener sets currentFragment to whatever now sits in
	 * content_frame. The first doAddFragment call registers a single such listener.
	 */
	private FragmentManager.OnBackStackChangedListener getListener() {
	     FragmentManager.OnBackStackChangedListener result = new FragmentManager.OnBackStackChangedListener() {
	         @Override
	         public void onBackStackChanged() {
	        	 Debugger.debug(TAG,"-- onBackStackChanged --");
	             FragmentManager manager = getSupportFragmentManager();
	              
	             if (manager != null) {
	                  // Popping an added fragment does not rerun the lifecycle of the fragment
	                  // beneath it, so its onResume is called directly to let it refresh.
	                  currentFragment = (SlideMenuFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
	                  if(currentFragment != null)
	                      currentFragment.onResume();
	             }
	         }
	    };
	    return result;
	}

	// -----------------
	// Custom inner classes
	// -----------------
	public interface OnDialogListener {
		public void handleLikeDialogButton(Event event, int Op);
	}
	
	// Custom forced orientations
	public enum OrientationTypes {

		ORIENTATION_PORTRAIT, ORIENTATION_REVERSE_PORTRAIT, ORIENTATION_LANDSCAPE, ORIENTATION_REVERSE_LANDSCAPE, FREE_ROTATION;

	}

	protected void forceOrientation(OrientationTypes modeOrientation) {

		switch (modeOrientation) {
		case FREE_ROTATION:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			break;

		case ORIENTATION_PORTRAIT:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;

		case ORIENTATION_REVERSE_PORTRAIT:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
			break;

		case ORIENTATION_LANDSCAPE:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;

		case ORIENTATION_REVERSE_LANDSCAPE:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			break;

		default:
			break;
		}

		Debugger.debug("orientation", "set MODE --> " + modeOrientation.toString());
	}

	// -----------------------------------------
	// Protected methods to be used by subclasses
	// -----------------------------------------
	protected final SlideMenuFragment getFragment() {
		return currentFragment;
	}

	

	protected void setNotificationsForMenuItem(final int id, int notifications) {
		MenuItem item = getMenuItem(id);
		// An unknown id leaves the menu untouched and does not refresh it.
		if (item != null) {
			item.setNotifications(notifications);
			refreshMenu();
		}
	}

	protected void closeMenu() {
		// toggle() opens a closed menu, so it is called only when the menu is showing.
		if (sm.isMenuShowing()) {
			sm.toggle();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public SlideMenuFragment getCurrentFragment() {
		return currentFragment;
	}
	
	private void checkForUpdates() {
		UpdateManager.register(this, getResources().getString(R.string.hockeyapp_appid));
	}
	
	private void checkForCrashes() {
		CrashManager.register(this, getResources().getString(R.string.hockeyapp_appid));
	}

}
