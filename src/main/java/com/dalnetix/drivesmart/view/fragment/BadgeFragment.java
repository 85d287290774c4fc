package com.dalnetix.drivesmart.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnetix.drivesmart.de.R;
import com.dalnetix.drivesmart.model.Badge;
import com.dalnetix.drivesmart.model.UserBadge;
import com.dalnetix.drivesmart.persistence.Persistence;
import com.dalnetix.drivesmart.slidemenu.SlideMenuFragment;
import com.dalnetix.drivesmart.util.AdTracker;
import com.dalnetix.drivesmart.util.ImageDownloader;
import com.dalnetix.drivesmart.util.UtilsDate;

/**
 * Detail of one badge: its image, name, description and, when the user has it, the day it was
 * unlocked. Opened from the badge grids and from the rules list of the score screen, where a rule
 * may have no badge; then only the empty badge image of the layout shows.
 */
public class BadgeFragment extends SlideMenuFragment {

	private static final String TAG = "BadgeFragment";

	private Badge badge;

	/**
	 * Must be called before the view is created. The badge is saved for onCreateView to recover.
	 */
	public void setBadge(Badge badge) {
		this.badge = badge;
		saveObject(badge);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		getActivity().setTitle(R.string.my_account_badges);

		badge = (Badge) recoverObject(savedInstanceState);

		View gv = inflater.inflate(R.layout.fragment_badge, null);

		ImageView iconBadge = (ImageView) gv.findViewById(R.id.iconBadge);
		TextView txtBadgeTitle = (TextView) gv.findViewById(R.id.txtBadgeTitle);
		TextView txtDescription = (TextView) gv.findViewById(R.id.txtDescription);
		TextView txtUnlocked = (TextView) gv.findViewById(R.id.txtUnlocked);

		if (badge != null) {
			AdTracker.trackEvent("badge_detail", badge.getName());

			txtBadgeTitle.setText(badge.getName());
			txtDescription.setText(badge.getDescription());
			new ImageDownloader().download(badge.getLargeImageURL(), iconBadge);

			// The unlock date shows only when the user's badges hold this one.
			UserBadge userBadge = Persistence.getUserBadge(badge.getId());
			if (userBadge != null) {
				txtUnlocked.setText(getString(R.string.results_badge_unlocked_on, UtilsDate.formatMedium(userBadge.getUnlocked())));
				txtUnlocked.setVisibility(View.VISIBLE);
			}
		}

		return gv;
	}

}
