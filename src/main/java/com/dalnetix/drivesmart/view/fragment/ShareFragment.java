package com.dalnetix.drivesmart.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnetix.drivesmart.de.R;
import com.dalnetix.drivesmart.model.Badge;
import com.dalnetix.drivesmart.model.Record;
import com.dalnetix.drivesmart.model.Trip;
import com.dalnetix.drivesmart.slidemenu.SlideMenuFragment;
import com.dalnetix.drivesmart.social.SocialNetwork;
import com.dalnetix.drivesmart.social.SocialNetworks;
import com.dalnetix.drivesmart.util.AdTracker;
import com.dalnetix.drivesmart.util.ImageDownloader;
import com.dalnetix.drivesmart.util.UtilsDate;
import com.dalnetix.drivesmart.util.UtilsShare;
import com.dalnetix.drivesmart.util.UtilsView;
import com.dalnetix.drivesmart.webservices.WebServiceRequest;
import com.dalnetix.drivesmart.webservices.WebServices;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Share screen. It shares a trip's score, a badge or a record, as set with setObjectToShare, or
 * the app when nothing is set, on Facebook, Twitter or Google+, or by SMS to a contact. A share
 * that went through is reported to the server.
 */
public class ShareFragment extends SlideMenuFragment implements View.OnClickListener, SocialNetwork.ShareCallback,
		WebServiceRequest.WebServicesCallback {

	private static final String TAG = "ShareFragment";

	/**
	 * Request code of the contacts picker. It must differ from the social networks' codes, whose
	 * results come through onActivityResult as well.
	 */
	private static final int REQUEST_CODE_PICK_CONTACT = 53290;

	/**
	 * A Trip, Badge or Record, or null for the app
	 */
	private Object objectToShare;

	/**
	 * The card that shows what is shared; a trip's score is shared as its image.
	 */
	private View shareView;

	/**
	 * The network of the last share, which gets the activity results
	 */
	private SocialNetwork socialNetwork;

	/**
	 * Must be called before the view is created. The object is saved for onCreateView to recover.
	 */
	public void setObjectToShare(Object object) {
		this.objectToShare = object;
		saveObject((Serializable) object);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		getActivity().setTitle(R.string.share_score_title_bar);
		AdTracker.trackEvent("share", "display share page");

		objectToShare = recoverObject(savedInstanceState);

		View gv = inflater.inflate(R.layout.fragment_share, null);
		gv.findViewById(R.id.btnFacebook).setOnClickListener(this);
		gv.findViewById(R.id.btnTwitter).setOnClickListener(this);
		gv.findViewById(R.id.btnGoogle).setOnClickListener(this);
		gv.findViewById(R.id.btnContacts).setOnClickListener(this);

		shareView = gv.findViewById(R.id.ll_share);
		ImageView img_share = (ImageView) gv.findViewById(R.id.img_share);
		TextView txtTitle = (TextView) gv.findViewById(R.id.txtTitle);
		TextView txtDescription = (TextView) gv.findViewById(R.id.txtDescription);

		// The app is shown with the layout's icon and texts.
		if (objectToShare instanceof Trip) {
			Trip trip = (Trip) objectToShare;
			txtTitle.setText(String.format("%.0f", trip.getScoreGlobal()));
			txtDescription.setText(UtilsDate.formatMedium(trip.getStartDate()));
		} else if (objectToShare instanceof Badge) {
			Badge badge = (Badge) objectToShare;
			new ImageDownloader().download(badge.getLargeImageURL(), img_share);
			txtTitle.setText(badge.getName());
			txtDescription.setText(badge.getDescription());
		} else if (objectToShare instanceof Record) {
			Record record = (Record) objectToShare;
			img_share.setImageResource(record.getRecordImage());
			txtTitle.setText(record.getTitle());
			txtDescription.setText(record.getName());
		}

		return gv;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnFacebook) {
			share(SocialNetworks.Network.facebook);
		} else if (v.getId() == R.id.btnTwitter) {
			share(SocialNetworks.Network.twitter);
		} else if (v.getId() == R.id.btnGoogle) {
			share(SocialNetworks.Network.google);
		} else if (v.getId() == R.id.btnContacts) {
			// The picker answers through the activity, which hands the result to this fragment.
			Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
			getActivity().startActivityForResult(intent, REQUEST_CODE_PICK_CONTACT);
		}
	}

	/**
	 * Shares the object on the network; the network answers through ShareCallback.
	 */
	private void share(SocialNetworks.Network network) {
		AdTracker.trackEvent("share_" + network.toString(), getShareType().toString());
		socialNetwork = SocialNetworks.getSocialNetwork(network, getActivity());

		if (objectToShare instanceof Trip) {
			byte[] png = UtilsView.convertToPNG(shareView);
			Bitmap image = BitmapFactory.decodeByteArray(png, 0, png.length);
			socialNetwork.shareScore((Trip) objectToShare, image, this);
		} else if (objectToShare instanceof Badge) {
			socialNetwork.shareBadge((Badge) objectToShare, this);
		} else if (objectToShare instanceof Record) {
			socialNetwork.shareRecord((Record) objectToShare, this);
		} else {
			socialNetwork.shareApp(this);
		}
	}

	/**
	 * The type the server counts the share under. A record is shared as a score.
	 */
	private WebServices.ShareType getShareType() {
		if (objectToShare instanceof Badge) {
			return WebServices.ShareType.badge;
		} else if (objectToShare == null) {
			return WebServices.ShareType.app;
		}
		return WebServices.ShareType.score;
	}

	/**
	 * The SMS text of the object, followed by the app's download link.
	 */
	private String getSmsMessage() {
		String message;
		if (objectToShare instanceof Trip) {
			message = getString(R.string.share_score_sms_message, ((Trip) objectToShare).getScoreGlobal());
		} else if (objectToShare instanceof Badge) {
			message = getString(R.string.share_badge_sms_message, ((Badge) objectToShare).getName());
		} else if (objectToShare instanceof Record) {
			message = getString(R.string.share_record_sms_message);
		} else {
			message = getString(R.string.share_app_message_sms);
		}
		return message + " " + SocialNetwork.APP_DOWNLOAD_URL;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_CODE_PICK_CONTACT) {
			if (resultCode == Activity.RESULT_OK) {
				String number = UtilsShare.getNumberFromIntent(getActivity(), data);
				if (number != null) {
					Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
					sms.putExtra("sms_body", getSmsMessage());
					startActivity(sms);
				} else {
					Toast.makeText(getActivity(), R.string.share_alert_message_sms_failed, Toast.LENGTH_SHORT).show();
				}
			}
		} else if (socialNetwork != null) {
			socialNetwork.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onShareSent() {
		Toast.makeText(getActivity(), R.string.share_alert_message_ok, Toast.LENGTH_SHORT).show();
		WebServices.contentShared(getShareType(), this);
	}

	@Override
	public void onShareCancelled() {
	}

	@Override
	public void onShareError(Exception e) {
		// Twitter refuses a repeated status with 403, which only shows in the exception text.
		if (e != null && e.toString().contains("403")) {
			Toast.makeText(getActivity(), R.string.share_alert_message_ko_403, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(getActivity(), R.string.share_alert_message_ko, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onWebServiceResponse(WebServices.RequestType requestType, WebServices.ServiceError error,
			byte[] body, JSONObject json) {
		// The share is only counted on the server; its answer changes nothing on the screen.
	}

}
