package com.dalnetix.drivesmart.view;

import android.widget.Filter;

import com.dalnetix.drivesmart.model.Friend;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Filter of the friends of {@link CommunityAdapter} by the text typed in the search box: a friend
 * is kept when the text occurs in the full name, whatever the case. An empty text ends the
 * filtering and shows every friend again.
 */
public class FriendsFilter extends Filter {

	private final CommunityAdapter adapter;
	private List<Friend> completeList;

	public FriendsFilter(CommunityAdapter adapter, List<Friend> completeList) {
		this.adapter = adapter;
		this.completeList = completeList;
	}

	/**
	 * Sets the list to filter from, after the friends were loaded again.
	 */
	public void updateCompleteList(List<Friend> completeList) {
		this.completeList = completeList;
	}

	@Override
	protected FilterResults performFiltering(CharSequence constraint) {
		List<Friend> friends = completeList;
		List<Friend> filtered = new ArrayList<Friend>();

		if (constraint == null || constraint.toString().trim().length() == 0) {
			filtered.addAll(friends);
		} else {
			String text = constraint.toString().trim().toLowerCase(Locale.getDefault());
			for (Friend friend : friends) {
				if (friend.getFullName().toLowerCase(Locale.getDefault()).contains(text)) {
					filtered.add(friend);
				}
			}
		}

		FilterResults results = new FilterResults();
		results.values = filtered;
		results.count = filtered.size();
		return results;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void publishResults(CharSequence constraint, FilterResults results) {
		adapter.setFiltering(constraint != null && constraint.toString().trim().length() > 0);
		adapter.setFilteredItems((List<Friend>) results.values);
		adapter.notifyDataSetChanged();
	}
}
