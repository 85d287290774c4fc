package com.dalnetix.drivesmart.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalnetix.drivesmart.de.R;
import com.dalnetix.drivesmart.model.Badge;
import com.dalnetix.drivesmart.persistence.Persistence;
import com.dalnetix.drivesmart.slidemenu.SlideMenuFragment;
import com.dalnetix.drivesmart.view.BadgesListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List of all the badges of the catalogue. The ones the user has unlocked show their image and can
 * be opened; the others show the empty badge.
 */
public class BadgesFragment extends SlideMenuFragment implements AdapterView.OnItemClickListener {

	private static final String TAG = "BadgesFragment";

	private BadgesListAdapter listAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		getActivity().setTitle(R.string.my_account_all_badges);

		View gv = inflater.inflate(R.layout.fragment_badges, null);
		ListView listView = (ListView) gv.findViewById(R.id.listView);

		// A badge counts as unlocked when a user badge exists for its id.
		List<BadgesListAdapter.BadgeItem> items = new ArrayList<BadgesListAdapter.BadgeItem>();
		for (Badge badge : Persistence.getBadges()) {
			BadgesListAdapter.BadgeItem item = new BadgesListAdapter.BadgeItem();
			item.badge = badge;
			item.unlocked = Persistence.getUserBadge(badge.getId()) != null;
			items.add(item);
		}

		listAdapter = new BadgesListAdapter(getActivity(), R.drawable.badge_empty_medium, R.layout.list_item_all_badges, items);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(this);

		return gv;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only unlocked badges are enabled in the adapter, so only they get here.
		BadgeFragment f = new BadgeFragment();
		f.setBadge(listAdapter.getItem(position).badge);
		switchFragment(f);
	}

}
