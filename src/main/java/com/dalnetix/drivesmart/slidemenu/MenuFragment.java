/*
 * Lists the host activity's menu items that are not hidden and marks one of them as selected. When
 * the activity is ready, onActivityCreated checks that the host is a SlideMenuActivity, copies its
 * visible items into items, builds the adapter over that list and selects the first row. Clicks
 * pass the item at the clicked position back to the host. refresh refills the same list and tells
 * the adapter to redraw.
 */
package com.dalnetix.drivesmart.slidemenu;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dalnetix.drivesmart.de.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for sliding menu
 */
public class MenuFragment extends ListFragment {

	private static final String TAG = "MenuFragment";
	private MenuListAdapter adapter;
	private List<MenuItem> items;
	private SlideMenuActivity sideMenuActivity;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.slide_menu_list, null);
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		if (!(getActivity() instanceof SlideMenuActivity)) {
			throw new RuntimeException(String.format("Activity %s must implement interface SideMenuActivity", getActivity().getClass().getSimpleName()));
		}
		
		sideMenuActivity = (SlideMenuActivity) getActivity();

		// Items must be fetched first, because the adapter is built from this list and row 0 must
		// exist below.
		fetchMenuItems();
		adapter = new MenuListAdapter(getActivity(), items);
		
		setListAdapter(adapter);

		// If every item is hidden, items is empty and get(0) throws IndexOutOfBoundsException.
		highlightItemAtPosition(0);
	}
	
	
	private void fetchMenuItems() {
		
		// On later calls the existing list instance is cleared and reused rather than replaced.
		if(items==null){
			items = new ArrayList<MenuItem>();
		} else {
			items.clear();
		}
		
		for (MenuItem item : sideMenuActivity.getMenuItems()) {
			// Hidden items are skipped, so positions here can differ from getMenuItems(). For
			// example, with A, hidden B and C, item C sits at position 1.
			if (!item.isHidden()) {
				items.add(item);
			}
		}
	}
	
	/**
	 * Forwards the clicked menu item to the activity
	 */
	@Override
	public void onListItemClick(ListView lv, View v, int position, long id) {
		// The position indexes the filtered list that backs the adapter rows.
		sideMenuActivity.onMenuItemClicked(items.get(position));
	}

	
	/**
	 * highlights the item at the position
	 * @param position
	 */
	public void highlightItemAtPosition(int position){
		
		MenuItem mi = items.get(position);
		highlightItem(mi);

	}
	
	/**
	 * Highlights the item passed by parameter, 
	 * other items will be deselected
	 * @param menuItem
	 */
	public void highlightItem(MenuItem menuItem) {
		// Exceptions are printed and swallowed, so the flags cleared in the loop stay cleared.
		try {
			for(MenuItem item: items){
				item.setSelected(false);
			}

			// menuItem need not be in items. A hidden item gets the flag but has no row.
			menuItem.setSelected(true);
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Refresh sidemenu with new menu items
	 */
	public void refresh() {
		fetchMenuItems();
		adapter.notifyDataSetChanged();
	}
}
