/*
 * Presents invitation buttons and turns each tap into a share action. Facebook opens
 * SocialFriendsFragment, NFC and Community open their own fragments, and email and WhatsApp build
 * ACTION_SEND intents carrying localized invitation text. onCreateView decides which buttons are
 * visible: it always hides Google, hides NFC when no enabled adapter is found, and hides Facebook
 * for the DE app id. Analytics events are sent when the screen is built and before each button's
 * action, and activity results are passed on to the social field when it is set.
 */
package com.dalnetix.drivesmart.view.fragment;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dalnetix.drivesmart.Config;
import com.dalnetix.drivesmart.Constants;
import com.dalnetix.drivesmart.de.R;
import com.dalnetix.drivesmart.security.Debugger;
import com.dalnetix.drivesmart.slidemenu.SlideMenuFragment;
import com.dalnetix.drivesmart.social.SocialNetwork;
import com.dalnetix.drivesmart.social.SocialNetworks;
import com.dalnetix.drivesmart.tagcommander.TagCommanderCTagManager;
import com.dalnetix.drivesmart.util.AdTracker;

public class InviteFriendsFragment extends SlideMenuFragment implements
									 Constants,
									 View.OnClickListener
{
	private static final int PICK_CONTACT_REQUEST = 54101;

	private static final String TAG = "InviteFriendsFragment";
	
	//---------------- private members
	
	private SocialNetwork social;
	
	//---------------- override methods
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		AdTracker.trackEvent( "drive_share", "share results of a driving session");
		
		//TAG_COMMANDER
		TagCommanderCTagManager.sharedTCDemoTagManager().clickEvent(
				"Friends::::Add_friends",
				"Amigos::::A\u00f1adir_amigos",
				"drive_invite_friends");
		//---- set fragment title
		getActivity().setTitle( R.string.friends_invite_title_page );
		// create the view
		View gv = inflater.inflate( R.layout.fragment_invite_friends, null );
		//---- add listener to buttons
		gv.findViewById( R.id.btnFacebook ).setOnClickListener(this);
		gv.findViewById( R.id.btnEmail ).setOnClickListener(this);
		gv.findViewById( R.id.btnNFC ).setOnClickListener(this);
		gv.findViewById( R.id.btnWhatsApp ).setOnClickListener(this);
		gv.findViewById( R.id.btnCommunity ).setOnClickListener(this);
		//---- check if nfc is enabled
		if(isNFCActive()) {
			
			gv.findViewById(R.id.btnNFC).setVisibility(View.VISIBLE);
		}
		else {
			
			gv.findViewById(R.id.btnNFC).setVisibility(View.GONE);
		}
		
		// The Google button is hidden on every build and gets no click listener here.
		gv.findViewById( R.id.btnGoogle ).setVisibility(View.GONE);
		//---- check if application is DE (disable facebook share)
		if(Config.APP_ID.equalsIgnoreCase("DriveSmart_DE")) {
			// APP_ID is compared ignoring case, so any casing of that id hides Facebook.
			gv.findViewById( R.id.btnFacebook ).setVisibility(View.GONE);
		}
		
		// return the created container
		return gv;
		
	}
	
	/**
	 * Returns true only when an adapter exists and is enabled. On devices without NFC,
	 * getDefaultAdapter returns null, so isEnabled throws; the catch prints the trace and the
	 * method returns false.
	 */
	private boolean isNFCActive()
	{
		
		boolean isActive = false;
		
		// look for adapter
		
		try
		{
			NfcAdapter adapter = NfcAdapter.getDefaultAdapter(getActivity());
			
			if(adapter.isEnabled())
			{
				isActive = true;
			}
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}
		
		return isActive;
		
	}

	@Override
	public void onActivityCreated( Bundle savedInstanceState )
	{
		super.onActivityCreated( savedInstanceState );
		disableSlidingMenu();
	}
	
	/**
	 * Reports that this screen is meant for logged-in users.
	 */
	@Override
	protected boolean needsLogin()
	{
		return true;
	}
	
	
	/**
	 * Each visible button maps to one action. Facebook and Google both reuse SocialFriendsFragment
	 * and differ only in the network passed to setSource.
	 */
	@Override
	public void onClick( View v )
	{
		//---- check which button has been pressed
		
		switch(v.getId())
		{
			case R.id.btnFacebook:
				
				//TAG_COMMANDER
				TagCommanderCTagManager.sharedTCDemoTagManager().executeEvent(
						"Action",
						"Friends::::Add_friends--Facebook_button",
						"Amigos::::A\u00f1adir_amigos--Boton_Facebook",
						"drive_invite_friends_facebook");
				
				//---- invite with facebook
				SocialFriendsFragment f = new SocialFriendsFragment();
				f.setSource(SocialNetworks.Network.facebook);
				switchFragment( f);
		
			break;
		
			case R.id.btnGoogle:
				
				//---- invite with google
				
				SocialFriendsFragment gf = new SocialFriendsFragment();
				gf.setSource(SocialNetworks.Network.google);
				switchFragment( gf);
				break;
			
			case R.id.btnEmail:
				
				//TAG_COMMANDER
				TagCommanderCTagManager.sharedTCDemoTagManager().executeEvent(
						"Navigation",
						"Friends::::Add_friends--Email_button",
						"Amigos::::A\u00f1adir_amigos--Boton_Email",
						"drive_invite_friends_email");
				//---- invite with email
				inviteWithEmail();
				break;
			
			case R.id.btnWhatsApp:
				
				//TAG_COMMANDER
				TagCommanderCTagManager.sharedTCDemoTagManager().executeEvent(
						"Navigation",
						"Friends::::Add_friends--Whatsapp_button",
						"Amigos::::A\u00f1adir_amigos--Boton_Whatsapp",
						"drive_invite_friends_whatsapp");
				//---- invite with whatsapp
				inviteWithWhatsApp();
				
				break;
				
			case R.id.btnNFC:
				//TAG_COMMANDER
				TagCommanderCTagManager.sharedTCDemoTagManager().executeEvent(
						"Navigation",
						"Friends::::Add_friends--Nfc_button",
						"Amigos::::A\u00f1adir_amigos--Boton_Nfc",
						"drive_invite_friends_nfc");
				//---- invite with nfc
				switchFragment( new NFCInstructionsFragment() );
				break;
			
			case R.id.btnCommunity:
				//TAG_COMMANDER
				TagCommanderCTagManager.sharedTCDemoTagManager().executeEvent(
						"Navigation",
						"Friends::::Add_friends--Community_button",
						"Amigos::::A\u00f1adir_amigos--Boton_Community",
						"drive_invite_friends_community");
				//---- invite from the community
				switchFragment(new CommunityFriendsFragment());
				break;
		
		}

	}
	
	private void inviteWithWhatsApp() {
		Debugger.debug("whatsapp", "-- inviteWithWhatsApp --");
				Intent waIntent = new Intent(Intent.ACTION_SEND);
				waIntent.setType("text/plain");
				String text = getActivity().getResources().getString(R.string.friends_invite_sms_message);
				// The message is the SMS invitation text, a space, and the same share link that
				// getLink returns for email.
				text = text + " " + getActivity().getString(R.string.share_link_google_plus);
				
				// Restricting the intent to this package makes resolveActivity return null when
				// that app is not installed, which selects the toast branch instead of the
				// chooser.
				waIntent.setPackage("com.whatsapp");

				if (waIntent.resolveActivity(getActivity().getPackageManager()) != null) {
				    
					waIntent.putExtra(Intent.EXTRA_TEXT, text);
				    startActivity(Intent.createChooser(waIntent, "Share with"));  
				} else {
				    Toast.makeText(getActivity(), "WhatsApp not Installed", Toast.LENGTH_SHORT)
				        .show();
				}
	}

	private void inviteWithEmail()
	{
		
		String subject = getActivity().getResources().getString(R.string.friends_invite_email_subject);
		
		String message = getActivity().getResources().getString(R.string.friends_invite_email_message,
															    getLink());
		
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		// The HTML type matches the body, which Html.fromHtml turns into styled text rather than
		// raw tags.
		emailIntent.setType("text/html");
		
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(message));
		
		// Request code 3 comes back through onActivityResult, which only forwards it to social.
		startActivityForResult(Intent.createChooser(emailIntent, "Send email..."), 3);
		// The confirmation toast appears as soon as the chooser opens, whether or not an email is
		// actually sent.
		Toast.makeText(getActivity(), R.string.share_alert_message_ok, Toast.LENGTH_SHORT).show();
			
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// When social is null, the result is dropped.
		if(social != null)
		{
			social.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	//---------------- private methods
	private String getLink()
	{
		// Email and WhatsApp invitations both use this link resource.
		return getActivity().getResources().getString(R.string.share_link_google_plus);
	}
	
}
